/*
 * Builds every notification the push side posts from one static method with many positional
 * arguments. On Android O and later it first makes sure the "push" channel exists and builds on
 * that channel. Before O it uses the channel-less builder. The texts, icon, intents, ongoing and
 * alert-once flags are always set. Custom views, large icon, big picture, sub text, group and
 * extras are set only when given.
 */
package com.tencent.mtt.browser.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.tencent.mtt.MttApplication;

/**
 * Builds the notifications of the push side, all on the "push" channel.
 */
public class PushNotifier {
    public static final String CHANNEL_ID = "push";

    /**
     * A notification with the given texts, icons and intents; contentView, bigPicture, subText
     * and extras are used when not null.
     */
    public static Notification buildNotification(RemoteViews contentView, int smallIcon, Bitmap largeIcon,
            String ticker, String title, String text, PendingIntent contentIntent, boolean ongoing,
            boolean onlyAlertOnce, Bitmap bigPicture, PendingIntent deleteIntent, String subText,
            RemoteViews bigContentView, String groupKey, boolean groupSummary, Bundle extras) {
        // MttApplication.sContext must already be set; this method has no fallback for it.
        Context context = MttApplication.sContext;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when missing, so a channel the user has already adjusted
            // is left alone. Its name is the id "push", with default importance.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel is the opposite of ongoing: an ongoing notification stays after a tap, any
        // other is dismissed. The timestamp is the build time.
        builder.setSmallIcon(smallIcon).setTicker(ticker).setContentTitle(title).setContentText(text)
                .setContentIntent(contentIntent).setOngoing(ongoing).setOnlyAlertOnce(onlyAlertOnce)
                .setAutoCancel(!ongoing).setWhen(System.currentTimeMillis());
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }
        if (contentView != null) {
            // A non-null contentView replaces the standard collapsed layout built from the title
            // and text.
            builder.setContent(contentView);
        }
        if (bigContentView != null) {
            builder.setCustomBigContentView(bigContentView);
        }
        if (bigPicture != null) {
            // The picture appears only in the expanded notification, through BigPictureStyle.
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPicture));
        }
        if (subText != null) {
            builder.setSubText(subText);
        }
        if (groupKey != null) {
            // groupSummary has effect only together with a group key; with a null key it is
            // ignored.
            builder.setGroup(groupKey).setGroupSummary(groupSummary);
        }
        if (extras != null) {
            builder.setExtras(extras);
        }
        return builder.build();
    }
}
