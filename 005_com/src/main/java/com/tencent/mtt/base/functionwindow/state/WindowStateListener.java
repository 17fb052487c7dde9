package com.tencent.mtt.base.functionwindow.state;

import android.app.Activity;

/**
 * Told when a window's activity changes state.
 */
public interface WindowStateListener {
    void onWindowStateChanged(Activity activity, WindowState state);
}
