/*
 * Exposes page state and control to JavaScript by forwarding each call to the JsApiHost that the
 * web view itself provides. The delegate is taken once in the constructor. With the no-argument
 * constructor, or a web view without a host, reads give null or 0 and the other calls do nothing.
 */
package com.tencent.mtt.base.webview;

import android.webkit.JavascriptInterface;

import com.tencent.mtt.browser.jsbridge.JsApiHost;

public class WebViewJsBridge extends JsApiHost {
    protected JsApiHost delegate = null;

    public WebViewJsBridge() {
    }

    public WebViewJsBridge(QBWebView webview) {
        delegate = webview.getJsApiHost();

        super.attachWebView(webview);
    }

    @JavascriptInterface
    @Override
    public String getTitle() {
        return delegate == null ? null : delegate.getTitle();
    }

    @JavascriptInterface
    @Override
    public String getUrl() {
        return delegate == null ? null : delegate.getUrl();
    }

    @JavascriptInterface
    @Override
    public void notifyEvent(String name, int type, String event, String source) {
        if (delegate != null) {
            delegate.notifyEvent(name, type, event, source);
        }
    }

    @JavascriptInterface
    @Override
    public float getProgress() {
        return delegate == null ? 0 : delegate.getProgress();
    }

    /**
     * Forwards to updateTitle on the delegate, not to setTitle.
     */
    @Override
    protected void setTitle(String title) {
        if (delegate != null) {
            delegate.updateTitle(title);
        }
    }

    @JavascriptInterface
    @Override
    public void loadUrl(String url) {
        if (delegate != null) {
            delegate.loadUrl(url);
        }
    }

    /**
     * The superclass resumes before the delegate.
     */
    @JavascriptInterface
    @Override
    public void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    /**
     * The delegate pauses first, and the superclass pause runs only when a delegate exists.
     */
    @JavascriptInterface
    @Override
    public void onPause() {
        if (delegate != null) {
            delegate.onPause();
            super.onPause();
        }
    }
}
