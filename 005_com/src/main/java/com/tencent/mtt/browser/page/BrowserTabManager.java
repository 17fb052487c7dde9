/*
 * Keeps the browser's open page windows, opens URLs in the current or a new window, closes windows
 * and picks the one to show next, and stacks overlay views (push tips, side and bottom widgets)
 * above the windows. Windows live in three structures that must change together: the ordered
 * windowList, the id-keyed windowIdMap and recentWindows in activation order. addWindowAt fills
 * all three, activateWindow reorders recentWindows and records currentWindowId, and closeWindow
 * with destroyWindow empties them again. Push-tip requests go through a main-looper Handler that
 * dispatches message codes to the show methods, most of which call attachPushView first. The tab
 * container and engine config are created lazily by whichever of ensureAttached,
 * createWindowWithListener or createWindow runs first.
 */
package com.tencent.mtt.browser.page;

import MTT.InstallAppAndOpenPush;
import MTT.OpenPushEvent;
import MTT.TipsMsg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.FocusLayout;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.manager.DialogManagerHelper;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.PlatformUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.BootIntentUtils;
import com.tencent.mtt.boot.browser.FeatureSwitch;
import com.tencent.mtt.boot.browser.OpenTypeHelper;
import com.tencent.mtt.boot.browser.StartupCallback;
import com.tencent.mtt.browser.addressbar.AddressBar;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.x5.engine.X5CoreEngine;
import com.tencent.mtt.browser.engine.PageRegistry;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.plugin2.PluginManager2;
import com.tencent.mtt.browser.push.JceStructCodec;
import com.tencent.mtt.browser.push.tips.ForegroundServiceManager;
import com.tencent.mtt.browser.push.tips.PushDisplayInfo;
import com.tencent.mtt.browser.push.tips.PushMessageInfo;
import com.tencent.mtt.browser.push.tips.PushTipsView;
import com.tencent.mtt.browser.setting.prefs.SkinManager;
import com.tencent.mtt.browser.urlhandle.UrlPathUtils;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class BrowserTabManager implements StartupCallback, BroadcastListener {
    public static int DEFAULT_PAGE_ID = 1001;
    /**
     * Tab id of the window last passed to activateWindow, zero before that. Once that window is
     * closed its id leaves windowIdMap, so getCurrentWindowIndex yields -1 until another window is
     * activated.
     */
    private int currentWindowId;
    /**
     * Display order of the open windows. addWindowAt inserts right after the current window unless
     * asked to append, and isWindowLimitReached caps it at 12 on non-pad devices.
     */
    private ArrayList<WebPageView> windowList;
    /**
     * Activation order: index 0 is the window activated last. New windows enter at index 1 so the
     * active one keeps the front slot until activateWindow moves the new one there.
     */
    private ArrayList<WebPageView> recentWindows;
    /**
     * Last size seen by onScreenSizeChanged or onWindowSizeChanged. Both start at 0, so the first
     * onScreenSizeChanged call with a real size always runs the change handling.
     */
    private int screenWidth;
    private int screenHeight;
    
    /**
     * Root view that hosts the tab container and every overlay. It is set only by
     * ensureContentContainer, and loadUrlInCurrentWindow and openUrlInNewWindow return -1 while it
     * is null.
     */
    private ViewGroup contentContainer = null;
    
    /**
     * Created lazily by attachPushView and dropped by clearPushView or resetPushView. Several show
     * methods call into it right after attachPushView without a null check.
     */
    PushTipsView pushView;
    /**
     * Created on first showSideWidget from the main activity and then kept for reuse.
     */
    FullscreenButton sideWidget;
    /**
     * Created on first showBottomWidget from the main activity and then kept for reuse.
     */
    HoverToolBar bottomWidget;
    
    /**
     * Notified of add, remove and activate through copies of this list, so a listener may
     * unregister during its callback.
     */
    private ArrayList<TaskStateListener> windowListeners;
    private ArrayList<ToggleListener> themeListeners;
    /**
     * Holds the windows as views and reports which tab is current. getCurrentWindow asks it rather
     * than using currentWindowId.
     */
    private HomePageView tabContainer;

    private Context context;

    /**
     * Tab id to window. closeWindow removes entries; destroyWindow does not touch this map.
     */
    private SparseArray<WebPageView> windowIdMap;

    @Deprecated
    private void createTabContainer() {
        tabContainer = new HomePageView(context);
    }
    
    /**
     * Idempotent: a second call keeps the first FocusLayout. The parameter shadows the context
     * field and is used only to build the layout.
     */
    public void ensureContentContainer(Context context) {
        if (null == contentContainer) {
            contentContainer = new FocusLayout(context);
        }

    }
    
    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    /** The root view that holds the windows (a FocusLayout), for pictures and skin refreshes. */
    public com.tencent.mtt.browser.overlay.BrowserContentView getContentView() {
        // Returns null while ensureContentContainer has not run.
        return (com.tencent.mtt.browser.overlay.BrowserContentView) contentContainer;
    }

    public ViewGroup getContainerView() {
        return contentContainer;
    }

    public void addWindowListener(TaskStateListener listener) {
        // No duplicate check: a listener added twice is called twice per event and needs two
        // removals.
        windowListeners.add(listener);
    }
    
    public void removeWindowListener(TaskStateListener listener) {
        windowListeners.remove(listener);
    }

    
    public void addThemeListener(ToggleListener listener) {
        // No duplicate check, as with window listeners.
        themeListeners.add(listener);
    }
    public void removeThemeListener(ToggleListener listener) {
        themeListeners.remove(listener);
    }
    

    public BrowserTabManager(Context context) {
        // The lists are created before any listener registration below, so a callback arriving
        // right away finds them ready.
        this.context = context;

        windowList = new ArrayList<WebPageView>();

        windowIdMap = new SparseArray<WebPageView>();
        recentWindows = new ArrayList<WebPageView>();
        windowListeners = new ArrayList<TaskStateListener>();
        themeListeners = new ArrayList<ToggleListener>();
        
        // Registers for engine broadcasts, which onBroadcastReceiver uses to track phone call
        // state.
        BrowserEngineManager.getInstance().getEngineHelper().addBroadcastListener(this);
        
        FunctionWindowHost.getInstance().addListener(new FunctionWindowHost.WindowSwitchListener() {
            @Override
            public void onShow(int windowId, boolean active) {
                // Only function window id 100 is forwarded to the tab container; other ids are
                // ignored.
                if (windowId == 100) {
                    onFunctionWindowShow();
                }
            }
            @Override
            public void onHide(int windowId, boolean release) {
                if (windowId == 100) {
                    onFunctionWindowHide();
                }
            }
        });
    }
    public Bitmap captureScreenshot(boolean includeMenu) {
        // The snapshot comes from BrowserWindowManager, not from this class's views.
        return BrowserWindowManager.getInstance().getSnapshot(includeMenu);
    }


    public int getCurrentProgress() {
        // 0 when there is no current window.
        return getCurrentWindow() != null ? getCurrentWindow().getProgress() : 0;
    }


    /**
     * Precondition: ensureContentContainer must have run, since addView is called on
     * contentContainer without a null check.
     */
    public void ensureAttached() {
        if (tabContainer == null) {
            createTabContainer();
            BrowserEngineManager.getInstance().setConfig(new X5CoreEngine(context));
            EngineConfig.getInstance().load();

        }

        // Checked apart from creation, so a container that was detached from its parent is added
        // back on the next call.
        if (tabContainer.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Fills the content container; added after any overlays already present, so it would
            // cover them without the raise below.
            contentContainer.addView(tabContainer, params);
            
            // The newly added container is the top child now; this puts the overlays back above
            // it.
            bringOverlaysToFront();
        }
    }
    
    public void openBlankWindow() {
        // Type 1 window, shown without the reload path of showWindow.
        WebPageView page = createWindow((byte) 1);
        
        showWindow(page, false);
    }

    public void createWindowWithListener(boolean showStartup, byte type, HomePageView.OnReadyCallback listener) {
        if (tabContainer == null) {
            createTabContainer();
            BrowserEngineManager.getInstance().setConfig(new X5CoreEngine(context));
            EngineConfig.getInstance().load();
        }

        // The callback is set before ensureAttached adds the container to the view tree.
        tabContainer.setReadyCallback(listener);
        ensureAttached();

        // With showStartup false the container is prepared but no window is created.
        if (showStartup) {
            WebPageView page = createWindow(type);
            showWindow(page, false);            
        }
    }
    
    @Override
    public void onAppExit() {
        // With restart mode 1 the windows are left alive; otherwise each window is destroyed.
        if (AppShutManager.restartMode == 1) return;
        
        for (WebPageView page : windowList) {
            page.destroy();
        }
    }



    /**
     * Adds the page, then activates it. Returns false for a null page, or when addWindowAt refused
     * at the limit and the page is not in the list.
     */
    public boolean showWindow(WebPageView page, boolean performSwitch) {
        if (page != null) {
            addWindow(page);
            if (!windowList.contains(page)) {
                return false;
            }

            // With performSwitch the page goes through reloadInWindow with a null url and type 4,
            // which activates it and posts a load; otherwise it is only activated.
            if (performSwitch) {
                reloadInWindow(page, null, (byte) 4);
            } else {
                activateWindow(page);
            }
            return true;
        }

        return false;
    }


    /**
     * Remove then insert. With [A, B, C], current A and index 2, removal gives [B, C] and
     * insertion at 2 gives [B, C, A]. An index not below the size, or no current window, leaves
     * the list as it is.
     */
    public void moveCurrentWindow(int index) {
        if (windowList.size() > index) {
            WebPageView page = windowIdMap.get(currentWindowId);
            if (page != null) {
                if (index != windowList.indexOf(page)) {
                    windowList.remove(page);
                    windowList.add(index, page);                    
                }
            }
        }
    }
    
    public boolean isWindowLimitReached() {
        // Pads have no limit here; other devices stop at 12 windows.
        if (!DeviceUtils.isPad()) {
            if (windowList.size() == 12) {
                return true;
            }
        }
        return false;
    }
    
    //判断页面是否有超出限制个数
    public boolean checkWindowLimit() {
        // Returns true when another window may be opened; otherwise a toast is shown and false
        // returned.
        if (isWindowLimitReached()) {

            ToastUtils.show(R.string.reach_max_window_size, Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }
    
    public void addWindow(WebPageView page) {
        // Animated, inserted after the current window.
        addWindowAt(page, true, false);
    }
    


    public void addWindowAt(WebPageView page, boolean animate, boolean append) {
        // Runs first so tabContainer exists and is attached before the page is registered.
        ensureAttached();
        if (isWindowLimitReached()) {
            ToastUtils.show(R.string.reach_max_window_size, Toast.LENGTH_SHORT);
            return;
        }

        // Appending puts the page last. Otherwise it goes right after the current window: with
        // current at index 2 it lands at 3, and with no current window the index is -1 + 1 = 0,
        // the front.
        if (append) {
            windowList.add(page);
        } else {
            int index = getCurrentWindowIndex() + 1;
            windowList.add(index, page);
        }
        // Registered globally before listeners hear of the page.
        PageRegistry.getInstance().register(page);
        windowIdMap.put(page.getTabId(), page);

        // The first window takes slot 0; later ones take slot 1 behind the active window.
        if (recentWindows.isEmpty()) {
            recentWindows.add(page);
        } else {
            recentWindows.add(1, page);
        }
        
        // The animate flag passes to listeners unchanged.
        notifyWindowAdded(page, animate);
    }    
    

    public int getCurrentWindowIndex() {
        // -1 when currentWindowId is not in windowIdMap or that window is no longer in windowList.
        WebPageView page = windowIdMap.get(currentWindowId);
        return windowList.indexOf(page);
    }

    public int getCurrentWindowId() {
        return currentWindowId;
    }

    public WebPageView createDefaultWindow() {
        // Type 0 window.
        return createWindow((byte) 0);
    }

    /**
     * Only constructs the page; it is not in any list until addWindow, addWindowAt or showWindow
     * takes it.
     */
    public WebPageView createWindow(byte type) {
        if (tabContainer == null) {
            createTabContainer();
            BrowserEngineManager.getInstance().setConfig(new X5CoreEngine(context));
            EngineConfig.getInstance().load();
        }
        
        return new WebPageView(context, tabContainer, type);
    }

    /**
     * Activates the window with this id; ids below 1000 and ids not in windowIdMap do nothing.
     * closeWindow uses it to switch to the next window.
     */
    public void closeWindowById(int id) {
        if (id < 1000) {
            return;
        }

        WebPageView page = windowIdMap.get(id);
        if (page != null) {
            activateWindow(page);
        }
    }    


    /**
     * Removes the page from windowList and the view tree but not from windowIdMap or
     * recentWindows; closeWindow clears those before calling here.
     */
    private void destroyWindow(WebPageView page) {
        if (tabContainer == null || page == null) {
            return ;
        }

        PageRegistry.getInstance().unregister(page);
        windowList.remove(page);
        // Compared before destroy, while the container may still report this page as current.
        if (page == getCurrentWindow()) {
            tabContainer.clearCurrentWindow();
        }

        page.destroy();
        if (page.getParent() != null) {
            tabContainer.removeView(page);
        }
        // Listeners hear of the removal only after the page is destroyed and detached.
        notifyWindowRemoved(page);

        AbnormalRecoveryManager.getInstance().removeWindow(page.getTabId());
    }


    
    public ArrayList<WebPageView> getWindowList() {
        // The live list, not a copy. Opening or closing windows while iterating it throws
        // ConcurrentModificationException.
        return windowList;
    }

    public WebPageView getCurrentWindow() {
        // null before the tab container exists.
        return tabContainer == null ? null : tabContainer.getCurrentTab();
    }


    public void pauseAllWindows() {
        for (WebPageView page : windowList) {
            page.onPause();
        }

    }

    public PageController getCurrentPage() {
        WebPageView page = getCurrentWindow();
        // null when there is no current window.
        return page != null ? page.getCurrentPage() : null;
    }

    public int getWindowCount() {
        return windowList.size();
    }

    public HomePageView getTabContainer() {
        return tabContainer;
    }
    
    @Deprecated
    public int getWindowMapSize() {
        return windowIdMap.size();
    }
    
    public int openUrl(String url, byte urlType) {
        // Loads into the current window with no extras.
        return loadUrlInCurrentWindow(url, urlType, (Bundle)null);
    }
    
    /**
     * Returns the tab id used, the result of openUrlInNewWindow when there is no current window,
     * or -1 before the content container exists.
     */
    public int loadUrlInCurrentWindow(String url, byte urlType, Bundle bundle) {
        if (contentContainer == null ) {
            return -1;
        }

        // Type 19 only makes sure a window exists and takes the bundle; this path never calls
        // loadUrl.
        if (urlType == 19) {
            WebPageView page = tabContainer != null ? tabContainer.getCurrentTab() : null;
            if (page == null) {
                page = createDefaultWindow();
                showWindow(page, false);
            }
            
            if (bundle != null) {
                page.setBundle(bundle);
            }
            StatManager2.getInstance().reportUrl(url, "002000");

            return page.getTabId();
        }
        
        WebPageView page = tabContainer != null ? tabContainer.getCurrentTab() : null;
        // With no current window the url opens in a new one, in the foreground.
        if (page == null) {
            return openUrlInNewWindow(url, urlType, false, false, bundle);
        }

        // Dialogs, the multi-window view and input overlays close first, then plugin panels and
        // menus, before the page loads.
        closeOverlays();
        dismissPluginPanels();
        dismissMenus();
        
        
        page.loadUrl(url, urlType, bundle);
        
        String appid = null;
        if (bundle != null) {
            appid = bundle.getString("appid");
        }
        
        // The bundle's appid is kept only if the page has none yet; an existing appid is never
        // replaced here.
        if (!TextUtils.isEmpty(appid)) {
            String orginalAppid = page.getAppId();
            if (TextUtils.isEmpty(orginalAppid) ) {
                page.setAppId(appid);
            }
        }
        return page.getTabId();
    }

    public int openUrlInNewWindow(String url, byte urlType, boolean background, boolean bNewWindow) {
        // Same call without extras.
        return openUrlInNewWindow(url, urlType, background, bNewWindow, null);
    }

    /**
     * Returns the new window's tab id, the current window's id when the url goes there instead, 0
     * on the type 19 and pad paths, or -1 without a content container or at the window limit.
     */
    public int openUrlInNewWindow(String url, byte urlType, boolean background, boolean bNewWindow, Bundle bundle) {
        
        if (contentContainer == null ) {
            return -1;
        }
        if (isWindowLimitReached()) {
            ToastUtils.show(R.string.reach_max_window_size, Toast.LENGTH_SHORT);
            return -1;
        }
        // Background opens leave dialogs and menus as they are; plugin panels close either way.
        if (!background) {
            closeOverlays();
            dismissMenus();
        }
        dismissPluginPanels();

        // Type 19 appends a default window and stores the bundle without loading the url, and
        // returns 0 instead of a tab id.
        if (19 == urlType) {
            //新开页面打开
            WebPageView page = createDefaultWindow();
            addWindowAt(page, true, true);
            page.setBundle(bundle);
            StatManager2.getInstance().reportUrl(url, "002000");
            
            if (DeviceUtils.isPad() ) {
                AddressBar addressBar = BrowserWindowManager.getInstance().getBrowserView().getAddressBar();
                if (addressBar != null) {
                    addressBar.onOpenUrl(!background, url, urlType, page, (bundle != null ? bundle.getString("currentTitle"): null));
                }
            }
            
            return 0;
        }
        
        // Display mode, 0 to 3, chosen by getDisplayMode and passed to createWindow.
        byte displayMode = getDisplayMode(url, urlType, bundle);

        // On a pad the address bar takes the open and no window is created here; the result is 0.
        if (DeviceUtils.isPad()) {
            AddressBar addressBar = BrowserWindowManager.getInstance().getBrowserView().getAddressBar();
            if (addressBar != null) {
                addressBar.onOpenUrl(!background, url, urlType, null, "");
            }
            return 0;
        } else {
            // Once the start state is not 0 and the current window is not the start page, the url
            // loads in that window instead of a new one.
            if (BootController.getInstance().getStartState() != 0) {
                if (getCurrentWindow() != null && !getCurrentWindow().isStartPage()) {
                    loadUrlInCurrentWindow(url, urlType, bundle);
                    return getCurrentWindow().getTabId();
                }
            }
        }

        WebPageView page = createWindow(displayMode);
        page.setUrlType(urlType);

        // A new window opened while no window is current takes the container's pending state.
        if (getCurrentWindow() == null && tabContainer.hasPendingState()) {
            page.restoreState(tabContainer.getPendingState());
        }

        // Special sources and type 32 append the window at the end instead of after the current
        // one.
        boolean bShow = BootIntentUtils.isSpecialSource(urlType) || (urlType == 32);
        
        // Urls that UrlUtils2 calls special get a page that is loaded and activated but never
        // enters windowList or windowIdMap.
        if (!UrlUtils2.isSpecialUrl(url)) {
            addWindowAt(page, true, bShow);
        }

        // Type 18 records the current tab as opener, so closing the new window returns to it
        // through getNextWindowId.
        if (urlType == 18) {
            if (getTabContainer().getCurrentTab() != null)
                page.setOpenerTabId(getTabContainer().getCurrentTab().getTabId());
        }

        if (!background) {
            // Mode 1 without an immediate switch goes through reloadInWindow, which activates and
            // posts the load.
            if(displayMode == 1 && !shouldSwitchImmediately(urlType))
            {
                reloadInWindow(page, url, urlType);                
            }
            else
            {
                // With a tab already current, the switch is posted. Since postLoadUrl posts to the
                // same handler just after, activation still runs before the load.
                if (getTabContainer().getCurrentTab() != null) {
                    messageHandler.post(new Runnable() {
    
                        @Override
                        public void run() {
                            activateWindow(page);
                        }
                    });
                } else {
                    activateWindow(page);
                }
    
                postLoadUrl(url, urlType, page, bundle);
            }
        } else {


            // Background open: the load is posted and the page is hidden from the container and
            // made invisible.
            postLoadUrl(url, urlType, page, bundle);
            boolean bToast = true;

            // For these url types, and for local page types, the toast is skipped while full
            // screen; type 19 never toasts.
            if (urlType == 5 ||
                    HomePageView.isLocalPageType(urlType) ||
                    urlType == 7 ||
                    urlType == 0 ||
                    urlType == 14) {
                if ( PageRegistry.isFullScreen(BrowserEngineManager.getInstance().getContext())) {
                    bToast = false;
                }
            }
            if ( urlType == 19) {
                bToast = false;
            }
            if (bToast) {
                ToastUtils.show(R.string.open_url_background, Toast.LENGTH_SHORT);
            }
            tabContainer.hideWindow(page);// hide the page
            page.setVisibility(View.INVISIBLE);
        }
        
        String appid = null;
        if (bundle != null) {
            appid = bundle.getString("appid");
        }
        
        if (!TextUtils.isEmpty(appid)) {
            String orginalAppid = page.getAppId();
            if (TextUtils.isEmpty(orginalAppid) ) {
                page.setAppId(appid);
            }
        }
        // The tab id of the new page, whether or not it was added to the lists.
        return page.getTabId();
    }
    
    /**
     * With an appid, the first window carrying the same appid is closed and the url opens in a new
     * foreground window with that appid in its bundle. Without an appid the url simply opens in a
     * new foreground window.
     */
    public void openUrlForAppId(String url, byte urlType, boolean background, String appid) {

        if(!TextUtils.isEmpty(appid)) {
            
            WebPageView page = null;
            Iterator<WebPageView> iter = getWindowList().iterator();
            while(iter.hasNext()) {
                WebPageView tmpPage = iter.next();
                // Stops at the first match; later windows with the same appid stay open.
                if(tmpPage.getAppId().equals(appid)) {
                    page = tmpPage;
                    break;
                }
            }               
            Bundle bundle = new Bundle();
            bundle.putString("appid", appid);
            if(page == null) {
                openUrlInNewWindow(url, urlType, false, false, bundle);
            }else {
                closeWindow(page.getTabId());
                openUrlInNewWindow(url, urlType, false, false, bundle);
            }
            
        }else {
            openUrlInNewWindow(url, urlType, false, false,null);      
        }
    }
    
    /**
     * True for special sources, types 19 and 18, or before boot has finished starting.
     */
    private boolean shouldSwitchImmediately(byte urlType) {

        return BootIntentUtils.isSpecialSource(urlType) || 
                (urlType == 19 ) ||
                (urlType == 18) || !BootController.getInstance().isStarted();
    }
    
    /**
     * Returns 0 to 3. Java binds && before ||, so the first test reads (default mode and not a
     * voice, search or myvideo host) or type 19. A "search" host with type 19 gives 0; with
     * another type it gives 1. Otherwise special sources and type 32 give 2, types 27 and 4 give 2
     * only while the tab container is not active, 124 gives 3, 125 stays 0, and any other type
     * gives 2.
     */
    private byte getDisplayMode(String url, byte urlType, Bundle bundle) {

        int nDisplayMode = 0;
        
        int bundleType = 0;
        if (bundle != null) {
            // Read from the bundle but not used in the choice below.
            bundleType = bundle.getInt("opentype");
        }        
        String sLowerCaseHost = com.tencent.common.utils.UrlUtils.getHost(url);

        int isEnSearch =  "voice".equalsIgnoreCase(sLowerCaseHost) ||
                                    "search".equalsIgnoreCase(sLowerCaseHost) ||
                                    "myvideo".equalsIgnoreCase(sLowerCaseHost) ? 1 : 0;

        if(OpenTypeHelper.usesDefaultMode(urlType) && isEnSearch != 1 ||
            ( urlType == 19 ))
        {
            nDisplayMode = 0;
        }
        else if(isEnSearch  == 1)
        {
            nDisplayMode = 1;
        }
        else
        {
            if(BootIntentUtils.isSpecialSource(urlType))
            {
                nDisplayMode = 2;
             }
            else if( (urlType == 27 ||
                        urlType == 4) && !getTabContainer().isActive() )
            {
                nDisplayMode = 2;
            }
            else if(urlType == 32)
            {
                nDisplayMode = 2;
            }
            else if(urlType == 124)
            {
                nDisplayMode = 3;
            }
            else if(urlType != 125)
            {
                nDisplayMode = 2;
            }
        }
        return (byte) nDisplayMode;
    }

    private void postLoadUrl(final String url, final byte urlType, final WebPageView page, final Bundle bundle ) {  

        // Posted to the main-looper handler, so the load runs after the current message and after
        // anything posted earlier, such as a posted activation.
        messageHandler.post(new Runnable() {
            
            @Override
            public void run() {
                page.loadUrl(url, urlType, bundle);
            }
        });
    }
    
    /**
     * The third parameter is passed on to loadUrl as the url type. url may be null, as showWindow
     * passes.
     */
    public void reloadInWindow(WebPageView page, String url, byte displayMode) {
        activateWindow(page);
        postLoadUrl(url, displayMode, page, null);
    }

    /**
     * Picks the window to show after this one closes: its opener if set, else its left neighbour,
     * else its right one. With [A, B, C], closing A gives B and closing C gives B. Returns -1 when
     * the page is alone or not in the list.
     */
    private int getNextWindowId(WebPageView page) {
        // The opener id is returned even if that window has since closed; closeWindowById then
        // finds no entry and activates nothing.
        int windowId = page.getOpenerTabId();
        if (windowId != -1) {//此页面是由前一个页面打开的
            return windowId;
        }
        
        int index = windowList.indexOf(page);
        if (index == -1) {
            return -1;
        }

        
        //如果其他页面都被关闭了，则不需要切换
        if (windowList.size() == 1) {
            return -1;
        }
        
        //找到一个并不是自己的页面
        if (index > 0) {
            index--;
        } else {
            index++;
        }
        
        WebPageView nextPage = windowList.get(index);
        return nextPage.getTabId();

    }

    /**
     * Ids from 1000 up are windows; lower ids go to the dialog manager as a dialog type. Plugins
     * are told of every id.
     */
    public void closeWindow(int id) {
        if (id >= 1000) {
            int nextId = -1;

            WebPageView page = windowIdMap.get(id);
            if (page != null) {
                // Map and recent list are cleared first, since destroyWindow does not touch them.
                windowIdMap.remove(id);
                recentWindows.remove(page);
                if (page.getCurrentPage() instanceof WebPageContainer) {
                }
                
                // The next window is chosen only when the current one closes, and before
                // destroyWindow takes the page out of windowList.
                if (page == getCurrentWindow()) {
                    nextId = getNextWindowId(page);
                }
                tabContainer.removeWindow(page);

                destroyWindow(page);

                // Activating the next window runs last, after the old one is destroyed and
                // listeners have heard of its removal.
                if (nextId != -1) {
                    closeWindowById(nextId);
                }
            }
        } else {
            DialogManagerHelper.getInstance().dismissByType(id);
        }

        // Any exception from the plugin notice is discarded, so closing never fails here.
        try {
            PluginManager2.getInstance().notifyBrowserWindowClosed(id);
        } catch (Exception e) {
        }

    }

    /**
     * A negative id opens a foreground post window. Any other id posts into the current tab,
     * whatever window that id names.
     */
    public void loadPostData(int id, String url, IPostDataBuf postdata, boolean background) {
        closeOverlays();
        dismissMenus();

        if (id < 0) {
            addPostWindow(url, postdata, background, false);
        } else {
            WebPageView page = getTabContainer().getCurrentTab();
            if (page != null)
                page.postUrl(url, postdata);
        }
    }

    /**
     * Returns the new tab id, or -1 at the window limit after a toast. A background window is
     * added but not activated.
     */
    public int addPostWindow(String url, IPostDataBuf postdata, boolean bground, boolean imt) {
        int windowId = -1;
        if (isWindowLimitReached()) {
            ToastUtils.show(R.string.reach_max_window_size, Toast.LENGTH_SHORT);
        } else {
            WebPageView page = createWindow((byte) 1);
            if (!bground) {
                showWindow(page, false);
            } else {
                addWindow(page);
            }

            // The post starts after the window is added.
            page.postUrl(url, postdata);
            windowId = page.getTabId();
        }

        return windowId;
    }

    /**
     * The menu hides only when it exists, is showing and is not animating.
     */
    public void dismissMenus() {
        DialogManagerHelper.getInstance().dismissUrlDialogs();
        if (BrowserMenu.hasInstance()) {
            BrowserMenu menu = BrowserMenu.getInstance();
            if (!BrowserMenu.getIsAnimation() && BrowserMenu.isShowing()) {
                menu.hide(true);
            }
        }
    }

    public void closeOverlays() {
        // Dismisses all dialogs, hides the multi-window view if created, then the input overlay.
        DialogManagerHelper.getInstance().dismissAllDialogs();

        if (MultiWindowManager.hasInstance()) {
            MultiWindowManager.getInstance().hide();
        }
        
        BrowserEngineManager.getInstance().getInputHandler().hideOverlay();
    }

    public void dismissPluginPanels() {
        PluginManager2.getInstance().hidePanels();
    }

    /**
     * Only stores the night flag; the theme itself is applied by applyTheme.
     */
    public void applyThemeMode(boolean night) {  
        if (night) {
            saveThemeSetting(R.style.BrowserThemeNight);
        } else {
            saveThemeSetting(R.style.BrowserThemeDefault);
        }
    }

    public void applyNightModeSetting(boolean night) {
        // Stores the flag, then applies the matching theme at once.
        BrowserEngineManager.getInstance().getSettingsStore().setNightModeEnabled(night);        
        if (!night) {
            applyTheme(R.style.BrowserThemeDefault);            
        } else {
            applyTheme(R.style.BrowserThemeNight);
        }
    }

    public void saveThemeSetting(int theme) {
        SkinManager skinM = BrowserEngineManager.getInstance().getSettingsStore();
        // Any theme other than the night style turns night mode off.
        if (theme == R.style.BrowserThemeNight) {
            skinM.setNightModeEnabled(true);
        } else {
            skinM.setNightModeEnabled(false);
        }         
    }
    /**
     * Sets the theme on the engine context when present, stores the theme id, then applies it to
     * every registered page.
     */
    public void applyTheme(int theme) {
        Context ctx = BrowserEngineManager.getInstance().getContext();
        if (ctx != null) {
            ctx.setTheme(theme);
        }
        
        BrowserEngineManager.getInstance().getSettingsStore().setThemeId(theme);
        PageRegistry.getInstance().applyTheme(theme);
    }

    public void onScreenSizeChanged(int nWidth, int nHeight, Activity activity) {
        // Dialogs, the menu and list boxes react only to a real size change; the stored size is
        // updated either way.
        if ( (screenWidth != nWidth) || (screenHeight != nHeight)) {
            if ( tabContainer != null) {
                tabContainer.onScreenSizeChanged(nWidth, nHeight);
            }

            DialogManagerHelper.getInstance().notifyConfigChange(activity);
            DialogManagerHelper.getInstance().onScreenSizeChanged(nWidth, nHeight, activity);
            
            if ( BrowserMenu.hasInstance() &&  BrowserMenu.isShowing()) {
                BrowserMenu.getInstance().hide(false);
            }
            
            PageController pageview = getCurrentPage();
            // The list box controller is dismissed only for web page containers that have one.
            if(pageview != null && pageview instanceof WebPageContainer && ((WebPageContainer)pageview).getListBoxController() != null)
            {
                ((WebPageContainer)pageview).getListBoxController().dismiss();
            }
            
        }

        screenWidth = nWidth;
        screenHeight = nHeight;
    }

    public WebPageView getWindowById(int id) {
        return windowIdMap.get(id);
    }
    
    /**
     * No-op until the tab container exists.
     */
    public void onFunctionWindowShow() {
        if (tabContainer != null) {
            tabContainer.onFunctionWindowShow();
        }
    }
    public void onFunctionWindowHide() {
        if (tabContainer != null) {
            tabContainer.onFunctionWindowHide();
        }
    }

    /**
     * Called on ringing; no-op without a tab container.
     */
    public void pauseForCall() {
        if (tabContainer != null) {
            tabContainer.pauseForCall();
        }
    }

    /**
     * Called when the phone goes idle; no-op without a tab container.
     */
    public void resumeAfterCall() {
        if (tabContainer != null) {
            tabContainer.resumeAfterCall();
        }
    }
    public void setNightModeAll(boolean bNightMode, boolean isAll) {
        // With isAll every window in windowList gets the mode; otherwise only the current window,
        // if any.
        if (isAll) {
            for (WebPageView p : getWindowList()) {
                p.setNightMode(bNightMode);
            }
        } else {
            WebPageView p = getCurrentWindow();
            if (p != null) {
                p.setNightMode(bNightMode);
            }
        }
    }

    public boolean hasShowingDialog() {
        // Asks the dialog manager for managed dialogs only.
        return DialogManagerHelper.getInstance().hasShowingManagedDialog();
    }
    
    /**
     * Does nothing before the tab container exists, and page must not be null. The order matters:
     * currentWindowId is set before getCurrentWindowIndex, which reads it; a page outside
     * windowList reports index -1.
     */
    void activateWindow(WebPageView page) {
        if (tabContainer != null) {
            tabContainer.setCurrentWindow(page);
            currentWindowId = page.getTabId();
            int index = getCurrentWindowIndex();
            AbnormalRecoveryManager.getInstance().setCurrentWindow(page.getTabId(), index);                   
            // Removal then insert at 0 keeps a single entry per window in recentWindows.
            recentWindows.remove(page);
            recentWindows.add(0, page);
            notifyWindowActivated(page);
        }
    }

    
    /**
     * Every window in windowList hears of the call, in list order.
     */
    private void notifyCallStart() {
        for (WebPageView page : windowList) {
            page.onCallStart();
        }
    }
    private void notifyCallEnd() {
        for (WebPageView page : windowList) {
            page.onCallEnd();
        }
    }

    /** The skin switched to or from night: every window follows, then the theme listeners. */
    public void onNightModeChanged(boolean nightMode) {
        // Windows first, then skin observers, then theme listeners.
        setNightModeAll(nightMode, true);
        // Iterates a copy, so an observer may remove itself in onSkinChanged.
        for (PageSkinObserver observer : new ArrayList<PageSkinObserver>(pageObservers)) {
            observer.onSkinChanged();
        }
        notifyThemeListeners(nightMode);
    }

    public void setNightModeEnabled(boolean enabled) {    
        // Turning the mode on or off also turns the bar color setting off.
        BrowserEngineManager.getInstance().getSettingsStore().setNightModeEnabled(enabled);
        BrowserEngineManager.getInstance().getSettingsStore().setBarColorEnabled(false);
        notifyThemeListeners(enabled);
    }
    
    /** Private (multi-window) browsing on or off: stored, and the bars show or drop the badge. */
    public void setMultiWindowEnabled(boolean enabled) {
        // Stored in the app config, then the theme listeners get the same flag.
        BrowserEngineManager.getInstance().getAppConfig().setIncognito(enabled);
        notifyThemeListeners(enabled);
    }

    private int windowMode = 0;

    /** The window mode from the settings (0: normal), as restored with the defaults. */
    public void setWindowMode(int mode) {
        windowMode = mode;
    }

    /** Tapping the page edges clicks or stays silent as the setting says, in every window. */
    public void refreshSoundSetting() {
        // Read once and applied to every window in windowList.
        boolean sound = BrowserEngineManager.getInstance().getPrefsStore().isSoundWhenTapEdge();
        for (WebPageView page : windowList) {
            page.setSoundEffectsEnabled(sound);
        }
    }

    private void notifyThemeListeners(boolean nightMode) {
        // A copy, so a listener may unregister itself while being notified.
        ArrayList<ToggleListener> listeners = new ArrayList<ToggleListener>(themeListeners);
        for (ToggleListener listener : listeners) {
            listener.onToggled(nightMode);
        }
    }
    
    private void notifyWindowAdded(WebPageView page, boolean animate) {
        // A copy, as for theme listeners.
        ArrayList<TaskStateListener> listeners = new ArrayList<TaskStateListener>(windowListeners);
        for (TaskStateListener listener : listeners) {
            listener.onWindowAdded(page, animate);
        }

    }
    private void notifyWindowRemoved(WebPageView page) {
        ArrayList<TaskStateListener> listeners = new ArrayList<TaskStateListener>(windowListeners);
        for (TaskStateListener listener : listeners) {
            listener.onWindowRemoved(page);
        }
    }
    private void notifyWindowActivated(WebPageView page) {
        ArrayList<TaskStateListener> listeners = new ArrayList<TaskStateListener>(windowListeners);
        for (TaskStateListener listener : listeners) {
            listener.onWindowActivated(page);
        }        
    }
    
    

    /**
     * Hides the push view when the trigger counts as visible; trigger 2 also turns off abnormal
     * recovery.
     */
    public void handlePushTrigger(int pushTrigger) {
        if (isPushTypeVisible(pushTrigger)) {
            if (pushView != null) {
                pushView.hideAnimated();
            }

            if (pushTrigger == 2) {
                AbnormalRecoveryManager.getInstance().setNeedRecover(false);
            }
        }
    }


    public void setBottomWidgetEnabled(boolean enabled) {
        // Only a push view whose type lacks bit 2 is shown or hidden.
        if(pushView != null && (pushView.getType() & 2) == 0)
            pushView.setVisibility(enabled ? View.VISIBLE : View.GONE);        
    }

    /**
     * Reached through MSG_SHOW_SCHEDULED, which schedulePushHide sends after 1000 ms.
     */
    void showScheduledTips() {
        attachPushView();
        if (pushView != null) {
            pushView.show(8);
        }
    }

    
    /**
     * Bit 1 in the id always gives true. Otherwise the view must be visible and share a bit with
     * the id: id 2 against view type 6 gives 2 & 6 = 2, true.
     */
    public boolean isPushTypeVisible(int pushTypeId) {
        return ((pushTypeId & 1) != 0) ||
                (pushView != null && pushView.getVisibility() == View.VISIBLE 
                && ((pushView.getType() & pushTypeId) != 0));
    }
    

    public void onTipsReceived(PushDisplayInfo pushInfo, TipsMsg msg) {
    }

    /** The push tips view went away (hidden and removed). */
    public void clearPushView() {
        // Only the reference is dropped; attachPushView then builds a new view.
        pushView = null;
    }

    public void postPushMessage(PushMessageInfo msg) {  
        // Handled on the main thread by showPushMessage.
        messageHandler.obtainMessage(MSG_PUSH_BUBBLE, msg).sendToTarget();
    }

    /**
     * Codes dispatched by messageHandler. MSG_PUSH_APK_INSTALL and MSG_BUBBLETEXT take their
     * arguments from the message's data Bundle; the string and PushMessageInfo codes use msg.obj.
     */
    private static final int MSG_SHOW_REFRESH = 1;
    private static final int MSG_SHOW_SCHEDULED = 2;
    private static final int MSG_SHOW_UPDATE = 3;
    private static final int MSG_PUSH_BUBBLE = 5;
    private static final int MSG_BUBBLETEXT = 6;
    private static final int MSG_SHOW_SYNC = 8;
    private static final int MSG_PUSH_APK_INSTALL = 9;
    private static final int MSG_SHOW_NAVIGATION = 11;
    private static final int MSG_SHOW_ACCOUNT = 12;
    private static final int MSG_SHOW_TEXT = 13;
    private static final int MSG_SHOW_IMAGE = 14;
    private static final int MSG_SHOW_ACCELERATION = 15;
    private static final int MSG_PUSH_TEXT = 16;

    /**
     * Drops null and filtered messages, fills the push view from the message, shows it, then
     * reports the show and click-event statistics.
     */
    void showPushMessage(PushMessageInfo msg) {
        if (msg == null) {
            return;
        }

        String url = msg.url;        
        //首先处理qb://的逻辑
        if (!StringUtils.isEmpty(url) && url.startsWith("qb://")) {
            if (PlatformUtils.isSupported() && url.equals("qb://ext/db")) {
                return;
            }
            else if (url.equals("qb://account")) {
                return;
            }
            else if(url.equals("qb://plugin/night") && 
                    !BrowserEngineManager.getInstance().getSettingsStore().isNightPluginAvailable()) {
                return;
            }
        }
        
        // A message without a button and with a wait time below 1 is dropped, and so is one with
        // empty text.
        if (msg.closeFlag == 0 && msg.waitTime < 1)        
        {
            return;
        }
        if (TextUtils.isEmpty(msg.content)) {
            return;
        }
        
        attachPushView();
        // attachPushView leaves pushView null when there is no context; nothing is shown then.
        if (pushView != null) {


            pushView.setupPushSimple(msg.position, msg.category, msg.content, url, msg.subTitle, msg.closeFlag,
                    msg.waitTime, msg.dispFlag, msg.dataFlag);
            pushView.setClickEvent(msg.clickEvent);
            
            // When showing with the message data returns false, the view shows with the data it
            // already holds.
            if (!pushView.show(1, msg.data)) {
                pushView.showWithCurrentData();
            }
            
            if( msg.category != 0 )
            {
                // Event 16 for type 1 messages without data, event 11 otherwise; only sent when
                // the category is not 0.
                if( msg.type == 1 && (msg.data == null || msg.data.length == 0))
                {
                    ForegroundServiceManager.getInstance().onPushEvent(msg.position, msg.category, 16);
                }
                else
                {
                    ForegroundServiceManager.getInstance().onPushEvent(msg.position, msg.category, 11);
                }
            }
            if( msg.clickEvent != null ){
                switch (msg.clickEvent.eventType) {
                case 7:
                case 8:
                {
                    // Types 7 and 8 carry an OpenPushEvent and type 11 an InstallAppAndOpenPush. A
                    // null decode result skips the report; other event types report nothing.
                    OpenPushEvent openPushEvent = JceStructCodec.decodeStruct(OpenPushEvent.class, msg.clickEvent.eventData);
                    if( openPushEvent != null ){
                        StatManager2.getInstance().reportUserBehavior("N227_"+openPushEvent.pushId);
                    }
                }
                    break;
                case 11:
                {
                    InstallAppAndOpenPush installAppAndOpenPush = JceStructCodec.decodeStruct(InstallAppAndOpenPush.class, msg.clickEvent.eventData);
                    if( installAppAndOpenPush != null ){
                        StatManager2.getInstance().reportUserBehavior("N227_"+installAppAndOpenPush.id);
                    }
                }
                    break;

                default:
                    break;
                }
                
            }            
        }
    }
    
    /**
     * Empty text shows nothing. The rest of the setup uses fixed values, with the closing flag 1.
     */
    void showPushBubbleText(String text, String url, String buttonText) {        
        if (TextUtils.isEmpty(text)) {
            return;
        }

        attachPushView();
        pushView.setupPush(0, 0, text,
                url, buttonText, 1, 0, (byte)0, 0, 6);
        pushView.show(1, null);
    }
    
    public void requestPushCheck() {
        // The tips show on the main thread through MSG_SHOW_REFRESH.
        messageHandler.sendEmptyMessage(MSG_SHOW_REFRESH);
    }

    void showRefreshTips() {        
        attachPushView();
        pushView.show(2);  
        
        //将展现的统计计入日志
        StatManager2.getInstance().reportUserBehavior("H129");
    }

    public void schedulePushHide() {
        // After 1000 ms the handler shows the type 8 tips.
        messageHandler.sendEmptyMessageDelayed(MSG_SHOW_SCHEDULED, 1000);
    }
    
    public void postPushUpdate() {
        messageHandler.sendEmptyMessage(MSG_SHOW_UPDATE);
    }

    
    public void showPushWithTag(String tag) {
        // Goes through MSG_SHOW_IMAGE to showImageTips.
        messageHandler.obtainMessage(MSG_SHOW_IMAGE, tag).sendToTarget();
    }
    public void showPushWithText(String text) {
        // Goes through MSG_PUSH_TEXT, which shows the text as content type 65536.
        messageHandler.obtainMessage(MSG_PUSH_TEXT, text).sendToTarget();
    }    
    

    void showUpdateTips() {
        // Nothing shows while feature 128 is off.
        if (!FeatureSwitch.isEnabled(128)) {
            return;
        }
        attachPushView();
        pushView.show(4);
    }

    void showSyncTips() {
        attachPushView();
        pushView.show(32);
    }

    public void showPushApkInstall(String apkUrl, long apkSize, String apkName) {
        // The arguments are packed as strings in this order: url, size, name. A size of 2048
        // becomes "2048".
        String[] strParam = new String[3];
        strParam[0] = apkUrl;
        strParam[1] = String.valueOf(apkSize);
        strParam[2] = apkName;

        attachPushView();
        pushView.showContent(256, strParam);
    }

    public void showNavigationTips() {
        attachPushView();
        pushView.show(2048);
    }
    
    public void showAccelerationTips() {
        // Same type 32768 as showDefaultBrowserTip; this one also reports a statistic.
        attachPushView();
        pushView.show(32768);
        StatManager2.getInstance().reportUserBehavior("AWNM1");
    }

    public void showVideoSnifferTips() {
        attachPushView();
        pushView.show(131072);
    }
    
    public void hidePushView() {
        // Only hides it; the view stays attached.
        if (pushView != null) {
            pushView.setVisibility(View.GONE);
        }
    }

    public void showAccountTips() {
        attachPushView();
        pushView.show(4096);
    }

    /** The bubble asking to make this the default browser. */
    public void showDefaultBrowserTip() {
        attachPushView();
        // Same view type as showAccelerationTips, without the statistic.
        pushView.show(32768);
    }
 
    
    public void showTextTips(String tag) { 
        attachPushView();
        pushView.showContent(8192, tag);
    }
    public void showImageTips(String tag) {      
        attachPushView();
        pushView.showContent(16384,tag);
    }

    /**
     * Only acts while the push view is visible.
     */
    public synchronized void togglePushPlayback(boolean playing) {
        if(pushView != null && pushView.getVisibility() == View.VISIBLE) {
            if (playing) {
                pushView.resumeTips();
            } else {
                pushView.pauseTips();
            }
        }
    }
    
    /**
     * Detaches an existing view and adds it again, so it becomes the last child of the content
     * container before the overlays are raised. Without a content container the view ends up
     * detached.
     */
    synchronized void attachPushView() {
        if (pushView == null) {
            if (context != null) {
                pushView = new PushTipsView(context);
            } else {
                // With no context the view stays null.
                return;
            }
        } else {
            if (pushView.getParent() != null) {
                ((ViewGroup)pushView.getParent()).removeView(pushView);
            }
        }

        if (pushView != null) {
            addContentViewSafe(pushView, pushView.buildLayoutParams());
        }
    }

    public void refreshPushState() {
    }
    
    public synchronized void setPageNumberVisible(boolean show) {
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Any exception is discarded, including a null content container or a view that already
        // has a parent.
        try {
            contentContainer.addView(view, params);

            bringOverlaysToFront();
        } catch (Exception e) {
        }
    }
    
    /**
     * Skips a null container but, unlike addContentView, lets exceptions from addView through.
     */
    public void addContentViewSafe(View view, ViewGroup.LayoutParams params) {
        if(contentContainer != null)
        {
            contentContainer.addView(view, params);

            bringOverlaysToFront();
        }
    }

    public void updateContentView(View view, ViewGroup.LayoutParams params) {
        if (contentContainer != null) {

            // Only a direct child gets the new layout; overlays are raised either way.
            if (view.getParent() == contentContainer) {
                contentContainer.updateViewLayout(view, params);
            }

            bringOverlaysToFront();
        }
    }

    public void removeContentView(View view) {
        if (contentContainer != null) {
            // Overlays are raised again so removing a view never leaves one of them covered.
            contentContainer.removeView(view);

            bringOverlaysToFront();
        }
    }


    /** Pages told of skin changes (each web page container registers itself). */
    private final ArrayList<PageSkinObserver> pageObservers = new ArrayList<PageSkinObserver>();

    public void addPageObserver(PageSkinObserver observer) {
        if (observer != null && !pageObservers.contains(observer)) {
            pageObservers.add(observer);
        }
    }

    public void removePageObserver(Object observer) {
        // Takes any object; one that was never added is ignored.
        pageObservers.remove(observer);
    }

    /** The current page reloads: the address bar shows its loading icon (type 2). */
    public void setLoadingAnimation(int type) {
        WebPageView page = getCurrentWindow();
        if (page != null && page.getPageState().addressBar != null) {
            // The int type is narrowed to a byte, then the page state is redrawn.
            page.getPageState().addressBar.leftButtonType = (byte) type;
            page.refreshPageState();
        }
    }

    /** Two swipes in a row on a page's edge: the hint that swiping goes back/forward, once. */
    public void showSwipeGuide() {
        SharedPreferences prefs = BrowserEngineManager.getInstance().getAppConfig().getPrefs();
        // The flag is written before the toast, so the hint shows at most once; apply writes in
        // the background.
        if (!prefs.getBoolean("key_swipe_guide_shown", false)) {
            prefs.edit().putBoolean("key_swipe_guide_shown", true).apply();
            ToastUtils.show(R.string.swipe_guide, Toast.LENGTH_SHORT);
        }
    }

    /** Shows or hides the bars (address bar and toolbar) as full screen asks. */
    public void updateToolbarVisibility(boolean hidden) {
        if (hidden) {
            // Hidden or updated with the same fixed arguments.
            BrowserWindowManager.getInstance().hideToolbars(false, false, 0);
        } else {
            BrowserWindowManager.getInstance().updateToolbars(false, false, 0);
        }
    }

    /** Whether the current page takes touches and key focus (not while a menu covers it). */
    public void setPageInteractive(boolean interactive) {
        // No-op without a current window.
        WebPageView page = getCurrentWindow();
        if (page != null) {
            page.setPageFocusable(interactive);
        }
    }

    /** The window (pad) changed size: the stored size follows and the overlays stay on top. */
    public void onWindowSizeChanged(int width, int height) {
        // Stored without the change handling onScreenSizeChanged does, so a later
        // onScreenSizeChanged with the same size skips it.
        screenWidth = width;
        screenHeight = height;
        bringOverlaysToFront();
    }

    /** The first layout (pad): the overlays are raised above the windows. */
    public void onFirstLayout() {
        bringOverlaysToFront();
    }

    /** The qb:// "db" command: this build has no database tool, so nothing happens. */
    public void onEmptyHook() {
    }

    /**
     * Each bringToFront moves a view above all its siblings, so the last one raised ends on top:
     * entry view, push view, input handler views, side widget, bottom widget, then the menu, which
     * ends topmost.
     */
    public void bringOverlaysToFront() {
        View nPageEntryView =  BrowserEngineManager.getInstance().getPageEntryManager().getEntryView();
        if( nPageEntryView != null )
        {
            if(nPageEntryView.getParent() != null)
            {
                ((ViewGroup)nPageEntryView.getParent()).bringChildToFront(nPageEntryView);
            }
        }

        if(pushView != null && pushView.getParent() != null)
            pushView.bringToFront();
        
        BrowserEngineManager.getInstance().getInputHandler().bringAllToFront();

        if( sideWidget != null && sideWidget.getParent() != null )
            sideWidget.bringToFront();
        
        if( bottomWidget != null && bottomWidget.getParent() != null )
            bottomWidget.bringToFront();
   
        BrowserEngineManager.getInstance().getInputHandler().bringMenuToFront();
    }
    

    /**
     * Before Honeycomb visibility is done through alpha; later versions refresh the widget for the
     * screen and then make it visible.
     */
    public void showSideWidget() {
        if( sideWidget == null )
        {
            MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
            if( mainActivity  == null)
                return;
            // Created only once; the same widget is reused by later calls.
            sideWidget = new FullscreenButton(mainActivity);
            addContentViewSafe(sideWidget, sideWidget.getLayoutParams());
        }

        if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
            ViewAnimUtils.setAlpha(sideWidget, 1.0f);
        } else {
            if (sideWidget.getVisibility() != View.VISIBLE) {	
            	sideWidget.onScreenChange(FunctionWindowManager.getInstance().getMainActivity(), 0);
                sideWidget.setVisibility(View.VISIBLE);
            }
        }
        
        bringOverlaysToFront();
    }

    /**
     * Only before Honeycomb are touches forwarded by hand: the side widget first while its alpha
     * is above 0, then the visible bottom widget if the side one did not take it. Later versions
     * always return false.
     */
    public boolean dispatchSideTouch(MotionEvent event) {
        boolean result = false;
        if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
            if (sideWidget != null && ViewAnimUtils.getAlpha(sideWidget) > 0) {
                result = sideWidget.dispatchTouchEvent(event);
            }

            if (!result && bottomWidget != null && bottomWidget.getVisibility() == View.VISIBLE) {
                result = bottomWidget.dispatchTouchEvent(event);
            }
        }

        return result;
    }
    

    /**
     * Before Honeycomb the widget goes transparent instead of invisible, matching showSideWidget.
     */
    public void hideSideWidget() {
        if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
            ViewAnimUtils.setAlpha(sideWidget, 0.0f);
        } else {
            if( sideWidget != null && sideWidget.getVisibility() == View.VISIBLE)
                sideWidget.setVisibility(View.INVISIBLE);
        }
    }
    
    public void showBottomWidget() {
        if( bottomWidget == null )
        {
            MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
            if( mainActivity  == null)
                return;
            
            // Created once from the main activity; later calls reuse it.
            bottomWidget = new HoverToolBar(mainActivity);
            addContentViewSafe(bottomWidget, bottomWidget.getLayoutParams());            
        }
        
        // show is called only when the widget is not already visible.
        if( bottomWidget.getVisibility() != View.VISIBLE)
            bottomWidget.show();      
        bringOverlaysToFront();
    }
    
    public void hideBottomWidget() {
        if( bottomWidget != null && bottomWidget.getVisibility() == View.VISIBLE)
            bottomWidget.hide();
    }
    
    /**
     * Ignored until the bottom widget exists.
     */
    public void updateBottomWidgetSize(int x,int y)
    {
        if( bottomWidget != null)
        {
            bottomWidget.setScreenSize(x, y);
        }
    }

    /**
     * Shows or hides the bottom widget, not the push view.
     */
    public void setPushVisible(boolean show) {

        if( bottomWidget != null)
        {
            if (show) bottomWidget.show(); else bottomWidget.hide();
        }

    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                TelephonyManager tm = (TelephonyManager) BrowserEngineManager.getInstance().getContext().getSystemService(
                        Context.TELEPHONY_SERVICE);

                // Ringing tells the windows, then pauses the container. Off-hook only tells the
                // windows. Idle resumes the container, then tells the windows the call ended.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        notifyCallStart();
                        pauseForCall();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        notifyCallStart();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        resumeAfterCall();
                        notifyCallEnd();
                        break;
                }
            }
        }
    }
    
    public void resetPushView() { 
        // Drops the reference only; a still attached view stays in its parent, and the next
        // attachPushView creates a new one.
        pushView = null;
    }

    /**
     * Bound to the main looper, so posted loads, activations and push tips run on the UI thread
     * whatever thread sends them.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PUSH_APK_INSTALL:
                {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {

                        // The install arguments come from the message's data Bundle, not from
                        // msg.obj.
                        String apkUrl = bundle.getString("yybApkUrl");
                        long apkSize = bundle.getLong("yybApkSize");
                        final String apkName = bundle.getString("yybApkName");
                        showPushApkInstall(apkUrl, apkSize, apkName);
                    }

                }
                    break;
                case MSG_SHOW_REFRESH:
                    showRefreshTips();
                    break;
                case MSG_SHOW_SCHEDULED:
                    showScheduledTips();
                    break;
                case MSG_SHOW_UPDATE:
                    showUpdateTips();
                    break;
                case MSG_SHOW_ACCOUNT:
                    showAccountTips();
                    break;
                case MSG_PUSH_TEXT:
                    attachPushView();
                    // Unlike the other cases, this calls attachPushView and the push view
                    // directly.
                    pushView.showContent(65536, (String)msg.obj );
                    break;
                case MSG_SHOW_NAVIGATION:
                    showNavigationTips();
                    break;
                case MSG_SHOW_SYNC:
                    showSyncTips();
                    break;
                case MSG_PUSH_BUBBLE:
                    // A message without an object is ignored.
                    if (msg.obj != null) {
                        PushMessageInfo item = (PushMessageInfo) msg.obj;
                        showPushMessage(item);
                    }
                    break;
                case MSG_SHOW_TEXT:
                    showTextTips((String) msg.obj);
                    break;
                case MSG_SHOW_IMAGE:
                    showImageTips((String) msg.obj);
                    break;
                case MSG_BUBBLETEXT:
                {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // The text, url and button text come from the data Bundle; empty text ends
                        // in showPushBubbleText without showing anything.
                        final String text = bundle.getString("contentText");
                        final String iconUrl = bundle.getString("url");
                        final String iconText = bundle.getString("buttonText");

                        showPushBubbleText(text, iconUrl, iconText);
                    }

                }
                    break;
                case MSG_SHOW_ACCELERATION:
                    showAccelerationTips();
                    break;
            }
        }
    };
}
