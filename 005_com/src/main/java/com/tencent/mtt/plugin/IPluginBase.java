package com.tencent.mtt.plugin;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A loaded plugin as the browser drives it: its life cycle, the input method and the screen.
 */
public interface IPluginBase {
    String getPackageName();

    void onCreate(Bundle data);

    void onRestart();

    void onStop();

    void onDestroy();

    void onShowInputMethod();

    void onHiddenInputMethod();

    void onInputMethodViewSizeChange(int left, int top, int right, int bottom);

    void onScreenOff();

    void onScreenOn();

    void onConfigurationChanged(Configuration newConfig);
}
