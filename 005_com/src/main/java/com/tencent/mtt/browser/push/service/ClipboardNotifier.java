/*
 * Turns copied URLs into notifications. The registered clipboard listener ignores copies in light
 * mode and when the copy-URL setting is off. Otherwise it normalises a copied valid URL and,
 * depending on a copy mode read from preferences, shows a heads-up message, a regular
 * notification, or both. At most three regular notifications are kept, tagged by URL. Heads-up
 * callbacks cancel the notification, lower the unread count, drop the URL from the shown list and
 * report stat events.
 */
package com.tencent.mtt.browser.push.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tencent.mtt.R;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.notification.HeadsUpNotifier;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.SettingsStore;

import java.util.ArrayList;

public class ClipboardNotifier {

	private static ClipboardNotifier instance = null;

	public Bitmap largeIcon = null;
	public Bitmap tickerIcon = null;

	int unusedCounter = 0;

	/**
	 * Copy mode from the URLCopy preference, default 3. Modes 2 and 3 show a heads-up message and
	 * modes 1 and 3 a regular notification, so mode 3 shows both.
	 */
	int copyMode = 0;

	int unreadCount = 0;

	/**
	 * URLs of the regular notifications now shown, newest first, with at most three entries.
	 */
	private ArrayList<String> shownUrls = new ArrayList<String>();

	public int getCopyMode() {
		return copyMode;
	}

	public static ClipboardNotifier getInstance() {
		if (instance == null) {
			instance = new ClipboardNotifier();
		}

		return instance;
	}

	public void listenForCopies(final PushRemoteService service) {
		ClipboardMonitor.getInstance().addListener(new ClipboardListener() {

			@Override
			public void onTextCopied(String text) {
				if (service.isLightMode() || text == null) {
					return;
				}

				text = text.trim();

				if (UrlUtils2.isValidUrl(text)) {
					handleUrl(service, text);
				}
			}

			private void handleUrl(PushRemoteService service, String text) {
				if (SettingsStore.getInstance().isPushCopyUrlEnabled()) {

					text = UrlUtils2.fixUrl(text);

					// showUrlNotification reloads copyMode from preferences, so it has to run
					// before the mode check below, which then sees the fresh value.
					showUrlNotification(service, text);

					if (copyMode == 1 || copyMode == 3) {
						showNotification(text);
					}
				}
			}

			private void showUrlNotification(final PushRemoteService service,
					final String url) {

				copyMode = BrowserEngineManager.getInstance().getPrefs().getInt(
						"URLCopy", 3);

				// Tablets get no heads-up message, but copyMode is still refreshed above.
				if (DeviceUtils.isPad()) {// pad不弹
				} else if (copyMode == 2 || copyMode == 3) {

					// Heads-up message showing the URL. Its click and button callbacks cancel the
					// system notification tagged with the message id and undo the unread and
					// shown-URL bookkeeping.
					HeadsUpNotifier.show(
							url,
							service.getResources().getDrawable(
									R.drawable.notification_large_icon_url),
							service.getResources().getDrawable(
									R.drawable.headsup_ticker_logo),
							ResourceUtils
									.getString(com.tencent.mtt.intl.R.string.notification_goto_qqbrowser),
							url,
							new HeadsUpNotifier.ActionCallback() {
								@Override
								public void onDismissed(String messageId) {
								}

								@Override
								public void onClicked(String messageId) {
									NotificationManager nm = (NotificationManager) service
											.getSystemService(Context.NOTIFICATION_SERVICE);
									nm.cancel(messageId, 0);

									ClipboardNotifier
											.getInstance()
											.setUnreadCount(
													ClipboardNotifier
															.getInstance()
															.getUnreadCount() - 1);
									ClipboardNotifier.getInstance()
											.removeShownUrl(messageId);

									if (ClipboardNotifier.getInstance()
											.getCopyMode() == 3) {
										StatManager2.getInstance().reportUserBehavior("AWNF009");
									} else {
										StatManager2.getInstance().reportUserBehavior("AWNF006");
									}

								}

								@Override
								public void onButtonClicked(String messageId) {
									try {
										NotificationManager nm = (NotificationManager) service
												.getSystemService(Context.NOTIFICATION_SERVICE);
										nm.cancel(messageId, 0);

										ClipboardNotifier
												.getInstance()
												.setUnreadCount(
														ClipboardNotifier
																.getInstance()
																.getUnreadCount() - 1);
										ClipboardNotifier.getInstance()
												.removeShownUrl(messageId);

										// Opens the URL in the browser package from a service
										// context, which needs FLAG_ACTIVITY_NEW_TASK; the extras
										// mark a heads-up entry as the source.
										Intent viewIntent = new Intent();
										viewIntent
												.setAction("com.tencent.mtt.intl.action.VIEW_IN_VALID_WND");
										viewIntent.setData(Uri.parse(url));
										viewIntent.setPackage("com.tencent.mtt.intl");
										viewIntent
												.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										viewIntent.putExtra("login_type",
												36);
										viewIntent.putExtra("ChannelID",
												"headsup");
										viewIntent.putExtra("PosID", "4");

										service.startActivity(viewIntent);

										if (ClipboardNotifier.getInstance()
												.getCopyMode() == 3) {
											StatManager2.getInstance().reportUserBehavior(
													"AWNF008");
										} else {
											StatManager2.getInstance().reportUserBehavior(
													"AWNF005");
										}
									} catch (Exception e) {
									}
								}
							}, HeadsUpNotifier.DismissMode.HEADSUP_DURING_AUTO_DISMISS, 3);

					// Mode 2 reports its own display stat here, while mode 3 is reported by
					// showNotification.
					if (copyMode == 2) {

						StatManager2.getInstance().reportUserBehavior("AWNF004");
					}

				}
			}
		});
	}

