/*
 * Applies font-size and related setting changes and notifies listeners. Callers such as
 * onMenuAction use sendDelayedUpdate, which stores the new font size at once and posts message 20
 * to the engine handler. applySettings stores the sizes, syncs the engine config and calls each
 * live listener. Listeners are held by weak reference, so one that is no longer referenced
 * elsewhere drops out without removeListener.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.os.Message;
import android.widget.Toast;

import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.intl.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Settings Manager manages the settings changing transaction in core
 */
public class SettingsManager {
	private PublicSettings settings;
	private static SettingsManager sInstance = null;
	/**
	 * Cleared references are pruned lazily, during removeListener and applySettings.
	 */
	private ArrayList<WeakReference<SettingChangeListener>> listeners;
	
	private SettingsManager(){
		settings = BrowserEngineManager.getInstance().getAppConfig();
		listeners = new ArrayList<WeakReference<SettingChangeListener>>();
	}
	
	public interface SettingChangeListener{
		/**
		 * called when settings are changed
		 */
		public void onSettingChanged(boolean fmRestored, int origFontSize, int newFontSize);
	}
	
	public static SettingsManager getInstance(){
		if(sInstance == null){
			sInstance = new SettingsManager();
		}
		return sInstance;
	}
	
	/**
	 * There is no duplicate check: adding the same listener twice notifies it twice until it is
	 * removed.
	 */
	public void addListener(SettingChangeListener listener){
		listeners.add(new WeakReference<SettingChangeListener>(listener));
	}
	
	/**
	 * Removes every entry for the listener, plus any already cleared entries, in one pass.
	 */
	public void removeListener(SettingChangeListener listener){
		Iterator<WeakReference<SettingChangeListener>> iter = listeners.iterator();
		while(iter.hasNext()){
			WeakReference<SettingChangeListener> ref = iter.next();
			if(ref.get() == null || ref.get() == listener)
				iter.remove();
		}
	}
	
	public int getTextSizeMode(){
		// Maps the stored size into 0..3: -1 (unset) and out-of-range values give 1, so 5 yields 1
		// while 2 stays 2.
		int rtn = settings.getFontSize() == -1 ? 1 : settings.getFontSize();
		if(rtn > 3 || rtn < 0){
			rtn = 1;
		}	
		return rtn;
	}
	
	public void applySettings(boolean fmChanged, int oldFontSize, int fontSize){
		// Both the new size and the previous size are stored before the engine config is synced,
		// so listeners run after the settings are in place.
		settings.setFontSize(fontSize);
		settings.setLastFontSize(oldFontSize);
		EngineConfig.getInstance().syncSettings();
		
		Iterator<WeakReference<SettingChangeListener>> iter = listeners.iterator();
		while(iter.hasNext()){
			WeakReference<SettingChangeListener> ref = iter.next();
			SettingChangeListener listener = ref.get();
			if(listener == null){
				iter.remove();
			}
			else{
				listener.onSettingChanged(fmChanged, oldFontSize, fontSize);
			}
		}

	}
	
	public void sendDelayedUpdate(int oldFontSize, int fontSize, boolean isFullModeChanged){
		// Removing a pending message 20 first makes rapid calls coalesce: only the last call
		// within 30 ms is delivered, carrying its own old and new sizes.
		BrowserEngineManager.getInstance().getHandler().removeMessages(20);
		// The new size is stored immediately, so getTextSizeMode reflects it before the message
		// arrives.
		settings.setFontSize(fontSize);
		Message msg = BrowserEngineManager.getInstance().getHandler().obtainMessage(20);
		msg.obj = new Boolean(isFullModeChanged);
		msg.arg1 = oldFontSize;
		msg.arg2 = fontSize;
		BrowserEngineManager.getInstance().getHandler().sendMessageDelayed(msg, 30);
	}
	
	/**
	 * Menu ids map to sizes 2000→0, 2001→1, 3002→2 and 3003→3, each passing the current stored
	 * size as the old size.
	 */
	public void onMenuAction(int menuid){
		StatManager2.getInstance();
		switch (menuid){
			case 2000:
		       	BrowserEngineManager.getInstance().getAppSettings().sendDelayedUpdate(settings.getFontSize(), 0, false);
				break;		
			case 2001:
		       	BrowserEngineManager.getInstance().getAppSettings().sendDelayedUpdate(settings.getFontSize(), 1, false);
				break;
			case 3002:
		    	BrowserEngineManager.getInstance().getAppSettings().sendDelayedUpdate(settings.getFontSize(), 2, false);
				break;
			case 3003:
		    	// The tip toast shows once: its flag is switched off the first time size 3 is
		    	// chosen.
		    	if (BrowserEngineManager.getInstance().getAppConfig().isFontSizeGearTipEnabled()) {
					BrowserEngineManager.getInstance().getAppConfig().setFontSizeGearTipEnabled(false);
					ToastUtils.show(R.string.setting_font_size_gear_description_toast, Toast.LENGTH_SHORT);
				}
		    	BrowserEngineManager.getInstance().getAppSettings().sendDelayedUpdate(settings.getFontSize(), 3, false);
				break;
		}
	}

}
