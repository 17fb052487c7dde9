/*
 * Receives connectivity, power-connected, boot-completed and package-replaced broadcasts and
 * handles them on a shared short-task looper rather than the receiving thread. Nothing happens
 * while settings ask to notify again with no pending flag set. If the push service has no live
 * instance, the broadcast only triggers AppShutManager.onServiceDestroyed. Otherwise connectivity
 * and power changes go to the running service, and boot or package replacement start the service
 * with the network-change action when it is not running.
 */
package com.tencent.mtt.browser.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.boot.browser.BrowserSettings;

/**
 * A receiver for android.net.conn.CONNECTIVITY_CHANGE event.
 * ACTION_POWER_CONNECTED, ACTION_BOOT_COMPLETED and ACTION_PACKAGE_REPLACED
 * are also listened.
 * 
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	Handler handler = null;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		boolean ret = BrowserSettings.getInstance().isNotifyAgain()
				&& !BrowserSettings.getInstance().isPendingFlag();

		if (ret) {
			return;
		}

		ThreadUtils.setIsMainProcess(false);

		// Any Throwable from the posted work is swallowed, so one failing broadcast does not crash
		// the process.
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				try {
					handleConnectivityAction(context, intent);
				} catch (Throwable t) {
				}
			}
		});
	}

	Handler getHandler() {
		// The handler is created on first use and reused for later broadcasts to this receiver
		// instance.
		if (handler == null) {
			handler = new Handler(
					BrowserExecutorSupplier.getLooperForRunShortTime());
		}
		return handler;
	}

	/**
	 * When the push service is not running, AppShutManager.onServiceDestroyed starts it and the action
	 * itself is not processed.
	 */
	void handleConnectivityAction(final Context context, final Intent intent) {

		if (PushRemoteService.getInstance() == null) {
			AppShutManager.onServiceDestroyed();
			return;
		}

		IntentRouter.sanitizeExtras(intent);

		String action = intent.getAction();

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// handle android.net.conn.CONNECTIVITY_CHANGE

			PushRemoteService pushService = PushRemoteService.getInstance();

			boolean newScheduled = false;

			if (pushService != null) {
				pushService.onConnectivityChanged();
			}

			// no push service found, but has chance to fire up it
			if (pushService == null) {
				// A non-expired install sets newScheduled so that onServiceDestroyed runs below.
				// Otherwise the stored heartbeat time decides: if it is due, the service starts
				// now; if not, a heartbeat is scheduled for the remaining delay. For example, next
				// 10,000 and now 4,000 schedule 6,000.
				if (!PushRemoteService.isInstallExpired(context)) {
					newScheduled = true;
				} else {
					long nextTime = PushRemoteService.getHeartbeatTime(context);
					long curTime = System.currentTimeMillis();
					if (nextTime <= curTime) {
						Intent i = new Intent(context, PushRemoteService.class);
						i.setAction("com.tencent.mtt.intl.action.service.ACTION_NETWORKCHG");
						context.startService(i);
					} else {
						PushRemoteService.scheduleHeartbeat(context, nextTime
								- curTime);
					}
				}
			}

			DeviceUtils.getSdkVersion();

			if (newScheduled) {
				AppShutManager.onServiceDestroyed();
			}

		} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
			PushRemoteService pushService = PushRemoteService.getInstance();
			if (pushService != null) {
				pushService.onPowerConnected();
			}

		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			PushRemoteService pushService = PushRemoteService.getInstance();
			if (pushService == null) {
				Intent i = new Intent(context, PushRemoteService.class);
				i.setAction("com.tencent.mtt.intl.action.service.ACTION_NETWORKCHG");
				context.startService(i);
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			// reinstall case need to listen this action
			PushRemoteService pushService = PushRemoteService.getInstance();
			if (pushService == null) {
				Intent i = new Intent(context, PushRemoteService.class);
				i.setAction("com.tencent.mtt.intl.action.service.ACTION_NETWORKCHG");
				context.startService(i);
			}

		}

	}
}
