/*
 * Hosts one browser tab: a FrameLayout that owns a lazily created content view (an X5
 * WebPageContainer, or a SystemPageView when X5 is off or fails to build) and, until that exists,
 * can show the shared start page as a fallback child. Load, POST and restore requests that arrive
 * before EngineConfig reports ready are stored in the pending fields and replayed by
 * onEngineReady, and ensureContentView is the one place the content view is created. Page
 * callbacks from the content view (started, committed, finished, error, progress) update the
 * shared PageState and the address bar mode and feed a history pipeline. That pipeline arms a
 * match URL at page start, queues runnables in pendingTasks, and flushes them 800 ms after a load
 * finishes to RoutineDaemon or a new thread. Back handling tries engine history first, then the
 * opener tab, then closes the window or moves the app back depending on the page type.
 */
package com.tencent.mtt.browser.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.session.SessionManager;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.page.FixedPage;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.BootIntentUtils;
import com.tencent.mtt.browser.addressbar.AddressBarState;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.engine.cache.MemoryCache;
import com.tencent.mtt.browser.file.FileChooserHelper;
import com.tencent.mtt.browser.history.AssociativeWordEntry;
import com.tencent.mtt.browser.history.DataCache;
import com.tencent.mtt.browser.history.HistoryEntry;
import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.security.SecurityManager;
import com.tencent.mtt.browser.setting.prefs.SettingsManager;
import com.tencent.mtt.browser.urlhandle.UrlRouter;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;
import com.tencent.mtt.browser.webkit.SlideLayout;
import com.tencent.mtt.browser.webkit.SnapshotPage;
import com.tencent.mtt.browser.webkit.SystemPageView;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerDataListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as both the EngineConfig engine listener, whose onEngineReady replays deferred requests,
 * and a settings listener registered in onShow and removed in onHide, so setting changes reach
 * only a shown tab.
 */
