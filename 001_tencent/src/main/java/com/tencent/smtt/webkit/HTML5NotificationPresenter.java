/*
 * Connects a native web-engine object to Android status-bar notifications for HTML5 pages.
 * promptPermission builds a localized prompt and hands it to an SmttPermission object, and the
 * verdict is posted back to native code on the WebViewCore handler. showSimpleNotification first
 * registers a per-instance broadcast receiver, once, and then posts a notification. Tapping the
 * notification broadcasts the instance's own action with the notification id, and the receiver
 * reports that id to native code as closed. deInit unregisters one instance's receiver, while
 * exitCleanUp unregisters every receiver still tracked in the static set.
 */
package com.tencent.smtt.webkit;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class HTML5NotificationPresenter
{

	static private String LOG_TAG = "HTML5NotificationPresenter";

	private SmttPermission mPermission;

	private NotificationManager m_notification_manager;
	static private String m_html5_notification_intent_action = "com.tencent.smtt.webkit.action.HTML5NOTIFICATION";
	static private String m_html5_notification_intent_extra_key = "HTML5NOTIFICATION_ID";

	private BroadcastReceiver m_html5_notification_intent_receiver;
	private String m_notification_action;
	/**
	 * Held weakly, so methods that touch the context check get() first and become no-ops or
	 * denials once it has been collected.
	 */
	private WeakReference<Context> m_context;

	private int m_native_object;

	/**
	 * Shared by all instances so exitCleanUp can unregister receivers whose presenters were never
	 * deInit'ed; deInit removes its own entry.
	 */
	static private Set<BroadcastReceiver> mNotificationReceivers = new HashSet<BroadcastReceiver>();

	public HTML5NotificationPresenter(int native_object)
	{
		m_notification_manager = null;
		m_html5_notification_intent_receiver = null;
		// The random UUID suffix gives each presenter a distinct action, so the IntentFilter makes
		// one instance's notification taps reach only that instance's receiver.
		m_notification_action = m_html5_notification_intent_action + "." + UUID.randomUUID().toString();

		m_native_object = native_object;
		m_context = new WeakReference<Context>(ContextHolder.getInstance().getContext());
		mPermission = new SmttPermission("html5notification");
	}

	/**
	 * Uses the holder's current context, not each presenter's own, and logs a failed unregister
	 * before continuing with the rest; the set is cleared afterward either way.
	 */
	static public void exitCleanUp()
	{
		Context ctx = ContextHolder.getInstance().getContext();
		for (BroadcastReceiver receiver : mNotificationReceivers)
		{
			try
			{
				ctx.unregisterReceiver(receiver);
			}
			catch (Exception ex)
			{
				Log.e(LOG_TAG, "HTML5NotificationPresenter: failed to unregister notification broadcast receiver, " + ex.getMessage());
			}
		}

		mNotificationReceivers.clear();
	}

	public void deInit()
	{
		if (m_context == null)
			return;
		if (m_context.get() == null)
			return;

		// If unregisterReceiver throws, the jump to the catch skips the removal below, so the
		// receiver stays in the static set for exitCleanUp to retry.
		try
		{
			if (m_html5_notification_intent_receiver != null)
			{
				m_context.get().unregisterReceiver(m_html5_notification_intent_receiver);
				mNotificationReceivers.remove(m_html5_notification_intent_receiver);
			}
		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "HTML5NotificationPresenter: failed to unregister notification broadcast receiver, " + ex.getMessage());
		}
	}

	public int getNativeObject()
	{
		return m_native_object;
	}

	public void promptPermission(final String origin)
	{
		String formattedOrigin = origin;
		if (origin.startsWith("http://"))
		{
			formattedOrigin = origin.substring(7);
		}
		else if (origin.startsWith("https://"))
		{
			formattedOrigin = origin.substring(8);
		}

		String smttPermissionMsg = SmttResource.getString(SmttResource.loadIdentifierResource("x5_notification_permission_prompt", "string"));
		String checkMsg = smttPermissionMsg.replaceFirst("###", formattedOrigin);

		// The native call is posted to the WebViewCore handler rather than made on the callback's
		// thread; isRemember is not forwarded.
		mPermission.requestPermission(origin, "网络通知权限请求", checkMsg, "记住选择", this, new SmttPermissionRequestCallback()
		{

			@Override
			public void onPermissionProvided(String origin, boolean isAllowed, boolean isRemember)
			{
				final String final_origin = origin;
				final boolean final_allow = isAllowed;

				WebViewCore.handlerPost(new Runnable()
				{
					@Override
					public void run()
					{
						nativeProvidePermission(final_origin, final_allow);
					}

				});

			}

		});
	}

	/**
	 * Shows a two-button dialog titled with a fixed string and uses permissionTitle as its body
	 * text. Accept reports allowed and remembered, while Refuse reports denied and not remembered.
	 * A collected context gets an immediate denial without any dialog.
	 */
	public void smttRequestPermission(final String origin, String permissionTitle, final String checkboxMsg, String remember,
			final SmttPermissionRequestCallback callback)
	{

		if (m_context.get() == null)
		{
			callback.onPermissionProvided(origin, false, false);

		}
		else
		{

			AlertDialog.Builder dlg_builder = new AlertDialog.Builder(m_context.get());
			dlg_builder.setTitle("网络通知权限请求");
			dlg_builder.setMessage(permissionTitle);

			dlg_builder.setPositiveButton(SmttResource.getText("x5_accept", "string"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					callback.onPermissionProvided(origin, true, true);
				}

			});

			dlg_builder.setNegativeButton(SmttResource.getText("x5_refuse", "string"), new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int whichButton)
				{

					callback.onPermissionProvided(origin, false, false);
				}

			});

			try
			{

				// If showing the dialog throws, the request is denied without being remembered.
				dlg_builder.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				callback.onPermissionProvided(origin, false, false);
			}

		}
	}

	/**
	 * Resolved lazily and cached, and returns null if the context is already gone at the first
	 * call.
	 */
	private NotificationManager getNotificationManager()
	{
		if ((m_notification_manager == null) && (m_context.get() != null))
			m_notification_manager = (NotificationManager) m_context.get().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		return m_notification_manager;
	}

	/**
	 * Unlike a tap on the notification, this reports the close to native code directly on the
	 * calling thread, with no handler post.
	 */
	public void cancelNotification(int notification_id)
	{
		if (m_context.get() == null)
			return;
		getNotificationManager().cancel(notification_id);

		nativeNotificationClosed(notification_id);
	}

	public boolean isPermissionDecided(String origin)
	{
		return mPermission.isPermissionDecided(origin);
	}

	public boolean checkPermission(String origin)
	{
		return mPermission.checkPermission(origin);
	}

	private void initNotificationBroadcastReceiverIfNeed()
	{
		// Runs its body only once per instance. The extra defaults to 0 when absent, so an id of 0
		// is treated as missing, and a notification posted with id 0 never reports its close.
		if ((m_context.get() != null) && m_html5_notification_intent_receiver == null)
		{
			m_html5_notification_intent_receiver = new BroadcastReceiver()
			{

				@Override
				public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();
					if (action != null && action.equals(m_notification_action))
					{
						final int notification_id = intent.getIntExtra(m_html5_notification_intent_extra_key, 0);
						if (notification_id != 0)
						{
							WebViewCore.handlerPost(new Runnable()
							{
								@Override
								public void run()
								{
									nativeNotificationClosed(notification_id);
								}
							});
						}
					}
				}

			};

			m_context.get().registerReceiver(m_html5_notification_intent_receiver, new IntentFilter(m_notification_action));
			mNotificationReceivers.add(m_html5_notification_intent_receiver);
		}
	}

	public void showSimpleNotification(int notification_id, String title, String body, byte[] icon_data)
	{
		// The notification is built from SmttResource layouts and ids, so it is only shown when
		// the presenter's context is that resource context; otherwise it logs and returns.
		if (m_context.get() != SmttResource.getResourceContext())
		{
			Log.d("sdkdemo", "sdk don't support this function....");
			return;
		}

		initNotificationBroadcastReceiverIfNeed();

		Notification notification = new Notification(SmttResource.loadIdentifierResource("x5_notification_update_icon", "drawable"), "HTML5Notification", System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND;
		// FLAG_NO_CLEAR keeps the notification through "clear all", and FLAG_AUTO_CANCEL removes
		// it when tapped, which is also what fires the close broadcast.
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;

		RemoteViews remote_view = new RemoteViews(SmttResource.getPackageName(), SmttResource.loadIdentifierResource("x5_status_bar_notification", "layout"));
		Bitmap icon_bitmap = icon_data == null ? null : decodeBmpFromBytes(icon_data);
		if (icon_bitmap != null)
		{
			remote_view.setImageViewBitmap(SmttResource.loadIdentifierResource("x5_notifi_icon", "id"), icon_bitmap);
		}
		remote_view.setTextViewText(SmttResource.loadIdentifierResource("x5_notifi_title", "id"), title);
		remote_view.setTextViewText(SmttResource.loadIdentifierResource("x5_notifi_text", "id"), body);

		notification.contentView = remote_view;

		Intent intent = new Intent(m_notification_action);
		intent.setPackage(m_context.get().getPackageName());
		intent.putExtra(m_html5_notification_intent_extra_key, notification_id);
		// Using notification_id as the request code keeps the PendingIntents for different ids
		// distinct, so each carries its own id extra.
		PendingIntent contentIntent = PendingIntent.getBroadcast(m_context.get(), notification_id, intent, 0);
		notification.contentIntent = contentIntent;
		getNotificationManager().notify(notification_id, notification);
	}

	private Bitmap decodeBmpFromBytes(byte[] bmp_data)
	{
		// The first pass reads only the dimensions, which are used to pick a sample size for the
		// real decode so the icon targets roughly 100 px. For example, 450x300 gives 450/100 = 4,
		// while 150x90 gives 1 because integer division rounds down.
		BitmapFactory.Options bmp_option = new BitmapFactory.Options();
		bmp_option.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bmp_data, 0, bmp_data.length, bmp_option);
		int width = bmp_option.outWidth;
		int height = bmp_option.outHeight;
		bmp_option.inJustDecodeBounds = false;
		int sample_size = 1;
		if ((width > 100) || (height > 100))
		{
			sample_size = ((width > height) ? (width / 100) : (height / 100));
		}
		bmp_option.inSampleSize = sample_size;

		return BitmapFactory.decodeByteArray(bmp_data, 0, bmp_data.length, bmp_option);
	}

	/**
	 * Called here only from posted runnables and from cancelNotification.
	 */
	private native void nativeProvidePermission(String origin, boolean isAllow);

	private native void nativeNotificationClosed(int notification_id);

}
