/*
 * Acts only on connectivity-change broadcasts. It looks up the X5 core engine singleton, takes its
 * wizard and asks the core to refresh its network state. Nothing happens when the engine or its
 * wizard is not available.
 */
package com.tencent.mtt.browser.x5.stats.listener;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.x5.engine.X5CoreEngine;
import com.tencent.smtt.export.internal.WebViewWizard;

/** Tells the X5 core of network changes, so its network stack takes the new connection. */
public class X5EngineListener implements BroadcastListener {
    @Override
    public void onBroadcastReceiver(Intent intent) {
        // A null intent or any other action is ignored.
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        X5CoreEngine engine = X5CoreEngine.getInstance();
        WebViewWizard wizard = engine != null ? engine.getWizard() : null;
        if (wizard != null) {
            wizard.connectivityChangedSoRefreshJavaCoreApnState();
        }
    }
}
