package com.tencent.mtt.browser.page;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/**
 * Full-screen state of the browser's window: whether the system bars show, and which full-screen
 * flags (FullscreenManager bits) restrict the page now.
 */
public class ScreenModeController {
    /** True when the window (the main one for null) shows the status bar. */
    public static boolean hasSystemBars(Window window) {
        if (window == null) {
            Activity activity = FunctionWindowManager.getInstance().getMainActivity();
            window = activity != null ? activity.getWindow() : null;
        }
        if (window == null) {
            return true;
        }
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /** The full-screen flags of the window (the main one for null). */
    public int getRestrictionFlags(Window window) {
        return window == null ? FullscreenManager.getInstance().getCurrentFlags()
                : FullscreenManager.getInstance().getFlags(window);
    }
}
