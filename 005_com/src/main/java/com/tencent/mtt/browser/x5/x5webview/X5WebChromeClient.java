/*
 * Forwards the web core's page callbacks to the page container. Progress and title pass straight
 * through, and a window close goes to the container's tab host when there is one. A full-screen
 * element view and its callback are kept in two fields between onShowCustomView and
 * onHideCustomView, and isShowingCustomView reads that state. The context menu built here is
 * package-visible so the extension client can show it after a hit test.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/** The X5 page's chrome callbacks: progress, title, full-screen video views and window close. */
public class X5WebChromeClient implements IX5WebChromeClient {
    private final WebPageContainer container;
    /** The page's long-press menu. */
    final X5ContextMenuHandler contextMenu;
    /**
     * Non-null from onShowCustomView until onHideCustomView, and isShowingCustomView depends on
     * it.
     */
    private View customView;
    private CustomViewCallback customViewCallback;

    public X5WebChromeClient(WebPageContainer container) {
        this.container = container;
        this.contextMenu = new PageContextMenuHandler(container);
    }

    @Override
    public void onProgressChanged(IX5WebViewBase view, int newProgress) {
        container.updateProgress(newProgress, true);
    }

    @Override
    public void onReceivedTitle(IX5WebViewBase view, String title) {
        container.onReceivedTitle(title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Stored even when the view is not attached below, so onHideCustomView can still notify
        // the callback.
        customView = view;
        customViewCallback = callback;
        // The element's own view (a video, a game) covers the whole window.
        Activity activity = FunctionWindowManager.getInstance().getMainActivity();
        // A view that already has a parent can't be added to another, so addView would throw.
        // Without a main activity the view is kept but not shown.
        if (activity != null && view.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onHideCustomView() {
        // The core is told first that the view is gone. Then the view leaves whichever parent
        // holds it, whether or not that is the decor view.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        if (customView != null && customView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        // Clearing both makes a second onHideCustomView do nothing and makes isShowingCustomView
        // return false.
        customView = null;
        customViewCallback = null;
    }

    @Override
    public void onCloseWindow(IX5WebViewBase window) {
        // Without a tab host the close request is dropped.
        if (container.tabHost != null) {
            container.tabHost.onWindowClose();
        }
    }

    /** A page element (a video) shows full screen in its own view. */
    public boolean isShowingCustomView() {
        return customView != null;
    }
}
