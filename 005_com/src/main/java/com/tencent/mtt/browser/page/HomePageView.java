/*
 * Hosts the current tab's page view plus a bottom toolbar, paints the skin background under them,
 * and relays tab, key, size and intent events to the browser's window and engine managers. A
 * launch intent becomes a PageState that lasts until the current tab reports it was created.
 * switchTab swaps which WebPageView is a child; most other calls then act on that currentTab.
 * Drawing, screenshots and the toolbar snapshot all share one background routine, driven by the
 * wallpaper bitmap, shader and colors that applyTheme picks. A Handler created with the view turns
 * delayed work (menu display, tab-readiness polling, stats upload) into messages processed in
 * order.
 */
package com.tencent.mtt.browser.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.MemoryLimit;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.BootIntentUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.addressbar.AddressBarContainer;
import com.tencent.mtt.browser.addressbar.AddressBarView;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.findinpage.FindInPageDialog;
import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.plugin2.PluginManager2;
import com.tencent.mtt.browser.popup.PopupDialog;
import com.tencent.mtt.browser.popup.PopupMenu;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.IntPair;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class HomePageView extends FrameLayout implements TabEventListener, RotateScreenManager.OnScreenChangeListener
{
	private String title;
	private WebPageView currentTab;
	private BrowserToolBar addressBar;	
	private PageState pageInfo;
	/**
	 * Both heights are read once, when the view is built; applyTheme refreshes only colors and the
	 * wallpaper, so these stay fixed for the view's life. updateClipRect uses them.
	 */
	private final int addressBarHeight = SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_height);
	private final int toolBarHeight = SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_height);
	/**
	 * Identity token for ScreenWakeLock. The same object goes to acquire in onPageOpened and to
	 * release in onPageOpened, onTabClosed and removeCurrentTab, so each release matches this
	 * view's hold.
	 */
	private Object lock = new Object();
	private StartPage homeView = null;
	private RotateScreenManager settingManager;
	private boolean wallpaperEnabled = false;
	
	/**
	 * Read once, at class load, from the skin; searchHintText becomes the displayed URL for open
	 * type 3 in handleIntent.
	 */
	public static String loadingText = SkinUtils.getString2(R.string.loadingpage);
	public static String noTitleText = SkinUtils.getString2(R.string.no_title);
	public static String searchHintText = SkinUtils.getString2(R.string.search_or_input_url);
	
	/**
	 * Bound to the looper of the thread that builds the view. Message codes 1, 2, SHOW_MENU (4),
	 * CHECK_TABS_READY (9) and 10 must stay distinct, since the switch is the only dispatch.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			switch(msg.what)
			{
       			case 1:
       				BrowserWindowManager.getInstance().refreshWindows(1, false, false);
       				break;
       			case 2:
       				invalidate();
       				break;
       			case SHOW_MENU:
       				BrowserMenu.getInstance().show();
       				break;    
       			case CHECK_TABS_READY:
       				checkTabsReady();
       				break;
       			case 10:
       				BrowserEngineManager.getInstance().getStatsHelper().upload();
       				break;
       			default:
       				break;
       		}
       	}
    };    
	/**
	 * One-shot: onDraw calls it on the next draw and then clears it, so a callback set again later
	 * fires again.
	 */
	private OnReadyCallback readyCallback;
	/**
	 * Overwritten on every onPageOpened of the current tab, becoming null when the page's extra
	 * data has no matching key.
	 */
	private String pendingUrl;
	/**
	 * Dismissed and dropped by hideMenuPanel; onContentSizeChanged does the same for dialog when
	 * it is showing.
	 */
	private PopupMenu popupWindow;
	private PopupDialog dialog;
	
	private boolean pageLoaded = false;
	private boolean drawWallpaper = true;
	/**
	 * Set by checkTabsReady once no tab has page type 0, and cleared by scheduleRefreshPending.
	 */
	private boolean allTabsReady = false;
	
	private boolean drawEnabled = true;

	/**
	 * paint, srcRect and dstRect are reused by every background draw so that drawing allocates
	 * nothing; paint also carries the tile shader between draws.
	 */
	private Paint paint = new Paint();
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();

	/**
	 * Allocated on first need in updateClipRect and then refilled in place.
	 */
	private Rect clipRect = null;
	/**
	 * On pads, stays true until a layout happens while boot is running; onFirstLayout is then sent
	 * once.
	 */
	boolean firstLayout = true;
	protected LinearGradient gradient;
	/**
	 * Initial skin colors; applyTheme reads them again on every screen change.
	 */
	private int bkgColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_home_color_bkg);
	private int maskColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_home_wallpaper_mask_bkg);
	private Bitmap wallpaperBitmap = null;
	
	public interface OnReadyCallback
	{
		public void onReady();
	}
	
	public HomePageView(Context context)
	{
        super(context);
        init();
    }

	/**
	 * Inclusive range: 90 and 110 are local page types, 89 and 111 are not.
	 */
	public static boolean isLocalPageType(byte code)
	{
		return (code >= 90 && code <= 110);
	}
	
	/**
	 * applyTheme runs first so colors and wallpaper exist before the first draw. The toolbar is
	 * the window manager's shared instance, and registering here makes every screen change call
	 * onScreenChange.
	 */
	private void init() 
	{
		applyTheme();
		addressBar = BrowserWindowManager.getInstance().getToolBar();
		settingManager = BrowserEngineManager.getInstance().getFeatureSettings();
		settingManager.addScreenChangeListener(this);
		attachAddressBar();
	}

	public void setReadyCallback(OnReadyCallback cb)
	{
		readyCallback = cb;
	}
	
	/**
	 * Returns the window manager's address bar container, which is not the toolbar held in
	 * addressBar.
	 */
	@Deprecated
	AddressBarContainer getAddressBar()
	{
		return BrowserWindowManager.getInstance().getAddressBarContainer();
	}
	
	public void drawSelf(Canvas canvas)
	{
		drawBackground(canvas);
	}
	
	/**
	 * Creates the StartPage at most once per view; the page is not added as a child here.
	 */
	public void ensureHomeView()
	{
		if (homeView == null)
		{
			Context context = getContext();
			homeView = new StartPage(context);
		}
	}
	
	public StartPage getHomeView()
	{
		return homeView;
	}
	
	public boolean hasHomeView()
	{
		return homeView != null;
	}
	
	/**
	 * Every handled open type replaces pageInfo with a fresh PageState and hands it to the window
	 * manager. Unknown types keep any earlier pageInfo. str stays empty when the intent is null.
	 */
	public void handleIntent(Intent intent, boolean restore)
	{
		int openType = BootIntentUtils.getOpenType(intent);
		String str = "";
		if (intent != null)
		{
			str = intent.getDataString();
		}
		
		switch (openType) {
			case 0: 
				pageInfo = new PageState();
				// A restore asks for the saved session; otherwise the home page with opt=0 is
				// requested and the address bar is shown.
				if (restore) {
					pageInfo.url = "restore";
				} else {
					pageInfo.url = "qb://home?opt=0";
				}
				BrowserWindowManager.getInstance().setPageInfo(pageInfo);
				BrowserWindowManager.getInstance().showAddressBar(false, false, 0); 
				attachAddressBar();
				break;
				
			case 1:
			case 6: 
				String url;
				// Type 6 takes the URL saved in the boot launch state; type 1 uses the intent's
				// data string.
				if (openType == 6) {
					url = BootController.getInstance().launchState.pendingUrl;
				} else {
					url = str;
				}
				pageInfo = new PageState();
				pageInfo.setType((byte) 0);
				pageInfo.currentUrl = url;
				pageInfo.url = url;		
				if (restore == false && (url == null || 
						!(isQbUrl(url) || url.startsWith("tencent://") || url.startsWith("file://")))) {
					pageInfo.addressBar.setMode((byte) 0); 
				}
				BrowserWindowManager.getInstance().setPageInfo(pageInfo);
				attachAddressBar();
				break;
				
			case 3:
				// Only currentUrl is filled, with the search hint, so the address bar shows the
				// hint; url stays unset.
				pageInfo = new PageState();
				pageInfo.setType((byte) 0);
				pageInfo.currentUrl = searchHintText;
				BrowserWindowManager.getInstance().setPageInfo(pageInfo);
				attachAddressBar();
				break;
				
			case 5:
				// Home page with opt=1 and page type 1, with the address bar shown as in type 0.
				pageInfo = new PageState();
				pageInfo.url = "qb://home?opt=1";
				pageInfo.setType((byte) 1);
				BrowserWindowManager.getInstance().setPageInfo(pageInfo);
				// show address bar
				BrowserWindowManager.getInstance().showAddressBar(false, false, 0);
				attachAddressBar();
				break;
				
			default:
				break;
		}
	}
	
    private boolean isQbUrl(String url)
    {
    	return url.startsWith("qb://") && !url.startsWith("qb://app/id/11028");
    }

	/**
	 * Only posts when page info exists at call time; refreshDelayed runs 300 ms later on the
	 * engine handler, not on this view's handler.
	 */
	public void scheduleRefresh()
	{
		if (pageInfo != null)
		{
			BrowserEngineManager.getInstance().getHandler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					refreshDelayed();
				}
			}, 300L);
		}		
	}
	
	void refreshDelayed()
	{
	}
	
	public PageState getPageInfo()
	{
		return pageInfo;
	}
	
	/**
	 * scheduleRefresh must come before pageInfo is cleared, because it posts only while pageInfo
	 * is non-null. Mode 1 then undoes the mode 0 handleIntent may have set.
	 */
	public void releasePageInfo()
	{
		scheduleRefresh();
		if (pageInfo != null)
		{
			if (pageInfo.addressBar != null) {
				pageInfo.addressBar.setMode((byte) 1);
			}
			pageInfo = null;
		}
	}
	
	public boolean hasPageInfo()
	{
		return pageInfo != null;
	}
	
	public BrowserToolBar getAddressBarView()
	{
		return this.addressBar;
	}

	/**
	 * True only when a tab is current and that tab reports isHomePage().
	 */
	public boolean isCurrentTabBusy()
	{
		return currentTab != null && currentTab.isHomePage();
	}
	
	/**
	 * The layout's own handling comes first; the current tab sees the key only if that did not
	 * consume it. With no tab the key is reported unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (!super.onKeyDown(keyCode, event))
		{
			if (currentTab != null)
			{
				return currentTab.onKeyDown(keyCode, event);
			}
			
			return false;
		}
		else
		{
			return true;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (!super.onKeyUp(keyCode, event))
		{
			if (currentTab != null)
			{
				return currentTab.onKeyUp(keyCode, event);
			}
			
			return false;
		}
		else
		{
			return true;
		}
	}
	
    /**
     * Pads pass the new size to the window manager; the address bar view is redrawn on every size
     * change so it matches the new width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) 
    {
    	super.onSizeChanged(w, h, ow, oh);
		if(DeviceUtils.isPad())
			BrowserEngineManager.getInstance().getWindowManager().onWindowSizeChanged(w, h);
		AddressBarView addressBar = BrowserWindowManager.getInstance().getAddressBarView();
		if(addressBar != null)
			addressBar.invalidate();
    }
    
	/**
	 * Tab work needs a current tab; the find-in-page dialog is relaid out even without one.
	 * addressBar must be non-null here, since its visibility is read without a check.
	 */
	public void onContentSizeChanged(int w, int h) 
	{
		if (currentTab != null)
		{
			PageController page = currentTab.getCurrentPage();
			
			// Settings are reloaded only for web content (a WebPageContainer, tab page type 0, not
			// native); native pages are left as they are.
			if (page != null && page instanceof WebPageContainer && 
					currentTab.getPageType() == 0 &&
					page.isNativePage() == false)
			{
				WebPageContainer container = (WebPageContainer) page;
				container.reloadSettings();
			}
			
			// Open popups and dialogs are closed because their placement was computed for the old
			// size.
			hideMenuPanel();
			if (this.dialog != null && this.dialog.isShowing())
			{
				this.dialog.dismiss();
				this.dialog = null;
			}
			
			// Passes true when the toolbar is not visible; the page is then made interactive and
			// stats are marked dirty and uploaded at once.
			BrowserEngineManager.getInstance().getWindowManager().updateToolbarVisibility(addressBar.getVisibility() != View.VISIBLE);
	        
			BrowserEngineManager.getInstance().getWindowManager().setPageInteractive(true);		
			BrowserEngineManager.getInstance().getStatsHelper().setDirty(true);
			BrowserEngineManager.getInstance().getStatsHelper().upload();
		}
		
		if (FindInPageDialog.getInstance() != null)
		{
			FindInPageDialog.getInstance().refreshLayout(w, h);
		}
	}
	
	public void setPopupWindow(PopupMenu menu)
	{
		this.popupWindow = menu;
	}
	
	/**
	 * The reference is dropped only when the popup was showing; a popup that is already hidden
	 * stays referenced.
	 */
	public void hideMenuPanel()
	{
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
			popupWindow = null;
		}		
	}
	public void setDialog(PopupDialog dialog)
	{
		this.dialog = dialog;
	}
	public PopupDialog getDialog()
	{
		return this.dialog;
	}
	
	/**
	 * A tab that already has a parent is left alone, so calling twice does not add it twice. On
	 * phones the toolbar is raised after the full-size tab so the tab cannot cover it; overlays go
	 * above both.
	 */
	public void addTab(WebPageView tab)
	{
		if (tab.getParent() == null)
		{
			addView(tab, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			if(!DeviceUtils.isPad())
				bringChildToFront(addressBar);
			BrowserEngineManager.getInstance().getWindowManager().bringOverlaysToFront();
		}
	}
	
	/**
	 * Does nothing when the tab is already current. Passing null removes the current tab and still
	 * runs the change and stats steps.
	 */
	void switchTab(WebPageView webPageView)
	{
		if (webPageView != currentTab)
		{
			if (currentTab != null)
			{
		        // Memory is released only when the reading is positive, under 500000 and the
		        // low-memory flag is set. Example: 300000 with the flag set releases; 0 skips the
		        // check entirely.
		        if (MemoryLimit.getInstance().getAvailableMemory() > 0 && MemoryLimit.getInstance().getAvailableMemory() < 500000)
		        {
		            if (MemoryLimit.getInstance().isLowMemory() == true)
		            {
		                BrowserEngineManager.getInstance().releaseMemory(0);
		            }
		        }
		        
				// The old tab is hidden before it is removed, and the address bar state is set
				// before the new tab is added and shown.
				currentTab.onHide();
				removeChildView(currentTab);
			}
			currentTab = webPageView;
			if (currentTab != null)
			{
				BrowserWindowManager.getInstance().setAddressBarState(4096);
				addTab(currentTab);
				currentTab.setVisibility(View.VISIBLE);
				currentTab.onShow();
				BrowserWindowManager.getInstance().setCurrentTab(currentTab);
			}
			
			onTabChanged();
			
			// Plugins hear of the switch only when a tab is now current and the plugin manager
			// already exists; this call does not create it.
			if (currentTab != null && PluginManager2.hasInstance()) {
				PluginManager2.getInstance().onTabSwitched(currentTab.getId());
			}
			
			BrowserEngineManager.getInstance().getStatsHelper().setDirty(true);
			BrowserEngineManager.getInstance().getStatsHelper().upload();		
		}		
	}

	private void onTabChanged() {
	}
	
	public WebPageView getCurrentTab()
	{
		return currentTab;
	}
	
	/**
	 * Requires a current tab: onHide is called on it without a null check, which
	 * clearCurrentWindow and removeWindow guard. The wake lock taken for this view is dropped with
	 * it.
	 */
	public void removeCurrentTab()
	{
		currentTab.onHide();
		removeChildView(currentTab);
		currentTab = null;
		com.tencent.mtt.browser.x5.ScreenWakeLock.getInstance().release(lock);
	}
	
	/**
	 * Pads always report false. On phones a missing toolbar counts as visible; otherwise the
	 * toolbar's own visibility decides.
	 */
	public boolean isAddressBarVisible() {
		boolean visible = true;
		if(DeviceUtils.isPad())
			visible = false;
		else if (addressBar != null) {
			visible = (addressBar.getVisibility() == View.VISIBLE);
		}
		return visible;
	}
	
	/**
	 * Uses the toolbar's button size when the toolbar is visible, else the home view's, else a
	 * square of toolbar_mult_btn_width. Example: a width of 48 gives (48, 48). Pads always take
	 * the fallback path.
	 */
	public IntPair getMultiButtonSize()
	{
		IntPair size = null;
		if(addressBar != null && isAddressBarVisible()){
			size = addressBar.getMultiWindowSize();
		}else {
			if (homeView != null) {
				size = homeView.getMultiButtonSize();
			}
			if (size == null){
				int width = SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_mult_btn_width);
				size = new IntPair();
				size.first = width;	
				size.second = width;
			}
		}

		return size;
	}
	
	/**
	 * Pads always get null. On phones the fallback is the bottom-right corner: a 1080-pixel screen
	 * and a 120-pixel button give x = 960, with y at the full screen height.
	 */
	public Point getMultiButtonPoint()
	{
		
		Point point = null;
		if(!DeviceUtils.isPad()){
			if(addressBar != null && isAddressBarVisible())
				{point = addressBar.getMultiWindowLocation();}
			else 
				{
				if (homeView != null) 
					point = homeView.getMultiButtonPoint();
				if(point == null)
				{
					int width = SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_mult_btn_width);
					point = new Point();
					point.x = DeviceUtils.getScreenWidth() - width;	
					point.y = DeviceUtils.getScreenHeight();
				}
			}
		}
		return point;
	}

	/**
	 * Both size getters need a current tab; they read its laid-out size, which is 0 before layout.
	 */
	public int getTabWidth()
	{
		return currentTab.getWidth();
	}

	public int getTabHeight()
	{
		return currentTab.getHeight();
	}

	@Override
	public void onTitleChanged(WebPageView tab, String title) {
		
	}
	
	/**
	 * Events for tabs other than the current one are ignored; a pending launch PageState is
	 * dropped once the current tab exists.
	 */
	@Override
	public void onTabCreated(WebPageView tab)
	{
		if (currentTab == tab)
		{
			if (hasPageInfo())
			{
				releasePageInfo();
			}
			
			onTabStateChanged();
		}
	}
	
	@Override
	public void onTabClosed(WebPageView tab)
	{
		if (currentTab == tab)
		{
			com.tencent.mtt.browser.x5.ScreenWakeLock.getInstance().release(lock);
			onTabStateChanged();
		}
	}
	
	private void onTabStateChanged(){}
	
	/**
	 * Stats upload is posted through the handler as message 10, so it runs later on the handler's
	 * thread and not inside this callback.
	 */
	@Override
	public void onTabActivated(WebPageView tab)
	{
		if (currentTab == tab)
		{
			BrowserEngineManager.getInstance().getFocusHelper().reset();
			requestStatsUpload();
		}
	}

	@Override
	public void onTabDeactivated(WebPageView tab)
	{
		if (currentTab == tab)
		{
			requestStatsUpload();
		}
	}
	
	/**
	 * Returns only the host, with each punycode label decoded; scheme, path and port are dropped.
	 * Null or empty input gives null. A string that URL cannot parse is returned unchanged.
	 */
	private String decodeHost(String str)
    {
        if (str == null || str.length() == 0)
        {
            return null;
        }

        URL url = null;
        try
        {
            url = new URL(str);
        }
        catch (Exception e)
        {
            return str;
        }

        String host = url.getHost();
        boolean hasDot = host.endsWith(".");
        String [] tuple = host.split("\\.");
        for (int i = 0; i < tuple.length; i++)
        {
            // contains matches "xn--" anywhere in the label, and replace strips every occurrence.
            // If decoding throws, the label keeps its original text, prefix included.
            if (tuple[i].contains("xn--"))
            {
                String encoded = tuple[i].replace("xn--", "");
                try
                {
                    tuple[i] = UrlUtils.punyCodedecode(encoded);
                }
                catch (Exception e)
                {
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tuple.length; i++)
        {
            builder.append(tuple[i]);
            if (i < tuple.length - 1)
            {
                builder.append(".");
            }
        }
        if (hasDot)
        {
            builder.append(".");
        }
        
        return builder.toString();
    }

	/**
	 * Only event -16 is handled: its message is taken as a URL, and the decoded host is pushed to
	 * the current window's address bar.
	 */
	@Override
	public void onTabEvent(WebPageView tab, int eventId, String msg, String title)
	{
		switch (eventId)
		{
			case -16:
				String url = decodeHost(msg);
				BrowserEngineManager.getInstance().updateAddressBar(url, (byte) 0,
						33, BrowserEngineManager.getInstance().getWindowManager()
								.getCurrentWindowId());
				break;
		}
	}
	
	/**
	 * Stops tab-readiness polling and clears allTabsReady before the current tab's caches are
	 * cleared; nothing happens without a current tab.
	 */
	public void cancelPendingCheck()
	{
		if (currentTab != null)
		{
			scheduleRefreshPending();
			currentTab.clearCaches();
		}
	}
	
	/**
	 * A light pause comes first; checkTabsReady then either starts polling or, when no tab has
	 * page type 0, pauses the tab fully at once.
	 */
	public void pauseWebView()
	{
		if (currentTab != null)
		{
			currentTab.pauseWebView(false);
			checkTabsReady();
		}
	}
	
	/**
	 * The current tab is handled first and skipped in the loop over the window list, so its DOM
	 * objects are paused once. Only WebPageContainer pages with an active web view are touched.
	 */
	public void suspendContent()
	{
		if (currentTab != null)
		{
			PageController page = currentTab.getCurrentPage();
			if (page instanceof WebPageContainer)
			{
				WebPageContainer container = (WebPageContainer) page;
				if (container.getActiveWebView() != null)
				{
					container.getActiveWebView().onPauseActiveDomObject();
				}
			}
		}
		
		ArrayList<WebPageView> tabs = BrowserEngineManager.getInstance().getWindowManager().getWindowList();
		for (int i = 0; i < tabs.size(); i++)
		{
			WebPageView tab = tabs.get(i);
			if (tab != null && tab != currentTab)
			{
				PageController page = tab.getCurrentPage();
				if (page instanceof WebPageContainer)
				{
					WebPageContainer container = (WebPageContainer) page;
					if (container.getActiveWebView() != null)
					{
						container.getActiveWebView().onPauseActiveDomObject();
					}
				}
			}
		}
	}
	
	/**
	 * Mirror of suspendContent: each web page's active DOM objects are resumed once, current tab
	 * first.
	 */
	public void resumeContent()
	{
		if (currentTab != null)
		{
			PageController page = currentTab.getCurrentPage();
			if (page instanceof WebPageContainer)
			{
				WebPageContainer container = (WebPageContainer) page;
				if (container.getActiveWebView() != null)
				{
					container.getActiveWebView().onResumeActiveDomObject();
				}
			}
		}
		
		ArrayList<WebPageView> tabs = BrowserEngineManager.getInstance().getWindowManager().getWindowList();
		for (int i = 0; i < tabs.size(); i++)
		{
			WebPageView tab = tabs.get(i);
			if (tab != null && tab != currentTab)
			{
				PageController page = tab.getCurrentPage();
				if (page instanceof WebPageContainer)
				{
					WebPageContainer container = (WebPageContainer) page;
					if (container.getActiveWebView() != null)
					{
						container.getActiveWebView().onResumeActiveDomObject();
					}
				}
			}
		}
	}

	/**
	 * Draws the toolbar, over the matching band of background, into a toolbar-sized bitmap. Null
	 * bitmaps and pads are skipped. The status bar height is counted only when
	 * FullscreenManager.canShowStatusBar(null) returns true.
	 */
	public void captureToBitmap(Bitmap bitmap) 
	{
		if (bitmap != null && this.addressBar != null && !DeviceUtils.isPad()) {
			addressBar.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
	                 View.MeasureSpec.makeMeasureSpec(SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_height), MeasureSpec.EXACTLY));
	
			BrowserEngineManager.getInstance().getWidgetManager();
			boolean canShowStatusBar = !FullscreenManager.canShowStatusBar(null);
			int statusBarHeight = 0;
			if (canShowStatusBar == false) {
				statusBarHeight = DeviceUtils.getStatusBarHeight();
			}
			
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(this.bkgColor);
			canvas.save();
			// Shifts the view so its band just above the bottom toolbar height lands at the
			// bitmap's top. Example: screen 1920, toolbar 144 and status bar 72 give a shift of
			// -1704. The second translate adds the same 1704 back, so the toolbar draws at the
			// origin.
			canvas.translate(0, -DeviceUtils.getScreenHeight() + BrowserDimens.getToolbarHeight() + statusBarHeight);
			drawBackground(canvas);
			canvas.translate(0, -BrowserDimens.getToolbarHeight() + DeviceUtils.getScreenHeight() - statusBarHeight); 
			addressBar.draw(canvas);
			canvas.restore();
		}
	}
	
	/**
	 * Remeasures and relays out the bar only when its width differs from the container's width,
	 * then draws it at the canvas origin, top-left.
	 */
	static private void drawAddressBar(AddressBarView addressBar, Canvas canvas)
	{
		if (addressBar != null)
		{
			int width = BrowserEngineManager.getInstance().getWindowManager().getContainerView().getWidth();
			if (addressBar.getWidth() != width)
			{
				addressBar.measure(View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
								   View.MeasureSpec.makeMeasureSpec(BrowserWindowManager.getInstance().getAddressBarHeight(), MeasureSpec.AT_MOST));

				addressBar.layout(0, 0, width, BrowserWindowManager.getInstance().getAddressBarHeight());
			}
			
			addressBar.draw(canvas);
		}
	}

	public void setPageLoaded(boolean loaded) {
		this.pageLoaded = loaded;
		if (pageLoaded) {
		}
	}
	
	public void setPendingUrl(String url) {
		this.pendingUrl = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Reattaches the toolbar if it was detached and marks the page as not loaded.
	 */
	public void refreshHome() {
		attachAddressBar();
		setPageLoaded(false);
	}

	/**
	 * Phones only, and only when the toolbar has no parent; a toolbar attached elsewhere is left
	 * where it is. It is given id 1, pinned to the bottom at toolbar_height and raised above the
	 * tabs.
	 */
	public void attachAddressBar()
	{
		if (addressBar.getParent() == null && !DeviceUtils.isPad())
		{
		    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_height));
		    params.gravity = Gravity.BOTTOM;
		    addressBar.setId(1);
		    addView(addressBar, params);
		    bringChildToFront(addressBar);
		}
	}
	
    /**
     * The gradient is dropped on every layout. On pads, a first layout that happens before boot is
     * running leaves firstLayout set, so a later layout retries.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
    	super.onLayout(changed, left, top, right, bottom);
    	gradient = null;
    	if(DeviceUtils.isPad() && firstLayout && BootController.getInstance().isRunning())
    	{
    		firstLayout = false;
    		BrowserEngineManager.getInstance().getWindowManager().onFirstLayout();
    	}
    }

	private boolean hasActiveWebPage()
	{
		return BrowserEngineManager.getInstance().getWindowManager().getCurrentPage() != null;
	}

	/**
	 * True only when a tab is current and the window manager's current page is an opaque, visible
	 * WebPageContainer. The rect then spans from the address bar height down to the toolbar's top.
	 * Example: height 1800 with both bars 144 gives (0, 144, width, 1656).
	 */
	private boolean updateClipRect() {
		boolean ret = false;
		
		if (currentTab == null)
		{
			return false;
		}
		
		PageController page = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
		if (page != null && page instanceof WebPageContainer) {
			WebPageContainer container = (WebPageContainer) page;
			// clip only when the web page is opaque and visible
			if (container.isOpaque() && container.getVisibility() == View.VISIBLE) {
				if (clipRect == null) {
					clipRect = new Rect();
				}
				int toolBarOffset = 0;
				int multButtonHeight = getHeight();
				if (addressBar != null && addressBar.isToolbarVisible()) {
					toolBarOffset = toolBarHeight;
				}
				clipRect.set(0, addressBarHeight, getWidth(), multButtonHeight - toolBarOffset);
				ret = true;
			}
		}
		
		return ret;		
	}

	/**
	 * When an opaque page fills the middle, only the bottom strip the toolbar's height is
	 * repainted; otherwise the whole background is drawn. Drawing is followed by the one-shot
	 * ready callback.
	 */
	@Override
	public void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);		
		if (drawEnabled) {
			if (drawWallpaper && updateClipRect()) {
				if (hasActiveWebPage() == false) {
					canvas.save();				
					// REPLACE is applied only from ICE_CREAM_SANDWICH up; on older versions the
					// background is drawn inside whatever clip the canvas already has.
					if (DeviceUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						canvas.clipRect(clipRect, Region.Op.REPLACE);
					}
					
					drawBackground(canvas);
					
					canvas.restore();
				}
				else {
					canvas.save();
					canvas.clipRect(0, this.getHeight() - this.addressBar.getHeight(), this.getWidth(), this.getHeight());
					drawBackground(canvas);
					canvas.restore();
				}
			}
			else {
				drawBackground(canvas);
			}
		}
				
		if (readyCallback != null) {
			readyCallback.onReady();
			readyCallback = null;
		}
		
		// Each draw while the buffer is missing schedules another task; the task checks for null
		// again under its lock, so only one buffer is built.
		if(screenBuffer == null)
		{
		     TaskManager.getInstance().schedule(new BitmapCreateTask());
		}

	}
	
	public void setWallpaperEnabled(boolean enable) {
		this.wallpaperEnabled = enable;
	}

	/**
	 * Color is set from maskColor on every keep-ratio draw, so a theme change takes effect on the
	 * next frame.
	 */
	Paint maskPaint = new Paint();
    /**
     * Covers the full screen width and the view height. When the status bar is tinted and
     * keepRatio is on, the status bar height is added. Example: view 1800, status bar 72 gives
     * 1872.
     */
    public void drawBackground(Canvas canvas)
    {
        MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
        boolean isStatusbarTinted = activity != null && activity.isStatusbarTinted();
        int deltaY = (isStatusbarTinted && BrowserEngineManager.getInstance().getDisplayConfig().keepRatio) ? DeviceUtils.getStatusBarHeight() : 0;
        drawBackgroundImage(canvas, DeviceUtils.getScreenWidth(), deltaY + this.getHeight());
    }
    
    /**
     * Three paths. A single image (wallpaperEnabled) is scaled, or cropped with keepRatio. A tile
     * image is repeated with a shader. With no bitmap, the skin color is filled.
     */
    public void drawBackgroundImage(Canvas canvas, int width, int height) {

        if (wallpaperBitmap != null) {
            if (wallpaperEnabled == true)
            {
                boolean keepRatio = BrowserEngineManager.getInstance().getDisplayConfig().keepRatio;
                if (keepRatio)
                {
                    // The larger ratio makes the image cover both sides. Example: 1080x1872 over
                    // 720x1280 gives 1.5 and 1.4625, so 1.5. With a 72 status bar and an 1800
                    // view, dstRect is (0, 48, 720, 1248) and srcRect is (0, 0, 1080, 1800).
                    float xRatio = ((float)width / wallpaperBitmap.getWidth());
                    float yRatio = ((float) height / wallpaperBitmap.getHeight());
                    float ratio = Math.max(xRatio, yRatio);
                    canvas.save();
                    canvas.clipRect(0, 0, width, height);
                    int deltaYStatusbar = 0;
                    MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
                    if(activity != null && activity.isStatusbarTinted())
                    {
                    	deltaYStatusbar = DeviceUtils.getStatusBarHeight();
                    }
                    	
                    dstRect.set(0, (int) (deltaYStatusbar / ratio), (int)(getWidth() / ratio), (int)((deltaYStatusbar + getHeight()) / ratio));  
                    srcRect.set(0, 0, getWidth(), getHeight());
                    BitmapUtils2.drawBitmap(canvas, paint, dstRect, srcRect, wallpaperBitmap, false);
                    // A mask in the skin's mask color is painted over the whole view rect after
                    // the image.
                    maskPaint.setColor(this.maskColor);
                    try {
                    	canvas.drawRect(srcRect, maskPaint);
                    }
                    catch (Exception e)
                    {
                    }
                    canvas.restore();
                }
                else
                {
                    srcRect.set(0, 0, width, height);  
                    BitmapUtils2.drawBitmap(canvas, paint, null, srcRect, wallpaperBitmap, false);
                }
            }
            else
            {
                // The repeating shader is built once and kept on paint; applyTheme or the
                // color-fill path clears it so a new wallpaper gets a new shader.
                if (shader == null)
                {
                    shader = new BitmapShader(wallpaperBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setShader(shader);
                }
                
                srcRect.set(0, 0, width, height);
                try {
                    canvas.drawRect(srcRect, paint);
                }
                catch (Exception e)
                {
                    
                }
            }
        }
        else { 
            // Hardware canvases from HONEYCOMB up fill with drawColor. Other canvases fill their
            // clip bounds with a dithered paint whose color and dither are put back afterwards;
            // the shader is cleared rather than restored.
            if(DeviceUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.HONEYCOMB &&
            		canvas.isHardwareAccelerated())
                canvas.drawColor(this.bkgColor);
            else
            {
                int color = paint.getColor();
                boolean dither = (paint.getFlags() & Paint.DITHER_FLAG) != 0;
                paint.setColor(this.bkgColor);
                paint.setDither(true);
                shader = null;
                paint.setShader(null);
                try {
                    canvas.drawRect(canvas.getClipBounds(), paint);
                }
                catch (Exception e) {
                    
                }
                paint.setColor(color);
                paint.setDither(dither);   
            }
        }
    }
    private Shader shader = null;
	/**
	 * Unlike drawBackground, uses the view's own size, with no screen width or status bar
	 * adjustment.
	 */
	public void drawBackgroundSized(Canvas canvas)
	{
	    drawBackgroundAt(canvas, getWidth(), getHeight());
	}

	public void drawBackgroundAt(Canvas canvas, int width, int height)
	{
	    drawBackgroundImage(canvas, width, height);
	}
	
	@Override
	public void onPageOpened(WebPageView webPageView, PageController webPage, HashMap<String, String> exData)
	{
    	if (currentTab != webPageView || webPage == null)
		{
			return;
		}
    	
    	String url = webPage.getUrl();
    	if (url == null)
    	{
    		return;
    	}
    	if (url.contains("qb://ext/read"))
    	{
    		BrowserWindowManager.getInstance().updateToolBarState(2);
    		return;
    	}
    	int mode = webPageView.getUrlMode(url);
    	if (mode == 2)
    	{
    		return;
    	}
	
		boolean portrait = false;
		boolean landscape = false;
		boolean hideBottombar = false;
		boolean transbar = false;
		boolean remote = false;
		int readMode = 1;
		String title = null;
		String pendUrl = null;
		boolean saveInfo = false;
		
		if (exData != null)
		{		
			// keys and values are matched by the hash code of their lower-case form
			for (String key : exData.keySet())
			{
				switch (key.toLowerCase().hashCode())
				{
					// Three keys (these two and the one below) set the same orientation flags;
					// HashMap order is not fixed, so if they disagree, either can win.
					case -2053988791:
					case -284296410:
						{
							final String value = exData.get(key);
							if (value != null)
							{
								// Only two value hashes change anything; any other value leaves
								// both orientation flags as they were.
								switch (value.toLowerCase().hashCode())
								{
									case 729267099:
										landscape = true;
										portrait = false;
										break;
										
									case 1430647483:
										portrait = true;
										landscape = false;
										break;
										
									default:
										break;
								}
							}
						}
						break;
						
					case -1854758127:
						{
							final String value = exData.get(key);
							if (value != null)
							{
								switch (value.toLowerCase().hashCode())
								{
									// Of the three recognised values, one hides the bottom bar and
									// one makes it transparent; any other value keeps the
									// defaults.
									case -934979389:
										transbar = false;
										hideBottombar = true;
										break;
										
									case -437047476:
										if(DeviceUtils.isPad() == false)
										{
										}
										break;
										
									case 96801:
										transbar = true;
										hideBottombar = false;
										break;
										
									default:
										break;
								}
							}					
						}
						break;
						
					case -1745538869:
						{
							final String value = exData.get(key);
							if (value != null && value.toLowerCase().hashCode() == 3569038)
							{
							}
						}
						break;
	
					case -1477855935:
						{
							final String value = exData.get(key);
							if (value != null)
							{
								// Three values select 0, 2 or 1; any other value keeps the default
								// of 1.
								switch (value.toLowerCase().hashCode())
								{
									case 3005871:
										readMode = 0;
										break;
									case 3202370:
										readMode = 2;
										break;
									case 3529469:
										readMode = 1;
										break;
									default:
										break;
								}
							}
						}
						break;
							
					case -1137202208:
					    // Raw value, possibly null; setTitle stores it as is.
					    title = exData.get(key);
					    break;
	
					case 856511823:
						{
							final String value = exData.get(key);
							if (StringUtils.isEmpty(value) == false)
							{
								String[] values = value.split("\\|");
								if (values.length >= 1)
								{
									if (values[0].equalsIgnoreCase("x5readmode"))
									{
									}
								}
								if (values.length >= 2)
								{
									try
									{
										URLDecoder.decode(values[1]);
									}
									catch (Exception e)
									{
										
									}
								}
								
								if (values.length >= 3)
								{
									try
									{
										long foldIndex = Integer.parseInt(values[2]);
									}
									catch (NumberFormatException e)
									{
	
									}
								}
							}
						}
	
						break;
	
					case 859070859:
						{
							// Raw value stored by setPendingUrl after the loop.
							pendUrl = exData.get(key);
						}
	
						break;
	
					case 969569399:
						{
							final String value = exData.get(key);
							if (value != null)
							{
								switch (value.toLowerCase().hashCode())
								{
									// Only this one value disables form saving; it is passed to
									// the form manager at the end.
									case 1671308008:
                                        saveInfo = true;
										break;
	
									default:
										break;
								}
							}
						}
						break;
						
					case 1166271168:
						{
							final String value = exData.get(key);
							if (value != null)
							{
								switch (value.toLowerCase().hashCode())
								{
									case 729267099:
										portrait = false;
										landscape = true;
										break;
										
									case 1430647483:
										portrait = true;
										landscape = false;
										break;
										
									default:
										break;
								}
							}
						}
						break;
						
					case 1727756240:
						{
							final String value = exData.get(key);
							// Any casing of "true" counts; other values leave the wake lock to be
							// released.
							if (value != null && value.equalsIgnoreCase("true"))
							{
								remote = true;
							}
						}
						break;
	
					default:
						break;
				}
			}
		}
		
		// Both fields are always overwritten, so a page without these keys clears the previous
		// page's values.
		setPendingUrl(pendUrl);
		setTitle(title);
	
		// set screen orientation before set title
		if (landscape && !portrait)
		{
			// applyOrientation gets 3 when only landscape is set and 4 when only portrait is set.
			// 6 is passed when neither is set, the hardware keyboard is not exposed and the tab
			// has not locked orientation.
			BrowserEngineManager.getInstance().getFeatureSettings().applyOrientation(null, 3, 1);
		}
		else if (!landscape && portrait)
		{
			BrowserEngineManager.getInstance().getFeatureSettings().applyOrientation(null, 4, 1);
		}
		else if (!landscape && !portrait && getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO && !webPageView.isOrientationLocked())
		{
			BrowserEngineManager.getInstance().getFeatureSettings().applyOrientation(null, 6, 1);
		}
	
		BrowserWindowManager.getInstance().updateToolBarState(2);
		
		// Each page open either takes or drops this view's wake lock, so a page without the flag
		// ends any hold kept from an earlier page.
		if (remote)
		{
			com.tencent.mtt.browser.x5.ScreenWakeLock.getInstance().acquire(lock);
		}
		else
		{
			com.tencent.mtt.browser.x5.ScreenWakeLock.getInstance().release(lock);
		}
	
		// The default of 1 means toolbar state 4 is updated unless a value chose mode 0 or 2.
		if (readMode == 1)
		{
			BrowserWindowManager.getInstance().updateToolBarState(4);
		}
		
		// A hidden bottom bar skips both branches; a transparent one only marks the page loaded.
		// Otherwise refreshHome reattaches the toolbar and marks the page not loaded.
		if (!hideBottombar)
		{
			if (!transbar)
			{
				refreshHome();
			}
			else
			{
				setPageLoaded(true);
			}
		}
	
		BrowserWindowManager.getInstance().updateToolBarState(8);
		BrowserEngineManager.getInstance().getFormManager().setSaveDisabled(saveInfo);
	}
	
	public void refreshContent() {
		
	}
	
	/**
	 * Captures whatever page the window manager reports as current, which may be null.
	 */
	public Bitmap captureScreenshot(boolean thunmbnail, boolean isLandscape)
	{
		return captureWebScreenshot(BrowserEngineManager.getInstance().getWindowManager().getCurrentPage(), thunmbnail, isLandscape);
	}

	
	/**
	 * Full-size, non-thumbnail buffer, shared with BitmapCreateTask and reused between captures;
	 * it is dropped when the screen width or view height changes.
	 */
	Bitmap screenBuffer = null;

	/**
	 * Returns null when either size is 0 or the bitmap cannot be allocated. Thumbnails get a new
	 * ARGB_8888 bitmap each call. Full captures return the shared RGB_565 buffer, so the next full
	 * capture overwrites the bitmap a caller already holds.
	 */
	public Bitmap captureWebScreenshot(PageController page, boolean thunmbnail, boolean isLandscape)
	{
	    final int width =  DeviceUtils.getScreenWidth();
		final int height = this.getHeight();
		if (width <= 0 || height <= 0)
			return null;

		if(this.screenBuffer != null && (width != this.screenBuffer.getWidth() || height != this.screenBuffer.getHeight()))
		    this.screenBuffer = null;
		
		Bitmap bitmap = null;
		Bitmap bottombar = null;
		Paint paint = new Paint();
		
		Bitmap.Config format = thunmbnail ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		try {
		    if (thunmbnail == false)
		        bitmap = this.screenBuffer;
		    if(bitmap == null)
		        bitmap = Bitmap.createBitmap(width, height, format);
		    if(thunmbnail == false)
		        this.screenBuffer = bitmap;
		}
		catch (OutOfMemoryError e) {
		    BrowserEngineManager.getInstance().showToast(R.string.oom_tip);
		}
		
		
		if (bitmap == null) {
			return null;
		}
	
		Canvas canvas = new Canvas(bitmap);
		drawBackgroundSized(canvas);
	    
	    final float scale;
	    
	    // With no page, only the background is returned. A native page is drawn by homeView, which
	    // must already exist.
	    if (page != null)
        {
            if (page.isNativePage())
            {
                homeView.drawPage(canvas, 0, this.getHeight(), PageController.ZoomPolicy.RESPECT_WIDTH, 2);
            }
            else
            {
            	Picture picture = page.capturePicture(this.getWidth(), this.getHeight(),
            			PageController.ZoomPolicy.RESPECT_WIDTH, 2);
            	if (picture != null) {
            	    // The picture is scaled to the bitmap's width: a 1080 bitmap over a 720
            	    // picture gives a scale of 1.5, applied to both axes.
            	    scale = (float) bitmap.getWidth() / picture.getWidth();
            	    int id = canvas.save(Canvas.MATRIX_SAVE_FLAG);
            	    canvas.scale(scale, scale);
            	    canvas.drawPicture(picture);
            	    canvas.restoreToCount(id);
            	}             
            }
            
            AddressBarContainer addressBarContainer = BrowserWindowManager.getInstance().getAddressBarContainer();
            // The address bar is drawn on top only when the container reports state 0.
            if (addressBarContainer != null && addressBarContainer.getAddressBarState() == 0)
            {
            	drawAddressBar(addressBarContainer.getAddressBarView(), canvas);
            }
            

            // Portrait captures get the toolbar pasted over the bottom toolbar-height strip. If
            // its bitmap cannot be allocated, captureToBitmap ignores the null and nothing is
            // pasted.
            if (isLandscape == false)
            {                
                canvas.save();
                final int toolbarHeight = BrowserDimens.getToolbarHeight();
                canvas.translate(0, canvas.getHeight() - toolbarHeight);
                try {
                    bottombar = Bitmap.createBitmap(width, toolbarHeight, format);
                }
                catch (OutOfMemoryError e) {
                    BrowserEngineManager.getInstance().showToast(R.string.oom_tip);
                }
                captureToBitmap(bottombar);
                if(bottombar != null && !bottombar.isRecycled())
                    canvas.drawBitmap(bottombar, 0, 0, paint);
                canvas.restore();
            }
		}
		return bitmap;
	}	
	
	/**
	 * Exceptions from removeView are swallowed; overlays are raised again in every case.
	 */
	public void removeChildView(View view)
	{
		try
		{
			this.removeView(view);
		}
		catch (Exception e)
		{
			
		}
		BrowserEngineManager.getInstance().getWindowManager().bringOverlaysToFront();

	}
	
	/**
	 * Portrait first reattaches the toolbar. Any call during a menu animation returns at once, so
	 * a toggle is never started mid-animation.
	 */
	public void toggleMenu(boolean showAnimation)
	{		
		if (!DeviceUtils.isLandscape())
			attachAddressBar();
		
		final BrowserMenu menu = BrowserMenu.getInstance();
		
		if(BrowserMenu.getIsAnimation()){
			return;
		}
			
		if (BrowserMenu.isShowing())
		{
			menu.hide(showAnimation);
			{
			    if(DeviceUtils.isLandscape() == false)
    			    BrowserWindowManager.getInstance().hideAddressBarFor(showAnimation, false, 0, 1);
			}
			
			// A pending hardware menu key press is turned into flag 128 on the widget manager and
			// its state is cleared.
			if (menu.isHardMenuKeyPressed())
			{
			    BrowserEngineManager.getInstance().getWidgetManager().addFlag(null, 128);
			    menu.setHardMenuKeyState(false);
			}
			BrowserWindowManager.getInstance().updateToolBarState(4);
		}
		else
		{
		    BrowserWindowManager.getInstance().updateToolBarState(4);
		    if(DeviceUtils.isLandscape())
	            {BrowserWindowManager.getInstance().showAddressBarFor(false, false, 0, 1);}
		    else if(addressBar != null && addressBar.getVisibility() != View.VISIBLE&&
		    		DeviceUtils.isPad() == false)
			{
    			addressBar.setVisibility(View.VISIBLE);
			}
			
            // Flag 128 is removed and the hard-key state cleared when bit 2, 0x10 or 0x800 is set.
            // Example: flags 0x12 has 2 and 0x10, so 128 is removed.
            int state = BrowserEngineManager.getInstance().getWidgetManager().getFlags(null);
		    if ((state & 2) != 0 ||
		        (state & 0x10) != 0 ||
		        (state & 0x800) != 0)
		    {
	            BrowserEngineManager.getInstance().getWidgetManager().removeFlag(null, 128);
	            menu.setHardMenuKeyState(false);
		    }
		    
			// Without a current tab the menu is not shown at all. With the toolbar visible on a
			// portrait phone, the menu shows at once and the address bar follows after 150 ms;
			// otherwise SHOW_MENU is posted for 150 ms later.
			if (currentTab != null)
			{
				currentTab.resumeContent();
				
				if (addressBar != null && addressBar.getVisibility() == View.VISIBLE &&
						 !DeviceUtils.isLandscape() && DeviceUtils.isPad() == false)
				{
					menu.show();
					int refreshDelay = 150;
					BrowserWindowManager.getInstance().showAddressBarFor(true, false, refreshDelay,
							1);
				}
				else
				{
					Message msg = new Message();
					msg.what = SHOW_MENU;
					handler.sendMessageDelayed(msg, 150);
				}
				
				BrowserEngineManager.getInstance().getWindowManager().updateToolbarVisibility(false);			
				BrowserEngineManager.getInstance().getWindowManager().setPageInteractive(false);
			}
		}
	}
	
	/**
	 * Message codes for handler; they must not collide with 1, 2 or 10, which the same switch
	 * handles.
	 */
	static final int CHECK_TABS_READY = 9;
	static final int SHOW_MENU = 4;
	/**
	 * Polls every 2000 ms while any tab in the window list has page type 0, removing the pending
	 * message first so only one is ever queued. Once no such tab remains, the current tab is
	 * paused fully and allTabsReady is set.
	 */
	void checkTabsReady()
	{
		ArrayList<WebPageView> tabs = BrowserEngineManager.getInstance().getWindowManager().getWindowList();
		for (int i = 0; i < tabs.size(); i++)
		{
			WebPageView tab = tabs.get(i);
			if (tab != null && tab.getPageType() == 0)
    		{
				if(handler.hasMessages(CHECK_TABS_READY))
					handler.removeMessages(CHECK_TABS_READY);
				Message msg = new Message();
				msg.what = CHECK_TABS_READY;
				handler.sendMessageDelayed(msg, 2000);
				return;				
    		}
		}
		
		if (currentTab != null)
		{
			currentTab.pauseWebView(true);
		}
		
		allTabsReady = true;
	}
	
	/**
	 * Stops polling, so a pause requested earlier cannot land after this call, and marks the tabs
	 * as not ready.
	 */
	private void scheduleRefreshPending()
	{
		if(handler.hasMessages(CHECK_TABS_READY))
		{
			handler.removeMessages(CHECK_TABS_READY);
		}
		
		allTabsReady = false;
	}
	
	public void requestStatsUpload(){
		// Posts message 10, which uploads stats.
		handler.sendEmptyMessage(10);
	}
	
	private int state = 0;
	/**
	 * Builds the full-size RGB_565 capture buffer off the draw path. The lock is the class object,
	 * so all tasks, from any view, run one at a time. An out-of-memory error leaves the buffer
	 * null, and the next draw schedules another try.
	 */
	class BitmapCreateTask extends BaseTask
	{

        @Override
        public void run()
        {
            synchronized (BitmapCreateTask.class)
            {
                try
                {
                    if (screenBuffer == null)
                    {
                        final int width = DeviceUtils.getScreenWidth();
                        final int height = HomePageView.this.getHeight();
                        if (width > 0 && height > 0)
                            screenBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    }
                }
                catch (OutOfMemoryError e) {
                    
                }
            }
        }

        @Override
        public void cancel()
        {
        }
	}
	/**
	 * The theme is applied again so the landscape image variant can be chosen. The toolbar is
	 * hidden when the home view hides it, but this path never makes it visible again.
	 */
	@Override
	public void onScreenChange(Activity activity, int newOrientation) {
		applyTheme();
		if (hasHomeView() && getHomeView().isToolBarHidden()) {
			addressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Skins "lsjd" and "night_mode" keep no bitmap, so the solid color is drawn. Others try the
	 * tile first, which selects the shader path; without it, the landscape image (landscape only),
	 * then the ARGB normal image, which select the scaled path.
	 */
	private void applyTheme()
	{
        this.bkgColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_home_color_bkg);
        this.maskColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_home_wallpaper_mask_bkg);
        this.setBackgroundColor(bkgColor);
        this.wallpaperBitmap = null;
        if (!BrowserSettings.getInstance().getSkin().equals("lsjd") && !BrowserSettings.getInstance().getSkin().equals("night_mode")) {
            this.wallpaperBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal_tile);
            if (this.wallpaperBitmap == null) {
                if (DeviceUtils.isLandscape()) {
                    this.wallpaperBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal_land);
                }
                if (this.wallpaperBitmap == null) {
                    this.wallpaperBitmap = SkinUtils.getBitmapArgb(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal, true);
                }
                this.setWallpaperEnabled(true);
            }
            else {
                this.shader = null;
                this.setWallpaperEnabled(false);
            }
        }
	}

	/**
	 * Set while a function window covers the pages; isActive reports false during that time.
	 */
	private boolean functionWindowShown = false;

	public void setCurrentWindow(WebPageView page)
	{
		switchTab(page);
	}

	public void clearCurrentWindow()
	{
		if (currentTab != null)
		{
			removeCurrentTab();
		}
	}

	/** A window opened in the background is loaded but not shown. */
	public void hideWindow(WebPageView page)
	{
		// The current tab is never hidden by this call.
		if (page != currentTab)
		{
			page.onHide();
		}
	}

	public void removeWindow(WebPageView page)
	{
		// The current tab goes through removeCurrentTab, which also releases the wake lock; any
		// other page is only detached.
		if (page == currentTab)
		{
			removeCurrentTab();
		}
		else
		{
			removeChildView(page);
		}
	}

	/** True while the browser's pages are on screen (attached, no function window over them). */
	public boolean isActive()
	{
		return getWindowToken() != null && !functionWindowShown;
	}

	public void onFunctionWindowShow()
	{
		// The flag is set before pausing, so isActive already reports false while the pause and
		// the readiness polling start.
		functionWindowShown = true;
		pauseWebView();
	}

	public void onFunctionWindowHide()
	{
		functionWindowShown = false;
		// Clears the flag, then resumes active DOM objects in every tab.
		resumeContent();
	}

	/** A phone call pauses the page's media and timers; its end resumes them. */
	public void pauseForCall()
	{
		// Pauses active DOM objects in the current tab and then in every other tab of the window
		// list.
		suspendContent();
	}

	public void resumeAfterCall()
	{
		resumeContent();
	}

	public void onScreenSizeChanged(int width, int height)
	{
		// Same handling as a content size change: settings reload, popups close and the find
		// dialog is relaid out.
		onContentSizeChanged(width, height);
	}

	/** A tab came on screen: the home page's own pages are no longer drawn under it. */
	public void onWindowShown()
	{
		setPageLoaded(true);
	}

	/** Saved window state for the first window opened after a restore (none is saved today). */
	private Bundle pendingState;

	public boolean hasPendingState()
	{
		return pendingState != null;
	}

	public Bundle getPendingState()
	{
		// The state is handed out once: the field is cleared, so a second call returns null.
		Bundle state = pendingState;
		pendingState = null;
		return state;
	}
}
