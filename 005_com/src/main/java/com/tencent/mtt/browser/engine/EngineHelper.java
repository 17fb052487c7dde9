package com.tencent.mtt.browser.engine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;

/**
 * Receives the system broadcasts the browser reacts to while it runs and hands each one to the
 * registered BroadcastListeners, on the main thread.
 */
public class EngineHelper {
    private final ArrayList<BroadcastListener> listeners = new ArrayList<BroadcastListener>();
    private Context receiverContext = null;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatch(intent);
        }
    };

    /** Starts receiving with the activity's application context, once boot is done. */
    public void attach(Activity activity) {
        if (activity != null) {
            prepare(activity.getApplicationContext());
        }
    }

    /** Starts receiving with the given context; nothing happens when already receiving. */
    public synchronized void prepare(Context context) {
        if (receiverContext != null || context == null) {
            return;
        }
        receiverContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.tencent.mtt.intl.action.jump_result_ok");
        filter.addAction("com.tencent.mtt.intl.action.jump_result_cancel");
        register(filter);

        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        register(packages);
    }

    /** The app's own broadcasts come from this app only; system broadcasts reach it anyway. */
    private void register(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            receiverContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            receiverContext.registerReceiver(receiver, filter);
        }
    }

    /** Stops receiving (the app exits). */
    public synchronized void detach(Activity activity) {
        if (receiverContext != null) {
            try {
                receiverContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered any more
            }
            receiverContext = null;
        }
    }

    public void addBroadcastListener(BroadcastListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeBroadcastListener(BroadcastListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Every listener hears the intent; the list is copied, so listeners may unregister meanwhile. */
    void dispatch(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        BroadcastListener[] copy;
        synchronized (listeners) {
            copy = listeners.toArray(new BroadcastListener[listeners.size()]);
        }
        for (BroadcastListener listener : copy) {
            listener.onBroadcastReceiver(intent);
        }
    }
}
