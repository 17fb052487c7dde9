// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp): a response from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
