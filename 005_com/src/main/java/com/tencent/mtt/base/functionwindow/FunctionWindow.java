/*
 * Fragment hosting a full-window function page chosen by windowId, forwarding lifecycle, key, size
 * and result events to it. onCreate reads the start mode, prepares the window for the FUNCTION UI
 * type, records orientation and keyboard state, then initContent builds a FunctionWindowContainer,
 * a FunctionWindow2 host and the page. Pages and their type ids live in two parallel lists;
 * onPrepare pops the top page and removePageAt removes one by index. A back press is deferred to
 * key release, where canHandleKey asks the page first and otherwise calls canClose, which either
 * shows another container window or leaves or finishes the activity.
 */
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.QbActivityBase.UiType;
import com.tencent.mtt.R;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.dialog.manager.DialogManagerHelper;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.BrowserConfig;
import com.tencent.mtt.browser.bookmark.view.BookmarkController;
import com.tencent.mtt.browser.download.DownloadTaskDetailsController;
import com.tencent.mtt.browser.download.DownloadWindow;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.file.FileDetailPage;
import com.tencent.mtt.browser.file.FolderDetailPage;
import com.tencent.mtt.browser.history.ui.HistoryWindowController;
import com.tencent.mtt.browser.page.BaseFragment;
import com.tencent.mtt.browser.page.BrowserFragment;
import com.tencent.mtt.browser.page.FullscreenManager;
import com.tencent.mtt.browser.plugin3.PluginEngine;
import com.tencent.mtt.browser.setting.item.SettingPageController;
import com.tencent.mtt.external.imageviewer.ImageViewerWindow;
import com.tencent.mtt.external.reader.dex.inhost.ReaderInHost;

import java.util.ArrayList;
import java.util.List;

public class FunctionWindow extends BaseFragment implements WindowCallback {

	/**
	 * Set only through setScreenSize, which runs on orientation changes.
	 */
	public int width = 0, height = 0;
	/**
	 * True when the extra "start_mode" is 1; it turns off window reuse in the container, makes
	 * canClose move the main activity back, and is what isActive returns.
	 */
	private boolean startFromFunction = false;
	
	/**
	 * Parallel lists: the same index in pageStack and pageTypeStack describes one page, and every
	 * add or remove touches both so their sizes stay equal. Null pages from unknown ids are stored
	 * too.
	 */
	List<FunctionPage> pageStack = new ArrayList<FunctionPage>();
	List<Integer> pageTypeStack = new ArrayList<Integer>();
	/**
	 * Set by a back key press and cleared on its release, so a release with no matching press goes
	 * to the superclass.
	 */
	boolean backPending = false;
	/**
	 * True from the end of onCreate until the first refreshLayout, which therefore skips
	 * re-measuring; refreshLayout then clears it so later calls measure.
	 */
	boolean initialized = false;
	private boolean enabled = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before any of the extras below are read.
		IntentRouter.sanitizeExtras(getIntent());
		
		super.onCreate(savedInstanceState);

