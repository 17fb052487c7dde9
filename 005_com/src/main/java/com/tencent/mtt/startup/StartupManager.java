package com.tencent.mtt.startup;

import android.content.Intent;

import com.tencent.mtt.boot.browser.BootController;

/** The start in progress: the intent that waits to be handled once the browser is up. */
public class StartupManager {
    private static StartupManager instance;

    public static synchronized StartupManager getInstance() {
        if (instance == null) {
            instance = new StartupManager();
        }
        return instance;
    }

    public Intent getPendingIntent() {
        return BootController.getInstance().launchState.pendingIntent;
    }
}
