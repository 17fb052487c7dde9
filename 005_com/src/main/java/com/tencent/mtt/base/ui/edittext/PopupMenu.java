/*
 * Wraps one PopupWindow that is created in a constructor and reused: content, size, focus,
 * background and outside-touch handling are set through the setters, then showAt places it over a
 * parent view and dismissMenu removes it. Both show and dismiss check the window state first, so
 * calling them at the wrong moment does nothing.
 */
package com.tencent.mtt.base.ui.edittext;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A small popup (e.g. the "delete" bubble over a fast link) on a PopupWindow.
 */
public class PopupMenu {
    private final PopupWindow window;

    public PopupMenu() {
        window = new PopupWindow();
        // ColorDrawable(0) is a fully transparent background, so only the content view is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public PopupMenu(View content, int width, int height, boolean focusable) {
        window = new PopupWindow(content, width, height, focusable);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setMenuContent(View content) {
        window.setContentView(content);
    }

    public void setMenuWidth(int width) {
        window.setWidth(width);
    }

    public void setMenuHeight(int height) {
        window.setHeight(height);
    }

    public void setMenuFocusable(boolean focusable) {
        window.setFocusable(focusable);
    }

    public void setMenuBackground(Drawable background) {
        window.setBackgroundDrawable(background);
    }

    public void setOutsideDismiss(boolean dismiss) {
        window.setOutsideTouchable(dismiss);
    }

    public void showAt(View parent, int gravity, int x, int y) {
        // showAtLocation needs the parent attached to a window; without a token the call is
        // skipped and nothing is shown.
        if (parent != null && parent.getWindowToken() != null) {
            window.showAtLocation(parent, gravity, x, y);
        }
    }

    public boolean isMenuShowing() {
        return window.isShowing();
    }

    public void dismissMenu() {
        // Dismissing only while showing makes repeated calls harmless.
        if (window.isShowing()) {
            window.dismiss();
        }
    }
}
