/*
 * Holds the mutable state of one page in a tab: URLs, title, load progress, security data,
 * address-bar state and UI flags. This state is read and written directly through public fields.
 * Getters that need the tab delegate to the WebPageView given at construction. When that tab is
 * null, they fall back to false, an empty string or defaultVisible. StateListeners are registered
 * without duplicates and are told when this state is selected or deselected. Because the list is
 * copy-on-write, a listener can add or remove listeners while being notified.
 */
package com.tencent.mtt.browser.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.browser.addressbar.AddressBarState;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.security.SecurityManager;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.boot.browser.BootIntentUtils;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

import java.util.concurrent.CopyOnWriteArrayList;

public class PageState {
	
	public static interface StateListener {
		void onSelected(PageState state);
		void onDeselected(PageState state);
	}

	public String url = "";		//当前实际访问的url
	public String currentUrl = "";	//当前窗口页当前浏览的url
	public String title;
	public String originalUrl;
	
	/**
	 * Defaults to 1; a value of 0 makes isFixed return true.
	 */
	public byte type = 1;
	public byte state = -1;
	public Bundle extras = null;
	public SecurityManager.SecurityCheckInfo securityInfo = null;
	
	/**
	 * Read from the app config when the state is constructed, so BrowserEngineManager must be
	 * usable by then.
	 */
	public boolean floatAddressBar = BrowserEngineManager.getInstance().getAppConfig().isFloatAddressBarEnabled();
	public boolean finished = false;
	public boolean pinned = false;
	public boolean locked =  false;
    public boolean dirty = false;
	
	public AddressBarState addressBar = new AddressBarState();
	
	public int iconCount = 8;
	public int progress = 0;
	public int errorCode = 0;
	public int loadType = 0;
	
	public int scrollY = 0;	//记录当前页滑动的高度
	public boolean defaultVisible = true;
	public boolean editing = false;
	
	/** True while the page is scrolled or dragged. */
	public boolean scrolling = false;
	/** The page's load progress text (shown when showProgress is set). */
	public boolean showProgress = false;
	public String progressText;
	public String progressInfo;
	public boolean isDownloading = false;
	/** The engine's security level of the page, null when unchecked. */
	public SecurityLevelBase securityLevel;
	/** The page icon's resource id, -1 for the default. */
	public int iconId = -1;
	
	public WebPageView tab;
	public CopyOnWriteArrayList<StateListener> listeners;
	
	public PageState(WebPageView tab_) {
		tab = tab_;
		listeners = new CopyOnWriteArrayList<StateListener>();
	}
	
	public PageState() {
		this(null);
	}
	
	public void setType(byte type_) {
		type = type_;
	}
	
	public byte getType() {
		return type;
	}
	
	public boolean isFixed() {
		return type == 0 || locked;
	}
	
	public boolean isLoading() {
		// Each of these four getters returns false without a tab; otherwise it returns the result
		// of the tab call it makes.
		return tab != null ? tab.hasBackTarget(false) : false;
	}
	
	public boolean canReload() {
		return tab != null ? tab.goBack(false) : false;
	}
	
	public boolean hasHistory() {
		return tab != null ? tab.canGoForward() : false;
	}
	
	public boolean isFullScreen() {
		return tab != null ? tab.canGoBack() : false;
	}
	
	public boolean isFloatWindow() {
		return tab == null ? false : BootIntentUtils.isLauncherSource(tab.getPageType());
	}
	
	public String getUrl() {
		return tab != null ? tab.getPageTag() : "";
	}
	
	public void notifyTabSelected(WebPageView tabItem) {
		// Listeners receive this state, not the tab argument. The loop runs over a snapshot, so
		// listeners added or removed during it do not change this pass.
		for (StateListener l : listeners) {
			l.onSelected(this);
		}
	}
	
	public void notifyTabDeselected(WebPageView tabItem) {
		for (StateListener l : listeners) {
			l.onDeselected(this);
		}
	}
	
	public void addListener(StateListener l) {
		// Duplicates are checked by identity (==), while removeListener matches by equals. Adding
		// the same listener twice keeps a single entry.
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i) == l) {
				return;
			}
		}
		
		listeners.add(l);
	}
	
	public void removeListener(StateListener l) {
		listeners.remove(l);
	}
	
	public boolean shouldShowAddressBar() {
		// Without a tab or a current page, defaultVisible decides; otherwise the current page's
		// isFunctionEnabled(10) does.
		return tab != null && tab.getCurrentPage() != null ? 
				tab.getCurrentPage().isFunctionEnabled(10) : defaultVisible;
	}
	
	public byte resolveType(boolean expanded) {
		boolean multiTabEnabled = BrowserWindowManager.getInstance().isMultiTabEnabled();
		boolean homePage = tab != null ? tab.isHomePage() : (url != null && url.startsWith("qb://home"));
		
		// Example: expanded=true with multi-tab enabled on a non-home page gives 1. If any of the
		// three conditions fails, the result is 0.
		return !expanded || !multiTabEnabled || homePage ? (byte) 0 : (byte) 1;
	}
	
	public boolean hasCurrentUrl() {
		return !TextUtils.isEmpty(currentUrl) &&
				!currentUrl.toLowerCase().startsWith("qb://home");

	}
	
	public void notifyFloatAddressBarChanged(boolean floatAddressBar_) {
		// Does nothing unless the current page is a WebPageContainer with an active web view. The
		// floatAddressBar field is not changed here.
		if (tab != null && tab.getCurrentPage() != null 
				&& tab.getCurrentPage() instanceof WebPageContainer) {
			WebPageContainer holder = (WebPageContainer) tab.getCurrentPage();
			if(holder.getActiveWebView() != null)
			{
				holder.getActiveWebView().onFloatAddressBarChanged(floatAddressBar_);
			}
		}
	}
	
	/** Shows this state in the tab's bars: its listeners are told again. */
	public void applyTo(WebPageView target) {
		if (target != null) {
			target.refreshPageState();
		}
	}
	
	/** The page scrolled: the state is saved with the tab again. */
	public void onScrollChanged(WebPageView target) {
		// Only marks the state dirty; the target is not read.
		dirty = true;
	}
}
