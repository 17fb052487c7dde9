package com.tencent.mtt.base.utils;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountInfo2;

/**
 * The sign-in state for pages that prefill a QQ number.
 */
public class LoginUtils {

    /** The QQ number of the signed-in account, "" when none. */
    public static String getLastLoginQq() {
        AccountInfo info = AccountInfo2.getInstance().getCurrentAccount();
        return info != null ? info.qq : "";
    }
}
