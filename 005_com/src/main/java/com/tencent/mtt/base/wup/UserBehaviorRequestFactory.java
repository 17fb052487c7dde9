package com.tencent.mtt.base.wup;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

/**
 * Builds the three user-behaviour reports sent after login: behaviour, actions and profile. Each
 * carries the user base (with location) the server files it under.
 */
public class UserBehaviorRequestFactory {

    private static UserBehaviorRequestFactory sInstance;

    public static synchronized UserBehaviorRequestFactory getInstance() {
        if (sInstance == null) {
            sInstance = new UserBehaviorRequestFactory();
        }
        return sInstance;
    }

    private WUPRequest create(String funcName, IWUPRequestCallBack callBack) {
        WUPRequest request = new WUPRequest("userbehavior", funcName, callBack);
        request.put("userBase", BrowserEngineManager.getInstance().getUserBaseWithLbs());
        return request;
    }

    public WUPRequest createBehaviorRequest(IWUPRequestCallBack callBack) {
        return create("reportBehavior", callBack);
    }

    public WUPRequest createActionRequest(IWUPRequestCallBack callBack) {
        return create("reportAction", callBack);
    }

    public WUPRequest createProfileRequest(IWUPRequestCallBack callBack) {
        return create("reportProfile", callBack);
    }
}
