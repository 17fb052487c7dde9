package com.tencent.mtt.browser.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class ClipboardMonitorReceiver extends BroadcastReceiver {

	public ClipboardMonitorReceiver() {
	}

	/**
	 * The action is the index set by ClipboardNotifier.buildPendingIntent: 0 for a tap, 1 for a
	 * dismissal. A non-numeric action throws, and the broadcast is then ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		ThreadUtils.setIsMainProcess(false);

		try {

			// The data is "custom:" followed by the URL, so the scheme-specific part gives back
			// the URL.
			String url = intent.getData().getSchemeSpecificPart();
			switch (Integer.parseInt(intent.getAction())) {
			case 0:

				openUrl(url);
				ClipboardNotifier.getInstance().setUnreadCount(
						ClipboardNotifier.getInstance().getUnreadCount() - 1);
				ClipboardNotifier.getInstance().removeShownUrl(url);

				if (ClipboardNotifier.getInstance().getCopyMode() == 3) {
					StatManager2.getInstance().reportUserBehavior("AWNF008");
				} else {
					StatManager2.getInstance().reportUserBehavior("AWNF002");
				}

				break;
			case 1:
				ClipboardNotifier.getInstance().setUnreadCount(
						ClipboardNotifier.getInstance().getUnreadCount() - 1);
				ClipboardNotifier.getInstance().removeShownUrl(url);

				if (ClipboardNotifier.getInstance().getCopyMode() == 3) {
					StatManager2.getInstance().reportUserBehavior("AWNF009");
				} else {
					StatManager2.getInstance().reportUserBehavior("AWNF003");
				}

				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The intent is limited to the browser's own package, so only its filter can receive it.
	 */
	private void openUrl(String url) {

		Intent viewIntent = new Intent();
		viewIntent
				.setAction("com.tencent.mtt.intl.action.VIEW_IN_VALID_WND");
		viewIntent.setData(Uri.parse(url));
		viewIntent.setPackage("com.tencent.mtt.intl");
		viewIntent.putExtra("login_type", 11);
		viewIntent.putExtra("ChannelID", "notification");
		viewIntent.putExtra("PosID", "5");
		BrowserEngineManager.getInstance().getContext()
				.startActivity(viewIntent);

		return;
	}

}
