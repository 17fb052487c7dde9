/*
 * Handles push notification broadcasts. A cancellation is recorded and reported, a click opens the
 * pushed link in the main activity, and an SDK activation request starts the push service at most
 * once per process. Shutdown clears the stored location and top-app preferences and calls
 * PushCleaner.clear. Extras are sanitised before any branch runs.
 */
package com.tencent.mtt.browser.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.task.TaskExecutor;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;
import com.tencent.mtt.browser.setting.prefs.SettingsStore;

public class PushStatReceiver extends BroadcastReceiver {

	/**
	 * Static, so SDK activation starts the service at most once per process; the flag is set only
	 * after startService returns without throwing.
	 */
	public static boolean pushActivatedBySdk = false;

	public PushStatReceiver() {
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		ThreadUtils.setIsMainProcess(false);

		IntentRouter.sanitizeExtras(intent);

		if ("com.tencent.mtt.intl.action.ACTION_NF_CANCELLED".equals(intent.getAction())) {
			try {
				final Uri info = intent.getData();

				if (info != null) {
					final int appid = StringUtils.parseInt(info.getHost(), -1);
					final int msgid = StringUtils.parseInt(
							info.getLastPathSegment(), -1);

					if (appid == -1 || msgid == -1) {
						return;
					}

					NotificationStore.getInstance(context).onNotificationCancelled(
							appid, msgid);

					// At most one setting is switched off per cancellation, and the push-setting
					// flag is checked before the web-app flag.
					if (intent.getBooleanExtra("dis_push_setting", false)) {
						SettingsStore.putBooleanValue(
								"push_lightAppBtn", false);
					} else if (intent.getBooleanExtra("dis_webapp_ps", false)) {
						SettingsStore.putBooleanValue(
								"push_webAppBtn", false);
					}

					// Cancellation stats are sent from the task executor rather than on the
					// receiver's thread.
					TaskExecutor.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							PushStatistics.getInstance().onNotificationCancelled(appid, msgid);
						}
					});
				}
			} catch (Exception e) {
			}
		} else if ("com.tencent.mtt.intl.action.ACTION_NF_CLICKED"
				.equals(intent.getAction())) {

			final Uri info = intent.getData();

			if (info != null) {

				intent.getIntExtra("appid", 0);
				intent.getIntExtra("msgid", 0);

				openPushLink(context, info, intent.getExtras());

			}

		} else if ("com.tencent.mtt.intl.action.ACTION_ACTIVATE_PUSH_BY_SDK"
				.equals(intent.getAction())) {
			try {
				if (!pushActivatedBySdk) {
					Intent i = new Intent(
							"com.tencent.mtt.intl.action.service.ACTION_PUSH_ACTIVATED_BY_SDK");
					i.setClass(context.getApplicationContext(),
							PushRemoteService.class);
					context.startService(i);
					pushActivatedBySdk = true;
				}
			} catch (Exception e) {
			}
		} else if (Intent.ACTION_SHUTDOWN.equalsIgnoreCase(intent.getAction())) {
			try {
				SharedPreferences sp = MultiProcPrefs.getSharedPreferences(context,
						"push_settings", 0);
				sp.edit().putString("pref_location", "").commit();
				sp.edit().remove("topapps").commit();
				PushCleaner.clear();
			} catch (Exception e) {
			}
		} else if (Intent.ACTION_REBOOT.equalsIgnoreCase(intent.getAction())) {
		}

	}

	/**
	 * Opens the pushed link in the main activity.
	 */
	private void openPushLink(Context ctx, Uri info, Bundle bundle) {

		Intent intent = new Intent(ctx, com.tencent.mtt.MainActivity.class);

		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(info);
		// The incoming extras are copied first, so the fixed source extras set after them override
		// any keys with the same name. FLAG_ACTIVITY_NEW_TASK is needed because a receiver context
		// is not an activity.
		intent.putExtras(bundle);
		intent.putExtra("internal_back", true);
		intent.putExtra("fromWhere", (byte) 32);
		intent.putExtra("login_type", 11);
		intent.putExtra("ChannelID", "push");
		intent.putExtra("PosID", "0");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ctx.startActivity(intent);

		return;
	}
}
