/*
 * Keeps the current activity's screen on while at least one holder object is registered. acquire
 * adds a holder and sets FLAG_KEEP_SCREEN_ON on the window of the activity from the function
 * window manager. release removes the holder and clears the flag once the active list is empty.
 */
package com.tencent.mtt.browser.x5;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.WindowManager.LayoutParams;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.util.ArrayList;

/**
 * 
 *         保持屏幕常亮
 * 
 */
public class ScreenWakeLock {

	private static ScreenWakeLock instance;

	PowerManager.WakeLock wakeLock = null;

	ArrayList<Object> pendingHolders = new ArrayList<Object>();
	ArrayList<Object> activeHolders = new ArrayList<Object>();

	private ScreenWakeLock() {
		PowerManager pm = (PowerManager) BrowserEngineManager.getInstance().getContext().getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "QQBrowserBackGround");
	}

	/**
	 * The first call also builds a PowerManager wake lock from the engine's context.
	 */
	public static ScreenWakeLock getInstance() {
		if (null == instance)
			instance = new ScreenWakeLock();
		
		return instance;
	}
	
	public void acquire(Object holder) 
	{
		// Null and duplicate holders are ignored, so acquiring the same object twice needs only
		// one release.
		if (null != holder && !activeHolders.contains(holder))
		{
			activeHolders.add(holder);
			
			keepScreenOn();
		}
	}
	
	public void release(Object holder) 
	{
		if (null != holder && activeHolders.contains(holder))
		{
			activeHolders.remove(holder);
			
			// The flag is cleared only when the last holder leaves; for example, with two holders
			// acquired and one released, the screen stays on.
			if (activeHolders.size() == 0) {
				allowScreenOff();
			}
		}
	}
	
	private Activity getActivity()
	{
		return FunctionWindowManager.getInstance().getCurrentActivity();
	}
	
	private void keepScreenOn() 
	{
		Activity act = getActivity();
		
		// With no current activity, the window flag change is skipped without error.
		if (null != act)
		{
			act.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	private void allowScreenOff() 
	{
		Activity act = getActivity();
		
		if (null != act)
		{
			act.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

}
