// Stands in for the web engine core's view adapter (its renderer is native and can't be rebuilt):
// a platform WebView that takes the core's IX5WebViewClient and reports page start/finish to it.
package com.tencent.smtt.webkit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebViewClient;

import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

public class X5WebViewAdapter extends com.tencent.smtt.webkit.WebView {
    private IX5WebViewClient mClient;

    /** {@code privateBrowsing} is ignored: the platform view has no private mode. */
    public X5WebViewAdapter(Context context, boolean privateBrowsing) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setWebViewClient(IX5WebViewClient client) {
        mClient = client;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                if (mClient != null) mClient.onPageStarted(null, 0, 0, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                if (mClient != null) mClient.onPageFinished(null, 0, 0, url);
            }
        });
    }
}
