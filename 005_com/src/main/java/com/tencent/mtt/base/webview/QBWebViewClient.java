package com.tencent.mtt.base.webview;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

/**
 * Page callbacks of a QBWebView, the same whichever web view it wraps. Each does what a web view
 * does with no client; override what you handle.
 */
public class QBWebViewClient {

    public void onPageStarted(QBWebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(QBWebView view, String url) {
    }

    public void onReceivedError(QBWebView view, int errorCode, String description, String failingUrl) {
    }

    /** Stops the load unless overridden. */
    public void onSslError(QBWebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    /** Returns true when the client handled url and the web view must not load it. */
    public boolean shouldOverrideUrlLoading(QBWebView view, String url) {
        return false;
    }
}
