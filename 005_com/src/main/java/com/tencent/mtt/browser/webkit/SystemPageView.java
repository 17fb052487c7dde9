package com.tencent.mtt.browser.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.page.BrowserWindowCallback;
import com.tencent.mtt.browser.page.HomePageView;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.PageState;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.share.ShareInfo2;

/**
 * A tab's web content on the system web view (when the X5 core is not used): one page, which is
 * the window's current, main and active page. Page events go to the tab (WebPageView).
 */
public class SystemPageView extends FrameLayout implements BrowserWindowCallback, PageController {
    /**
     * The owner that receives every page event and whose PageState this page reads and writes,
     * since this page keeps none of its own.
     */
    private final WebPageView tab;
    private final WebView webView;
    /**
     * Set by onPageStarted and onLoadBegin, cleared by onPageFinished, onReceivedError and
     * stopLoading; both isLoading and isPageLoading report it.
     */
    private boolean loading;
    /**
     * Set only by onActive and cleared by onBackground and onSwitchOut; nothing here reads it
     * except isActive.
     */
    private boolean active;
    /**
     * Set once by destroy() and never cleared, so isDestroyed stays true afterwards.
     */
    private boolean destroyed;
    /** The start page (qb://home), shown natively in place of the web view; null while a web page shows. */
    private StartPage homePage;

