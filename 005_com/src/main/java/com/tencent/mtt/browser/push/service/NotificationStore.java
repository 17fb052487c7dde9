/*
 * Posts push notifications and records each message's state in the "push_notifications"
 * preferences, keyed "appid/msgid". show posts the notification and stores 1.
 * onNotificationCancelled stores 2. getState reads the state back, giving 0 for a key never
 * written, and clear wipes every key; PushCleaner calls clear. One shared instance serves the
 * whole process.
 */
package com.tencent.mtt.browser.push.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tencent.mtt.intl.R;

/**
 * Posts push notifications and remembers each one's state by app id and message id: 1 shown,
 * 2 cancelled by the user.
 */
public class NotificationStore {
    public static final int STATE_SHOWN = 1;
    public static final int STATE_CANCELLED = 2;

    private static NotificationStore sInstance;
    private final Context context;
    private final SharedPreferences prefs;

    private NotificationStore(Context context) {
        // The application context is kept, not the caller's, so the singleton doesn't outlive an
        // activity. Only the first caller's context is ever used.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("push_notifications", Context.MODE_PRIVATE);
    }

    public static synchronized NotificationStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationStore(context);
        }
        return sInstance;
    }

    /**
     * For appid 3 and msgid 17 the key is "3/17". It is both the preference key and the
     * notification tag.
     */
    private static String key(int appid, int msgid) {
        return appid + "/" + msgid;
    }

    /**
     * Posts the notification: a tap sends ACTION_NF_CLICKED with the url as data to
     * PushStatReceiver, a swipe sends ACTION_NF_CANCELLED with push://appid/msgid.
     */
    public void show(int appid, int msgid, String title, String text, String url) {
        Intent click = new Intent("com.tencent.mtt.intl.action.ACTION_NF_CLICKED", Uri.parse(url))
                .setClass(context, PushStatReceiver.class).putExtra("appid", appid).putExtra("msgid", msgid);
        Intent cancel = new Intent("com.tencent.mtt.intl.action.ACTION_NF_CANCELLED",
                Uri.parse("push://" + appid + "/" + msgid)).setClass(context, PushStatReceiver.class);
        // msgid is the request code for both PendingIntents. Two clicks with the same msgid and
        // url but different appids match as intents, so FLAG_UPDATE_CURRENT gives the older one
        // the newer extras.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The title is also the ticker. Not ongoing means the notification is dismissed on tap,
        // and the cancel intent fires when it is swiped away.
        Notification n = PushNotifier.buildNotification(null, R.drawable.common_notification_ticker_icon, null,
                title, title, text, PendingIntent.getBroadcast(context, msgid, click, flags), false, false,
                null, PendingIntent.getBroadcast(context, msgid, cancel, flags), null, null, null, false, null);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A repeated appid/msgid pair replaces its earlier notification instead of adding one.
        nm.notify(key(appid, msgid), msgid, n);
        prefs.edit().putInt(key(appid, msgid), STATE_SHOWN).apply();
    }

    public void onNotificationCancelled(int appid, int msgid) {
        // Written whether or not the message was ever shown, and it overwrites STATE_SHOWN.
        prefs.edit().putInt(key(appid, msgid), STATE_CANCELLED).apply();
    }

    /** 0 when the message was never shown. */
    public int getState(int appid, int msgid) {
        return prefs.getInt(key(appid, msgid), 0);
    }

    /** Forgets every stored state. */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
