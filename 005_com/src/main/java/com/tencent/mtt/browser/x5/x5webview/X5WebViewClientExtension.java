package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

/** The browser's extra page callbacks for the X5 core, bound to a page container and its client. */
public class X5WebViewClientExtension implements IX5WebViewClientExtension {
    final WebPageContainer container;
    final X5WebViewClient client;

    public X5WebViewClientExtension(WebPageContainer container, X5WebViewClient client) {
        this.container = container;
        this.client = client;
    }
}
