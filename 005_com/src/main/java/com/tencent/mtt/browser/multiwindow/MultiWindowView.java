/*
 * The switcher view contract: animated show and hide take parameter objects, and keys and rotation
 * are forwarded.
 */
package com.tencent.mtt.browser.multiwindow;

import android.view.KeyEvent;
import android.view.View;

public interface MultiWindowView {
    void onShow();
    void hideWith(Object params);
    void showWith(Object params);
    boolean dispatchKeyEvent(KeyEvent event);
    View getView();
    void onScreenChange();
}