		BrowserEngineManager.getInstance().getSettingsStore();

		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				int start_mode = extras.getInt("start_mode", 0);
				if (1 == start_mode) {
					startFromFunction = true;
				}
			}
		}

		if (null != getIntent()) {
			getIntent().getIntExtra("WindowID", -1);
			if (getIntent().getIntExtra("RequestCode", -1) != -1) {
			}
		}

		// Window flags and layout are changed only for the FUNCTION UI type.
		if (getUiType() == UiType.FUNCTION) {
			// 初始化window
			Window window = getWindow2();

			if (DeviceUtils.needsBlackBackground()) {
				window.setBackgroundDrawableResource(R.color.black);
			}

			window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);

            // The fullscreen setting is applied only on HONEYCOMB (API 11) or newer.
            if(DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB){
                BrowserConfig.setFullscreenWindow(getWindow2());
            }
			
			setupWindow();
		}

		// Captured before the content is built so onConfigurationChanged compares against the
		// state at creation.
		lastHardKeyboardHidden = getResources().getConfiguration().hardKeyboardHidden;
		recordOrientation();
		initContent();

		initialized = true;
		StatManager2.getInstance().reportUserBehavior("AINF3");
	}
	
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null != currentPage) {
			currentPage.onNewIntent(intent);
		}
	}
	
	public UiType getUiType() {
		return getActivityBase() != null ? getActivityBase().getUIType() : UiType.UNKOWN;
	}

    protected void recordOrientation() {
		lastOrientation = getResources().getConfiguration().orientation;
	}
	
	@Override
	public void setWindowVisible(boolean visible) {
		super.setWindowVisible(visible);
		refreshLayout();

	    if( currentPage != null ) {
	    	currentPage.onVisibilityChanged(visible);
	    }
	}
	
	@Override
	public void setWindowActive(boolean visible) {
		super.setWindowActive(visible);
		if( currentPage != null ) {
			currentPage.onFocusChanged(visible);
		}
	}

	@Override
	public void onShowDelayed() {
		super.onShowDelayed();
		if (currentPage != null) {
			currentPage.onPause();
		}

	}

	/**
	 * The container comes first because the host wraps it, reuse is turned off before the page is
	 * created, and the container's root view is installed only after the page exists.
	 */
	private void initContent() {
		long start= System.currentTimeMillis();
		contentController = new FunctionWindowContainer(getActivityBase(), this, useAnimation);
		long end=System.currentTimeMillis();
		FunctionWindow2 host = new FunctionWindow2(contentController, getActivityBase(), this);
		if (startFromFunction) {
			if (contentController.windowStack != null) {
				contentController.windowStack.reuseAllowed = false;
			}
		}
		currentPage = createFunctionPage(host);

		setContentView(contentController.getRootView());
	}

	/** New reader parameters for the shown page, as if the window were opened again with them. */
	public void updateParams(Bundle params) {
		Intent intent = new Intent();
		if (params != null) {
			intent.putExtras(params);
		}
		onNewIntent(intent);
	}

	/** Goes back as the back key would. */
	public void handleBack(int source) {
		// Press then release, so backPending is set and then consumed, ending in canHandleKey(1).
		onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public FunctionWindowContainer getController() {
		return contentController;
	}

	/**
	 * Returns null, pushing nothing onto the stacks, when there is no intent or activity base;
	 * extras reach the host before the page is built so its constructor can read them.
	 */
	protected FunctionPage createFunctionPage(FunctionWindow2 host) {
		FunctionPage page = null;

		Intent intent = getIntent();
		if (intent != null && getActivityBase() != null) {
			host.setExtras(intent.getExtras());

			currentPage = createPageByType(getActivityBase(), windowId, host);
			page = currentPage;
		}

		return page;
	}
	
	/**
	 * Ids 102 and 121 both build a DownloadWindow that differs only in its byte argument (0 or 1),
	 * and 110 and 111 share the reader page. An unknown id gives null, which is still pushed with
	 * its id.
	 */
	private FunctionPage createPageByType(Activity parent, int windowId, FunctionWindow2 host) {

		FunctionPage page = null;
		switch (windowId) {
		case 101:
		    page = new BookmarkController(parent, host);
			break;
		case 102:
			page = new DownloadWindow(BrowserEngineManager.getInstance().getDownloadManager(), 
					(byte) 0, parent, host);
			break;
		case 121:
			page = new DownloadWindow(BrowserEngineManager.getInstance().getDownloadManager(), 
					(byte) 1, parent, host);
			break;
		case 122:
			page = new DownloadTaskDetailsController(parent, host, getIntent().getExtras());
			break;
		case 115:
			page = new ImageViewerWindow(parent, host);
			break;
		case 123:
			page = new FileDetailPage(parent, host);
			break;
		case 124:
			page = new FolderDetailPage(parent, host);
			break;
		case 103:
			page = new HistoryWindowController(parent, host);
			break;
		case 104:
			page = new SettingPageController(parent, host);
			break;
		case 110:
		case 111:
			page = ReaderInHost.instance.createPage(parent, host);
			break;
		
		default:
			page = null;
			break;
		}
		pageStack.add(page);
		pageTypeStack.add(windowId);
		return page;
	}

	// 应用最后的屏幕方向
	protected int lastOrientation;
	private FunctionWindowContainer contentController;
	private FunctionPage currentPage;
	private int lastHardKeyboardHidden;

	@Override
	public void onConfigurationChanged(Configuration originalConfig) {
		super.onConfigurationChanged(originalConfig);

		// 获取显示器尺寸
		if (originalConfig.orientation != lastOrientation) {
			int screenWidth = DeviceUtils.getScreenWidth();
			int screenHeight = DeviceUtils.getScreenHeight();
		}

		// 外接硬件键盘
		if (originalConfig.hardKeyboardHidden != lastHardKeyboardHidden) {
			Activity activity = FunctionWindowManager.getInstance().getMainActivity();
			if (activity != null) {
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
					lastHardKeyboardHidden = originalConfig.hardKeyboardHidden;

					if (originalConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
						// 外接了键盘
						BrowserEngineManager.getInstance().getFeatureSettings().applyOrientation(null, 6, 1);
					}
				}
			}
		}

		// Usable height leaves out the status bar unless fullscreen: a 1920 pixel screen with a 72
		// pixel bar gives 1848 to the page and the container.
		if (originalConfig.orientation != lastOrientation) {
			lastOrientation = originalConfig.orientation;
			int screenWidth = DeviceUtils.getScreenWidth();
			int screenHeight;
			BrowserEngineManager.getInstance().getWidgetManager();
			boolean showFullscreenScreen = !FullscreenManager.canShowStatusBar(getWindow2());
			if (showFullscreenScreen) {
				screenHeight = DeviceUtils.getScreenHeight();
			} else {
				screenHeight = DeviceUtils.getScreenHeight() - DeviceUtils.getStatusBarHeight();
			}

			setScreenSize(screenWidth, screenHeight);

			if (currentPage != null) {
				currentPage.onSizeChanged(screenWidth, screenHeight);
			}

			if (contentController != null) {
				contentController.updateWindowWidth(screenWidth, screenHeight);
			}

			DialogManagerHelper.getInstance().notifyConfigChange(getActivityBase());
		}
		
		// The plugin engine gets every configuration change, not just orientation ones.
		PluginEngine.getInstance().applyConfiguration(originalConfig);
	}

	protected boolean isHeightGreater;

	@Override
	public void postShowDelayed(boolean isAnimation) {
		// The status bar height is measured once, when the cache is still 0, before the superclass
		// shows the window.
		if (DeviceUtils.cachedStatusBarHeight==0) {
			cacheStatusBarHeight();
		}
		super.postShowDelayed(isAnimation);
	}

	/**
	 * Measuring is skipped while initialized is true. Otherwise, when not fullscreen and the
	 * status bar is tinted, the container gets the height with the bar added back and the page
	 * gets it without: with 1920 and 72, container 1920, page 1848.
	 */
	public void refreshLayout() {
		if (contentController != null) {
			if (!initialized) {
				// 重新对窗口进行测量，获取正确的窗口尺寸
				BrowserEngineManager.getInstance().getWidgetManager();
				boolean showFullscreenScreen = !FullscreenManager.canShowStatusBar(getWindow2());

				int width = DeviceUtils.getScreenWidth();
				int height;
				int titleBarHeight = 0;
				if (showFullscreenScreen) {
					height = DeviceUtils.getScreenHeight();
				} else {
					height = DeviceUtils.getScreenHeight() - DeviceUtils.getStatusBarHeight();
				}
				if (!showFullscreenScreen && getActivityBase().isStatusbarTinted()) {
					titleBarHeight = DeviceUtils.getStatusBarHeight();
				}
				contentController.updateWindowWidth(width, height + titleBarHeight);

				if (currentPage != null) {
					currentPage.onSizeChanged(width, height);
				}
			}

			contentController.onRecycle();
			BrowserEngineManager.getInstance().getPrefsStore().flushEditor();
		}
		initialized = false;
		// Runs even when no container exists.
		updateSystemBar();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onEnter() {
	}

	@Override
	public void onDestroy() {
		// Errors from the page or release listeners are swallowed so super.onDestroy still runs.
		try {
			if (currentPage != null) {
				currentPage.onDestroy();
			}
			
			if (contentController != null)
				contentController.notifyReleaseListeners();
		} catch (Throwable t) {

		}

		super.onDestroy();
    }

	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Search is consumed; menu goes to the superclass only when the page exists and
		// isBackEnabled, otherwise it is consumed; back is consumed and deferred until release;
		// every other key goes to the superclass.
		boolean ret = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			break;
		case KeyEvent.KEYCODE_MENU:
			FunctionPage page = currentPage;
			if (page != null && page.isBackEnabled()) {
		    	ret = super.onKeyDown(keyCode, event);
		    }
			break;
		case KeyEvent.KEYCODE_BACK:
			backPending = true;
		    break;
		default:
			ret = super.onKeyDown(keyCode, event);
        }
    
        return ret;
    }

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {

		boolean bRet;

		if (keyCode == KeyEvent.KEYCODE_BACK && backPending) {
			backPending = false;
			bRet = canHandleKey(1);
		} else {
			bRet = super.onKeyUp(keyCode, event);
		}

		return bRet;
	}

	/**
	 * Uses the top of the visible display frame; when that is 0 or less, for example before
	 * layout, it falls back to the rounded dimension resource.
	 */
	private void cacheStatusBarHeight() {
		Rect frame = new Rect();
		getWindow2().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if (statusBarHeight <= 0) {
			statusBarHeight = Math.round(getResources().getDimension(com.tencent.mtt.intl.R.dimen.statebar_height));
		}
		DeviceUtils.cachedStatusBarHeight = statusBarHeight;
	}
	

	public void setupWindow() {
		final Window window = getWindow2();
		
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}

	public void setScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
		
		// For example 1080 by 1848 gives true.
		isHeightGreater = this.height > this.width;
	}

	/**
	 * Returns true only after showing another window in the container; when the container holds a
	 * single window it leaves through the activity's back, or finishes and unregisters this
	 * fragment, and returns false, as it also does with no container.
	 */
	@Override
	public boolean canClose() {
		boolean ret =  false;
		if (contentController != null) {
			boolean stacked = contentController.isSingleWindow();
			if (!stacked) {
				contentController.showWindow(true, 0, false);
				ret = true;
			} else {
				if (startFromFunction) {
					FunctionWindowManager.moveMainToBack();
					BrowserEngineManager.getInstance().setWindowState(1);
				}
				
				QbActivityBase activityBase = getActivityBase();
				if (activityBase != null) {
					if(activityBase.canBack()){
						activityBase.back(true);
					} else {
						activityBase.finish();
						FunctionWindowHost.getInstance().unregisterFragment(this);
					}
				}
			}
		}
		return ret;
	}
	
	@Override
	public void onShow() {
		QbActivityBase activityBase = getActivityBase();
		
		if (activityBase != null) {
			if (activityBase.canBack()) {
				activityBase.back(true);
			} else {
				// Finishing is skipped when the current fragment is a BrowserFragment.
				if (!(activityBase.getCurFragment() instanceof BrowserFragment)) {
					activityBase.finish();
				}
			}
		}
	}

	@Override
	public boolean canHandleKey(int command) {
		if( contentController != null && !contentController.isBusy()) {
			if( currentPage != null && !currentPage.onBackKey(command) ) {
				canClose();
				
				switch (command) {
				case 1:
					StatManager2.getInstance().reportUserBehavior("AINF4");
					break;
				case 2:
					StatManager2.getInstance().reportUserBehavior("AINF5");
					break;
				}
			}
		}

		return true;
	}

	public FunctionPage getCurrentPage() {
		return currentPage;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentPage != null) {
			currentPage.onResultReceived(requestCode, resultCode, data);
		}

		FunctionWindowManager.getInstance().dispatchActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPrepare() {
		if( pageStack.size() > 1 ) {
			if( currentPage != null ) {
				currentPage.onFocusChanged(false);
		        currentPage.onDestroy();
			}
			
			pageStack.remove(pageStack.size()-1);
			
			currentPage = pageStack.get(pageStack.size()-1);
			pageTypeStack.remove(pageTypeStack.size()-1);
			windowId = pageTypeStack.get(pageTypeStack.size()-1);
			if( currentPage != null ) {
				currentPage.onFocusChanged(true);
			}
		}
	}
	
	/**
	 * Returns false and changes nothing for an index outside 0 to size minus 1; the page is
	 * unfocused and destroyed before both lists drop that index.
	 */
	public boolean removePageAt(int pos) {
		FunctionPage page = null;
		if (pos > -1 && pos < pageStack.size()) {
			page = pageStack.get(pos);
			if (page != null) {
				page.onFocusChanged(false);
				page.onDestroy();
			}
			pageStack.remove(pos);
			pageTypeStack.remove(pos);
		} else {
			return false;
		}
		
		return true;
	}

	@Override
	public boolean isTranslucent() {
		return currentPage != null ? currentPage.isTinted() : false;
	}
	
	@Override
	public boolean isActive() {
		return startFromFunction;
	}

	public void updateSystemBar() {
		QbActivityBase activityBase = getActivityBase();
		if (activityBase != null) {
			// A tinted page gets the FUNCTION default tint; otherwise tinting is turned off.
			if (currentPage != null && currentPage.isTinted()) {
				activityBase.tintDefaultSkin(UiType.FUNCTION);
			} else {
				activityBase.setSystemBarTintEnabled(false,false);
			}
		}
	}
	
	@Override
	public int getWindowId() {
		return windowId;
	}


}
