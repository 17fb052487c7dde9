package com.tencent.mtt.base.webview;

import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.WebPageView;

/** Makes the native page a tab shows for a qb:// address. */
public class WebViewCreator {

    private final WebPageView tabHost;

    public WebViewCreator(WebPageView tabHost) {
        this.tabHost = tabHost;
    }

    /** The start page for qb://home (with or without options); null for any other address. */
    public PageController create(String url) {
        if (url != null && url.startsWith("qb://home")) {
            return new StartPage(tabHost.getContext());
        }
        return null;
    }
}
