/*
 * A lazily created singleton that opens and closes the tab switcher over the browser page. show
 * builds an animated or simple switcher view depending on useModernLayout, pauses tabs and webview
 * timers, restyles the system bar and plays a show animation whose finish clears isTransitioning.
 * startHideAnimation plays the view's hide animation and, at its end, posts hide, which unlocks
 * orientation, resumes timers, restores the host and detaches the views. The static isShowing and
 * the isTransitioning field gate both paths, so show is ignored while already shown or animating.
 * The constructor's listeners hide or refresh the switcher on screen-off, main-activity stop,
 * rotation and skin change, and tab closes and opens are passed to the tab manager and to the
 * MultiWindowListeners.
 */
package com.tencent.mtt.browser.multiwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager.ActivityEvent;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager.ActivityStateListener;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.boot.startup2.CompletionListener;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.multiwindow.thumbnail.ThumbnailManager;
import com.tencent.mtt.browser.multiwindow.thumbnail.WindowThumbnail;
import com.tencent.mtt.browser.multiwindow.view.AnimatedWindowView;
import com.tencent.mtt.browser.multiwindow.view.SimpleWindowView;
import com.tencent.mtt.browser.multiwindow.view.SwitcherAnimation;
import com.tencent.mtt.browser.multiwindow.view.WindowSwitcherOverlay;
import com.tencent.mtt.browser.overlay.BrowserContentView;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.browser.multiwindow.view.PageWindowHost;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MultiWindowManager implements CompletionListener, RotateScreenManager.OnScreenChangeListener, SkinChangeListener {
    /**
     * Created by the first getInstance call from the engine's context; hasInstance checks for it
     * without creating one.
     */
    static MultiWindowManager instance = null;
    /**
     * Static and only ever cleared, never set back to true, so once the constructor clears it the
     * whole process uses SimpleWindowView and skips the bar, timer and orientation handling.
     */
    public static boolean useModernLayout = true;
    /**
     * Static so isShown works without an instance; show sets it once its checks pass and hide
     * clears it.
     */
    static boolean isShowing = false;

    /**
     * Never assigned in this class, but resetLayout dereferences it, so it must be set before a
     * modern-layout hide runs.
     */
    public WindowSwitcherOverlay multiWindowLayer;
    /**
     * Never assigned here; null means no listener is told about tab opens or closes.
     */
    public List<MultiWindowListener> pageListeners;

    /**
     * Replaced by each show that passes its checks and set to null by hide; hasWindowContent,
     * dispatchKeyEvent, onScreenChange and onSkinChange all test it for null first.
     */
    MultiWindowView windowView;
    BrowserTabManager tabManager;
    Context context;
    /**
     * Never assigned in this class; the main-activity onStop listener hides only while it is null.
     */
    SwitcherAnimation.HideParams animationParams;
    /**
     * The host handed to show; hide does nothing unless it is set and clears it at the end.
     */
    WindowHost currentWindow;

    long lastShowTime;
    /**
     * Set when adjustWebViewScroll(true) shifts the page, so only a later
     * adjustWebViewScroll(false) undoes that shift.
     */
    boolean hasScrolled;
    /**
     * Set by startHideAnimation so that hide skips restoring the bar, because the animation's
     * first retain has already done it.
     */
    boolean restoreOnHide;
    /**
     * The bar colour saved by applyBarState(true) just before it applies the multi-window style.
     */
    int systemBarColor;

    /**
     * Output rect for scrollSnapshot's captures; its height becomes the return value.
     */
    Rect tempRect = new Rect();
    boolean isTransitioning = false;
    /**
     * Never assigned here; null means applyBarState tells no one.
     */
    List<ShowHideListener> visibilityListeners = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the manager; delayed
     * releases and posted hides run there, and hideIfOnHandlerThread compares against it.
     */
    Handler handler = new Handler();
    ActivityStateListener activityLifecycleListener;
    /**
     * A weak reference, so the activity whose orientation rememberActivity held can be released
     * later without being kept alive.
     */
    WeakReference<Activity> activityRef = null;

    boolean isEnabled = true;
    static public boolean hasInstance(){
        return instance!=null;
    }
    public static MultiWindowManager getInstance() {
        if (instance == null) {
            instance = new MultiWindowManager(BrowserEngineManager.getInstance().getContext());
        }
        return instance;
    }

    public static boolean isShown() {
        return isShowing;
    }

    /**
     * Registers for skin, screen-rotation and broadcast events and adds an activity listener.
     * ThumbnailManager.getInstance is called first, before any of this class's peekInstance calls.
     */
    MultiWindowManager(Context context) {
        if (DeviceUtils.getSdkVersion() <= Build.VERSION_CODES.ICE_CREAM_SANDWICH || DeviceUtils.isForceNoHardware()) {
            useModernLayout = false;
        }
        this.context = context;

        ThumbnailManager.getInstance();

        tabManager = BrowserEngineManager.getInstance().getWindowManager();
        BrowserEngineManager.getInstance().getSettingsStore().addSkinChangeListener(this);
        BrowserEngineManager.getInstance().getFeatureSettings().addScreenChangeListener(this);
        // Screen-off calls hide directly, so the switcher is torn down at once with no hide
        // animation.
        BrowserEngineManager.getInstance().getEngineHelper().addBroadcastListener(new BroadcastListener() {
            @Override
            public void onBroadcastReceiver(Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    hide();
                }
            }
        });

        // Only an onStop of MainActivity counts, and it hides only while animationParams is null.
        FunctionWindowManager.getInstance().addActivityListener(new ActivityStateListener() {
            @Override
            public void onActivityEvent(Activity activity, ActivityEvent event) {
                if (activity instanceof MainActivity) {
                    if (event == ActivityEvent.onStop) {
                        if (animationParams == null) {
                            hide();
                        }
                    }
                }
            }
        });
    }

    /**
     * Walks every tab and re-applies day or night to its current page: a WebPageContainer is
     * invalidated so it redraws, and a QBWebView gets the night-mode flag pushed into its
     * settings. Null tabs and null pages are skipped.
     */
    public void refreshDayNight() {
        ArrayList<WebPageView> windowList = tabManager.getWindowList();
        if (windowList != null) {
            for (int i = 0; i < windowList.size(); i++) {
                if (windowList.get(i) != null) {
                    PageController pageView = windowList.get(i).getCurrentPage();
                    if (pageView != null) {
                        if (pageView instanceof WebPageContainer) {
                            ((WebPageContainer) pageView).invalidate();
                        } else if (pageView instanceof QBWebView) {
                            ((QBWebView) pageView).getSettingsExtension().setDayOrNight(BrowserEngineManager.getInstance().getPrefs().isNightMode());
                        }
                    }
                }
            }
        }
    }

    // STATUS BAR
    public int getSystemBarColor() {
        return systemBarColor;
    }

    /**
     * With manageBar true it saves the current bar colour before applying the multi-window style,
     * and with false it restores the previous style. Bar styling needs useModernLayout and a main
     * activity, but ShowHideListeners get onShow or onHide in every case.
     */
    void applyBarState(boolean manageBar) {
        if (useModernLayout) {
            QbActivityBase qbActivityBase = FunctionWindowManager.getInstance().getMainActivity();
            if (qbActivityBase != null) {
                if (manageBar) {
                    if (qbActivityBase.getSystemBarColorManager() != null) {
                        systemBarColor = qbActivityBase.getSystemBarColorManager().getColor();
                        qbActivityBase.getSystemBarColorManager().applyMultiWindowStyle();
                    }
                } else {
                    if (qbActivityBase.getSystemBarColorManager() != null) {
                        qbActivityBase.getSystemBarColorManager().restoreStyle();
                    }
                }
            }
        }
        if (visibilityListeners != null) {
            for (ShowHideListener listener : visibilityListeners) {
                if (manageBar) {
                    listener.onShow();
                } else {
                    listener.onHide();
                }
            }
        }
    }

    /**
     * Holds the current activity weakly and asks the feature settings to apply orientation with
     * the pair 5, 2; releaseActivity releases with the same pair.
     */
    public void rememberActivity() {
        QbActivityBase currentActivity = FunctionWindowManager.getInstance().getCurrentActivity();
        activityRef = new WeakReference<Activity>(currentActivity);
        BrowserEngineManager.getInstance().getFeatureSettings().applyOrientation(currentActivity, 5, 2);
    }

    void releaseActivity() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        // The reference is cleared before the release, so a second call releases with a null
        // activity.
        activityRef = null;
        BrowserEngineManager.getInstance().getFeatureSettings().releaseOrientation(activity, 5, 2);
    }

    /**
     * Ignored while already shown, while transitioning, or while the current tab reports
     * isPageLoading. With manageBar false only the view is built and focused: there is no
     * animation and no bar change, and isTransitioning stays false.
     */
    public void show(final WindowHost view, final boolean bShowLayer, boolean manageBar) {
        if (isShowing || isTransitioning) {
            return;
        }

        lastShowTime = System.currentTimeMillis();

        lastShowTime = System.currentTimeMillis();
        WebPageView page = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        if (page != null) {
            PageController webPage = page.getCurrentPage();
            // The switcher does not open while the current page is loading.
            // (PageController.isLoading is the start page's flag; the tab's own isPageLoading is loading.)
            if (webPage != null && page.isPageLoading()) {
                return;
            }
        }
        // isShowing is set before the view exists, so a re-entrant show from this point on is
        // rejected.
        isShowing = true;
        currentWindow = view;
        WindowConfig.initForContext(context, view);
        WindowConfig.getInstance().updateLayout(context, view);

        if (useModernLayout) {
            windowView = new AnimatedWindowView(context, view);
        } else {
            windowView = new SimpleWindowView(context, view);
        }
        windowView.getView().requestFocus();

        // Function windows are dismissed, the current webview's timers are paused and the
        // orientation is held before the bar is restyled and every tab is paused.
        if (manageBar) {
            dismissFunctionWindows();

            if (useModernLayout) {
                setWebViewTimers(true);
                rememberActivity();
            }

            applyBarState(true);
            BrowserEngineManager.getInstance().getWindowManager().pauseAllWindows();

            // isTransitioning stays true until the callbacks' count returns to zero and runs the
            // finish runnable; orientation is then released 100 ms later on the handler.
            isTransitioning = true;
            windowView.showWith(new SwitcherAnimation.ShowParams(new RefCountedCallbacks(context, null, new Runnable() {
                @Override
                public void run() {
                    isTransitioning = false;
                    if (useModernLayout) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                releaseActivity();
                            }
                        }, 100);
                    }
                }
            }, null)));
        }
    }

    /**
     * Falls back to noTitleText when the tab has no page or the page title is null or empty.
     */
    public String getWindowTitle(WebPageView container) {
        String title;

        if (container.getCurrentPage() == null) {
            title = WindowConfig.getInstance().noTitleText;
        } else {
            title = container.getCurrentPage().getTitle();
            if (TextUtils.isEmpty(title)) {
                title = WindowConfig.getInstance().noTitleText;
            }
        }

        return title;
    }

    /**
     * Reads the current activity's live bar colour, or returns 0 when there is no activity or no
     * colour manager, unlike getSystemBarColor, which returns the colour saved at show.
     */
    public int getStatusBarColor() {
        int barColor = 0;

        QbActivityBase qbActivityBase = FunctionWindowManager.getInstance().getCurrentActivity();
        if (qbActivityBase != null) {
            if (qbActivityBase.getSystemBarColorManager() != null) {
                barColor = qbActivityBase.getSystemBarColorManager().getColor();
            }
        }

        return barColor;
    }

    public void setAnimating(boolean bAnimating) {
        isTransitioning = bAnimating;
    }

    public void showWindow(final WindowHost view) {
        show(view, true, true);
    }

    /**
     * Assumes the parent is a ViewGroup; a view without a parent is left alone.
     */
    void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.removeView(view);
        }
    }

    void dismissFunctionWindows() {
        FunctionWindowHost.getInstance().restoreMainFragments();
    }

    /**
     * Tears down at once with no animation, and only while shown with a host set. The modern path
     * unlocks orientation, resumes timers, reactivates the host and detaches the overlay and view.
     * The simple path detaches the view for page hosts and otherwise hides the input overlay.
     */
    public void hide() {
        if (isShown() && currentWindow != null) {
            isTransitioning = false;
            ThumbnailManager.peekInstance().clearCache(false);

            if (useModernLayout) {
                releaseActivity();

                // An exception from resuming timers is dropped so that the rest of the teardown
                // still runs.
                try {
                    setWebViewTimers(false);
                } catch (Exception e) {
                }

                currentWindow.setActive(true);
                currentWindow.setStateAnimated(true, true);
                currentWindow.setStateAnimated(false, true);

                FunctionWindowManager.getInstance().removeActivityListener(activityLifecycleListener);
            }

            // When the hide came through startHideAnimation the bar was already restored, so it is
            // not restored twice; the flag is then reset for the next cycle.
            if (!restoreOnHide) {
                applyBarState(false);
            }
            restoreOnHide = false;

            // isShowing is cleared before the views are detached, so isShown is already false
            // during detaching.
            isShowing = false;
            if (useModernLayout) {
                resetLayout();
            } else {
                if (hasPageWindow()) {
                    if (windowView != null && windowView instanceof View) {
                        ViewParent parent = ((View) windowView).getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView((View) windowView);
                        }
                    }
                    currentWindow.setStateAnimated(true, true);
                    currentWindow.setStateAnimated(false, true);
                } else {
                    BrowserEngineManager.getInstance().getInputHandler().hideOverlay();
                }
            }
            windowView = null;
            currentWindow = null;
        }
    }

    /**
     * Clears the overlay buttons' click listeners and detaches the overlay and the switcher view;
     * hide calls it before setting windowView to null, which this call needs.
     */
    void resetLayout() {
        multiWindowLayer.getCenterButton().setOnClickListener(null);
        multiWindowLayer.getBackButton().setOnClickListener(null);
        removeFromParent(multiWindowLayer);
        removeFromParent(windowView.getView());
        WindowConfig.getInstance().clearItemViews();
    }

    /**
     * Acts only when X5 is enabled and the current tab's page is a WebPageContainer that has a
     * webview; otherwise nothing is paused or resumed.
     */
    void setWebViewTimers(boolean paused) {
        if (EngineConfig.getInstance() != null && EngineConfig.getInstance().isX5Enabled()) {
            WebPageView container = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
            if (container != null) {
                PageController page = container.getCurrentPage();
                if (page != null && page instanceof WebPageContainer) {
                    IX5WebView webView = ((WebPageContainer) page).getWebView();
                    if (webView != null) {
                        if (paused) {
                            webView.pauseTimers();
                        } else {
                            webView.resumeTimers();
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored unless shown and not animating. The callbacks' first retain restores the bar and
     * marks the transition, and the release that brings the count back to zero posts hide to the
     * handler, so teardown runs in a later message.
     */
    public void startHideAnimation(final boolean onlyCurrent) {
        if (isShown() && !isTransitioning) {
            restoreOnHide = true;
            final RefCountedCallbacks callbacks = new RefCountedCallbacks(context, new Runnable() {
                @Override
                public void run() {
                    applyBarState(false);
                    isTransitioning = true;
                }
            }, new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                        }
                    });
                }
            }, null);
            SwitcherAnimation.HideParams params = new SwitcherAnimation.HideParams(callbacks);
            // True when coming from closeCurrentWindow.
            params.onlyCurrent = onlyCurrent;
            windowView.hideWith(params);
        }
    }

    public void startDefaultHide() {
        startHideAnimation(false);
    }

    /**
     * In modern layout the orientation is held again before the tab manager is asked to act on
     * this id.
     */
    public void selectWindow(int windowId) {
        if (useModernLayout) {
            rememberActivity();
        }
        tabManager.closeWindowById(windowId);
    }

    /**
     * Returns the tab count read right after the close, for example 2 after closing one of 3 tabs;
     * listeners get the window map size instead.
     */
    public int removeWindow(int windowId) {
        tabManager.closeWindow(windowId); int windowSize = tabManager.getWindowCount();
        notifyPageListeners(false);
        return windowSize;
    }

    /**
     * True only when no tab has this id or that tab has no current page.
     */
    public boolean canSwitchTo(WindowThumbnail info) {
        WebPageView container = tabManager.getWindowById(info.windowId);
        return (container == null || container.getCurrentPage() == null)
                && !isLocked(info.windowId);
    }

    /**
     * If closing leaves 0 tabs, closeCurrentWindow opens a blank tab and starts a hide animation
     * limited to the current window.
     */
    public void onWindowAdded(WindowThumbnail info) {
        int windowSize = removeWindow(info.windowId);
        if (windowSize == 0) {
            closeCurrentWindow();
        }
    }

    public void onWindowRemoved(WindowThumbnail info) {
        selectWindow(info.windowId);
    }

    public boolean isCurrentWindow(int windowId) {
        return BrowserEngineManager.getInstance().getWindowManager().getCurrentWindowId() == windowId;
    }

    /**
     * Captures into tempRect with no bitmap, taking the window area when currentWindow is true and
     * the toolbar otherwise, and returns the rect's height.
     */
    public int scrollSnapshot(boolean currentWindow, int windowId) {
        if (!isLocked(windowId)) {
            BrowserContentView rootView = BrowserEngineManager.getInstance().getWindowManager().getContentView();
            if (currentWindow) {
                rootView.captureWindow(null, tempRect);
            } else {
                rootView.captureToolbar(null, tempRect);
            }
        }
        return tempRect.height();
    }

    public static boolean isLocked(int windowId) {
        return false;
    }

    public boolean drawThumbnail(int windowId, Bitmap bitmap, int width, int height) {
        return false;
    }

    /**
     * Fills the caller's bitmap and rect with the window capture; the rect parameter hides the
     * tempRect field of the same name.
     */
    public void drawWindowSnapshot(Bitmap bitmap, Rect tempRect, int windowId) {
        if (!isLocked(windowId)) {
            BrowserEngineManager.getInstance().getWindowManager().getContentView().captureWindow(bitmap, tempRect);
        }
    }

    /**
     * Same as drawWindowSnapshot, but it captures the toolbar.
     */
    public void updateWindowSnapshot(Bitmap bitmap, Rect tempRect, int windowId) {
        if (!isLocked(windowId)) {
            BrowserEngineManager.getInstance().getWindowManager().getContentView().captureToolbar(bitmap, tempRect);
        }
    }

    /**
     * Returns false when no view exists or the switcher is not shown, so the key is left for other
     * handlers.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return windowView != null && isShown() ? windowView.dispatchKeyEvent(event) : false;
    }

    /**
     * Starts true for any host that is not a BrowserContentView, then XOR with isLocked flips it:
     * a page host that is not locked gives true, and a locked one gives false.
     */
    public boolean isWindowHidden(int currentTab) {
        boolean result = !(currentWindow instanceof BrowserContentView);

        result ^= isLocked(currentTab);

        return result;
    }

    /**
     * Clears the pending thumbnail queue, then marks whether the params' window counts as hidden.
     */
    public void prepareAnimation(SwitcherAnimation.HideParams params) {
        ThumbnailManager.peekInstance().clearQueue();
        int currentTab = params.windowId;
        isLocked(currentTab);
        params.windowHidden = isWindowHidden(currentTab);
    }

    /**
     * Each listener gets onWindowSelected when created is true and onWindowClosed otherwise, with
     * the window map size read again for each listener.
     */
    public void notifyPageListeners(boolean created) {
        if (pageListeners != null) {
            for (MultiWindowListener listener : pageListeners) {
                if (created) {
                    listener.onWindowSelected(BrowserEngineManager.getInstance().getWindowManager().getWindowMapSize());
                } else {
                    listener.onWindowClosed(BrowserEngineManager.getInstance().getWindowManager().getWindowMapSize());
                }
            }
        }
    }

    /**
     * Needs a current tab, which is dereferenced without a check. On enter with a visible top bar
     * it hides the address bar, shifts the webview down by the bar height and scrolls by whichever
     * is smaller, scrollY or the bar height: with a bar of 100, scrollY 30 scrolls 30 and scrollY
     * 250 scrolls 100. Leaving undoes the shift and scrolls back by the full bar height. The
     * webview is disabled while entered.
     */
    public void adjustWebViewScroll(boolean enter) {
        WebPageView frame = tabManager.getCurrentWindow();
        PageController page = frame.getCurrentPage();
        if (page != null && page instanceof WebPageContainer) {
            WebPageContainer webPage = ((WebPageContainer) page);
            IX5WebView webView = webPage.getWebView();
            if (webView != null) {
                int webViewScroll = webView.getScrollY();
                if (BrowserWindowManager.getInstance().getTopBarHeight() > 0 && enter) {
                    BrowserWindowManager.getInstance().hideAddressBarFor(false, false, 0, 2);
                    ViewAnimUtils.setTranslationY(webView.getView(), BrowserWindowManager.getInstance().getAddressBarHeight());
                    if (webViewScroll < BrowserWindowManager.getInstance().getAddressBarHeight()) {
                        webView.scrollBy(0, webViewScroll);
                    } else {
                        webView.scrollBy(0, BrowserWindowManager.getInstance().getAddressBarHeight());
                    }

                    hasScrolled = true;
                }

                if (!enter && hasScrolled) {
                    hasScrolled = false;
                    BrowserWindowManager.getInstance().showAddressBarFor(false, false, 0, 2);
                    ViewAnimUtils.setTranslationY(webView.getView(), 0);
                    webView.scrollBy(0, -BrowserWindowManager.getInstance().getAddressBarHeight());
                }

                webView.getView().setEnabled(!enter);
            }
        }
    }

    /**
     * Opens a blank tab before starting the current-window-only hide animation, and returns that
     * new tab.
     */
    public WebPageView closeCurrentWindow() {
        WebPageView page = getActiveTab();;
        startHideAnimation(true);
        return page;
    }

    /**
     * Opens a blank window, takes the tab that is now current and notifies listeners as a
     * creation.
     */
    public WebPageView getActiveTab() {
        BrowserEngineManager.getInstance().getWindowManager().openBlankWindow(); WebPageView page = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        notifyPageListeners(true);
        return page;
    }

    /**
     * Opens the switcher over the current window (the toolbar's window button); the flag is
     * bShowLayer of show(host, ...).
     */
    public void show(boolean on) {
        WebPageView page = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        if (page != null) {
            show(new PageWindowHost(page), on, true);
        }
    }

    /** Whether the switcher's view is up. */
    public boolean hasWindowContent() {
        return windowView != null;
    }

    /**
     * Hides only when called on the handler's looper thread; called from any other thread it does
     * nothing and posts nothing.
     */
    public void hideIfOnHandlerThread() {
        if (Looper.myLooper() == handler.getLooper()) {
            hide();
        }
    }

    @Override
    public void onCompletion() {}

    public interface MultiWindowListener {
        void onWindowSelected(int pageSize);
        void onWindowClosed(int pageSize);
    }

    public void onResume() {}

    /**
     * True while the tab manager's window limit has not been reached.
     */
    public boolean hasWindows() {
        return !tabManager.isWindowLimitReached();
    }

    public boolean isTransitioning() {
        return isTransitioning;
    }

    public List<WindowThumbnail> getWindowInfos() {
        return ThumbnailManager.peekInstance().collectWindows();
    }

    /**
     * True for any host that is not a BrowserContentView, null included; hide's simple path uses
     * it to decide between detaching the view and hiding the input overlay.
     */
    public boolean hasPageWindow() {
        return !(currentWindow instanceof BrowserContentView);
    }

    @Override
    public void onScreenChange(Activity activity, int screenOrientation) {
        if (windowView != null) {
            windowView.onScreenChange();
        }
    }

    /**
     * Refreshes the colours, re-runs the view's onShow so it picks them up, clears the thumbnail
     * cache with true (hide passes false) and reskins the overlay when one is set.
     */
    @Override
    public void onSkinChange() {
        WindowConfig.getInstance().refreshColors();
        if (windowView != null) {
            windowView.onShow();
        }
        ThumbnailManager.peekInstance().clearCache(true);

        if (multiWindowLayer != null) {
            multiWindowLayer.refreshSkin();
        }
    }
}
