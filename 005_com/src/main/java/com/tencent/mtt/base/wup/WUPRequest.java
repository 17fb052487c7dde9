package com.tencent.mtt.base.wup;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;

/**
 * A WUP request of the browser; WUPTaskProxy sends it.
 */
public class WUPRequest extends WUPRequestBase {

    public WUPRequest(String servantName, String funcName) {
        super(servantName, funcName);
    }

    public WUPRequest(String servantName, String funcName, IWUPRequestCallBack callBack) {
        super(servantName, funcName, callBack);
    }
}
