/*
 * Sync adapter whose sync runs transfer no data; each run only checks whether the push service is
 * alive and starts it if not.
 */
package com.tencent.mtt.browser.push.external.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.browser.push.service.PushRemoteService;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras,
			String authority, ContentProviderClient provider,
			SyncResult syncResult) {

		// A null instance is taken to mean the service is not running; when it is already running,
		// the start with the network-change action and the stat report are both skipped.
		if (PushRemoteService.getInstance() == null) { // not running
			Intent i = new Intent(getContext(), PushRemoteService.class);
			i.setAction("com.tencent.mtt.intl.action.service.ACTION_NETWORKCHG");
			getContext().startService(i);
			StatManager2.getInstance().reportUserBehavior("BKN15");
		}
	}
}