public class WebPageView extends FrameLayout implements
		EngineConfig.EngineListener,
		SettingsManager.SettingChangeListener {

	/**
	 * Loaded once per class from a string array resource; recordHistory skips any page whose title
	 * starts with one of its non-empty entries.
	 */
	private static String[] titleWhiteList = SkinUtils.getStringArray2(R.array.frequent_title_white_list);

	/**
	 * -1 means this tab has no opener; handleBack switches to the opener when it is set and the
	 * opener window still exists.
	 */
	int openerTabId;
	private byte openMode;
	private TabEventListener listener;
	/**
	 * -1 means unset: setPageTypeOnce writes it only while it is -1, and resetHomeState sets it
	 * back to -1 so the next load can set it again.
	 */
	private byte pageType;
	/**
	 * The shared start page borrowed from the tab container while no content view exists;
	 * ensureContentView and onHomePagePreloaded detach it again.
	 */
	private StartPage fallbackView;
	private String pageTag;
	int tabId;
	PageState pageState;
	private byte homeMode;
	/**
	 * Navigation type of the last load, handed back to loadUrl when onEngineReady replays a
	 * deferred request.
	 */
	private byte pendingNavType;
	/**
	 * Load type of the last reported load; onPageLoadFinished restores the scroll position only
	 * when this is 124.
	 */
	private byte pendingFrom;
	private boolean skipHistory;
	/**
	 * Kept until setSecurityInfo finds it matches the current page's URL, then cleared.
	 */
	SecurityManager.SecurityCheckInfo pendingSecurityInfo;
	private AddressBarState addressBarController;
	/**
	 * Holds the requested URL only for loads of type 6; back, home and load errors clear it.
	 */
	private String currentUrl;
	static String goBackScript = "javascript:window.history.back();";
	/**
	 * Deferred request while the engine is not ready: a non-null pendingPostData makes
	 * onEngineReady replay a POST instead of a GET, and the replayed branch clears both fields.
	 */
	private IPostDataBuf pendingPostData;
	private String pendingUrl;
	private Bundle pendingExtras;
	private Runnable pendingRunnable;
	/**
	 * pendingMatchUrl is the stripped URL awaiting a history title; pendingMatch stays true until
	 * commitPendingHistory has queued its task, which stops a second commit for the same page.
	 */
	private boolean pendingMatch;
	private String pendingMatchUrl;
	/**
	 * Set only for type 4 loads outside incognito; pendingTitleTask is its queued write, kept so
	 * updateHistoryTitle can cancel it and queue one with the real title.
	 */
	private AssociativeWordEntry pendingHistoryItem;
	private boolean historyFetchFailed;
	private Runnable pendingTitleTask;
	/**
	 * The queued commit task, or null once it has run; recordHistory and deferHistoryRecord use it
	 * to cancel the commit before it is flushed.
	 */
	Runnable pendingHistoryTask;
	private boolean historyEnabled;
	/**
	 * While true, recordHistory records the page without comparing its URL to pendingMatchUrl.
	 */
	private boolean urlMatchOnly;
	private String pendingQrpt;
	/**
	 * True between onShow and onHide; a content view created while this is true is shown at once.
	 */
	private boolean attached;
	/**
	 * Set by restoreState so that the first finished load after a restore runs one address bar
	 * transition.
	 */
	boolean firstLoadPending;
	/**
	 * History writes wait here until flushPendingTasks runs them; removing a runnable before the
	 * flush cancels that write.
	 */
	ArrayList<Runnable> pendingTasks;
	private Bundle pendingRestoreBundle;
	/**
	 * The extras of a load that asked to keep reading; restoreScrollPosition uses them once and
	 * clears them.
	 */
	Bundle restoreExtras;
	/**
	 * Bound to the main looper; destroy drops every callback and message on it.
	 */
	Handler uiHandler;
	BrowserWindowCallback contentView;

	public WebPageView(Context context, TabEventListener listener, byte openMode) {
		super(context);
		tabId = -1;
		openerTabId = -1;
		pageTag = "";
		pageType = -1;
		pendingMatchUrl = null;
		pendingMatch = false;
		urlMatchOnly = false;
		historyEnabled = false;
		pendingHistoryTask = null;
		pendingTitleTask = null;
		pendingTasks = new ArrayList<>();
		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				// Message 100001 closes this tab's own window through the window manager.
				if (message.what == 100001) {
					BrowserEngineManager.getInstance().getWindowManager().closeWindow(WebPageView.this.getTabId());
				}
				return;
			}
		};
		homeMode = 0;
		pendingRunnable = null;
		pendingSecurityInfo = null;
		pendingNavType = -1;
		pendingFrom = -1;
		pendingQrpt = "";
		firstLoadPending = false;
		restoreExtras = null;
		// Each new tab takes the current value of the static counter and advances it, so ids
		// follow creation order.
		this.tabId = BrowserTabManager.DEFAULT_PAGE_ID++;
		this.listener = listener;
		// PageState must exist before initView, which reads its address bar.
		this.pageState = new PageState(this);
		initView(openMode);
		// Stored after initView, which receives the mode as its argument.
		this.openMode = openMode;
		if (openMode == 1 || openMode == 3) {
			if (EngineConfig.getInstance().isReady()) {
				ensureContentView();
			} else {
				if (openMode == 1) {
					HomePageView homePage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
					if (!homePage.hasHomeView()) {
						homePage.ensureHomeView();
					}
					fallbackView = homePage.getHomeView();
				}
			}
			pageState.url = "qb://home";
		}
		if (openMode == 3) {
			setPageTypeOnce((byte) 124);
		}
	}

	/**
	 * 引擎就绪回调，执行引擎就绪前挂起的加载与恢复请求。
	 */
	@Override
	public void onEngineReady() {
		// A POST wins over a plain URL; both are cleared after replay so a second engine-ready
		// call does not load again.
		if (pendingPostData != null) {
			loadPostUrl(pendingUrl, pendingPostData);
			pendingUrl = null;
			pendingPostData = null;
		} else if (!TextUtils.isEmpty(pendingUrl)) {
			loadUrl(pendingUrl, pendingNavType, pendingExtras);
			pendingUrl = null;
			pendingExtras = null;
		}
		// The restore runs after any deferred load, so the restored state is applied last.
		if (pendingRestoreBundle != null) {
			restoreState(pendingRestoreBundle);
			pendingRestoreBundle = null;
		}
	}

	/**
	 * Falls back to the borrowed start page when no content view exists; null is possible when
	 * neither exists.
	 */
	public PageController getCurrentPage() {
		if (contentView != null) {
			return contentView.getCurrentPage();
		}
		if (fallbackView != null) {
			return fallbackView;
		}
		return null;
	}

	public PageController getMainPage() {
		if (contentView != null) {
			return contentView.getMainPage();
		}
		if (fallbackView != null) {
			return fallbackView;
		}
		return null;
	}

	/**
	 * Does not navigate: it only asks the content view whether back is possible, which
	 * hasBackTarget and handleBack use as a test.
	 */
	public boolean goBack(boolean smooth) {
		if (contentView != null) {
			return contentView.canGoBack(smooth);
		}
		return false;
	}

	public boolean canGoForward() {
		if (contentView != null) {
			return contentView.canGoForward();
		}
		return false;
	}

	public boolean canGoBack() {
		if (contentView != null) {
			return contentView.canGoBack();
		}
		return false;
	}

	/**
	 * Also completes a waiting file chooser callback with no files.
	 */
	public void clearCaches() {
		if (contentView != null) {
			contentView.clearCaches();
		}
		FileChooserHelper chooser = BrowserEngineManager.getInstance().getFileManager();
		if (chooser != null && chooser.hasCallback()) {
			chooser.onFilesChosen((String[]) null);
		}
	}

	public void pauseWebView(boolean force) {
		// A WebPageContainer is paused only when forced; any other content view is always paused.
		if (contentView != null && (force || !(contentView instanceof WebPageContainer))) {
			contentView.pauseWebView();
		}
	}

	public void loadHome(byte homeType) {
		if (pageType == (byte) 6) {
			this.currentUrl = null;
		}
		resetHomeState();
		// A fixed page is stopped first, which also drops any deferred load.
		if (pageState.isFixed()) {
			this.stopAndClear();
		}
		String pendingUrl = SessionManager.getInstance().getPendingUrl();
		if (pendingUrl == null) {
			if (homeType == 0) {
				boolean isCurLoading = getCurrentPage() != null && getCurrentPage().isLoading();
				if (isCurLoading) {
					HomePageView homePage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
					if (homePage.hasHomeView()) {
						homePage.getHomeView().openHome();
					}
					return;
				}
			}
			if (contentView != null) {
				if (getCurrentPage() != null && getCurrentPage().isLoading()) {
					contentView.setTabFlag("qb://home/" + homeType, (byte) 1);
				} else {
					contentView.setTabFlag("qb://home", (byte) 1);
				}
			}
			return;
		}
		if (contentView != null) {
			String savedUrl = SessionManager.getInstance().getPendingUrl();
			// No current page compares as "", so any non-null session URL is then flagged.
			String curUrl = getCurrentPage() != null ? getCurrentPage().getUrl() : "";
			if (!TextUtils.equals(savedUrl, curUrl)) {
				contentView.setTabFlag(savedUrl, (byte) 1);
			}
		}
	}

	/**
	 * true reloads by loading the current page's own URL again; false uses the content view's
	 * reload, or reloads the shared home view when only the fallback exists.
	 */
	public void reload(boolean clearHome) {
		if (clearHome) {
			PageController currentPage = this.getCurrentPage();
			if (currentPage != null) {
				currentPage.loadUrl(currentPage.getUrl());
			}
			return;
		}
		if (contentView != null) {
			contentView.reload();
			return;
		} else if (fallbackView != null) {
			HomePageView homePage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
			if (homePage.hasHomeView()) {
				homePage.getHomeView().reload();
			}
		}
	}

	public void suspendContent() {
		if (contentView != null) {
			contentView.suspendContent();
		}
	}

	public void resumeContent() {
		if (contentView != null) {
			contentView.resumeContent();
		}
	}

	public void setBackgroundMode(boolean background) {
		if (contentView != null) {
			contentView.setBackgroundMode(background);
		}
	}

	public void updateScroll(boolean dirty, int delta) {
		if (contentView != null) {
			contentView.updateScroll(dirty, delta);
		}
	}

	public void setDesktopMode(boolean desktop) {
		if (contentView != null) {
			contentView.setDesktopMode(desktop);
		}
	}

	public boolean isActive() {
		// Without a content view the tab counts as active whenever a fallback page is shown.
		return contentView != null ? contentView.isActive() : fallbackView != null;
	}

	public void saveState(Bundle outState) {
		if (contentView != null) {
			contentView.saveState(outState);
		}
	}

	/**
	 * firstLoadPending is set either way; when the engine is not ready the bundle is kept and
	 * onEngineReady restores it.
	 */
	public void restoreState(Bundle savedState) {
		firstLoadPending = true;
		if (EngineConfig.getInstance().isReady()) {
			ensureContentView();
			contentView.restoreState2(savedState);
			pendingRestoreBundle = null;
		} else {
			pendingRestoreBundle = savedState;
		}
	}

	public boolean isPageLoading() {
		return contentView != null ? contentView.isPageLoading() : false;
	}

	public void pauseTimers() {
		if (contentView != null) {
			contentView.pauseTimers();
		}
	}

	public void setNightModeEnabled(boolean nightMode) {
		if (contentView != null) {
			contentView.setNightModeEnabled(nightMode);
		}
	}

	public void setZoomEnabled(boolean zoom) {
		if (contentView != null) {
			contentView.setZoomEnabled(zoom);
		}
	}

	public void setPageFocusable(boolean focusable) {
		if (contentView != null) {
			contentView.setPageFocusable(focusable);
		}
	}

	public void clearPageState() {
		if (contentView != null) {
			contentView.clearPageState();
		}
	}

	public void setZoom(int scaleStep) {
		if (contentView != null) {
			contentView.setZoom(scaleStep);
		}
	}

	public PageState getPageState() {
		return pageState;
	}

	/**
	 * The new state is pointed back at this tab, and the address bar reference is re-read so later
	 * mode changes reach the new state's bar.
	 */
	public void setPageState(PageState state) {
		this.pageState = state;
		this.pageState.tab = this;
		addressBarController = pageState.addressBar;
	}

	/**
	 * The argument is the constructor's openMode; only value 1 prepares the home overlay.
	 */
	private void initView(byte homeMode) {
		setBackgroundColor(Color.TRANSPARENT);
		addressBarController = pageState.addressBar;
		prepareHomeOverlay(homeMode);
	}

	public void onShow() {
		attached = true;
		if (contentView != null) {
			contentView.onShow();
			resumeContent();
		} else if (fallbackView != null) {
			// The start page is shared, so it may still sit in another parent; Android's addView
			// throws for a child that already has one, hence the removal first.
			ViewGroup parent = (ViewGroup) fallbackView.getParent();
			if (parent != this) {
				if (parent != null) {
					parent.removeView(fallbackView);
				}
				addView(fallbackView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
			fallbackView.setVisibility(VISIBLE);
			fallbackView.onShow();
			// When the tab container holds page info the page is marked finished (type 1) with a
			// full progress bar.
			if (BrowserEngineManager.getInstance().getWindowManager().getTabContainer().hasPageInfo()) {
				getPageState().setType((byte) 1);
				getPageState().addressBar.setProgress(100, false);
			}
		}
		updateToolbarTitle();
		BrowserEngineManager.getInstance().getAppSettings().addListener(this);
		HomePageView homePage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
		if (homePage != null) {
			homePage.onWindowShown();
		}
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
	}

	public void evaluateScript(String url, String script, String mime) {
		if (contentView != null) {
			contentView.loadUrlWithData(url, script, mime);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateToolbarTitle();
	}

	public void onHide() {
		attached = false;
		suspendContent();
		if (contentView != null) {
			contentView.onHide();
		} else if (fallbackView != null) {
			fallbackView.onHide();
		}
		BrowserEngineManager.getInstance().getAppSettings().removeListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed whenever hasBackTarget finds a target; other keys go to the current
		// page before the FrameLayout.
		if (keyCode == KeyEvent.KEYCODE_BACK && hasBackTarget(true)) {
			if (isHomePage()) {
				// 从首页返回的，上报N241
				StatManager2.getInstance().reportUserBehavior("N241");
			}
			handleBack(true);
			return true;
		}
		PageController page = getCurrentPage();
		if (page != null && page.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		PageController page = getCurrentPage();
		if (page != null && page.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (contentView != null) {
			return contentView.onTrackballEvent(event);
		}
		return super.onTrackballEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only a SystemPageView gets the first chance to take a swipe; any other content view sees
		// touches through normal dispatch.
		if (contentView instanceof SystemPageView) {
			if (((SystemPageView) contentView).handleSwipe(event)) {
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public int getTabId() {
		return tabId;
	}

	public int getOpenerTabId() {
		return openerTabId;
	}

	public void setOpenerTabId(int id) {
		openerTabId = id;
	}

	public int getProgress() {
		// Returns the page mode, not a percentage: setPageMode writes 0 when a page starts and 1
		// when it commits or finishes.
		return pageState.type;
	}

	public void setPageMode(int homeMode) {
		pageState.setType((byte) homeMode);
	}

	public PageController getCurrentView() {
		return getCurrentPage();
	}

	public byte getPageType() {
		return pageType;
	}

	public void setPageTypeOnce(byte type) {
		// Negative types are ignored and the first non-negative type wins; for example a tab built
		// with openMode 3 keeps 124 when loadUrl later passes 6.
		if (type >= 0 && pageType == -1) {
			pageType = type;
		}
	}

	public boolean canClose() {
		return true;
	}

	public boolean hasBackTarget(boolean force) {
		// True when the engine can go back, an opener tab is recorded, or the page type counts as
		// a launcher source.
		return goBack(force) || getOpenerTabId() != -1
				|| BootIntentUtils.isLauncherSource(getPageType());
	}

	public void handleBack(boolean smooth) {
		// Set before any branch so that history is skipped for this back step; onActive turns it
		// off again.
		skipHistory = true;
		if (goBack(smooth)) {
			if (pageType == (byte) 6) {
				currentUrl = null;
			}
			// The check for a non-smooth back runs before navigating; for a launcher-source page
			// going back smoothly it resets the home state first.
			if (!goBack(false) && BootIntentUtils.isLauncherSource(getPageType()) && smooth) {
				resetHomeState();
			}
			goBackInternal(smooth);
		} else if (getOpenerTabId() != -1) {
			WebPageView opener = BrowserEngineManager.getInstance().getWindowManager().getWindowById(getOpenerTabId());
			// A live opener is switched to and the method returns early, keeping the pending
			// title; a closed opener is forgotten and the tab state is rebuilt from the current
			// page.
			if (opener != null) {
				switchToOpenerTab();
				return;
			}
			setOpenerTabId(-1);
			PageController cur = getCurrentPage();
			updateFromPage(cur);
		} else if (BootIntentUtils.isHomeSource(getPageType())) {
			BrowserEngineManager.getInstance().getWindowManager().closeWindow(getTabId());
		} else if (BootIntentUtils.isLauncherSource(getPageType())) {
			showFunctionWindow();
		}
		clearPendingTitle();
		clearPendingHistoryItem();
	}

	public void goBackInternal(boolean smooth) {
		if (contentView != null) {
			contentView.goBack(smooth);
		}
	}

	protected void switchToOpenerTab() {
		// Posted, so both windows close on a later pass of the UI loop after handleBack has
		// returned; the opener is closed by id first, then this tab.
		post(new Runnable() {
			@Override
			public void run() {
				BrowserTabManager tabManager = BrowserEngineManager.getInstance().getWindowManager();
				if (openerTabId != -1) {
					tabManager.closeWindowById(openerTabId);
				}
				tabManager.closeWindow(tabId);
			}
		});
	}

	public void setPageTag(String tag) {
		pageTag = tag;
	}

	public String getPageTag() {
		return pageTag;
	}

	public void showFunctionWindow() {
		FunctionWindowManager.moveMainToBack();
		resetHomeState();
	}

	/** A popup of this page (the long-press menu) closed: the page takes the focus back. */
	public void onPopupMenuDismiss() {
		requestFocus();
	}

	public void onActive() {
		// Re-enables history for the newly active tab and drops any title left from before.
		skipHistory = false;
		clearPendingTitle();
		clearPendingHistoryItem();
		if (contentView != null) {
			contentView.onActive();
		}
	}

	public void stopAndClear() {
		// Drops the deferred request and history item, then may reattach the native home page.
		if (contentView != null) {
			contentView.stopLoading();
		}
		pendingPostData = null;
		pendingUrl = null;
		clearPendingHistoryItem();
		restoreHomeIfNeeded();
	}

	public void loadUrl(String url, byte type, Bundle extras) {
		if (StringUtils.isEmpty(url) || url.startsWith("qb://video/myvideo")) {
			return;
		}
		// Only extras flagged tbsKeepReading are kept for the later scroll restore; any other load
		// forgets earlier ones.
		if (extras != null && extras.getBoolean("tbsKeepReading")) {
			restoreExtras = extras;
		} else {
			restoreExtras = null;
		}
		setPageTypeOnce(type);
		if (type == (byte) 6) {
			currentUrl = url;
		} else {
			currentUrl = null;
		}
		url = UrlRouter.normalizeUrl(url);
		// Normalizing may yield an empty URL, which ends the load here.
		if (StringUtils.isEmpty(url)) {
			return;
		}
		final String finalUrl = UrlRouter.handleUrl(url, extras != null && extras.getInt("start_mode", 0) == 1);
		// An empty routed URL is dropped only if the current page already has a URL; a blank tab
		// still goes on and loads it.
		if (StringUtils.isEmpty(finalUrl)) {
			PageController cur = getCurrentPage();
			if (cur != null && !TextUtils.isEmpty(cur.getUrl())) {
				return;
			}
		}
		if (DataCache.isCacheHit(finalUrl, type)) {
			prepareHistoryTitle(finalUrl, false);
		} else {
			clearPendingTitle();
		}
		if (EngineConfig.getInstance().isReady()) {
			ensureContentView();
			// A keep-reading load in openMode 3 is not sent to the content view here.
			if (restoreExtras == null || openMode != 3) {
				contentView.setTabFlagWithData(finalUrl, type, extras);
			}
			pendingUrl = null;
			pendingNavType = type;
			pendingExtras = null;
			pendingPostData = null;
			// Loads of type -1 are not reported. The id is "qrpt", else "appid", with null turned
			// into ""; for example extras holding only appid "x" report "x". qb_no_stat_entry true
			// suppresses the report.
			if (type != -1) {
				String qrpt = "";
				if (extras != null) {
					qrpt = extras.getString("qrpt");
					if (StringUtils.isEmpty(qrpt)) {
						qrpt = extras.getString("appid");
					}
				}
				if (qrpt == null) {
					qrpt = "";
				}
				pendingFrom = type;
				pendingQrpt = qrpt;
				boolean recordStat = extras != null ? !extras.getBoolean("qb_no_stat_entry", false) : true;
				if (recordStat) {
					String eventName = StatManager2.getInstance().getEventName(type);
					StatManager2.getInstance().reportUrlWithExtra(finalUrl, eventName, qrpt);
				}
			}
		} else {
			// 引擎未就绪时先展示首页，待就绪后再加载
			HomePageView homePage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
			if (homePage.hasHomeView()) {
				// Without an engine the shared home view is shown as started on the target URL,
				// and the request is stored for onEngineReady.
				onPageStartedWithIcon(homePage.getHomeView(), finalUrl, null);
			}
			pendingUrl = finalUrl;
			pendingPostData = null;
			pendingNavType = type;
			pendingExtras = extras;
		}
		if (URLUtil.isNetworkUrl(finalUrl)) {
			BrowserEngineManager.getInstance().getWindowManager().handlePushTrigger(2);
		}
		if (VideoPlayerManager.isCreated()) {
			if (BootIntentUtils.isSpecialSource(getPageType()) || type == 24 || type == 24) {
				VideoPlayerManager.getInstance().exitFullScreen(type);
			}
		}
		clearPendingHistoryItem();
		// Only type 4 loads outside incognito go on to record a typed-history entry.
		if (BrowserEngineManager.getInstance().getAppConfig().isIncognito() || type != 4) {
			return;
		}
		clearPendingHistoryItem();
		String cleaned = UrlUtils2.cleanUrl(finalUrl);
		// Without a cleaned URL the title is fetched through the data cache instead, and
		// updateHistoryTitle ignores the page title.
		if (cleaned == null) {
			historyFetchFailed = true;
			BrowserEngineManager.getInstance().getDataCache().requestUrlInfo(finalUrl);
		} else {
			// Queued with a placeholder title; updateHistoryTitle can swap in the page's real
			// title before the flush.
			pendingHistoryItem = new AssociativeWordEntry("无标题", cleaned);
			final AssociativeWordEntry entry = pendingHistoryItem;
			postPendingTask(pendingTitleTask = new Runnable() {
				public void run() {
					if (entry != null) {
						BrowserEngineManager.getInstance().getDataCache().addEntry(entry.getTitle(), entry.searchKey);
					}
				}
			});
			historyFetchFailed = false;
		}
	}

	public void loadPostUrl(String url, IPostDataBuf postData) {
		try {
			if (!UrlUtils.isEmptyUrl(url)) {
				// "&amp;" is unescaped first. For example, "a=1&amp;b=2" becomes "a=1&b=2".
				url = UrlUtils2.fixUrl(url.replaceAll("&amp;", "&"));
				// When the engine is not ready, the home view is shown as started with an empty
				// URL and the POST waits for onEngineReady.
				if (EngineConfig.getInstance().isReady()) {
					ensureContentView();
					contentView.postData(url, postData);
					pendingUrl = null;
					pendingPostData = null;
				} else {
					HomePageView homePage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
					if (homePage.hasHomeView()) {
						onPageStartedWithIcon(homePage.getHomeView(), "", null);
					}
					pendingUrl = url;
					pendingPostData = postData;
				}
			}
		} catch (OutOfMemoryError e) {
			// Running out of memory while posting frees memory and shows a load-failed tip instead
			// of crashing.
			BrowserEngineManager.getInstance().releaseMemory(R.string.oom_tip_loadfailed);
		}
	}

	public void resetHomeState() {
		// Runs only for launcher-source pages or launch mode 4; clearing pageType lets the next
		// load set a new type.
		if (BootIntentUtils.isLauncherSource(getPageType()) ||
				BootController.getInstance().getLaunchMode() == 4) {
			pageType = -1;
			BootController.getInstance().resetLaunchMode();
			refreshPageState();
		}
	}

	public boolean isHomePage() {
		PageController cur = getCurrentPage();
		// True only when a current page exists and reports that it is loading.
		return cur != null && cur.isLoading();
	}

	public void destroyContent() {
		if (contentView != null) {
			contentView.destroy();
		}
		// Unless the shutdown delay is 2, a key made from the content view's string form is put in
		// the memory cache.
		if (AppShutManager.getDelayMs() != 2) {
			if (contentView != null) {
				String key = MemoryCache.getKey(contentView.toString());
				BrowserEngineManager.getInstance().getMemoryCache().put(key);
			}
		}
	}

	public void pauseCurrentPage() {
		PageController cur = getCurrentPage();
		if (cur != null) {
			cur.pauseRendering();
		}
	}

	public void resumeCurrentPage() {
		PageController cur = getCurrentPage();
		if (cur != null) {
			cur.resumeRendering();
		}
	}

	private void prepareHomeOverlay(byte homeMode) {
		// Only mode 1 ensures the shared home view exists and records home mode 1.
		if (homeMode == 1) {
			HomePageView homePage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
			if (!homePage.hasHomeView()) {
				homePage.ensureHomeView();
			}
			setHomeMode(homeMode);
		}
	}

	private void prepareHistoryTitle(String url, boolean deferred) {
		clearPendingTitle();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (UrlUtils2.isSpecialUrl(url)) {
			String title = "";
			if (!TextUtils.isEmpty(title)) {
				BrowserEngineManager.getInstance().getDataCache().addEntry(title, url, (String) null, deferred);
			}
		} else {
			// The cleaned URL without its custom and http prefixes becomes the match key;
			// urlMatchOnly lets recordHistory skip the URL comparison.
			pendingMatchUrl = UrlUtils.deleteHttpPrefix(UrlUtils.deleteCustomPrefix(UrlUtils2.cleanUrl(url)));
			pendingMatch = true;
			urlMatchOnly = true;
		}
	}

	protected void clearPendingTitle() {
		pendingMatchUrl = null;
		pendingMatch = false;
		urlMatchOnly = false;
	}

	public void commitPendingHistory(String url, boolean force) {
		// Queues one write per armed URL and disarms it; an empty match key clears all the title
		// state instead. The task clears pendingHistoryTask when it runs, so cancellation can tell
		// whether it is still queued.
		if (pendingMatch) {
			if (StringUtils.isEmpty(pendingMatchUrl)) {
				clearPendingTitle();
				return;
			}
			final String matchUrl = pendingMatchUrl;
			postPendingTask(pendingHistoryTask = new Runnable() {
				public void run() {
					BrowserEngineManager.getInstance().getDataCache().addEntry(url, matchUrl, "http://" + matchUrl, force);
					WebPageView.this.pendingHistoryTask = null;
				}
			});
			pendingMatch = false;
		}
	}

	public void recordHistory(PageController page) {
		String url = pendingMatchUrl;
		// Records only a page that is not loading and whose URL without the http prefix equals the
		// match key, unless urlMatchOnly is set.
		if (StringUtils.isEmpty(url) || page == null) {
			clearPendingTitle();
		} else if (!page.isLoading() &&
				(urlMatchOnly || url.equals(UrlUtils.deleteHttpPrefix(page.getUrl())))) {
			String pageTitle = page.getTitle();
			// Empty or white-listed titles are skipped. If the commit task is still queued it is
			// cancelled and the entry is written with its add flag false; otherwise the flag is
			// true.
			if (!StringUtils.isEmpty(pageTitle) && !isTitleWhiteListed(pageTitle)) {
				boolean cancelPending = true;
				if (pendingHistoryTask != null) {
					pendingTasks.remove(pendingHistoryTask);
					cancelPending = false;
				}
				final HistoryEntry entry = new HistoryEntry();
				entry.title = pageTitle;
				entry.url = url;
				entry.pageUrl = page.getUrl();
				entry.historyEnabled = historyEnabled;
				final boolean add = cancelPending;
				postPendingTask(new Runnable() {
					public void run() {
						BrowserEngineManager.getInstance().getDataCache().addEntry(entry, add);
						clearPendingTitle();
					}
				});
			}
		}
	}

	public void deferHistoryRecord() {
		// Acts only after the commit task was queued: if it is still waiting it is cancelled,
		// otherwise the match URL is added after 500 ms. The title state is cleared in every case.
		if (!StringUtils.isEmpty(pendingMatchUrl) && !pendingMatch) {
			if (pendingHistoryTask != null) {
				pendingTasks.remove(pendingHistoryTask);
				pendingHistoryTask = null;
			} else {
				final String url = pendingMatchUrl;
				runHistoryTask(new Runnable() {
					public void run() {
						BrowserEngineManager.getInstance().getDataCache().addEntry(url);
					}
				}, 500);
			}
		}
		clearPendingTitle();
	}

	public boolean isTitleWhiteListed(String title) {
		boolean result = false;
		if (titleWhiteList != null && !StringUtils.isEmpty(title)) {
			// Prefix match against each non-empty entry; returns false for an empty title or a
			// missing list.
			for (int i = 0; i < titleWhiteList.length; i++) {
				if (!TextUtils.isEmpty(titleWhiteList[i]) && title.startsWith(titleWhiteList[i])) {
					return true;
				}
			}
		}
		return result;
	}

	public void updateHistoryTitle(PageController page) {
		if (pendingHistoryItem != null && page != null) {
			String title = page.getTitle();
			// An empty title compares as the no-title text, so a titled item is not replaced by an
			// untitled one.
			if (TextUtils.isEmpty(title)) {
				title = HomePageView.noTitleText;
			}
			// When the page title differs from the item's, the queued placeholder write is
			// cancelled and a write with the page title queued. The item is cleared in any case
			// once a page was given.
			if (!historyFetchFailed && !StringUtils.isEmpty(title) && !title.equals(pendingHistoryItem.getTitle())) {
				if (pendingTitleTask != null) {
					pendingTasks.remove(pendingTitleTask);
				}
				pendingHistoryItem.title = page.getTitle();
				final AssociativeWordEntry entry = pendingHistoryItem;
				postPendingTask(new Runnable() {
					public void run() {
						if (entry != null) {
							BrowserEngineManager.getInstance().getDataCache().addEntry(entry.getTitle(), entry.searchKey);
						}
					}
				});
			}
			clearPendingHistoryItem();
		}
	}

	public void clearPendingHistoryItem() {
		pendingHistoryItem = null;
	}

	/**
	 * Only collects the runnable; nothing runs until flushPendingTasks.
	 */
	private void postPendingTask(Runnable task) {
		pendingTasks.add(task);
	}

	private void flushPendingTasks() {
		// After 800 ms each queued task goes to runHistoryTask with no delay and the list is
		// emptied; tasks added or removed before then are included or cancelled.
		Runnable flush = new Runnable() {
			@Override
			public void run() {
				if (pendingTasks != null && pendingTasks.size() > 0) {
					for (Runnable task : pendingTasks) {
						runHistoryTask(task, 0);
					}
					pendingTasks.clear();
				}
			}
		};
		uiHandler.postDelayed(flush, 800);
	}

	void runHistoryTask(Runnable task, int delayMs) {
		// A null task is ignored; without a RoutineDaemon each task runs on its own new thread.
		if (task != null) {
			RoutineDaemon daemon = RoutineDaemon.getInstance();
			if (daemon != null) {
				daemon.postDelayed(task, delayMs);
			} else {
				new Thread(task, "AddHistoryThread").start();
			}
		}
	}

	public void onPageStarted(PageController contentView, String url) {
		System.currentTimeMillis();
		// The pending item's title and the armed history entry are settled from the page before
		// pageState takes the new URL.
		updateHistoryTitle(contentView);
		recordHistory(contentView);
		setSecurityInfo(pendingSecurityInfo);
		if (this.contentView != null) {
			this.contentView.openUrl(url);
		}
		pageState.currentUrl = url;
		// The parameter hides the field, so the content view is reached through this.contentView.
		pageState.url = contentView.getUrl();
		refreshPageState();
	}

	public void onPageClosed(PageController contentView) {
		// Refreshes the tab state and reports the tab as activated to the listener.
		refreshPageState();
		if (listener != null) {
			listener.onTabActivated(this);
		}
	}

	public void onNavigationEvent(int actionId, String extra, String detail) {
	}

	public void onContentEvent(int actionId, String extra, String detail) {
	}

	public void onTitleEvent(int actionId, String extra, String detail) {
	}

	public void onPageStartedWithIcon(PageController page, String url, Bitmap favicon) {
		setPageMode(0);
		String displayText;
		// Display text: the URL while loading, else the title, else the state's current text, else
		// the URL; for example a non-loading page titled "News" shows "News".
		if (page.isLoading()) {
			displayText = url;
		} else if (!TextUtils.isEmpty(page.getTitle())) {
			displayText = page.getTitle();
		} else if (pageState.hasCurrentUrl()) {
			displayText = pageState.currentUrl;
		} else {
			displayText = url;
		}
		String previousUrl = pageState.url;
		// A move to a different URL outside incognito arms a new history match, but only when none
		// is still armed; historyEnabled tells the later commit whether it may add.
		if (!TextUtils.isEmpty(previousUrl) && !BrowserEngineManager.getInstance().getAppConfig().isIncognito()
				&& !previousUrl.equals(url)) {
			historyEnabled = false;
			if (!pendingMatch) {
				historyEnabled = true;
				prepareHistoryTitle(url, true);
			}
		}
		pageState.url = url;
		pageState.currentUrl = displayText;
		// Load state and security info are reset; setSecurityInfo sets them again once the check
		// matches the page URL.
		pageState.state = -1;
		pageState.securityInfo = null;
		if (addressBarController != null && addressBarController.getMode() != 0) {
			addressBarController.setMode((byte) 0);
		}
		refreshPageState();
		commitPendingHistory("", historyEnabled);
		// Background tabs and FixedPage pages get no transition; a tab with a current page
		// animates for 150 ms, one without it starts at once.
		if (!isNotCurrentTab() && !(page instanceof FixedPage)) {
			if (this.getCurrentPage() != null) {
				BrowserWindowManager.getAnimator().startTransition(true, true, 150, 5);
			} else {
				BrowserWindowManager.getAnimator().startTransition(false, true, 0, 5);
			}
		}
		if (listener != null) {
			listener.onTitleChanged(this, url);
		}
		// The security manager is told of the visit only when X5 is off.
		if (!EngineConfig.getInstance().isX5Enabled()) {
			BrowserEngineManager.getInstance().getSecurityManager().onUrlVisited(url);
		}
	}

	void onLoadFinishedHook(PageController contentView) {
	}

	public void onPageLoadFinished(PageController contentView, String url) {
		// Scroll restore applies only to a load of type 124 that kept its extras.
		if (pendingFrom == 124 && restoreExtras != null) {
			restoreScrollPosition(contentView, url);
		}
		setPageMode(1);
		// An untitled page shows its URL, or the no-title string when it has no URL.
		if (TextUtils.isEmpty(contentView.getTitle())) {
			if (contentView.getUrl() == null) {
				pageState.currentUrl = SkinUtils.getString2(R.string.no_title);
			} else {
				pageState.currentUrl = contentView.getUrl();
			}
		}
		pageState.url = contentView.getUrl();
		setSecurityInfo(pendingSecurityInfo);
		if (addressBarController != null) {
			// The one transition after a restore runs before the address bar switches to mode 1.
			if (firstLoadPending) {
				firstLoadPending = false;
				BrowserWindowManager.getAnimator().startTransition(true, false, 0);
			}
			addressBarController.setMode((byte) 1);
		}
		refreshPageState();
		HomePageView homePage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
		if (homePage.hasPageInfo()) {
			homePage.getPageInfo().addressBar.setMode((byte) 1);
		}
		if (listener != null) {
			listener.onTabCreated(this);
			listener.onTabClosed(this);
		}
		// History writes queued during this load run 800 ms from now.
		flushPendingTasks();
		BrowserEngineManager.getInstance().showUrlDelayed(url);
		if (BrowserMenu.isShowing()) {
			BrowserMenu.getInstance().updateStatus(contentView);
		}
		onLoadFinishedHook(contentView);
	}

	private void restoreScrollPosition(PageController page, String url) {
		// Runs once when the finished URL equals extra_url. A web page scrolls after 700 ms,
		// clamped to content height times scale minus view height but not below 0: height 2000 at
		// scale 1.5 in a 1000 px view gives 2000, so a saved 2500 becomes 2000. A snapshot page
		// scrolls after 50 ms unclamped.
		if (url.equals(restoreExtras.getString("extra_url"))) {
			int scrollY = restoreExtras.getInt("extra_scroll_y");
			if (page instanceof WebPageContainer) {
				final WebPageContainer webPage = (WebPageContainer) page;
				final int targetY = scrollY;
				restoreExtras = null;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							int y = targetY;
							float maxScroll = webPage.getWebView().getContentHeight() * webPage.getWebView().getScale()
									- webPage.getWebView().getView().getHeight();
							if (maxScroll < 0.0f) {
								maxScroll = 0.0f;
							}
							if (y > maxScroll) {
								// The scroll is skipped when the page already sits at the target.
								y = (int) maxScroll;
							}
							if (webPage.getWebView().getScrollY() != y) {
								webPage.getWebView().scrollTo(0, y);
							}
						} catch (Exception e) {
						}
					}
				}, 700);
			} else if (page instanceof SnapshotPage) {
				final SnapshotPage snapshot = (SnapshotPage) page;
				final int targetY = scrollY;
				restoreExtras = null;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (snapshot != null) {
								snapshot.scrollTo(0, targetY);
							}
						} catch (Exception e) {
						}
					}
				}, 50);
			}
		}
	}

	public void onLoadError(PageController contentView, int errorCode, String description, String failingUrl) {
		if (listener != null) {
			listener.onTabEvent(this, errorCode, description, failingUrl);
		}
		if (!StringUtils.isEmpty(currentUrl)) {
			currentUrl = null;
		}
		// Only an error for the current URL, compared ignoring case, shows the failing URL and
		// drops the security info.
		if (!TextUtils.isEmpty(failingUrl) && failingUrl.equalsIgnoreCase(pageState.url)) {
			pageState.currentUrl = failingUrl;
			pageState.securityInfo = null;
			refreshPageState();
		}
		// An error drops the typed-history item and settles or cancels the armed title record.
		clearPendingHistoryItem();
		deferHistoryRecord();
	}

	public void onLoadProgress(PageController contentView, int progress) {
		// Progress -1 while the bar is in mode 0 switches it to mode 2.
		if (addressBarController != null && -1 == progress && addressBarController.getMode() == 0) {
			addressBarController.setMode((byte) 2);
		}
		if (this.contentView != null) {
			this.contentView.updateProgress(contentView, progress);
		}
	}

	public void onRequestHeaders(PageController contentView, HashMap<String, String> headers) {
		if (listener != null) {
			PageController mainPage = getMainPage();
			HashMap<String, String> finalHeaders = headers;
			// When the main page is a HeaderPage its own headers replace the ones passed in.
			if (mainPage instanceof HeaderPage) {
				finalHeaders = ((HeaderPage) mainPage).getHeaders();
			}
			listener.onPageOpened(this, contentView, finalHeaders);
		}
	}

	public void onWindowClose() {
		if (listener != null) {
			listener.onTabDeactivated(this);
		}
		refreshPageState();
	}

	public boolean onCreateWindow(PageController page, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		// The new window gets type 18 and this tab as opener, and the active X5 page is
		// deactivated before the new window opens.
		final BrowserTabManager tabManager = BrowserEngineManager.getInstance().getWindowManager();
		WebPageView newWindow = tabManager.createDefaultWindow();
		boolean handled;
		if (newWindow == null) {
			handled = false;
		} else {
			tabManager.addWindow(newWindow);
			newWindow.setPageTypeOnce((byte) 18);
			newWindow.setOpenerTabId(tabId);
			PageController activePage = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
			if (activePage instanceof WebPageContainer) {
				((WebPageContainer) activePage).deactive();
			}
			// && binds tighter than ||, so openNewWindow is called only when the requesting page
			// is not a WebPageContainer on a non-X5 engine.
			if (page instanceof WebPageContainer && !EngineConfig.getInstance().isX5Enabled()
					|| !newWindow.openNewWindow(resultMsg)) {
				handled = false;
			} else {
				// On success the new window is closed by id in a later pass of the UI loop, and
				// true is returned.
				final int newTabId = newWindow.getTabId();
				post(new Runnable() {
					@Override
					public void run() {
						tabManager.closeWindowById(newTabId);
					}
				});
				handled = true;
			}
		}
		return handled;
	}

	public boolean openNewWindow(Message message) {
		// Returns false when building the content view turned X5 off; on success a visible
		// full-screen view is dismissed first and the message is handed to the content view.
		boolean wasX5 = EngineConfig.getInstance().isX5Enabled();
		ensureContentView();
		boolean opened;
		// 创建内核时若已从 X5 回退为系统内核，则不再打开新窗口
		if (wasX5 && !EngineConfig.getInstance().isX5Enabled()) {
			opened = false;
		} else {
			if (BrowserEngineManager.getInstance().getFullScreenView() != null) {
				SlideLayout parent = (SlideLayout) BrowserEngineManager.getInstance()
						.getFullScreenView().getParent();
				if (parent != null) {
					parent.dismiss();
				}
			}
			contentView.openNewWindow(message);
			opened = true;
		}
		return opened;
	}

	public boolean isNotCurrentTab() {
		// Compares by identity with the container's current tab.
		return BrowserEngineManager.getInstance().getWindowManager().getTabContainer().getCurrentTab() != this;
	}

	public void onTabActivated() {
		// Locks transition 8 while this tab is active; onTabDeactivated releases it.
		getCurrentView();
		BrowserWindowManager.getAnimator().lockTransition(8);
	}

	public void onTabDeactivated() {
		BrowserWindowManager.getAnimator().unlockTransition(8);
	}

	public void refreshPageState() {
		pageState.notifyTabSelected(this);
	}

	public void removeFallbackView() {
		// The start page is only detached from this tab, not destroyed, since the tab container
		// owns it.
		if (fallbackView != null) {
			removeView(fallbackView);
			fallbackView = null;
		}
	}

	public void showPageAfterAnimation() {
		// While the home pager is visible, content creation waits 1 s and then for the pager;
		// otherwise it happens now.
		StartPage home = BrowserEngineManager.getInstance().getWindowManager().getTabContainer().getHomeView();
		if (home != null && home.isPagerVisible()) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showPageWhenIdle();
				}
			}, 1000);
		} else {
			ensureContentView();
		}
	}

	void showPageWhenIdle() {
		final StartPage home = BrowserEngineManager.getInstance().getWindowManager().getTabContainer().getHomeView();
		// Waits for the pager's next removal of items, then creates the content view in a posted
		// runnable that first unregisters the listener so it runs once; in full-screen mode it
		// does not wait.
		if (home != null && home.isPagerVisible() && !home.isFullScreenMode()) {
			home.addPagerListener(new PagerDataListener() {
				@Override
				public void onItemRangeInserted(int position, int count) {
				}

				@Override
				public void onItemRangeRemoved(int position, int count) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							finishShow();
						}
					});
				}

				void finishShow() {
					home.removePagerListener(this);
					ensureContentView();
				}

				@Override
				public void onItemChanged(int position) {
				}
			});
		} else {
			ensureContentView();
		}
	}

	public void ensureContentView() {
		// Does nothing once a content view exists. The new view is shown at once only if the tab
		// is attached, and the fallback is removed after it.
		if (contentView == null) {
			System.currentTimeMillis();
			if (EngineConfig.getInstance().isX5Enabled()) {
				contentView = createX5WebView();
			} else {
				contentView = createSystemWebView();
			}
			// The content view is the tab's child, under the overlays the page adds itself.
			if (contentView instanceof android.view.View && ((android.view.View) contentView).getParent() == null) {
				addView((android.view.View) contentView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
			if (attached) {
				contentView.onShow();
			}
			removeFallbackView();
		}
	}

	public BrowserWindowCallback getContentView() {
		return contentView;
	}

	/**
	 * Any exception while building the X5 view turns X5 off in EngineConfig, so this and later
	 * tabs use the system view, and openNewWindow sees the switch.
	 */
	private BrowserWindowCallback createX5WebView() {
		BrowserWindowCallback webView;
		try {
			webView = new WebPageContainer(this, openMode);
		} catch (Exception e) {
			EngineConfig.getInstance().disableX5();
			webView = createSystemWebView();
		}
		return webView;
	}

	private BrowserWindowCallback createSystemWebView() {
		return new SystemPageView(this, openMode);
	}

	private void updateToolbarTitle() {
		if (contentView == null) {
			return;
		}
		// No content view or no current page means no title update.
		PageController cur = getCurrentPage();
		if (cur == null) {
			return;
		}
		String title = cur.getTitle();
		String url = cur.getUrl();
		// A home URL blanks the title, which then falls back to the URL; a page in mode 0 with no
		// title shows the loading text; any other empty title shows the URL.
		if (url != null && url.startsWith("qb://home")) {
			title = "";
		} else if (getProgress() == 0 && TextUtils.isEmpty(title)) {
			title = HomePageView.loadingText;
		}
		if (TextUtils.isEmpty(title)) {
			title = url;
		}
		contentView.openUrl(title);
	}

	@Override
	public void onSettingChanged(boolean changed, int type, int value) {
		if (contentView != null) {
			contentView.setStatusFlags(changed, type, value);
		}
	}

	public void markOverScroll(int direction, int overscroll) {
		// The arguments are not used; each call starts a 300 ms transition.
		BrowserWindowManager.getAnimator().startTransition(true, false, 300);
	}

	public byte getHomeMode() {
		return homeMode;
	}

	public void setHomeMode(byte homeMode) {
		this.homeMode = homeMode;
	}

	public byte parseHomeOption(String url) {
		// Only exact opt=0, opt=1 and opt=2 URLs match, giving 0, 1 or 2, and anything else gives
		// -1; opt=2 also sets home mode 2, which restoreHomeIfNeeded checks.
		byte homeOption = -1;
		if (url == null) {
			return homeOption;
		}
		if (url.equals("qb://home?opt=0")) {
			homeOption = 0;
		}
		if (url.equals("qb://home?opt=1")) {
			homeOption = 1;
		}
		if (url.equals("qb://home?opt=2")) {
			homeOption = 2;
			this.setHomeMode((byte) 2);
		}
		return homeOption;
	}

	public void resetToHome() {
		// Acts only while the page mode is 0: the bar and the page mode move to 1.
		if (this.getProgress() == 0) {
			if (addressBarController != null) {
				addressBarController.setMode((byte) 1);
			}
			this.setPageMode(1);
			this.refreshPageState();
		}
	}

	private void restoreHomeIfNeeded() {
		PageController page = getCurrentPage();
		if (page != null && page.getUrl() != null && !page.canGoBack()
				&& page.getUrl().startsWith("qb://home") && getHomeMode() == 2) {
			HomePageView homePage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
			if (page instanceof WebPageContainer && homePage.hasHomeView()) {
				((WebPageContainer) page).setNativePage(homePage.getHomeView(), false);
			}
		}
	}

	public void onPageStartedLoading(PageController contentView, String url, int progress) {
		// A started load puts page and bar in mode 0; onPageCommitted moves both to 1.
		setPageMode(0);
		if (addressBarController != null && addressBarController.getMode() != 0) {
			addressBarController.setMode((byte) 0);
		}
	}

	public void onPageCommitted(PageController contentView, String url) {
		setPageMode(1);
		if (addressBarController != null && addressBarController.getMode() == 0) {
			addressBarController.setMode((byte) 1);
		}
	}

	public void onContentScrollChanged(int left, int top, int oldLeft, int oldTop) {
		pageState.onScrollChanged(this);
	}

	public void onScrollStopped() {
		pageState.scrolling = false;
	}

	public void onScrolling(int x, int y, int delta) {
		pageState.scrolling = true;
	}

	public PageState getActivePageState() {
		// The content view's own state wins when it has one; otherwise the tab's state is used.
		PageState state = this.pageState;
		PageState result;
		if (contentView != null) {
			result = contentView.getPageState();
			if (result != null) {
				return result;
			}
		}
		result = state;
		return result;
	}

	public void onUrlChanged(String url) {
	}

	public void setSecurityInfo(SecurityManager.SecurityCheckInfo info) {
		PageController cur = getCurrentPage();
		// Stored only when the current page's URL matches the check; otherwise the pending info
		// stays and is retried when a page starts or finishes.
		if (info != null && cur != null) {
			String url = cur.getUrl();
			if (!StringUtils.isEmpty(url) && SecurityManager.matches(url, info)) {
				pageState.securityInfo = info;
				pendingSecurityInfo = null;
			}
		}
	}

	public void setTransparent(boolean transparent) {
		if (contentView != null) {
			contentView.setTransparent(transparent);
		}
	}

	public void updateFromPage(PageController contentView) {
		if (contentView != null) {
			// A loading page shows as home with no text or security info; otherwise the title, or
			// the URL when untitled, is shown and security info is looked up for the URL.
			if (contentView.isLoading()) {
				pageState.url = "qb://home";
				pageState.securityInfo = null;
				pageState.currentUrl = "";
			} else {
				String title = contentView.getTitle();
				if (StringUtils.isEmpty(title)) {
					title = contentView.getUrl();
				}
				pageState.currentUrl = title;
				String url = contentView.getUrl();
				pageState.url = url;
				BrowserEngineManager engine = BrowserEngineManager.getInstance();
				pageState.securityInfo = engine.getSecurityManager().getCheckInfo(url);
			}
			refreshPageState();
		}
	}

	/**
	 * appId is "" when no app opened the tab; urlType is -1 until set.
	 */
	private String appId = "";
	private byte urlType = -1;

	/** The app that opened this tab ("" when none). */
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		// null is stored as "".
		this.appId = appId == null ? "" : appId;
	}

	/** How the page was opened (the url type given to the window manager). */
	public void setUrlType(byte urlType) {
		this.urlType = urlType;
	}

	public byte getOpenType() {
		return urlType;
	}

	/** Extras for the next load, applied when the content view is ready. */
	public void setBundle(Bundle bundle) {
		pendingExtras = bundle;
	}

	public BrowserWindowCallback getWindowCallback() {
		return contentView;
	}

	public boolean isStartPage() {
		return isHomePage();
	}

	public boolean isFullScreen() {
		return pageState != null && pageState.isFullScreen();
	}

	public boolean isLoading() {
		return isPageLoading();
	}

	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}

	/** The screen orientation follows the page only while no page asked to lock it. */
	public boolean isOrientationLocked() {
		return false;
	}

	/** 2 for a qb:// native page (no page meta data), 1 for a web page, 0 for no URL. */
	public int getUrlMode(String url) {
		if (TextUtils.isEmpty(url)) {
			return 0;
		}
		return url.startsWith("qb://") ? 2 : 1;
	}

	public void postUrl(String url, IPostDataBuf postData) {
		loadPostUrl(url, postData);
	}

	public void setNightMode(boolean nightMode) {
		setNightModeEnabled(nightMode);
	}

	public void onPause() {
		pauseCurrentPage();
	}

	/** A phone call pauses the page (media, timers); its end resumes it. */
	public void onCallStart() {
		pauseCurrentPage();
	}

	public void onCallEnd() {
		resumeCurrentPage();
	}

	public void destroy() {
		// The handler is emptied first so the delayed flush and idle-show callbacks cannot run
		// after the content is destroyed.
		uiHandler.removeCallbacksAndMessages(null);
		destroyContent();
	}

	public void onPageLoaded(PageController page, String url) {
		// Same as onPageLoadFinished.
		onPageLoadFinished(page, url);
	}

	public void onStopLoading() {
		refreshPageState();
	}

	public void onDragStart() {
		pageState.scrolling = true;
	}

	public void onDragEnd() {
		pageState.scrolling = false;
	}

	/** The home page was shown in place of the content: the fallback start page is no longer needed. */
	public void onHomePagePreloaded() {
		removeFallbackView();
	}

	public void onHomePageStarted() {
		setPageMode(0);
	}

	public void onDownloadTriggered(WebPageContainer container) {
		refreshPageState();
	}

	public void onDownloadProgressStart(PageController page, String url, int contentLength) {
		refreshPageState();
	}

	/**
	 * Starts false, so enabling it reloads an existing content view, and an unchanged value
	 * reloads nothing.
	 */
	private boolean simpleWebpage;

	/** The flow-saving simple page setting changed: the page loads again under the new setting. */
	public void setSimpleWebpageEnabled(boolean enabled) {
		if (simpleWebpage != enabled) {
			simpleWebpage = enabled;
			if (contentView != null) {
				contentView.reload();
			}
		}
	}

	/** Text selection on the current web page (requestTitle: the selection bar shows a title). */
	public void enterSelectionMode2(boolean requestTitle) {
		PageController page = getCurrentPage();
		if (page instanceof WebPageContainer) {
			((WebPageContainer) page).enterSelectionMode(requestTitle);
		}
	}
}
