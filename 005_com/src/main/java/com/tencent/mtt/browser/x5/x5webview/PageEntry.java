package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.mtt.browser.page.PageController;

/** One cached page of WebPageCache: its url, the tab it belongs to (-1 none yet) and the page. */
class PageEntry {
    String url;
    int tabId;
    PageController page;

    PageEntry(String url, int tabId, PageController page) {
        this.url = url;
        this.tabId = tabId;
        this.page = page;
    }
}
