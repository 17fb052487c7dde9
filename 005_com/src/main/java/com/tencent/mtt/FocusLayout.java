/*
 * Adjusts keyboard focus moves for the browser content area. focusSearch starts from the
 * framework's choice and redirects moves between the address bar, toolbar and current page, using
 * getTopFragmentView to fetch the current window's callback when that callback is a View.
 * addFocusables lets the framework collect candidates, and then filterFocusables may empty the
 * list in key navigation mode. Both paths read the current window from the engine's window
 * manager; with no current window, redirects yield null and the collected list is left as it is.
 */
package com.tencent.mtt;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.addressbar.AddressBarActionView;
import com.tencent.mtt.browser.addressbar.AddressBarActionView2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.page.BrowserWindowCallback;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.toolbar.ToolBarButton;

import java.util.ArrayList;

public class FocusLayout extends com.tencent.mtt.browser.overlay.BrowserContentView {
    public FocusLayout(Context context) {
        super(context);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // The framework's pick is computed first; each case below either returns a replacement or
        // falls through to this value.
        View view = super.focusSearch(focused, direction);
        
        switch (direction) {
            case FOCUS_DOWN:
            case FOCUS_FORWARD: {
                // Moving down or forward from an address bar view jumps to the page's callback
                // view, but only while the multi-window view is not shown; otherwise the framework
                // result stands.
                if (focused instanceof AddressBarActionView2
                        || focused instanceof AddressBarActionView) {
                    if (!MultiWindowManager.isShown()) {
                        return getTopFragmentView();
                    }
                }
                break;
            }

            case FOCUS_UP:
            case FOCUS_BACKWARD: {
                // Upward and backward moves are redirected only when the framework found no
                // target.
                if (view != null)
                    break;
                // A focused view whose class simple name matches this literal, ignoring case,
                // hands focus to the window manager's focus view; from a toolbar button, focus
                // goes to the page's callback view instead.
                if ("x5webviewadapter".equalsIgnoreCase(focused.getClass()
                        .getSimpleName())) {
                    view = BrowserWindowManager.getInstance().getFocusView();
                } else if (focused instanceof ToolBarButton) {
                    return getTopFragmentView();
                }
                break;
            }
        }
        return view;
    }

    /**
     * Returns the current window's callback when it is a View, and null when there is no current
     * window or the callback is not a View; a null result from focusSearch means focus does not
     * move.
     */
    private View getTopFragmentView() {

        Object callback = null;
        WebPageView wpv = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        if (wpv == null) {
            return null;
        }

        callback = wpv.getWindowCallback();
        if (callback instanceof View)
            return (View) callback;

        return null;
    }

    private ArrayList<View> focusables = new ArrayList<View>();

    @Override
    public void addFocusables(ArrayList<View> views, int direction,
            int focusableMode) {
        super.addFocusables(views, direction, focusableMode);
        filterFocusables(views);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    // Drops every focusable while the current page blocks focus and a popup is shown
    private void filterFocusables(ArrayList<View> views) {
        // Nothing is filtered for a null list or outside key navigation mode.
        if (!(null != views && BrowserEngineManager.getInstance().isKeyNavigationMode())) {
            return;
        }

        Object callback = null;
        WebPageView wpv = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        if (wpv == null) {
            return;
        }

        callback = wpv.getWindowCallback();
        if (callback == null) {
            return;
        }

        // The callback is cast to BrowserWindowCallback, and the list is emptied only when its
        // page controller exists, blocks focus, and the window manager has a dialog showing.
        PageController pg = ((BrowserWindowCallback) callback).getPageController();
        if (!(pg != null && pg.isFocusBlocked() && BrowserEngineManager.getInstance().getWindowManager().hasShowingDialog())) {
            return;
        }

        focusables.clear();

        // Retaining against the just-cleared list removes every entry, so the caller receives no
        // focusables; for example, five collected views become zero.
        views.retainAll(focusables);
    }

}
