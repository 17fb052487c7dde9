package com.tencent.mtt;

import android.os.RemoteException;

import com.tencent.mtt.base.wup.WupRequest;
import com.tencent.mtt.boot.startup.WupRequestScheduler;
import com.tencent.mtt.browser.controller.BrowserController;

public class RemoteCallbackImpl extends IRemoteService.RemoteServiceStub {
	@Override
	public void sendWupRequest(WupRequest request) throws RemoteException {
		BrowserController.getInstance().getWupRequest().send(request);
	}

	@Override
	public void startWupRequest(byte manual) throws RemoteException {
		// The first argument is always 4, and manual is passed through unchanged.
		WupRequestScheduler.getInstance().startRequest((byte) 4, manual);
	}
}
