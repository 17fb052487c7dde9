/*
 * Service that gives the system the binder of one shared sync adapter, plus static helpers that
 * register an account of the app's own sync type and schedule periodic syncs for it, so the system
 * keeps calling the adapter. enableSync adds the account once and records that in settings. On
 * later calls it only applies the sync settings again, and only if an account of that type still
 * exists. Every helper swallows exceptions and returns false, null or nothing instead.
 */
package com.tencent.mtt.browser.push.external.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.browser.setting.prefs.SettingsStore;
import com.tencent.mtt.intl.R;

public class SyncService extends Service {

	/**
	 * The static lock and adapter keep a single adapter for all instances of this service; the
	 * first onCreate creates it.
	 */
	private static final Object syncLock = new Object();
	private static SyncAdapter syncAdapter = null;

	@Override
	public void onCreate() {
		synchronized (syncLock) {
			if (syncAdapter == null) {
				syncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}

	public static void enableSync(Context context) {

		Account dummyAccount = createAccount();

		AccountManager accountManager = (AccountManager) context
				.getSystemService(Context.ACCOUNT_SERVICE);

		try {

			if (!SettingsStore.getInstance().isPushAccountAdded()) {
				if (accountManager.addAccountExplicitly(dummyAccount, null,
						null)) {
					SettingsStore.getInstance().setPushAccountAdded(true);
					ContentResolver.setIsSyncable(dummyAccount,
							"com.tencent.mtt.intl.account_sync", 1);
					ContentResolver.setSyncAutomatically(dummyAccount,
							"com.tencent.mtt.intl.account_sync", true);

					long mins = 20;

					// addPeriodicSync takes seconds, so the 20 minutes become 20 * 60 = 1200
					// seconds between runs.
					ContentResolver.addPeriodicSync(dummyAccount,
							"com.tencent.mtt.intl.account_sync",
							new Bundle(), mins * 60L);
				}
			} else {
				// When settings record the account as already added, the sync setup is repeated
				// only if an account of this type is still present, so a removed account is not
				// recreated here.
				Account[] accounts = accountManager
						.getAccountsByType("com.tencent.mtt.intl.account_sync");
				if (accounts != null && accounts.length >= 1) {
					ContentResolver.setIsSyncable(dummyAccount,
							"com.tencent.mtt.intl.account_sync", 1);
					ContentResolver.setSyncAutomatically(dummyAccount,
							"com.tencent.mtt.intl.account_sync", true);

					long mins = 20;

					ContentResolver.addPeriodicSync(dummyAccount,
							"com.tencent.mtt.intl.account_sync",
							new Bundle(), mins * 60L);
				}
			}
		} catch (Exception e) {
		}

		return;
	}

	public static boolean hasSyncAccount() {
		boolean ret = false;
		try {

			AccountManager accountMgr = (AccountManager) MttApplication.sContext
					.getSystemService(Context.ACCOUNT_SERVICE);

			Account[] accounts = accountMgr
					.getAccountsByType("com.tencent.mtt.intl.account_sync");

			if (accounts != null && accounts.length >= 1) {
				ret = true;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public static boolean isMasterSyncEnabled() {
		boolean ret = false;
		try {
			ret = ContentResolver.getMasterSyncAutomatically();
		} catch (Exception e) {
		}

		return ret;
	}

	public static Account createAccount() {
		Account ret = null;
		try {

			String appName = ResourceUtils
					.getString(R.string.app_name);
			ret = new Account(appName, "com.tencent.mtt.intl.account_sync");
		} catch (Exception e) {
		}

		return ret;
	}

}
