/*
 * Posts and cancels notifications through the system NotificationManager, creating the shared
 * channel whenever it is needed on Android 8 and later. Every method returns quietly when given a
 * null context or notification, or when the manager is not available. Ids come from one
 * process-wide atomic counter, so ids taken on different threads do not clash.
 */
package com.tencent.mtt.browser.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts and cancels the browser's notifications (plug-ins, sharing, updates) on one channel and
 * hands out notification ids. Not the push service's push.notification.NotificationHelper.
 */
public class NotificationHelper
{
    /**
     * NotificationBuilder uses this id for the channel its builders post to.
     */
    static final String CHANNEL_ID = "browser_default";

    /** Above the fixed ids that callers use directly (e.g. 109997). */
    private static final AtomicInteger sNextId = new AtomicInteger(200000);

    /**
     * The counter starts at 200000 and is incremented before it is returned, so the first id is
     * 200001, then 200002, and so on.
     */
    public static int nextNotificationId()
    {
        return sNextId.incrementAndGet();
    }

    /**
     * Gives the same result as nextNotificationId and advances the same counter.
     */
    public static int newNotifyId()
    {
        return nextNotificationId();
    }

    /** Creates the notification channel (Android 8 and later). */
    public static void init(Context context)
    {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when none with this id exists. It is named after the
        // application's label and uses default importance.
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** The application icon as a bitmap, or null. */
    public static Bitmap getLargeIcon(Context context)
    {
        int icon = context.getApplicationInfo().icon;
        // Returns null when the app has no icon. The result is also null if the icon resource
        // cannot be decoded as a bitmap.
        return icon == 0 ? null : BitmapFactory.decodeResource(context.getResources(), icon);
    }

    /** An ongoing notification cannot be swiped away. */
    public static void showNotification(Context context, Notification notification, int id, boolean ongoing)
    {
        if (context == null || notification == null) {
            return;
        }
        // init runs on every post so the channel always exists before notify.
        init(context);
        if (ongoing) {
            // Changes the caller's Notification object. A false ongoing leaves any flags already
            // set in place.
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(id, notification);
        }
    }

    public static void postNotification(Context context, Notification notification, int id, boolean ongoing)
    {
        showNotification(context, notification, id, ongoing);
    }

    public static void cancelNotification(Context context, int id)
    {
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }
}
