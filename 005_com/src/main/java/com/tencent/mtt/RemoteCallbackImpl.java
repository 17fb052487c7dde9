/*
 * Binder-side ICommonService implementation. WUP requests go to the engine's networking layer, and
 * state notices start the request scheduler with 4 and the manual byte.
 */
package com.tencent.mtt;

import android.os.RemoteException;

import com.tencent.mtt.base.wup.IWupRequest;
import com.tencent.mtt.boot.request.RequestScheduler;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class RemoteCallbackImpl extends ICommonService.Stub {
	@Override
	public void dispatchWup(IWupRequest request) throws RemoteException {
		BrowserEngineManager.getInstance().getWupNetworking().send(request);
	}

	@Override
	public void notifyState(byte manual) throws RemoteException {
		RequestScheduler.getInstance().start((byte) 4, manual);
	}
}
