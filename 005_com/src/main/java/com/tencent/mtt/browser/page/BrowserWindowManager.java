package com.tencent.mtt.browser.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.addressbar.AddressBarContainer;
import com.tencent.mtt.browser.addressbar.AddressBarView;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.intl.R;

/**
 * The bars around the browser's pages: the address bar at the top and the toolbar at the bottom
 * of the tab container (HomePageView). It shows and hides them (full screen, start page, page
 * scrolling), keeps their heights, and runs the toolbar's navigation actions on the current tab.
 */
public class BrowserWindowManager {
    /** Toolbar and address bar actions: 2 back, 3 forward, 4 menu, 5 home, 6 window list. */
    public static final int ACTION_BACK = 2;
    public static final int ACTION_FORWARD = 3;
    public static final int ACTION_MENU = 4;
    public static final int ACTION_HOME = 5;
    public static final int ACTION_WINDOWS = 6;

    /** Height of the space the start page leaves above its content for the address bar. */
    public static int headerHeight = SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_height);

    private static BrowserWindowManager sInstance;
    private static BarAnimator sAnimator;

    private AddressBarContainer addressBarContainer;
    private PageState pageInfo;
    private WebPageView currentTab;
    /** Flags of what covers the page or asks the bars away (menu 128, start page 512, ...). */
    private int flags = 0;
    private int addressBarState = 0;
    private int toolBarState = 0;
    private int inputEntry = 0;
    private boolean addressInputShown = false;
    private com.tencent.mtt.browser.addressbar.suggest.SearchInputView addressInput;
    private boolean fullscreen = false;
    private boolean inAnimation = false;
    /** Whether the menu (reason 1) showed a hidden address bar: its hide undoes only its own show. */
    private boolean shownForMenu = false;

    public static synchronized BrowserWindowManager getInstance() {
        if (sInstance == null) {
            sInstance = new BrowserWindowManager();
        }
        return sInstance;
    }

    /** Shows and hides both bars together, unless a reason has locked them. */
    public static synchronized BarAnimator getAnimator() {
        if (sAnimator == null) {
            sAnimator = new BarAnimator();
        }
        return sAnimator;
    }

    /** A full-screen flag of the window was set (see FullscreenManager). */
    public static void onFlagAdded(int flag) {
        getInstance().addFlags(flag);
    }

    public static void onFlagRemoved(int flag) {
        getInstance().clearFlags(flag);
    }

    private Context getContext() {
        Context context = FunctionWindowManager.getInstance().getMainActivity();
        return context != null ? context : MttApplication.sContext;
    }

    /* ---------------- the bars ---------------- */

    public AddressBarContainer getAddressBarContainer() {
        if (addressBarContainer == null) {
            addressBarContainer = new AddressBarContainer(getContext());
        }
        return addressBarContainer;
    }

    public AddressBarView getAddressBarView() {
        return getAddressBarContainer().getAddressBarView();
    }

    private com.tencent.mtt.browser.addressbar.AddressBar padAddressBar;

    /** The browser's view as the window code sees it (this manager stands for it). */
    public BrowserWindowManager getBrowserView() {
        return this;
    }

    /** The pad's address bar with the tab strip; null on phones. */
    public com.tencent.mtt.browser.addressbar.AddressBar getAddressBar() {
        if (padAddressBar == null && com.tencent.mtt.base.utils.DeviceUtils.isPad()) {
            padAddressBar = new com.tencent.mtt.browser.addressbar.AddressBar(BrowserEngineManager.getInstance().getContext());
        }
        return padAddressBar;
    }

    public BrowserToolBar getToolBar() {
        return BrowserToolBar.getInstance(getContext());
    }

    public int getAddressBarHeight() {
        return SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_height);
    }

    public int getToolbarHeight() {
        return SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_height);
    }

    /** Height of what covers the top of the page: the address bar when it shows. */
    public int getTopBarHeight() {
        return isAddressBarShown() ? getAddressBarHeight() : 0;
    }

    private boolean isAddressBarShown() {
        return addressBarContainer != null && addressBarContainer.getParent() != null
                && addressBarContainer.getVisibility() == View.VISIBLE;
    }

    /** The view that key focus moves up to from the page: the address bar. */
    public View getFocusView() {
        return getAddressBarContainer();
    }

    /**
     * Puts the address bar at the top of the tab container, once, above the tab; the container
     * itself stays under the overlays (menu, address input).
     */
    private void attachAddressBar() {
        HomePageView container = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
        AddressBarContainer bar = getAddressBarContainer();
        if (container != null && bar.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getAddressBarHeight());
            lp.gravity = Gravity.TOP;
            container.addView(bar, lp);
        }
        if (bar.getParent() != null) {
            bar.bringToFront();
        }
    }

    public void showAddressBar(boolean animated, boolean force, int delay) {
        showAddressBarFor(animated, force, delay, 0);
    }

    /** Shows the address bar; reason says who asks (0 the page, 1 the start page). */
    public void showAddressBarFor(boolean animated, boolean force, int delay, int reason) {
        if (fullscreen && !force) {
            return;
        }
        if (reason == 1 && !isAddressBarShown()) {
            shownForMenu = true;
        }
        attachAddressBar();
        getAddressBarContainer().setVisibility(View.VISIBLE);
    }

    public void hideAddressBarFor(boolean animated, boolean force, int delay, int reason) {
        if (reason == 1 && !shownForMenu) {
            return;
        }
        if (reason == 1) {
            shownForMenu = false;
        }
        if (addressBarContainer != null) {
            addressBarContainer.setVisibility(View.GONE);
        }
    }

    /** Shows or hides both bars as full screen and the setting want. */
    public void updateToolbars(boolean animated, boolean force, int delay) {
        boolean hideBottom = fullscreen || BrowserSettings.getInstance().isHideBottom();
        getToolBar().setVisibility(hideBottom ? View.GONE : View.VISIBLE);
        if (fullscreen) {
            hideAddressBarFor(animated, force, delay, 0);
        } else {
            showAddressBarFor(animated, force, delay, 0);
        }
    }

    public void hideToolbars(boolean animated, boolean force, int delay) {
        hideAddressBarFor(animated, force, delay, 0);
        getToolBar().setVisibility(View.GONE);
    }

    public void enterFullscreen(PageController page) {
        fullscreen = true;
        hideToolbars(false, true, 0);
    }

    public void exitFullscreen(PageController page) {
        fullscreen = false;
        updateToolbars(false, true, 0);
    }

    public void updateToolBarState(int state) {
        toolBarState = state;
        getToolBar().invalidate();
    }

    public void setAddressBarState(int state) {
        addressBarState = state;
        if (addressBarContainer != null) {
            addressBarContainer.invalidate();
        }
    }

    /** The address bar returns to its resting state: shown, input closed. */
    public void resetAddressBar() {
        addressInputShown = false;
        addressBarState = 0;
        if (addressBarContainer != null) {
            addressBarContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the address input (suggestions, history) over the page; the address bar calls it on a
     * click (false) and on a long press of the address (true). It closes itself when a pick is
     * made or it is dismissed.
     */
    public void showAddressInput(boolean fromLongPress) {
        OverlayManager overlay = BrowserEngineManager.getInstance().getInputHandler();
        if (overlay == null || (addressInput != null && addressInput.getParent() != null)) {
            return;
        }
        PageController page = BrowserEngineManager.getInstance().getActiveTab();
        addressInput = new com.tencent.mtt.browser.addressbar.suggest.SearchInputView(getContext(),
                page != null && page.isHomePage() ? 1 : 0);
        addressInput.addListener(new com.tencent.mtt.browser.addressbar.suggest.SearchInputView.InputWindowListener() {
            @Override
            public void onInputWindowDismiss(com.tencent.mtt.browser.addressbar.suggest.SearchInputView inputView) {
                hideAddressInput();
            }

            @Override
            public void onInputWindowStop(com.tencent.mtt.browser.addressbar.suggest.SearchInputView inputView) {
            }
        });
        overlay.attachToolbar(addressInput, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addressInput.updateSuggest(true, false);
        addressInputShown = true;
    }

    /** Closes the address input. */
    public void hideAddressInput() {
        addressInputShown = false;
        if (addressInput != null) {
            addressInput = null;
            BrowserEngineManager.getInstance().getInputHandler().detachToolbar();
        }
    }

    /** Where the address input was opened from (1: the address bar). */
    public void setInputEntry(int entry) {
        inputEntry = entry;
    }

    /**
     * The page the bars show now: the address bar takes its address or title (or the hint), the
     * toolbar its back and forward state.
     */
    public void setPageInfo(PageState pageInfo) {
        this.pageInfo = pageInfo;
        getAddressBarContainer().setCurrentTab(pageInfo);
        getToolBar().setNavState(pageInfo);
    }

    public void setCurrentTab(WebPageView tab) {
        currentTab = tab;
        if (tab != null) {
            setPageInfo(tab.getPageState());
        }
    }

    /** Whether the tab shown is the current window of the tab manager. */
    public boolean isCurrentActivated() {
        return currentTab != null
                && currentTab == BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
    }

    public boolean isInAnimation() {
        return inAnimation;
    }

    public boolean isMultiTabEnabled() {
        return true;
    }

    /* ---------------- flags ---------------- */

    public void addFlags(int flag) {
        flags |= flag;
    }

    public void clearFlags(int flag) {
        flags &= ~flag;
    }

    /** 0 for the normal task layout; non-zero while something covers the page (menu, start page). */
    public int getTaskMode() {
        return flags;
    }

    /** The layout of the bars: 8 when the address bar does not show, else 0. */
    public int getLayoutMode() {
        return isAddressBarShown() ? 0 : 8;
    }

    public int getActiveTabCount() {
        return BrowserEngineManager.getInstance().getWindowManager().getWindowCount();
    }

    /* ---------------- actions ---------------- */

    /** A toolbar or address bar button: navigation runs on the current tab. */
    public void onToolbarAction(int action) {
        switch (action) {
            case ACTION_BACK: {
                WebPageView tab = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
                if (tab != null) {
                    tab.handleBack(true);
                }
                break;
            }
            case ACTION_FORWARD: {
                PageController page = BrowserEngineManager.getInstance().getActiveTab();
                if (page != null && page.canGoForward()) {
                    page.goForward();
                }
                break;
            }
            case ACTION_HOME:
                resetAddressBar();
                showAddressBar(false, false, 0);
                break;
            default:
                break;
        }
    }

    /** A long press on the menu button opens the menu at once. */
    public void onMenuLongClick() {
        BrowserMenu.getInstance().show();
    }

    /** Back in the main window: an open address input closes, else the current tab goes back. */
    public void switchTo(int target, boolean animated, boolean force) {
        if (addressInputShown) {
            hideAddressInput();
            return;
        }
        onToolbarAction(ACTION_BACK);
    }

    /** A launch from another app shows the page with its address bar. */
    public void onOpenFromExternal() {
        fullscreen = false;
        resetAddressBar();
        updateToolbars(false, true, 0);
    }

    /** Touches reach the bars through the view tree; a touch outside the open input closes it. */
    public void onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && addressInputShown
                && event.getY() > getTopBarHeight()) {
            hideAddressInput();
        }
    }

    /** Redraws the windows; mode 1 redraws the current one only. */
    public void refreshWindows(int mode, boolean bars, boolean all) {
        HomePageView container = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
        if (container != null) {
            container.invalidate();
        }
        if (bars) {
            getToolBar().invalidate();
            if (addressBarContainer != null) {
                addressBarContainer.invalidate();
            }
        }
    }

    /** A cached page leaves the tab container while another page shows. */
    public void detachPage(PageController page) {
        if (page instanceof View) {
            View view = (View) page;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /** A cached page returns into the current tab. */
    public void attachPage(PageController page) {
        WebPageView tab = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        if (page instanceof View && tab != null && ((View) page).getParent() == null) {
            tab.addView((View) page);
        }
    }

    /** A picture of the tab container, with the toolbar, for the window list; null on failure. */
    public Bitmap getSnapshot(boolean includeMenu) {
        HomePageView container = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
        if (container == null || container.getWidth() <= 0 || container.getHeight() <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.RGB_565);
            container.draw(new Canvas(bitmap));
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Moves both bars in or out together. A locked reason (a bit) keeps them where they are until
     * it is unlocked.
     */
    public static class BarAnimator {
        private int lockReasons = 0;

        public void startTransition(boolean show, boolean animated, int delay) {
            startTransition(show, animated, delay, 0);
        }

        public void startTransition(boolean show, boolean animated, int delay, int reason) {
            if ((lockReasons & ~reason) != 0) {
                return;
            }
            BrowserWindowManager manager = getInstance();
            if (show) {
                manager.updateToolbars(animated, false, delay);
            } else {
                manager.hideToolbars(animated, false, delay);
            }
        }

        public void lockTransition(int reason) {
            lockReasons |= reason;
        }

        public void unlockTransition(int reason) {
            lockReasons &= ~reason;
        }
    }
}
