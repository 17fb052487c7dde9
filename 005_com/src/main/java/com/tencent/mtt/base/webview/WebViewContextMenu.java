package com.tencent.mtt.base.webview;

/** The long-press menu of one QBWebView: its web view, its id and the owner's callback. */
public class WebViewContextMenu {

    final QBWebView webView;
    final int webViewId;
    final ContextMenuCallback callback;

    public WebViewContextMenu(QBWebView webView, int webViewId, ContextMenuCallback callback) {
        this.webView = webView;
        this.webViewId = webViewId;
        this.callback = callback;
    }
}
