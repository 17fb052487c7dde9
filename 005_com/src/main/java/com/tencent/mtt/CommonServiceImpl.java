/*
 * Receives ICommonService binder calls: each WUP request goes to the browser engine's networking
 * sender, and each state byte starts the request scheduler with a fixed first code.
 */
package com.tencent.mtt;

import android.os.RemoteException;

import com.tencent.mtt.base.wup.IWupRequest;
import com.tencent.mtt.boot.request.RequestScheduler;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class CommonServiceImpl extends ICommonService.Stub {

    @Override
    public void dispatchWup(IWupRequest request) throws RemoteException {
        BrowserEngineManager.getInstance().getWupNetworking().send(request);
    }

    @Override
    public void notifyState(byte state) throws RemoteException {
        RequestScheduler.getInstance().start((byte) 4, state);
    }

}
