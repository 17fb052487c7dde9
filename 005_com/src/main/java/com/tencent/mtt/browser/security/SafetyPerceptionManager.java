/*
 * Keeps a listener list and a package broadcast receiver on the application context that reacts
 * only to add and remove events for ServiceManager.PACKAGE. Adding a listener registers the
 * receiver if it isn't registered yet. Removing the last listener unregisters it and clears the
 * field, so a later add registers it again. Events fan out through notifyChange, which calls the
 * listeners outside the lock.
 */
package com.tencent.mtt.browser.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.tencent.mtt.MttApplication;
import com.tencent.tmsecurelite.commom.ServiceManager;

import java.util.ArrayList;

/**
 * Tells listeners when the outside security app is installed or removed; it listens for package
 * broadcasts while it has listeners.
 */
public class SafetyPerceptionManager {

    public interface QQSecurePkgListener {
        void onQQSecureInstall();

        void onQQSecureUninstall();
    }

    private static SafetyPerceptionManager sInstance;

    private final ArrayList<QQSecurePkgListener> mListeners = new ArrayList<>();
    private BroadcastReceiver mReceiver;

    public static synchronized SafetyPerceptionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SafetyPerceptionManager();
        }
        return sInstance;
    }

    public synchronized void addQQSecurePkgListener(QQSecurePkgListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        // The receiver is registered at most once, even when the listener was already in the list;
        // a non-null mReceiver marks it as registered.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Uri data = intent.getData();
                    // For package broadcasts the package name is the scheme-specific part of the
                    // package: uri, so events for other apps end here.
                    if (data == null || !ServiceManager.PACKAGE.equals(data.getSchemeSpecificPart())) {
                        return;
                    }
                    // Any action other than ACTION_PACKAGE_ADDED, which under this filter means
                    // ACTION_PACKAGE_REMOVED, is reported as an uninstall.
                    notifyChange(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()));
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            MttApplication.sContext.registerReceiver(mReceiver, filter);
        }
    }

    public synchronized void removeQQSecurePkgListener(QQSecurePkgListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty() && mReceiver != null) {
            MttApplication.sContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    void notifyChange(boolean installed) {
        ArrayList<QQSecurePkgListener> copy;
        synchronized (this) {
            // The list is copied under the lock and the callbacks run outside it, so a listener
            // can add or remove listeners during its callback without a
            // ConcurrentModificationException and without holding the monitor.
            copy = new ArrayList<>(mListeners);
        }
        for (QQSecurePkgListener l : copy) {
            if (installed) {
                l.onQQSecureInstall();
            } else {
                l.onQQSecureUninstall();
            }
        }
    }
}
