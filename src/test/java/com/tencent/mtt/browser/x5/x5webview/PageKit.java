package com.tencent.mtt.browser.x5.x5webview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

/** The started app with a typed address open: its page and the platform web view the renderer draws on. */
final class PageKit {
    private PageKit() {
    }

    static WebPageContainer page() {
        return (WebPageContainer) BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().getContentView();
    }

    /** Starts the app and opens url as the address bar's go button does; returns the page's web view. */
    static WebView open(String url) throws Exception {
        new AppStarter().start(null, null);
        BrowserEngineManager.getInstance().openUrlSimple(url, (byte) 8, 33, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) page().getWebView().getView();
    }
}
