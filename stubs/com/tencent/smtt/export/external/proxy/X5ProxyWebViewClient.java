// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.proxy;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.export.internal.WebViewWizard;

/**
 * A page client that does what a web view does with no client; clients extend it and override what
 * they handle.
 */
public class X5ProxyWebViewClient implements IX5WebViewClient {
    protected final WebViewWizard wizard;

    public X5ProxyWebViewClient(WebViewWizard wizard) {
        this.wizard = wizard;
    }

    /** Lets the web view load the url itself. */
    @Override
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        return false;
    }

    @Override
    public void onPageStarted(IX5WebViewBase view, int loadType, int backForwardLoadType, String url,
            Bitmap favicon) {
    }

    @Override
    public void onPageFinished(IX5WebViewBase view, int loadType, int backForwardLoadType, String url) {
    }

    @Override
    public void onReceivedError(IX5WebViewBase view, int errorCode, String description,
            String failingUrl) {
    }

    /** Stops a load whose certificate failed. */
    @Override
    public void onReceivedSslError(IX5WebViewBase view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    public void onReceivedHttpAuthRequest(IX5WebViewBase view, HttpAuthHandler handler, String host,
            String realm) {
        handler.cancel();
    }

    /** Does not send the form again. */
    @Override
    public void onFormResubmission(IX5WebViewBase view, Message dontResend, Message resend) {
        dontResend.sendToTarget();
    }

    @Override
    public void doUpdateVisitedHistory(IX5WebViewBase view, String url, boolean isReload) {
    }

    @Override
    public void onLoadResource(IX5WebViewBase view, String url) {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, String url) {
        return null;
    }

    @Override
    public void onScaleChanged(IX5WebViewBase view, float oldScale, float newScale) {
    }

    @Override
    public void onContentSizeChanged(IX5WebViewBase view, int width, int height) {
    }

    @Override
    public boolean shouldOverrideKeyEvent(IX5WebViewBase view, KeyEvent event) {
        return false;
    }

    @Override
    public void onUnhandledKeyEvent(IX5WebViewBase view, KeyEvent event) {
    }
}
