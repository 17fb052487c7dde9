package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.mtt.browser.x5.engine.X5CoreEngine;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * The page client of a web page container: an X5 proxy client bound to the container's web view.
 * Subclasses tell the tab of page start, error and finish.
 */
public class BrowserWindowCallback extends X5ProxyWebViewClient {
    protected final IX5WebView webView;

    public BrowserWindowCallback(IX5WebView webView) {
        super(X5CoreEngine.getInstance().getWizard());
        this.webView = webView;
    }
}
