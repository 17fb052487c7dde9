package com.tencent.mtt.base.account;

import android.text.TextUtils;

/**
 * A signed-in user: QQ number or WeChat id, the browser account id and the nick name.
 */
public class AccountInfo {
    public static final byte TYPE_QQ = 1;
    public static final byte TYPE_WX = 2;

    public String qq = "";
    public String qbId = "";
    public String nickName = "";
    public String sid = "";
    public byte type = TYPE_QQ;

    public boolean isLogined() {
        return !TextUtils.isEmpty(sid) && (!TextUtils.isEmpty(qq) || !TextUtils.isEmpty(qbId));
    }

    public boolean isWXAccount() {
        return type == TYPE_WX;
    }
}
