/*
 * Posts a high-priority notification per message id and routes its click, action-button and delete
 * events back through one broadcast receiver to the callback stored for that id. show registers
 * the receiver once, stores the callback, builds the notification with three broadcast intents and
 * may start a timer that cancels it. Each event or the timer takes the callback out of the shared
 * map, so only the first of them reaches the callback and later ones for the same id are ignored.
 */
package com.tencent.mtt.base.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.MttApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Heads-up notifications (shown over the current app) with one action button. The notification
 * of a message has the message id as its tag and 0 as its id; clicks and dismissal go to the
 * message's callback.
 */
public class HeadsUpNotifier {
    private static final String CHANNEL = "headsup";
    private static final String ACTION_CLICK = "com.tencent.mtt.intl.action.HEADSUP_CLICK";
    private static final String ACTION_BUTTON = "com.tencent.mtt.intl.action.HEADSUP_BUTTON";
    private static final String ACTION_DELETE = "com.tencent.mtt.intl.action.HEADSUP_DELETE";
    private static final String EXTRA_ID = "messageId";

    public interface ActionCallback {
        void onDismissed(String messageId);

        void onClicked(String messageId);

        void onButtonClicked(String messageId);
    }

    public enum DismissMode {
        /** Hidden after the given seconds. */
        HEADSUP_DURING_AUTO_DISMISS,
        /** Stays until the user acts. */
        HEADSUP_NO_AUTO_DISMISS
    }

    /**
     * Message id to callback; every access locks on the map itself, since the timer and the
     * receiver both remove entries.
     */
    private static final Map<String, ActionCallback> sCallbacks = new HashMap<String, ActionCallback>();
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static boolean sRegistered = false;

    private static final BroadcastReceiver sReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra(EXTRA_ID);
            ActionCallback cb;
            synchronized (sCallbacks) {
                cb = sCallbacks.get(id);
                // Click and delete events drop the entry here, inside the same lock as the lookup;
                // a button event keeps it until just before its callback runs.
                if (!ACTION_BUTTON.equals(intent.getAction()) || cb == null) {
                    sCallbacks.remove(id);
                }
            }
            // An id whose callback was already used, or was never stored, is ignored.
            if (cb == null) {
                return;
            }
            if (ACTION_CLICK.equals(intent.getAction())) {
                cb.onClicked(id);
            } else if (ACTION_BUTTON.equals(intent.getAction())) {
                synchronized (sCallbacks) {
                    sCallbacks.remove(id);
                }
                cb.onButtonClicked(id);
            } else {
                cb.onDismissed(id);
            }
        }
    };

    /**
     * Shows a message. buttonText labels the action button; seconds is the display time in
     * HEADSUP_DURING_AUTO_DISMISS mode.
     */
    public static void show(final String messageId, Drawable largeIcon, Drawable smallIcon, String buttonText, String text,
                            ActionCallback callback, DismissMode mode, int seconds) {
        // Without an application context nothing is shown and no callback is stored.
        final Context c = MttApplication.sContext;
        if (c == null) {
            return;
        }
        final NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // The receiver is registered before the notification exists, so its first event can be
        // delivered.
        register(c);
        synchronized (sCallbacks) {
            // A second show with the same id replaces the earlier callback.
            sCallbacks.put(messageId, callback);
        }
        Notification.Builder b;
        // From Android O a channel is required; IMPORTANCE_HIGH on the channel, or PRIORITY_HIGH
        // before O, is what lets the notification appear as heads-up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (nm.getNotificationChannel(CHANNEL) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Quick actions", NotificationManager.IMPORTANCE_HIGH));
            }
            b = new Notification.Builder(c, CHANNEL);
        } else {
            b = new Notification.Builder(c).setPriority(Notification.PRIORITY_HIGH);
        }
        // setAutoCancel removes the notification when its body is clicked.
        b.setSmallIcon(c.getApplicationInfo().icon)
                .setContentTitle(text)
                .setAutoCancel(true)
                .setContentIntent(pending(c, ACTION_CLICK, messageId, 1))
                .setDeleteIntent(pending(c, ACTION_DELETE, messageId, 2));
        Bitmap large = toBitmap(largeIcon);
        if (large != null) {
            b.setLargeIcon(large);
        }
        if (buttonText != null) {
            b.addAction(new Notification.Action.Builder(null, buttonText, pending(c, ACTION_BUTTON, messageId, 3)).build());
        }
        // Tag messageId with id 0, so showing the same id again replaces the notification in
        // place.
        nm.notify(messageId, 0, b.build());
        // Only auto-dismiss mode with a positive time starts a timer; for example seconds 5 posts
        // it 5000 ms later.
        if (mode == DismissMode.HEADSUP_DURING_AUTO_DISMISS && seconds > 0) {
            sMain.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActionCallback cb;
                    synchronized (sCallbacks) {
                        cb = sCallbacks.remove(messageId);
                    }
                    // If the user already acted, the callback is gone and the timer does nothing.
                    if (cb != null) {
                        nm.cancel(messageId, 0);
                        cb.onDismissed(messageId);
                    }
                }
            }, seconds * 1000L);
        }
    }

    /**
     * Runs once per process; synchronized on the class so concurrent shows register the receiver a
     * single time.
     */
    private static synchronized void register(Context c) {
        if (sRegistered) {
            return;
        }
        IntentFilter f = new IntentFilter();
        f.addAction(ACTION_CLICK);
        f.addAction(ACTION_BUTTON);
        f.addAction(ACTION_DELETE);
        // From API 33 the receiver is registered as not exported, so it receives only this app's
        // broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            c.registerReceiver(sReceiver, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            c.registerReceiver(sReceiver, f);
        }
        sRegistered = true;
    }

    private static PendingIntent pending(Context c, String action, String id, int kind) {
        Intent i = new Intent(action).setPackage(c.getPackageName()).putExtra(EXTRA_ID, id);
        // The request code is id.hashCode() * 4 + kind, with kinds 1 to 3, so the three intents of
        // one message stay distinct under FLAG_UPDATE_CURRENT; a hash of 10 gives 41, 42 and 43,
        // and a null id gives 1, 2 and 3.
        return PendingIntent.getBroadcast(c, (id == null ? 0 : id.hashCode()) * 4 + kind, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Bitmap toBitmap(Drawable d) {
        if (d == null) {
            return null;
        }
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so the bitmap is at least 1 by 1 pixel.
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        d.setBounds(0, 0, w, h);
        d.draw(canvas);
        return b;
    }
}
