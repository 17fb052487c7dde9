// Stands in for the web engine core's WebViewCore (the renderer's thread and state; native, can't
// be rebuilt): its thread, on which permission answers and other work are posted, its page view,
// and the child views laid over the page.
package com.tencent.smtt.webkit;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;

public class WebViewCore {
    private static Handler sHandler;
    private final WebViewClassic mWebViewClassic;

    public WebViewCore(WebViewClassic webViewClassic) {
        mWebViewClassic = webViewClassic;
    }

    /** Runs the task on the core's thread. */
    public static synchronized void handlerPost(Runnable task) {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("WebViewCoreThread");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        sHandler.post(task);
    }

    public WebViewClassic getWebViewClassic() {
        return mWebViewClassic;
    }

    /** Lays v over the page at the given content position. */
    public ViewManager.ChildView addSurfaceOnUIThread(View v, int x, int y, int width, int height) {
        ViewManager.ChildView child = new ViewManager.ChildView(v);
        child.setBounds(x, y, width, height);
        WebView webView = mWebViewClassic.getWebView();
        if (webView != null && v.getParent() == null) webView.addView(v);
        return child;
    }

    public void removeViewForce(ViewManager.ChildView child) {
        View v = child.getView();
        if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
    }

    /** The view this core draws into. */
    public WebView getWebView() {
        return mWebViewClassic == null ? null : mWebViewClassic.getWebView();
    }

    /** True when the page in this core is a mobile site; unknown without the renderer. */
    public boolean isMobileSite() {
        return false;
    }

    public boolean mHasDoneFirstLayout;
    public int mContentDrawCount;
    public int mWebkitDrawCount;
    public boolean firstWordFinish;
    public boolean firstScreenFinish;
    public boolean firstScreenFinishedInRenderLayer;
    private boolean mShouldFitScreenLayout;

    public WebSettings getSettings() {
        return mWebViewClassic.getSettings();
    }

    public WebSettingsExtension getSettingsExtension() {
        return mWebViewClassic.getSettingsExtension();
    }

    /** Clears the drawn content; the renderer draws it. */
    public void clearContent() {
    }

    /** Drops queued core messages of that code; none are queued here. */
    public void removeMessages(int what) {
    }

    public void setShouldFitScreenLayout(boolean fit) {
        mShouldFitScreenLayout = fit;
    }
}
