package com.tencent.mtt.browser.engine;

import com.tencent.mtt.browser.page.BrowserWindowCallback;

/**
 * Which window callback is active: the one that gets the browser window's events while a
 * function window (bookmarks, history) is not in front.
 */
public class WindowStateManager {
    private static WindowStateManager sInstance;
    private BrowserWindowCallback activeCallback;

    public static synchronized WindowStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new WindowStateManager();
        }
        return sInstance;
    }

    /** null when a function window takes the front. */
    public void setActiveCallback(BrowserWindowCallback callback) {
        activeCallback = callback;
    }

    public BrowserWindowCallback getActiveCallback() {
        return activeCallback;
    }
}
