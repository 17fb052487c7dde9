package com.tencent.mtt.browser.page;

import android.view.View;

import com.tencent.mtt.browser.addressbar.AddressBarContainer;

/** The title bar (address bar) and toolbar as a page sees them, over BrowserWindowManager. */
public class TitleBarController {
    private static TitleBarController instance;

    public static synchronized TitleBarController getInstance() {
        if (instance == null) {
            instance = new TitleBarController();
        }
        return instance;
    }

    private BrowserWindowManager windows() {
        return BrowserWindowManager.getInstance();
    }

    public AddressBarContainer getAddressBar() {
        return windows().getAddressBarContainer();
    }

    public int getTitleBarHeight() {
        return windows().getAddressBarHeight();
    }

    public boolean isTitleBarHidden() {
        AddressBarContainer bar = getAddressBar();
        return bar == null || bar.getVisibility() != View.VISIBLE;
    }

    /** The height of the title bar on screen (0 while hidden). */
    public int getVisibleTitleHeight() {
        return isTitleBarHidden() ? 0 : getTitleBarHeight();
    }

    public View getToolBarView() {
        return windows().getToolBar();
    }

    public boolean isToolBarShowing() {
        View toolbar = getToolBarView();
        return toolbar != null && toolbar.getVisibility() == View.VISIBLE;
    }

    /** A native page that shows under the title bar. */
    public void showPageWithTitle(PageController page) {
        windows().showAddressBar(false, false, 0);
    }

    /** A native page that takes the whole height (it draws its own title). */
    public void showPageWithoutTitle(PageController page) {
        windows().hideAddressBarFor(false, false, 0, 0);
    }

    public void showTitleBar(boolean animated, boolean force, int delay) {
        windows().showAddressBar(animated, force, delay);
    }
}