	public void showNotification(String url) {

		Context context = BrowserEngineManager.getInstance().getContext();

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The content and delete intents differ only in action 0 or 1. Both carry the URL in their
		// data, so each URL gets its own pending intents even with request code 0.
		PendingIntent contentIntent = buildPendingIntent(context, 0, url);

		// The scaled large icon is cached in the field and rebuilt only when it is missing or
		// recycled.
		if (largeIcon == null || largeIcon.isRecycled()) {
			int iconSize = context.getResources().getDimensionPixelSize(
					com.tencent.mtt.intl.R.dimen.push_notifiction_icon_width);
			largeIcon = Bitmap.createScaledBitmap(BitmapFactory
					.decodeResource(context.getResources(),
							R.drawable.notification_large_icon_url), iconSize,
					iconSize, true);
		}

		PendingIntent deleteIntent = buildPendingIntent(context, 1, url);

		Notification notification = PushNotifier
				.buildNotification(
						null,
						R.drawable.common_notification_ticker_icon,
						largeIcon,
						ResourceUtils
								.getString(com.tencent.mtt.intl.R.string.notification_goto_qqbrowser),
						ResourceUtils
								.getString(com.tencent.mtt.intl.R.string.notification_goto_qqbrowser),
						url, contentIntent, false, false, null, deleteIntent,
						null, null, "group_key_browser", false, null);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The tag is the URL and the id is 0, so copying the same URL again replaces its
		// notification instead of adding another.
		nm.notify(url, 0, notification);

		// A stat event is reported when three URLs were already shown before this one.
		if (shownUrls.size() >= 3) {
			StatManager2.getInstance().reportUserBehavior("AWNF010");
		}

		// Example: with [c, b, a] shown, d gives [d, c, b, a], then the fourth entry a is
		// cancelled and removed, leaving [d, c, b]. A URL already in the list keeps its place.
		if (!shownUrls.contains(url)) {
			shownUrls.add(0, url);

			if (shownUrls.size() > 3) {
				nm.cancel(shownUrls.get(3), 0);
				shownUrls.remove(3);
			}
		}

		if (copyMode == 3) {
			StatManager2.getInstance().reportUserBehavior("AWNF007");
		} else {
			StatManager2.getInstance().reportUserBehavior("AWNF001");
		}
	}

	private PendingIntent buildPendingIntent(Context context, int action,
			String url) {
		// Action, category and the custom-scheme data decide intent equality, so getBroadcast with
		// the same request code reuses a pending intent only for the same URL and action.
		Intent intent = new Intent();
		intent.setClass(context, ClipboardMonitorReceiver.class);
		intent.setAction(Integer.toString(action));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("custom:" + url));
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	public void removeShownUrl(String url) {
		try {
			shownUrls.remove(url);
		} catch (Exception e) {
		}
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

}
