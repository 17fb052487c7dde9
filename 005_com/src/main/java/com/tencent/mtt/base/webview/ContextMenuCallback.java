package com.tencent.mtt.base.webview;

/**
 * The owner of a QBWebView's long-press menu, handed to WebViewContextMenu. The page callbacks
 * that would open the menu come through QBWebViewClientHandler.
 */
public interface ContextMenuCallback {
}
