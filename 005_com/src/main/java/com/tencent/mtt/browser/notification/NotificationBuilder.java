/*
 * Wraps the platform Notification.Builder behind chainable setters that forward each value and
 * return this. On Android 8 and later the constructor first makes sure NotificationHelper's
 * channel exists and then binds the builder to it. The nested style classes each hold a platform
 * style object that setStyle passes on, and build produces the Notification from everything set so
 * far.
 */
package com.tencent.mtt.browser.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Builds the browser's notifications over the platform Notification.Builder, on the channel of
 * NotificationHelper. Setters return the builder.
 */
public class NotificationBuilder
{
    /**
     * A single platform builder serves every setter and every build call, so later calls see
     * values set earlier.
     */
    private final Notification.Builder builder;

    public NotificationBuilder(Context context)
    {
        // On Android 8 and later, init runs before the builder is created so that the channel
        // exists when CHANNEL_ID is used. Older versions use the constructor that takes no
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.init(context);
            builder = new Notification.Builder(context, NotificationHelper.CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
    }

    /** The id of the title view in the platform notification layout. */
    public static int getTitleViewId()
    {
        return android.R.id.title;
    }

    /** The id of the icon view in the platform notification layout. */
    public static int getIconViewId()
    {
        return android.R.id.icon;
    }

    public NotificationBuilder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }

    public NotificationBuilder setSmallIconBitmap(Bitmap icon)
    {
        // Wraps the bitmap in an Icon, for a small icon drawn at runtime rather than taken from a
        // resource.
        builder.setSmallIcon(Icon.createWithBitmap(icon));
        return this;
    }

    public NotificationBuilder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
    public NotificationBuilder setColor(int argb) { builder.setColor(argb); return this; }
    /**
     * Both this and setTitle set the same content title; the last call made wins.
     */
    public NotificationBuilder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
    public NotificationBuilder setTitle(String title) { builder.setContentTitle(title); return this; }
    public NotificationBuilder setContentText(CharSequence text) { builder.setContentText(text); return this; }
    public NotificationBuilder setSubText(CharSequence text) { builder.setSubText(text); return this; }
    public NotificationBuilder setContentInfo(String info) { builder.setContentInfo(info); return this; }
    /** A short count or label shown beside the notification, e.g. "3". */
    public NotificationBuilder setBubbleText(String text) { builder.setContentInfo(text); return this; }
    public NotificationBuilder setTicker(String text) { builder.setTicker(text); return this; }
    public NotificationBuilder setWhen(long when) { builder.setWhen(when); return this; }
    public NotificationBuilder setShowWhen(boolean show) { builder.setShowWhen(show); return this; }
    public NotificationBuilder setOngoing(boolean ongoing) { builder.setOngoing(ongoing); return this; }
    /** false keeps the notification from being swiped away. */
    public NotificationBuilder setSwipeRemoveEnabled(boolean enabled) { builder.setOngoing(!enabled); return this; }
    public NotificationBuilder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
    public NotificationBuilder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
    public NotificationBuilder setDeleteIntent(PendingIntent intent) { builder.setDeleteIntent(intent); return this; }
    public NotificationBuilder setContent(RemoteViews views) { builder.setCustomContentView(views); return this; }

    /**
     * Follows the platform rules: indeterminate shows a running bar whatever max and progress are,
     * and for example max 100 with progress 40 shows 40 percent.
     */
    public NotificationBuilder setProgress(int max, int progress, boolean indeterminate)
    {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    public NotificationBuilder addAction(int icon, String title, PendingIntent intent)
    {
        // An icon value of 0 gives the action no icon.
        builder.addAction(new Notification.Action.Builder(icon == 0 ? null : Icon.createWithResource("", icon), title, intent).build());
        return this;
    }

    /**
     * The wrapper's platform style object itself is handed over, so later changes to the wrapper
     * reach this builder too.
     */
    public NotificationBuilder setStyle(BigPictureStyle style) { builder.setStyle(style.style); return this; }
    public NotificationBuilder setStyle(BigTextStyle style) { builder.setStyle(style.style); return this; }

    public Notification build()
    {
        // Each call builds a new Notification from the builder's current state, so the builder can
        // be changed and built again.
        return builder.build();
    }

    /** A large picture shown when the notification is expanded. */
    public static class BigPictureStyle
    {
        /**
         * Created with the wrapper, so setStyle always has a style object to pass on.
         */
        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle bigPicture(Bitmap picture) { style.bigPicture(picture); return this; }
        public BigPictureStyle setSummaryText(CharSequence text) { style.setSummaryText(text); return this; }
    }

    /** Long text shown when the notification is expanded. */
    public static class BigTextStyle
    {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) { style.bigText(text); return this; }
        public BigTextStyle setSummaryText(CharSequence text) { style.setSummaryText(text); return this; }
    }
}
