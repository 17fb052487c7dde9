// Stands in for the web engine core's view of a page as a video player sees it (part of the core,
// which can't be rebuilt): holds the page's WebViewClassic.
package com.tencent.smtt.webkit.h5video;

import android.content.Context;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.smtt.webkit.WebViewClassic;

class H5VideoWebViewProxy implements IVideoWebViewProxy {
    final Context mContext;
    final WebViewClassic mWebView;

    H5VideoWebViewProxy(Context context, WebViewClassic webView) {
        mContext = context;
        mWebView = webView;
    }
}
