/*
 * Acts as the main browser fragment. On creation it either hands off to another activity by intent
 * and finishes the host, or records the configuration and runs the normal lifecycle. The
 * delegateToActivity flag chosen in onCreate decides where pause, stop, destroy, resume and
 * postShowDelayed work goes: to the QbActivityBase, or to the browser engine and the superclass.
 * Touch, key, configuration, activity-result and low-memory events go first to
 * BrowserEngineManager and the window managers, then fall back to BaseFragment's defaults. Back
 * and menu keys are acted on at key-up only after a matching key-down was seen here.
 */
package com.tencent.mtt.browser.page;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.menukey.MenuKeyHandler;
import com.tencent.mtt.base.menukey.MenuKeyHandlerOwner;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.SystemInfoUtils;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.plugin3.PluginEngine;
import com.tencent.mtt.browser.setting.DefaultBrowserSettingView;
import com.tencent.mtt.browser.setting.defaultbrowser.DefaultBrowserGuideManager;
import com.tencent.mtt.uifw2.base.ui.fragment.FragmentController;

public class BrowserFragment extends BaseFragment {

	/**
	 * Together with keyboardHidden, holds the last seen orientation and hard-keyboard state. Both
	 * are captured in saveConfiguration and compared in onConfigurationChanged, so work runs only
	 * on an actual change.
	 */
	public int orientation;
	private int keyboardHidden;
	
	boolean pendingRestore = false;
	
	private boolean singleTop = false;
	/**
	 * Stays true unless onCreate takes its last branch. While true, pause and stop go to the
	 * activity's callFatherOnPause and callFatherOnStop. The engine steps in onResume, onDestroy
	 * and postShowDelayed are skipped as well.
	 */
	boolean delegateToActivity = true;
	
	private boolean menuKeyDown = false;
	private boolean backKeyDown = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Extras are sanitized before super.onCreate, so every later read of this intent sees the
		// cleaned bundle.
		IntentRouter.sanitizeExtras(getIntent());
		super.onCreate(savedInstanceState);
		
