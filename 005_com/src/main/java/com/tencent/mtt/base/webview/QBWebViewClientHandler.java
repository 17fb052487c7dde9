package com.tencent.mtt.base.webview;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

/** The X5 client extension of a QBWebView; it holds the view's long-press menu. */
public class QBWebViewClientHandler implements IX5WebViewClientExtension {

    private WebViewContextMenu contextMenu;

    public void setContextMenu(WebViewContextMenu menu) {
        this.contextMenu = menu;
    }
}
