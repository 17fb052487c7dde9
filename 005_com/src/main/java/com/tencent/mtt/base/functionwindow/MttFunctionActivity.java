/*
 * Activity that hosts a single function window as a fragment. It registers itself with
 * FunctionWindowManager using the "WindowID" and "RequestCode" extras that the manager's start
 * methods put in, and passes focus, restart, key and new-intent events on to the window.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.stat.StatCollector2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.external.celltick.config.LocaleManager;
import com.tencent.mtt.intl.R;

public class MttFunctionActivity extends QbActivityBase{
	
	/** The function window. */
	private FunctionWindow functionWindow;
	
	private int savedOrientation;

//----------------------Activity methods----------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are cleaned before super.onCreate sees the intent.
		IntentRouter.sanitizeExtras(getIntent());
		super.onCreate(savedInstanceState);
		savedOrientation = getResources().getConfiguration().orientation;
		LocaleManager.getInstance().applyLocale(this);
		// When this reports true, creation stops here and functionWindow stays null; the null
		// checks in the other methods cover that case.
		if(checkShuttingStatus(false)) {
			return;
		}	
        
		BrowserEngineManager.getInstance().initSettings();
		
		int windowID = -1;
		boolean isDialog = false;
		
		if(getIntent()!=null){
			windowID =  getIntent().getIntExtra("WindowID", -1);
			// A "RequestCode" extra marks the record as a dialog; only
			// startWindowForResultInternal sets it.
			isDialog = (-1!= getIntent().getIntExtra("RequestCode", -1)) ;
			FunctionWindowManager.getInstance().addActivity(MttFunctionActivity.this, windowID, isDialog);
		}
		
		// Runs even without an intent, in which case the window id is -1.
		functionWindow = FunctionWindowHost.getInstance().addFunctionFragment(this, windowID, getIntent());

		DeviceUtils.applyWindowFlags(this);
		
		initSystemBarColorManagerIfNeed(functionWindow.getController().getRootView());
		
        functionWindow.onEnter();
	}
	

	@Override
	public UiType getUIType() {
		return UiType.FUNCTION;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DeviceUtils.setupWindow(getWindow());
		
		if(functionWindow != null){
			functionWindow.setWindowActive(hasFocus);
		}
		
		super.onWindowFocusChanged(hasFocus);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		if(functionWindow != null){
			functionWindow.handleRestart();
		}
	}
	
//----------------------KeyEvent methods----------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events go to the window when one exists, otherwise to the default handling.
		return functionWindow != null ? 
				functionWindow.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return functionWindow != null ? 
				functionWindow.onKeyUp(keyCode, event) : super.onKeyUp(keyCode, event);
	}

	
//----------------------Other methods----------------------------------------------
	@Override
	public void onLowMemory() {
		StatCollector2.getInstance().collect(5203);//function activity on low memory
		super.onLowMemory();
		// Low memory makes the engine release memory through the manager.
		FunctionWindowManager.getInstance().onActivityClosed(this);
	}


	@Override
	public void finish() {
		super.finish();
		
		// On tablets no exit transition is set, which matches the no-animation start used for
		// tablets in startIntent.
		if(!DeviceUtils.isPad()){
			overridePendingTransition(R.anim.function_no_anim, R.anim.function_dialog_exit);
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FunctionWindowManager.getInstance().onActivityCreated(this, savedInstanceState);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FunctionWindowManager.getInstance().onActivitySaveState(this, outState);
	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        IntentRouter.sanitizeExtras(intent);
		if(functionWindow != null){
			functionWindow.onNewIntent(intent);
		}
	}
	
	@Override
	protected boolean shouldTintSystemBarColor() {
		// Tints the system bar when there is no window.
		return functionWindow != null? functionWindow.isTranslucent() : true;
	}

	// Reapply the locale whenever the orientation changes
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The locale is applied again only when the orientation actually changes; other
		// configuration changes skip it.
		if (this.savedOrientation != newConfig.orientation) {
			LocaleManager.getInstance().applyLocale(this);
			this.savedOrientation = newConfig.orientation;
		}
	}


}