		if(isFromBdTips())
		{
			launchBdTips(2);
		}
		else if(!getIntent().getBooleanExtra("collect_cpuinfo", false) && SystemInfoUtils.checkX86Support())
		{
			
			// This handoff is taken on x86-capable systems unless the intent carries
			// collect_cpuinfo=true. launchBdTips finishes the activity, and delegateToActivity
			// stays true.
			launchBdTips(1);
		}
		else
		{
			// Normal start: take a snapshot of the configuration and run the lifecycle in this
			// fragment.
			saveConfiguration();
			delegateToActivity = false;
		}
	
	}
	
	private boolean isFromBdTips() {
		getIntent().getBooleanExtra("from_bdtips", false);
		return false;
	}

	void saveConfiguration()
    {
		orientation = getResources().getConfiguration().orientation;
		keyboardHidden = getResources().getConfiguration().hardKeyboardHidden;
		
		// Masking and then comparing tests only the NO_HISTORY bit, whatever other flags are set.
		// Such a launch makes onStop destroy the fragment.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) == Intent.FLAG_ACTIVITY_NO_HISTORY)
			singleTop = true;
    }
	
	@Override
	public void onEnter()
	{
		super.onEnter();
		
		if(!isFromBdTips() && DefaultBrowserSettingView.setDefaultClicked)
		{
			BrowserEngineManager.getInstance().getFeatureSettings().applyOrientation(null, 5, 2);
			
			BrowserEngineManager.getInstance().getWidgetManager().addFlag(null, 0x40);
		}
	}
    void onResumeDelayed() {
    	
    }
    
	@Override
	public void onResume() {
		super.onResume();
		if(!delegateToActivity)
		{
	    	onResumeDelayed();
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		IntentRouter.sanitizeExtras(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(isFromBdTips())
		{
		}
	}

	@Override
	public void onPause() {
		// While delegating, the activity handles the pause and super.onPause is not called here.
		if(delegateToActivity)
			getActivityBase().callFatherOnPause();
		else
		{
			// The engine mode is applied before the superclass pause runs.
			applyEngineMode(20);
			super.onPause();
		}
	}

	@Override
	public void onStop() {
		
		// Runs in both modes, before the delegation check.
		DefaultBrowserGuideManager.getInstance().scheduleHide();
		
		if(delegateToActivity)
			getActivityBase().callFatherOnStop();
		else
		{
			super.onStop();
			if(singleTop)
			{
				// A NO_HISTORY launch tears the fragment down right after it stops.
				onDestroy();
			}
		}
	}
	
	
	@Override
	public void onDestroy()
	{
		if(delegateToActivity)
			super.onDestroy();
		else
		{
			// Failures while setting the engine state are swallowed, so super.onDestroy still
			// runs.
			try{
				BrowserEngineManager.getInstance().setWindowState(2);
			}
			catch (java.lang.Exception e) {
				
			}
			super.onDestroy();
		}
	}

	@Override
	public boolean onTouch(MotionEvent e) {
		boolean rc = false;
		
		// The widget manager sees the event first. When it intercepts, no other handler gets the
		// event and true is returned.
		rc = BrowserEngineManager.getInstance().getWidgetManager().shouldInterceptTouch(e);
		
		if(!rc) {
			BrowserWindowManager.getInstance().onTouch(e);
		
			BrowserEngineManager.getInstance().getTabHolder().handleTouch(e);
		
			// A consumed side touch returns true before the superclass hook runs. By then the
			// window manager and the tab holder have already seen the event.
			if(BrowserEngineManager.getInstance().getWindowManager().dispatchSideTouch(e))
				return true;
		
			rc = super.onTouch(e);
		}
		
		return rc;
	}
	
	@Override
	public boolean onBackPressed() {		
		// Back is always consumed here: the window manager switches to 1 instead of the page being
		// left.
		BrowserWindowManager.getInstance().switchTo(1, false, false);
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request codes 1 and 101 through 107 go to the file manager. Every result, including
		// those, is then passed to FunctionWindowManager as well.
		switch (requestCode) {
			case 1:
			case 101:
			case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            {
            	BrowserEngineManager.getInstance().getFileManager().onActivityResult(getActivity(), requestCode, resultCode, intent);
            	break;	
            }
		
			
		}
		
		FunctionWindowManager.getInstance().dispatchActivityResult(requestCode, resultCode, intent);
		
	}

	@Override
	public void postShowDelayed(boolean isFullscreen) {
		if(!delegateToActivity)
		{
			super.postShowDelayed(isFullscreen);
			// Window setup follows the delayed-show scheduling and is skipped while delegating.
			DeviceUtils.setupWindow(getWindow2());
		}
     }
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
        FunctionWindowManager.getInstance().onConfigurationChanged(getActivity(), config);
        		
		// Example: rotating from portrait to landscape differs from the stored value, so the value
		// is updated and the window manager gets the new screen size. A change that keeps the
		// orientation skips this.
		if(config.orientation != orientation)
		{

			orientation = config.orientation;
		
			int screenWidth = DeviceUtils.getScreenWidth();
			int screenHeight = DeviceUtils.getScreenHeight();
			BrowserEngineManager.getInstance().getWindowManager().onScreenSizeChanged(screenWidth, screenHeight, getActivity());
		}
		
   		if(config.hardKeyboardHidden != keyboardHidden)
   		{
   			keyboardHidden = config.hardKeyboardHidden;
   			
   			// Only the keyboard becoming exposed applies the orientation setting; hiding it just
   			// updates the stored value.
   			if(config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
   			{
   				BrowserEngineManager.getInstance().getFeatureSettings().applyOrientation(null, 6, 1);
   			}
   		}
   		// The plugin engine receives every configuration change.
   		PluginEngine.getInstance().applyConfiguration(config);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc;

		// The engine gets the first chance at every key-down.
		if(BrowserEngineManager.getInstance().dispatchKeyDown(keyCode, event)) {
			rc = true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back and menu only record the key-down here; the action happens on the matching
			// key-up.
			backKeyDown = true;
			rc = true;
		} else if(keyCode == KeyEvent.KEYCODE_MENU) {
			menuKeyDown = true;
			rc = true;
		} else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			if(MultiWindowManager.isShown())
				MultiWindowManager.getInstance().hideIfOnHandlerThread();
			rc = true;
		} else {
            rc = super.onKeyDown(keyCode, event);
		}
		
		return rc;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is recorded, whether or not it is consumed later.
		StatReport.getInstance().recordKeyCode(keyCode);
		
		boolean rc;
		
		if(BrowserEngineManager.getInstance().dispatchKeyUp(keyCode, event)) {
			rc = true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
			FunctionWindowManager.moveMainToBack();
			backKeyDown = false;
			rc = true;
		} else if(keyCode == KeyEvent.KEYCODE_MENU && menuKeyDown){
			
			BrowserTabManager tabManager = BrowserEngineManager.getInstance().getWindowManager();
	    	if(tabManager != null)
	    	{
	    		WebPageView tab = tabManager.getCurrentWindow();
	    		
				// While the page loads, the menu key is consumed and menuKeyDown stays set.
				if(tab != null && tab.isPageLoading())
				{
					return true;
				}
	    		
				if(tab != null)
				{
					PageController page = tab.getMainPage();
					if(page != null && page instanceof MenuKeyHandlerOwner)
					{
						// an active handler of the page consumes the menu key
						MenuKeyHandler helper = ((MenuKeyHandlerOwner)page).getMenuKeyHandler();
						if(helper != null 
								&& helper.isActive())
						{
							helper.handleMenuKey();
	
							return true;
						}
					}
				}
				
	    		// Default menu handling: set the hardware menu key state, show the toolbar and
	    		// clear the down flag. With no tab manager the key is still consumed, but the flag
	    		// stays set.
	    		BrowserMenu.getInstance().setHardMenuKeyState(true);
				BrowserEngineManager.getInstance().setToolbarVisible(true);
				menuKeyDown = false;
	    	}
			rc = true;
		} else  {
			rc = super.onKeyUp(keyCode, event);
		}
		
		return rc;
	}
	
	@Override
	public boolean onKeyEvent(KeyEvent event)  
	{
		boolean rc;
		
		if(BrowserEngineManager.getInstance().dispatchKeyEvent(event)) {
			rc = true;
		} else if((MultiWindowManager.isShown() || BrowserMenu.isShowing()) && this.isArrowKey(event.getKeyCode())){
			rc = false;
		} else {
			rc = super.onKeyEvent(event);
		}
		
		return rc;
	}

	private static boolean isArrowKey(int keyCode) {
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
		    case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				ret = true;
		}
		return ret;
	}
	
	@Override
	public void onLowMemory() {
		StatReport.getInstance().recordCode(5202);
		super.onLowMemory();
		// Memory is released after the superclass handler has run.
		BrowserEngineManager.getInstance().releaseMemory(0);
	}
	
	public void applyEngineMode(int imageMode) {
		BrowserEngineManager.getInstance().postActiveWindow(imageMode);
	}
	
	private void launchBdTips(int blockType) {
		// The original intent is attached as entrance_intent, together with the block type.
		// setPackage limits the target to the app's own package.
		Intent intent = new Intent("com.tencent.mtt.intl.action.BDTIPS");
		
		intent.putExtra("entrance_intent", getIntent());
		intent.putExtra("block_type", blockType);
		intent.setPackage("com.tencent.mtt.intl");
		
		getActivity().startActivity(intent);
		
		// The host activity finishes right after the launch, so the browser UI is not shown this
		// time.
		getActivity().finish();
	}
	
	@Override
	public boolean isTranslucent() {
		return true;
	}

	@Override
	public void setWindowVisible(boolean visible) {
		super.setWindowVisible(visible);
		// Every visibility change, after the base dispatch, reapplies the main skin tint and
		// removes the mask view.
		applyMainTint();
		
		QbActivityBase activity = getActivityBase();
		if (activity != null) {
			activity.removeMaskView(false);
		}
	}
	
	private void applyMainTint() {
		FragmentController fc = getController();
		// Only a controller of type 1 gets the MAIN tint.
		if (fc != null && fc.getType() == 1) {
            getActivityBase().tintDefaultSkin(QbActivityBase.UiType.MAIN);
        }
	}
}
