package com.tencent.mtt.browser.page;

/**
 * Told by BrowserTabManager when a browser window (tab) is added, removed or brought to front.
 */
public interface TaskStateListener
{
    void onWindowAdded(WebPageView page, boolean animate);

    void onWindowRemoved(WebPageView page);

    void onWindowActivated(WebPageView page);
}
