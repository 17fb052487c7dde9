package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Intent;

/**
 * The one listener that BootController tells about each step of boot, the activity lifecycle and
 * exit. StartupHandler implements it.
 */
public interface BootListener {
    void onPreBoot();

    void onSplashShown(int stage);

    void onSplashDismissed(int stage);

    void onBootReady();

    void onBootCompleted(boolean firstLaunch);

    void onExitRequested();

    void onShutdown();

    void onActivityStart(Activity activity);

    void onActivityPause(Activity activity);

    void onConfigChanged(boolean changed);

    void onNewIntent(Intent intent);
}
