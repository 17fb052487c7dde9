// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

/**
 * Told of a page's loading. loadType and backForwardLoadType say how the load began (0 for a plain
 * load).
 */
public interface IX5WebViewClient {
    boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url);

    void onPageStarted(IX5WebViewBase view, int loadType, int backForwardLoadType, String url,
            Bitmap favicon);

    void onPageFinished(IX5WebViewBase view, int loadType, int backForwardLoadType, String url);

    void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl);

    void onReceivedSslError(IX5WebViewBase view, SslErrorHandler handler, SslError error);

    void onReceivedHttpAuthRequest(IX5WebViewBase view, HttpAuthHandler handler, String host,
            String realm);

    void onFormResubmission(IX5WebViewBase view, Message dontResend, Message resend);

    void doUpdateVisitedHistory(IX5WebViewBase view, String url, boolean isReload);

    void onLoadResource(IX5WebViewBase view, String url);

    /** Returns the response to use for url, or null to load it from the network. */
    WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, String url);

    void onScaleChanged(IX5WebViewBase view, float oldScale, float newScale);

    void onContentSizeChanged(IX5WebViewBase view, int width, int height);

    /** Returns true when the client handles the key itself. */
    boolean shouldOverrideKeyEvent(IX5WebViewBase view, KeyEvent event);

    void onUnhandledKeyEvent(IX5WebViewBase view, KeyEvent event);
}
