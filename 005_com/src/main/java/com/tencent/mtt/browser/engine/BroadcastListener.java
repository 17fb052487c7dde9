package com.tencent.mtt.browser.engine;

import android.content.Intent;

/**
 * Hears the system broadcasts that EngineHelper receives for the app (screen, packages,
 * connectivity, ...).
 */
public interface BroadcastListener {
    void onBroadcastReceiver(Intent intent);
}
