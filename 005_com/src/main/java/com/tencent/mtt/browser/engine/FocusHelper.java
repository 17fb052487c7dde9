package com.tencent.mtt.browser.engine;

import android.app.Activity;
import android.view.View;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/** Key focus of the main window: reset drops it, so the next key press starts from the top. */
public class FocusHelper {
    public void reset() {
        Activity activity = FunctionWindowManager.getInstance().getMainActivity();
        View focused = activity != null ? activity.getCurrentFocus() : null;
        if (focused != null) {
            focused.clearFocus();
        }
    }
}