    public SystemPageView(WebPageView tab, byte openMode) {
        super(tab.getContext());
        this.tab = tab;
        Context context = tab.getContext();
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Raised before the tab is told, so a tab that asks isLoading during the callback
                // already gets true.
                loading = true;
                SystemPageView.this.tab.onPageStartedWithIcon(SystemPageView.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading = false;
                SystemPageView.this.tab.onPageLoadFinished(SystemPageView.this, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load also ends loading, otherwise the flag would stay true after an
                // error page.
                loading = false;
                SystemPageView.this.tab.onLoadError(SystemPageView.this, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                SystemPageView.this.tab.onLoadProgress(SystemPageView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                SystemPageView.this.tab.updateHistoryTitle(SystemPageView.this);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The tab's answer tells the WebView whether a window will be supplied through
                // resultMsg; openNewWindow is what fills that message in.
                return SystemPageView.this.tab.onCreateWindow(SystemPageView.this, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onCloseWindow(WebView window) {
                SystemPageView.this.tab.onWindowClose();
            }
        });
        // Files the page asks to download go to the download manager.
        webView.setDownloadListener(new DownloadStartListener(null, null));
        // A long press on the page shows the link/image menu.
        SystemContextMenuHandler contextMenu = new SystemContextMenuHandler(this);
        // The touch listener only records where the finger went down, for the hit test of the
        // long-press menu, and returns false so scrolling and clicks still reach the page.
        webView.setOnTouchListener(contextMenu);
        webView.setOnLongClickListener(contextMenu);
        addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Open mode 1 starts the tab on the start page instead of an empty web view.
        if (openMode == 1) {
            showHome();
        }
    }

    /** qb://home: the browser's start page (shared by the tabs) replaces the web view. */
    private void showHome() {
        HomePageView container = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
        // Without a tab container there is no start page to show, and the web view stays as it is.
        if (container == null) {
            return;
        }
        container.ensureHomeView();
        StartPage page = container.getHomeView();
        // The start page is one view shared by the tabs, and a view can have only one parent, so
        // it is taken from another tab before being added here.
        if (page.getParent() instanceof ViewGroup && page.getParent() != this) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        // When it is already a child of this layout it is not added a second time.
        if (page.getParent() == null) {
            addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        homePage = page;
        // The web view is only hidden, so its history survives and consumeBack can return to the
        // last web page.
        webView.setVisibility(View.GONE);
        page.setVisibility(View.VISIBLE);
        page.onShow();
    }

    private void hideHome() {
        // No-op when the start page is not shown; removing it frees the shared view for another
        // tab to take.
        if (homePage != null) {
            homePage.onHide();
            removeView(homePage);
            homePage = null;
            webView.setVisibility(View.VISIBLE);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /** The system view has no swipe navigation: the touch goes on to the page. */
    public boolean handleSwipe(MotionEvent event) {
        return false;
    }

    // ---- loading

    @Override
    public void loadUrl(String url) {
        if (url != null && url.startsWith("qb://home")) {
            showHome();
            return;
        }
        // The start page is dropped first so the page being loaded is the one visible.
        hideHome();
        webView.loadUrl(url);
    }

    /** The text the tab shows for this page (its title, or the url while loading). */
    @Override
    public void openUrl(String text) {
        // Only sets the title in the tab's state; nothing is loaded.
        tab.getPageState().title = text;
    }

    @Override
    public void loadUrlWithData(String url, String data, String mimeType) {
        // The url serves as base so relative links in the data resolve against it; the history url
        // is null.
        webView.loadDataWithBaseURL(url, data, mimeType, "utf-8", null);
    }

    @Override
    public void postData(String url, IPostDataBuf postData) {
        // A null buffer becomes an empty body, so the request is still sent as a POST.
        webView.postUrl(url, postData != null ? postData.toByteArray() : new byte[0]);
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
        // Cleared here directly so isLoading turns false at once rather than after a later
        // callback.
        loading = false;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isPageLoading() {
        return loading;
    }

    @Override
    public void onLoadBegin() {
        // Marks loading before the WebView reports the start, so the tab sees a load in progress
        // as soon as one is requested.
        loading = true;
    }

    @Override
    public void setLoadingPaused(boolean value) {
        setPaused(value);
    }

    // ---- navigation

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoBack(boolean smooth) {
        // The smooth flag makes no difference on the system view.
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void goBack(boolean smooth) {
        consumeBack(smooth);
    }

    @Override
    public void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    @Override
    public boolean consumeBack(boolean value) {
        // With the start page shown over history, the first back only hides the start page and
        // reveals the last web page without navigating; with the start page and no history,
        // neither branch applies and false lets the caller handle back.
        if (homePage != null && webView.canGoBack()) {
            hideHome();
            return true;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean canExitApp() {
        // True whenever the web view has no history, even while the start page is shown.
        return !webView.canGoBack();
    }

    @Override
    public boolean pageUp(boolean top) {
        return webView.pageUp(top);
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return webView.pageDown(bottom);
    }

    @Override
    public void openNewWindow(Message message) {
        // The transport is given this page's own WebView and the message is sent back to the
        // WebView that asked for the window.
        if (message != null && message.obj instanceof WebView.WebViewTransport) {
            ((WebView.WebViewTransport) message.obj).setWebView(webView);
            message.sendToTarget();
        }
    }

    // ---- the page

    @Override
    public String getTitle() {
        // While the start page shows, its title and url stand in for the web view's.
        return homePage != null ? homePage.getTitle() : webView.getTitle();
    }

    @Override
    public String getUrl() {
        return homePage != null ? homePage.getUrl() : webView.getUrl();
    }

    @Override
    public String getOriginalUrl() {
        // Always read from the web view, even while the start page shows.
        return webView.getOriginalUrl();
    }

    @Override
    public ShareInfo2 getShareInfo() {
        // The current url fills both the url and the link of the share item.
        return new ShareInfo2().setTitle(getTitle()).setUrl(getUrl()).setLink(getUrl());
    }

    @Override
    public boolean isNativePage() {
        return false;
    }

    @Override
    public boolean isHomePage() {
        return homePage != null;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public PageController getCurrentPage() {
        // The start page counts as the current and active page while shown; the main page is
        // always this view.
        return homePage != null ? homePage : this;
    }

    @Override
    public PageController getActivePage() {
        return getCurrentPage();
    }

    @Override
    public PageController getMainPage() {
        return this;
    }

    @Override
    public PageController getPageController() {
        return this;
    }

    /** The page keeps no state of its own: the tab's state is used. */
    @Override
    public PageState getPageState() {
        return null;
    }

    @Override
    public PageState getTabState() {
        return tab.getPageState();
    }

    @Override
    public void attachPage(PageController page, int index) {
    }

    @Override
    public boolean dispatchAction(int action, boolean value) {
        return false;
    }

    @Override
    public boolean isFunctionAllowed(int mode) {
        return false;
    }

    @Override
    public void updateProgress(PageController page, int progress) {
        // The page argument is not used: the progress goes into the tab's state, to the address
        // bar when one is attached, and the tab then redraws from that state.
        PageState state = tab.getPageState();
        state.progress = progress;
        if (state.addressBar != null) {
            state.addressBar.setProgress(progress, true);
        }
        tab.refreshPageState();
    }

    @Override
    public void setProgress(int progress) {
        updateProgress(this, progress);
    }

    @Override
    public Picture drawPicture(int width, int height, ZoomPolicy policy, int options) {
        Picture picture = new Picture();
        // The recording is at least 1x1, so a zero width or height still yields a picture.
        Canvas canvas = picture.beginRecording(Math.max(1, width), Math.max(1, height));
        // Scaling needs a laid-out view, since its size is the divisor; before layout the view is
        // drawn unscaled. Example: a 1080x1920 view asked for 270x480 gives sx = sy = 0.25.
        if (getWidth() > 0 && getHeight() > 0) {
            float sx = (float) width / getWidth();
            float sy = (float) height / getHeight();
            switch (policy) {
                case RESPECT_WIDTH:
                    canvas.scale(sx, sx);
                    break;
                case RESPECT_HEIGHT:
                    canvas.scale(sy, sy);
                    break;
                case RESPECT_BOTH:
                    canvas.scale(sx, sy);
                    break;
                default:
                    break;
            }
        }
        // Draws this layout, so whichever of the web view or the start page is visible ends up in
        // the picture.
        draw(canvas);
        picture.endRecording();
        return picture;
    }

    @Override
    public Picture snapshotPicture(int width, int height, ZoomPolicy policy, int options) {
        return drawPicture(width, height, policy, options);
    }

    // ---- state

    @Override
    public void saveState(Bundle state) {
        // Only the web view's history goes into the bundle; whether the start page was shown is
        // not saved.
        webView.saveState(state);
    }

    @Override
    public void restoreState2(Bundle state) {
        webView.restoreState(state);
    }

    @Override
    public void saveState() {
    }

    @Override
    public void clearCache() {
        // The false argument keeps disk files; clearCaches passes true to remove them as well.
        webView.clearCache(false);
    }

    @Override
    public void clearCaches() {
        webView.clearCache(true);
    }

    @Override
    public void clearPageState() {
        // Clears the web view's back and forward history.
        webView.clearHistory();
    }

    @Override
    public void clearSelection() {
        // Clears the highlighted find-in-page matches.
        webView.clearMatches();
    }

    // ---- life cycle

    @Override
    public void onShow() {
        setVisibility(View.VISIBLE);
        webView.onResume();
    }

    @Override
    public void onHide() {
        webView.onPause();
    }

    @Override
    public void onActive() {
        // Resumes the web view together with marking the page active.
        active = true;
        webView.onResume();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void onBackground() {
        active = false;
    }

    @Override
    public void onFocus() {
        webView.requestFocus();
    }

    @Override
    public void onFocusLost() {
    }

    @Override
    public void onPageSwitch() {
    }

    @Override
    public void onSwitchOut() {
        active = false;
    }

    @Override
    public void setPaused(boolean paused) {
        // Pausing maps to WebView.onPause and resuming to onResume; setLoadingPaused and
        // setBackgroundMode both go through here.
        if (paused) {
            webView.onPause();
        } else {
            webView.onResume();
        }
    }

    @Override
    public void pauseRendering() {
        webView.onPause();
    }

    @Override
    public void resumeRendering() {
        webView.onResume();
    }

    @Override
    public void pauseWebView() {
        webView.onPause();
    }

    @Override
    public void pauseTimers() {
        // WebView.pauseTimers acts on every WebView in the process; resumeContent is the only call
        // here that resumes them.
        webView.pauseTimers();
    }

    @Override
    public void suspendContent() {
        webView.onPause();
    }

    @Override
    public void resumeContent() {
        webView.onResume();
        // Timers are resumed as well, undoing a pauseTimers call.
        webView.resumeTimers();
    }

    @Override
    public void setBackgroundMode(boolean background) {
        setPaused(background);
    }

    @Override
    public void destroy() {
        // The flag is set first, and the web view leaves this layout before it is destroyed so no
        // destroyed view stays in the view tree.
        destroyed = true;
        removeView(webView);
        webView.destroy();
    }

    // ---- display

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void setDesktopMode(boolean desktop) {
        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode lays pages out at desktop width and zooms out to fit
        // the screen.
        settings.setUseWideViewPort(desktop);
        settings.setLoadWithOverviewMode(desktop);
    }

    @Override
    public void setNightModeEnabled(boolean nightMode) {
    }

    @Override
    public void setPageFocusable(boolean focusable) {
        webView.setFocusable(focusable);
    }

    @Override
    public void setZoom(int scaleStep) {
        // Text zoom in percent, ten per step. Example: step 2 gives 120, step -1 gives 90.
        webView.getSettings().setTextZoom(100 + 10 * scaleStep);
    }

    @Override
    public void setZoomEnabled(boolean zoom) {
        webView.getSettings().setSupportZoom(zoom);
        webView.getSettings().setBuiltInZoomControls(zoom);
        // Pinch zoom follows the flag, but the on-screen zoom buttons are always kept hidden.
        webView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public void updateScroll(boolean dirty, int delta) {
        // A zero delta is skipped; any other value scrolls the page vertically by that many
        // pixels.
        if (delta != 0) {
            webView.scrollBy(0, delta);
        }
    }

    @Override
    public void stopScrolling() {
        webView.flingScroll(0, 0);
    }

    @Override
    public void setTransparent(boolean value) {
        // Colour 0 is fully transparent; 0xffffffff is opaque white.
        webView.setBackgroundColor(value ? 0 : 0xffffffff);
    }

    @Override
    public void setAutoHide(boolean value) {
    }

    @Override
    public void setImmersive(boolean value) {
    }

    @Override
    public void setPreviewMode(boolean value) {
    }

    @Override
    public void setSwipeEnabled(boolean value) {
    }

    @Override
    public void setStatusFlag(boolean value, int flag) {
    }

    @Override
    public void setStatusFlags(boolean value, int flag, int mask) {
    }

    /** The tab is told which page to show (qb://home or a url). */
    @Override
    public void setTabFlag(String url, byte flag) {
        if (url != null) {
            loadUrl(url);
        }
    }

    @Override
    public void setTabFlagWithData(String url, byte flag, Bundle data) {
        // The data bundle is not used.
        setTabFlag(url, flag);
    }

    @Override
    public void postMessage(Message message) {
        // Delivers the message to the handler it names as its target.
        if (message != null) {
            message.sendToTarget();
        }
    }
}
