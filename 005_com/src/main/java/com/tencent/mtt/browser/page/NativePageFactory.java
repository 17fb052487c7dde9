package com.tencent.mtt.browser.page;

import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;

/**
 * Makes the native pages that a tab shows for qb:// addresses instead of web content. The start
 * page (qb://home) is the one native page; it is made once per tab and reused.
 */
public class NativePageFactory {
    private final WebPageContainer host;
    private StartPage homePage;

    public NativePageFactory(WebPageContainer host) {
        this.host = host;
    }

    /**
     * The native page for the url, or null when the address has none. mode and referType say how
     * the page is entered (history direction, new tab); the start page looks the same either way.
     */
    public PageController obtainPage(String url, int mode, int referType) {
        if (url == null || !url.startsWith("qb://home")) {
            return null;
        }
        if (homePage == null) {
            homePage = new StartPage(host.getContext());
        }
        return homePage;
    }

    /** Drops the native pages of the tab (it is closing). */
    public void clear() {
        if (homePage != null) {
            homePage.destroy();
            homePage = null;
        }
    }

    /** The start page follows the eye-shield colour (mode -1: off) when it redraws. */
    public void setEyeShieldMode(int mode) {
        if (homePage != null) {
            homePage.invalidate();
        }
    }

    public void onTitleBarHidden() {
        if (homePage != null) {
            homePage.requestLayout();
        }
    }

    public void onTitleBarShown() {
        if (homePage != null) {
            homePage.requestLayout();
        }
    }

    /** The page shown redraws with the new skin. */
    public void onSkinChanged(PageController page) {
        if (page instanceof android.view.View) {
            ((android.view.View) page).invalidate();
        }
    }
}
