/*
 * Bound service that returns the binder of an account authenticator built in onCreate, which
 * Android runs before onBind.
 */
package com.tencent.mtt.browser.push.external.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountService extends Service {

	AccountAuthenticator authenticator = null;

	@Override
	public void onCreate() {
		super.onCreate();
		authenticator = new AccountAuthenticator(this);

	}

	@Override
	public IBinder onBind(Intent intent) {

		return authenticator.getIBinder();
	}

}
