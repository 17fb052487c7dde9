// Stands in for the web engine core's WebViewClassic (the renderer's view implementation; native,
// can't be rebuilt): the page's view, settings and clients as plain fields, with content and view
// coordinates taken as equal (no zoom without the renderer).
package com.tencent.smtt.webkit;

import android.content.Context;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.internal.interfaces.IX5QQBrowserClient;
import com.tencent.smtt.webkit.h5video.H5VideoProxy;

import org.apache.http.HttpHost;

import java.util.Map;

public class WebViewClassic {
    private final WebView mWebView;
    private final WebViewCore mWebViewCore;
    private final WebSettings mSettings = new WebSettings();
    private final WebSettingsExtension mSettingsExtension = new WebSettingsExtension();
    private final boolean mPrivateBrowsing;
    private IX5QQBrowserClient mQQBrowserClient;
    private IX5WebChromeClient mWebChromeClient;
    private IX5WebChromeClientExtension mWebChromeClientExtension;
    private IX5WebViewClientExtension mWebViewClientExtension;
    private H5VideoProxy mH5VideoProxy;
    private int mSharedVideoTime;
    private boolean mAutoPlayFlag;

    public WebViewClassic(WebView webView, boolean privateBrowsing) {
        mWebView = webView;
        mPrivateBrowsing = privateBrowsing;
        mWebViewCore = new WebViewCore(this);
    }

    /** The browser's client, which makes its video players. */
    public IX5QQBrowserClient getQQBrowserClient() {
        return mQQBrowserClient;
    }

    public void setQQBrowserClient(IX5QQBrowserClient client) {
        mQQBrowserClient = client;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public WebViewCore getWebViewCore() {
        return mWebViewCore;
    }

    public Context getContext() {
        return mWebView == null ? null : mWebView.getContext();
    }

    public WebSettings getSettings() {
        return mSettings;
    }

    public WebSettingsExtension getSettingsExtension() {
        return mSettingsExtension;
    }

    public String getUrl() {
        return mWebView == null ? null : mWebView.getUrl();
    }

    public String getTitle() {
        return mWebView == null ? null : mWebView.getTitle();
    }

    public void loadUrl(String url, Map<String, String> additionalHeaders) {
        if (mWebView != null) mWebView.loadUrl(url, additionalHeaders);
    }

    public void reload() {
        if (mWebView != null) mWebView.reload();
    }

    public void invalidate() {
        if (mWebView != null) mWebView.invalidate();
    }

    /** Redraws the page content; the platform view draws it with the view. */
    public void invalidateContent() {
        invalidate();
    }

    public void hideSoftKeyboard() {
        if (mWebView == null) return;
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) mWebView
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
    }

    public int contentToViewX(int x) {
        return x;
    }

    public int contentToViewY(int y) {
        return y;
    }

    public int contentToViewDimension(int d) {
        return d;
    }

    public boolean isPrivateBrowsingEnabled() {
        return mPrivateBrowsing;
    }

    public IX5WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    public void setWebChromeClient(IX5WebChromeClient client) {
        mWebChromeClient = client;
    }

    public IX5WebChromeClientExtension getWebChromeClientExtension() {
        return mWebChromeClientExtension;
    }

    public void setWebChromeClientExtension(IX5WebChromeClientExtension client) {
        mWebChromeClientExtension = client;
    }

    public IX5WebViewClientExtension getWebViewClientExtension() {
        return mWebViewClientExtension;
    }

    public void setWebViewClientExtension(IX5WebViewClientExtension client) {
        mWebViewClientExtension = client;
    }

    public H5VideoProxy getH5VideoProxy() {
        return mH5VideoProxy;
    }

    public void setH5VideoProxy(H5VideoProxy proxy) {
        mH5VideoProxy = proxy;
    }

    /** Position (ms) the next page's video starts at. */
    public int getSharedVideoTime() {
        return mSharedVideoTime;
    }

    public void setSharedVideoTime(int time) {
        mSharedVideoTime = time;
    }

    /** Whether the page's next video plays by itself. */
    public boolean getAutoPlayFlag() {
        return mAutoPlayFlag;
    }

    public void setAutoPlayNextVideo(String url, boolean autoPlay) {
        mAutoPlayFlag = autoPlay;
    }

    /** Timers are paused only by the renderer; nothing to pause here. */
    public void pauseTimerForPendingLitePlayExit() {
    }

    /** Video in the page's own layer needs the renderer's compositor; off. */
    public boolean isX5HardwareAcceleratedForVideo() {
        return false;
    }

    public boolean isForVideoSniff() {
        return mWebView != null && mWebView.isForVideoSniff();
    }

    /** Play times of the page's videos; only the renderer knows them. */
    public java.util.ArrayList<com.tencent.mtt.video.export.H5VideoTime> getAllVideoTime() {
        return null;
    }

    /** Referrer and id of a sniffed video; the renderer's sniffer sets them, none here. */
    public String getSniffVideoRefer() {
        return null;
    }

    public int getSniffVideoID() {
        return 0;
    }

    /** The proxy the page was fetched through; none (direct). */
    public HttpHost getActualQProxy() {
        return null;
    }

    /** Sends the select-box choice back to the page; reaches no renderer. */
    public void replyListBox(int index) {
    }

    public void replyMultiListBox(int count, boolean[] checked) {
    }

    /** Load timings of the current page (ms; startTime is the tick the load began). */
    public long startTime;
    public long firstLayoutTime;
    public long firstWordTime;
    public long firstScreenTime;
    public long progressFinishTime;
    public boolean isPauseTimers;
    public boolean isStopLoader;
    public boolean isStatBackOrForward;
    public final ViewManager mViewManager = new ViewManager();
    private String mORIPassword;

    /** Forgets whether the page's anchor was valid; the renderer keeps that state. */
    public void resetHadAnchorIsValid() {
    }

    /** Forgets the sniffed video referrer and id; none are kept here. */
    public void resetSniffVideoInfo(boolean keep) {
    }

    /** The password as the user typed it. */
    public String getORIPassword() {
        return mORIPassword;
    }
}
