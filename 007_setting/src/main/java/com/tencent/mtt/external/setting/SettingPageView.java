/*
 * Builds and runs a browser settings screen. buildItems creates each SettingItem once, adds it to
 * the view, and on every call refreshes summaries or checked states from the settings objects; it
 * runs on onShow, onRefresh and after a reset. Taps reach onClick, which drops rapid repeats, then
 * opens a sub-page or toggles a switch item. Switch items are registered with this view through
 * enableSwitch, and onCheckedChanged writes their new state to settings or to the window. The
 * reset dialog can set restartPending, which restartAppOnExit reads to schedule a relaunch before
 * exiting.
 */
package com.tencent.mtt.external.setting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountInfo2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.WindowController;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatCollector2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.function.StartupState;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.config.FeatureConfig;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.launcher.LauncherHelper;
import com.tencent.mtt.browser.menu.NightModeMenu;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.overlay.DistortionRequest;
import com.tencent.mtt.browser.overlay.WebPage;
import com.tencent.mtt.browser.overlay.WindowHelper;
import com.tencent.mtt.browser.push.service.PushMessageSender;
import com.tencent.mtt.browser.setting.prefs.BrowserSettings2;
import com.tencent.mtt.browser.setting.prefs.FeatureSettings;
import com.tencent.mtt.browser.setting.prefs.FloatWindowSettings;
import com.tencent.mtt.browser.setting.prefs.NightModeSwitcher;
import com.tencent.mtt.browser.setting.prefs.SettingPreferences;
import com.tencent.mtt.browser.setting.prefs.SettingsStore;
import com.tencent.mtt.browser.setting.view.SettingItem;
import com.tencent.mtt.browser.x5.engine.data.WebDataManager;
import com.tencent.mtt.external.common.data.ExternalDataManager;
import com.tencent.mtt.external.setting.base.SettingBaseView;
import com.tencent.mtt.external.setting.inhost.R;
import com.tencent.mtt.external.setting.util.SettingResetUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings page. Items are built lazily and refreshed in buildItems; the ids given to items are
 * the keys used by onClick and onCheckedChanged, so an id change must be made in all three places.
 */
final class SettingPageView extends SettingBaseView implements View.OnClickListener, AccountInfo2.AccountListener, AccountInfo2.AvatarListener, BrowserSettings2.OnSettingsChangedListener, SwitchButton.ClickListenerCompat{
	public SettingItem itemView;
	SettingItem fullScreenItem;
	private SettingItem screenItem, backupItem, cacheItem, modeItem, nightModeItem, skinItem, adBlockItem;
    private SettingItem lockItem, statusItem, downloadItem;
	private SettingItem aboutItem, helpItem, versionItem, cleanItem, privacyItem;
	/**
	 * Keeps buildItems from registering the account and settings listeners twice;
	 * onDetachedFromWindow clears it so the next buildItems registers them again.
	 */
	private boolean listenersAttached;	
	/**
	 * Bound to the main looper so the background cache-size task in buildItems can hand its text
	 * back for the UI update.
	 */
	final Handler uiHandler = new UiHandler();
	HeaderView headerView;
	/**
	 * Set only by the delayed runnable in the reset dialog; restartAppOnExit checks it to decide
	 * whether to schedule a relaunch.
	 */
	boolean restartPending = false;
	/**
	 * Used by click id 19 to start window 106; may be null, in which case that click does nothing.
	 */
	private WindowController functionWindow;
	
	/**
	 * Updates summaries on the main thread from message what values: 2 puts msg.obj (a String) on
	 * versionItem and 3 puts it on cacheItem; other values are ignored.
	 */
	private class UiHandler extends Handler{
		public UiHandler(){
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg ){
			switch(msg.what){
			  case 2:
			    String desc = (String)msg.obj;
			    versionItem.setSummary(desc);
			  	break;
			  case 3:
				  desc = (String)msg.obj;
				  cacheItem.setSummary(desc);
				  break;
			}
		}
	};

	/**
	 * The optional "button" argument picks the item to scroll to: 9 picks cleanItem, 13 picks
	 * privacyItem and 2 picks backupItem. Offsets are negative multiples of the item height; with
	 * a 48 px item height, 9 on a small screen gives -96 px and 13 gives -384 px.
	 */
	public SettingPageView(Context context, Bundle args, WindowController functionWindow) {
		super(context);
		this.functionWindow = functionWindow;
		if (args != null) {
            if( args.getInt("button") == 9) {
                if( DeviceUtils.isSmallScreen()) {
                    setScrollOffset(-ResourceUtils.getDimensionPixelSize(R.dimen.setting_item_height)*2);
                }
                scrollToItem(cleanItem);
            } 
            else if(args.getInt("button") == 13) {
                setScrollOffset(-ResourceUtils.getDimensionPixelSize(R.dimen.setting_item_height)*8);
                scrollToItem(privacyItem);
            }
            else if (args.getInt("button") == 2) {
            	scrollToItem(backupItem);

            }            
		}
	}

	/**
	 * Each item is created and added only on the first call, so items keep their insertion order;
	 * later calls only refresh what is read outside the null checks. Runs again after a reset so
	 * the summaries match the restored defaults.
	 */
	void buildItems() {
		if (listenersAttached == false) {
			BrowserEngineManager.getInstance().getAccountInfo().addListener((AccountInfo2.AvatarListener) this);
			BrowserEngineManager.getInstance().getAccountInfo().addListener((AccountInfo2.AccountListener) this);
			browserSettings.addListener(this);
			listenersAttached = true;
		}
		
		 if (modeItem == null) {
	            modeItem = new SettingItem(getContext(),
	                    100, 100, itemStyle);
	            modeItem.setId(1);
	            modeItem.setOnClickListener(this);
	            modeItem.setTitle(ResourceUtils.getString(R.string.setting_screen_mode_title));
	            modeItem.setItemMargins(0, itemPadding, 0, 0);
	            addView(modeItem);
	        }
	        
	        // Screen mode -1 and 1 both show the default text; any value outside -1..3 leaves desc
	        // empty, so the summary is cleared.
	        String desc = "";
	        int modeType = screenSettings.getScreenMode();
	        if (modeType == -1) {
	            desc = ResourceUtils.getString(R.string.setting_screen_mode_default);
	        } else if(modeType == 0){
	            desc = ResourceUtils.getString(R.string.setting_screen_mode_zero);
	        } else if(modeType == 1){
	            desc = ResourceUtils.getString(R.string.setting_screen_mode_default);
	        } else if(modeType == 2){
	            desc = ResourceUtils.getString(R.string.setting_screen_mode_two);
	        } else if(modeType == 3){
	            desc = ResourceUtils.getString(R.string.setting_screen_mode_three);
	        }
	        modeItem.setSummary(desc);
	        
	        if (cacheItem == null) {
	            cacheItem = new SettingItem(getContext(), 
	            		101, itemStyle);
	            cacheItem.setId(0);
	            cacheItem.setOnClickListener(this);
	            cacheItem.setTitle(ResourceUtils.getString(R.string.setting_cache_title));
	            addView(cacheItem);
	        }
	        
	        // The task runs on every buildItems call, so the cache summary is recomputed each time
	        // the page is shown or refreshed.
	        if (cacheItem != null) {
	        	// the cache size is computed off the UI thread and posted back
	        	BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
					@Override
					public void doRun() {
						
						String cacheSize = BrowserEngineManager.getInstance().ensureSettingManager().getCacheSizeText();
						// Message what 3 routes the text to cacheItem.setSummary in UiHandler.
						uiHandler.obtainMessage(3, cacheSize).sendToTarget();
						
					}
		        });
	            
	        }
	        
	        // updateStatusItem does nothing while statusItem is null.
	        updateStatusItem();

	        if (versionItem != null) {
	        }
	        
	        if (lockItem == null) {
	            lockItem = new SettingItem(getContext(),
	                    101, itemStyle);
	            lockItem.setId(7);
	            lockItem.setOnClickListener(this);
	            lockItem.setTitle(ResourceUtils.getString(R.string.setting_user_agent_title));
	            addView(lockItem);
	        }
	        // Only modes 0 and 3 have their own summary. Any other stored mode is rewritten to 0
	        // and sendMessage114 is sent before the default text is shown; for example, a stored 2
	        // becomes 0.
	        int userAgentMode = browserSettings.getUserAgentMode();
	        switch (userAgentMode) {
	            case 0:
	                lockItem.setSummary(ResourceUtils.getString(R.string.setting_user_agent_default));
	                break;
	            case 3:
	                lockItem.setSummary(ResourceUtils.getString(R.string.setting_user_agent_alternate));
	                break;
	            default:
	            	browserSettings.setUserAgentMode(0);
	            	BrowserEngineManager.getInstance().sendMessage114();	            	
	            	lockItem.setSummary(ResourceUtils.getString(R.string.setting_user_agent_default));
	                break;
	        }
	        
	        if (skinItem == null) {
	        	skinItem = new SettingItem(getContext(),
	            		101, itemStyle);
	        	skinItem.setId(52);
	        	skinItem.setOnClickListener(this);
	        	skinItem.setTitle(ResourceUtils.getString(R.string.setting_skin_title));
	            addView(skinItem);
	        }
	            
	        // The language string is shown as the skin summary; when it is null the previous
	        // summary stays.
	        desc = browserSettings.getLanguage();
	        if (desc != null) {
	            skinItem.setSummary(desc);
	        }
	        if (nightModeItem == null) {
				nightModeItem = new SettingItem(getContext(),
						101, itemStyle);
				nightModeItem.setId(49);
				nightModeItem.setOnClickListener(this);
				nightModeItem.enableSwitch(true, this);
				nightModeItem.setTitle(ResourceUtils.getString(R.string.setting_night_mode_title));
				addView(nightModeItem);
			}
			// The night mode switch is re-read on every build. The full screen, ad block and
			// screen switches get their checked state only when created, and screenItem is
			// re-synced in onWindowFocusChanged.
			nightModeItem.setChecked(BrowserEngineManager.getInstance().getPrefs().isNightMode());
			
	        // On pads fullScreenItem and screenItem are never created and stay null, which is why
	        // the reset code checks fullScreenItem before use.
	        if (fullScreenItem == null && !DeviceUtils.isPad() ) {
        		fullScreenItem = new SettingItem(getContext(),
	            		101, itemStyle);
        		fullScreenItem.setId(30);
        		fullScreenItem.setOnClickListener(this);
        		fullScreenItem.enableSwitch(true, this);
        		fullScreenItem.setTitle(ResourceUtils.getString(R.string.setting_fullscreen_title));
				fullScreenItem.setChecked(BrowserSettings.getInstance().isHideBottom());
	            addView(fullScreenItem);
	        }

	        if (adBlockItem == null) {
	        	adBlockItem = new SettingItem(getContext(),
	            		101, itemStyle);
	        	adBlockItem.setId(51);
	        	adBlockItem.setOnClickListener(this);
	        	adBlockItem.enableSwitch(true, this);
        		adBlockItem.setTitle(ResourceUtils.getString(R.string.setting_ad_block_title));
        		// The checked state comes from isNightSkin, and toggling id 51 opens the night
        		// skin menu in onCheckedChanged.
        		adBlockItem.setChecked(BrowserEngineManager.getInstance().getAppConfig().isNightSkin());
	            addView(adBlockItem);
	        }
	        
	        if (screenItem == null && !DeviceUtils.isPad()) {
        		screenItem = new SettingItem(getContext(),
	            		101, itemStyle);
        		screenItem.setId(26);
        		screenItem.setOnClickListener(this);
        		screenItem.enableSwitch(true, this);
        		screenItem.setTitle(ResourceUtils.getString(R.string.setting_screen_title));
        		// The switch shows on when the screen option is not off.
        		screenItem.setChecked(!BrowserEngineManager.getInstance().getPrefs().isScreenOptionOff());
	            addView(screenItem);
	        }
	        
		if (aboutItem == null) {
		    	aboutItem = new SettingItem(getContext(),
	            		101, itemStyle);
			aboutItem.setId(4);
			aboutItem.setOnClickListener(this);
			aboutItem.setTitle(ResourceUtils.getString(R.string.setting_about_title));
			addView(aboutItem);
		}

		// Created with 103 and given a top margin of itemPadding, as modeItem is.
		if (helpItem == null) {
		    	helpItem = new SettingItem(getContext(),
	            		103, itemStyle);
			helpItem.setId(10);
			helpItem.setOnClickListener(this);
			helpItem.setTitle(ResourceUtils.getString(R.string.setting_help_title));
			helpItem.setItemMargins(0, itemPadding, 0, 0);
			addView(helpItem);
		}
	        
	}
	
	/**
	 * Status 2 or 4 shows the TMS config text, 3 shows the pending text, and any other value keeps
	 * the default text.
	 */
	private void updateStatusItem() {
		if(statusItem != null) {

			String desc = ResourceUtils.getString(R.string.setting_status_default);

			int status = BrowserSettings.getInstance().getStatusbar();

			if(status == 2 || status == 4) {
				desc = BrowserEngineManager.getInstance().getTmsConfig().getStatusText();
			} else if(status == 3){
				desc = ResourceUtils.getString(R.string.setting_status_pending);
			}

			statusItem.setSummary(desc);
		}
	}

	/**
	 * Switch ids (26, 30, 49, 51 and others) call toggle on their item, so tapping the row works
	 * like tapping the switch. Other ids open a page through openPage or start a window.
	 */
	@Override
	public void onClick(View v) {
		long time = System.currentTimeMillis();
		// ignore clicks that follow each other too quickly
		if( time - lastClickTime > 300L) {
			lastClickTime = time;

			int id = v.getId();
			switch (id) {
				case 0: {
					openPage(6, null);
					break;
				}
				case 1 : {
					StatManager2.getInstance().reportUserBehavior("BBNSZ1");
					openPage(3, null);
					break;
				}
				case 2: {
					openPage(26, null);
					break;
				}
				case 3: {
					// The open time is stored before page 29 opens.
					BrowserEngineManager.getInstance().getPrefs().setLastOpenTime(System.currentTimeMillis());
					openPage(29, null);
					break;
				}
				case 4: {
					openPage(2, null);
					break;
				}
				// Shows a confirm dialog; the work runs only when the button with id 100 is
				// pressed, and cancel does nothing.
				case 6: {
					StatCollector2.getInstance().collect(381);
					DialogBuilder builder = new DialogBuilder();
					builder.setPositiveButton(R.string.setting_reset_confirm, 2);
					builder.setNegativeButton(R.string.setting_reset_cancel);
					builder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View button) {
							// 100 is the confirm button: reset all settings to their defaults
							if (button.getId() == 100) {
								StartupState.getInstance().pendingType = StartupState.Type.DEFAULT;
								StartupState.getInstance().type = StartupState.Type.DEFAULT;
								// The float window is turned off and its controller stopped only
								// when the user has not enabled it.
								if (!FloatWindowSettings.getInstance().isUserEnabled()) {
									FloatWindowSettings.getInstance().setEnabled(false);
									FloatWindowController.stop();
								}
								StatManager2.getInstance().reportUserBehavior("N89");
								// Captured before screenSettings.reset so LauncherHelper still
								// sees whether a non-default mode was in use.
								boolean wasCustomMode = !screenSettings.isDefaultMode();
								// Read before reset() and setScreenMode(-1) so that the controller
								// receives the mode it is changing from.
								int oldMode = screenSettings.getScreenMode();
								screenSettings.reset();
								BrowserEngineManager.getInstance().getPrefs().resetDefaults();
								// The launcher is updated only when FeatureConfig is off and the
								// SDK level is at least 14.
								if (!FeatureConfig.isEnabled() && DeviceUtils.getSdkVersion() >= 14) {
									new LauncherHelper().update(BrowserEngineManager.getInstance().getContext(), wasCustomMode);
								}
								FloatWindowSettings.getInstance().setContent("");
								FloatWindowSettings.getInstance().setMode(0);
								FloatWindowSettings.getInstance().setShown(false);
								FloatWindowSettings.getInstance().setPositionX(-1.0F);
								FloatWindowSettings.getInstance().setPositionY(-1.0F);
								Intent intent = new Intent("com.tencent.mtt.intl.action.floatwindow.HIDE");
								// setPackage limits the hide broadcast to this app's own
								// receivers.
								intent.setPackage(getContext().getPackageName());
								getContext().sendBroadcast(intent);
								BrowserEngineManager.getInstance().ensureSettingManager().resetDefaults();
								BrowserEngineManager.getInstance().getUserDataManager().reset();
								BrowserEngineManager.getInstance().getPrefs().clearCustomData();
								NightModeSwitcher.getInstance().setNightMode(false);
								BrowserEngineManager.getInstance().getPrefs().putString("MultiScreen", "");
								// Sends a setting_pref push message so other listeners can reload
								// their preferences.
								notifySettingPrefsChanged();
								// Reads the font size from the prefs after resetDefaults so open
								// windows take the default size.
								BrowserEngineManager.getInstance().getWindowManager().applyFontSize(BrowserEngineManager.getInstance().getPrefs().getFontSize());
								BrowserSettings.getInstance().resetLayoutSettings();
								browserSettings.resetDefaults();
								BrowserEngineManager.getInstance().getPrefs().setDefaultState(true);
								BrowserEngineManager.getInstance().getSettingsStore().resetOption(false);
								BrowserEngineManager.getInstance().getDataCache().clear();
								screenSettings.setScreenMode(-1);
								// The new mode is read back through getScreenMode after
								// setScreenMode(-1), so the controller sees the change from
								// oldMode to the reset value.
								BrowserEngineManager.getInstance().getScreenModeController().onScreenModeChanged(oldMode, screenSettings.getScreenMode(), false);
								// Without a main activity, window flag 16 is left as is and the
								// full screen switch is not unchecked.
								MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
								if (activity != null) {
									BrowserEngineManager.getInstance().getFrameHolder().clearWindowFlags(activity.getWindow(), 16);
									if (fullScreenItem != null) {
										fullScreenItem.setChecked(false);
									}
								}
								BrowserEngineManager.getInstance().resetToolbar();
								BrowserEngineManager.getInstance().sendMessage114();
								BrowserEngineManager.getInstance().ensureSettingManager().reloadSettings();
								BrowserEngineManager.getInstance().getPageController().reset();
								screenSettings.setDirty(true);
								BrowserEngineManager.getInstance().refreshHome();
								SettingResetUtils.reset();
								BrowserEngineManager.getInstance().getPrefs().setStartIndex(-1);
								// Message 260 is sent with arg1 -1, matching the start index of -1
								// stored just above.
								Message message = BrowserEngineManager.getInstance().getHandler().obtainMessage(260);
								message.arg1 = -1;
								message.sendToTarget();
								SettingsStore.getInstance().setMode(1);
								ExternalDataManager.getInstance().reset((byte) 1);
								ToastUtils.show(ResourceUtils.getString(R.string.setting_reset_done), 1);
								FeatureSettings.getInstance().setFeatureEnabled(false);
								DataResetter.reset();
								BrowserEngineManager.getInstance().getGuideController().setEnabled(true);
								BrowserEngineManager.getInstance().getGuideController().reset();
								// Run mode 0 counts as a first run, and no restart is arranged
								// then.
								boolean firstRun = BrowserSettings.getInstance().getRunMode() == 0;
								// Page state is saved first. After 100 ms the run mode is set to
								// 0, restartPending is set and the task is sent to the back;
								// restartAppOnExit later does the relaunch.
								if (DeviceUtils.needsRestart() && !firstRun) {
									BrowserEngineManager.getInstance().getPageController().saveState(true, true);
									// move the task to the back so that the app can be restarted
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											BrowserSettings.getInstance().setRunMode(0);
											if (getContext() instanceof Activity) {
												restartPending = true;
												((Activity) getContext()).moveTaskToBack(true);
											}
										}
									}, 100L);
								}
								// Pads get the download bar re-enabled and shown after the reset.
								if (DeviceUtils.isPad()) {
									browserSettings.setDownloadBarEnabled(true);
									BrowserEngineManager.getInstance().getWindowManager().showDownloadBar();
								}
								WebDataManager.getInstance().clearData();
								WebDataManager.getInstance().reset();
								// Rebuilds summaries and switch states from the restored defaults.
								buildItems();
							}
						}
					});
					// The restart wording is shown only when the device needs a restart and the
					// run mode is not 0, the same conditions the confirm handler uses to arrange a
					// restart.
					if (DeviceUtils.needsRestart() && BrowserSettings.getInstance().getRunMode() != 0) {
						builder.setMessage(R.string.setting_reset_message_restart);
					} else {
						builder.setMessage(R.string.setting_reset_message);
					}
					builder.create().show();
					break;
				}
				case 7: {
					openPage(9, null);
					break;
				}
				case 8: {
					openPage(12, null);
					break;
				}
				case 9: {
					cleanItem.toggle();
					break;
				}
				case 10: {
					openPage(5, null);
					break;
				}
				case 11:
					StatManager2.getInstance().reportUserBehavior("BBNSZ3");
					openPage(13, null);
					break;
				case 13: {
					openPage(10, null);
					break;
				}
				case 18: {
					openPage(27, null);
					break;
				}
				case 19 : {
					// The bundle key and value both come from resources, and the context is cast
					// to Activity for startWindow.
					Bundle bundle = new Bundle();
					bundle.putInt(ResourceUtils.getString(R.string.setting_window_key), ResourceUtils.getInteger(R.integer.setting_window_value));
					if (functionWindow != null)
						functionWindow.startWindow(106, (Activity) getContext(),
							bundle);
					break;
				}
				case 20:
					StatManager2.getInstance().reportUserBehavior("BBNSZ2");
					openPage(7, null);
					break;
				case 23 : {
					openPage(31, null);
					break;
				}
				case 25 : {
					openPage(36, null);
					break;
				}
				case 26:
					screenItem.toggle();
					break;
				case 27:
					downloadItem.toggle();
					break;
				case 30:
					fullScreenItem.toggle();
					break;
				case 31 : {
					StatCollector2.getInstance().collect(378);
					StatManager2.getInstance().reportUserBehavior("N72");
					String url = ResourceUtils.getString(R.string.setting_external_url);
					BrowserEngineManager.getInstance().getWindowManager();
					// Opens the external URL from resources in window type 1, tagged with source
					// 13, after the two stat reports.
					new DistortionRequest(url).setWindowType(1).setFromWhere((byte) 13).execute();
					break;
				}
				case 44:
					openPage(51, null);
					break;
				case 46:
					openPage(54, null);
					break;
				case 47:
					openPage(55, null);
					break;
				case 48:
					openPage(57, null);
					break;
				case 49:
					nightModeItem.toggle();
					break;
				case 51:
					adBlockItem.toggle();
					break;
				case 52: {
					// The skin row opens window 141 instead of a setting page.
					FunctionWindowManager.getInstance().startWindow(141);
					break;
				}
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (screenItem != null && hasFocus) {
			screenItem.setChecked(!BrowserEngineManager.getInstance().getPrefs().isScreenOptionOff());
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onCheckedChanged(View v, boolean state) {
		int id = v.getId();
		switch(id) {
		case 26: {
			boolean currentNightMode = BrowserEngineManager.getInstance().getPrefs().isScreenOptionOff();
			// Writes the inverse of isScreenOptionOff, so each change flips the stored option
			// whatever the switch shows.
			BrowserEngineManager.getInstance().getSettingsStore().setOption(!currentNightMode, true);
			break;
		}
		case 27: {
			browserSettings.setDownloadBarEnabled(state);
			if (state) {
				BrowserEngineManager.getInstance().getWindowManager().showDownloadBar();
			} else {
				BrowserEngineManager.getInstance().getWindowManager().hideDownloadBar();
			}
			break;
		}
		case 49: {
			// Entering or leaving night mode is decided by the stored pref. The toast and stat id
			// (350 on, 351 off) match that direction.
			boolean nightMode = BrowserEngineManager.getInstance().getPrefs().isNightMode();
			final boolean enter = !nightMode;
			if (enter) {
				ToastUtils.show(ResourceUtils.getString(R.string.night_mode_on_toast), 1);
				StatCollector2.getInstance().collect(350);
			} else {
				ToastUtils.show(ResourceUtils.getString(R.string.night_mode_off_toast), 1);
				StatCollector2.getInstance().collect(351);
			}
			
			NightModeSwitcher.getInstance().setNightMode(enter);
		    break;
		}
		case 30: {
			// Window flag 16 is added when switched on and cleared when off; without a main
			// activity the change is not applied.
			MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
			if (activity != null) {
				if (state == false) {
					BrowserEngineManager.getInstance().getFrameHolder().clearWindowFlags(activity.getWindow(), 16);
				} else {
					BrowserEngineManager.getInstance().getFrameHolder().addWindowFlags(activity.getWindow(), 16);
				}
			}			
			break;

		}
		case 9: {
			browserSettings.setAutoClean(state);
			break;
		}
		case 35: {
			screenSettings.setAutoRotate(state);
			break;
		}
		case 51: {
			// Nothing happens without a current activity. The menu style depends only on whether
			// the window is translucent.
			QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
			if (activity != null) {
				final boolean oldNightMode = BrowserEngineManager.getInstance().getAppConfig().isNightSkin();
				int style = !WindowHelper.isTranslucent(null) ? 2131689500 : 2131689499;
				NightModeMenu frameMenu = new NightModeMenu(activity, oldNightMode, new NightModeMenu.Callback() {
					@Override
					public void onConfirm(final NightModeMenu menu) {
						// The confirm does nothing when there is no current page. The cover
						// animation is shown only if the page can animate, and the same flag is
						// passed to dismiss.
						final WebPage currentPage = BrowserEngineManager.getInstance().getCurrentPage();
						if (currentPage != null) {
							StartupState.getInstance().type = StartupState.Type.DEFAULT;
							boolean bStartAnimation = currentPage.canAnimate();
						
							if (bStartAnimation) {
								currentPage.showCover(menu);
							}

							// leaving night mode restores the last used skin
							final String newSkin = oldNightMode ? SettingPreferences.getInstance().getLastSkinName() : "night_mode";
							
							BrowserEngineManager.getInstance().getAppConfig().setSkin(newSkin, null, true, true);
							// Stat 60 is recorded when leaving night skin and 61 when entering.
							// MultiWindowManager then refreshes the other windows for the new day
							// or night look.
							StatCollector2.getInstance().collect(oldNightMode ? 60 : 61);
							MultiWindowManager.getInstance().refreshDayNight();
							
							menu.dismiss(bStartAnimation);					
						}
					}
				}, style);
				
				frameMenu.show(oldNightMode);
			}
			break;
		}
		}
		
	
	}

	@Override
	public void onRefresh() {
		// Rebuilds items so summaries follow the changed settings.
		buildItems();	
	}
	
	/**
	 * A logged-in WeChat account shows its nickname, or qbId when the nickname is empty. Any other
	 * logged-in account falls back to qq. Without a logged-in account, the login prompt and a
	 * default avatar of the same size are shown.
	 */
	public void updateHeader() {
		if (headerView != null) {
		    String line1 = null, line2 = null;
		    Bitmap avatar = null;
		    AccountInfo2 accountInfo = BrowserEngineManager.getInstance().getAccountInfo();
		    AccountInfo account = accountInfo.getCurrentAccount();
		    int avatarSize = ResourceUtils.getDimension(R.dimen.setting_avatar_size);
			if (account != null && account.isLogined()) {
				String nickName = account.nickName;
				if (account.isWXAccount()) {
					if (TextUtils.isEmpty(nickName))
						nickName = account.qbId;
					line1 =  nickName;
					line2 = ResourceUtils.getString(R.string.account_type_wx);
				} else {
					if (TextUtils.isEmpty(nickName))
						nickName  = account.qq;
	                line1 = nickName;
					line2 = ResourceUtils.getString(R.string.account_type_qq);
				}

				avatar = accountInfo.getAvatar(false, avatarSize, 1);
            } else  {
            	line1 = ResourceUtils.getString(R.string.account_login_title);
            	line2 = ResourceUtils.getString(R.string.account_login_summary);                	
			    avatar = accountInfo.getDefaultAvatar(avatarSize);	
            }
			headerView.setContent(avatar, line1, line2);
		}
	}
	
	@Override
	public void onItemEvent(int eventType, String data) {

	}

	@Override
	public void onAvatarLoaded(String qq, byte[] bytes) {
	    int avatarSize = ResourceUtils.getDimension(R.dimen.setting_avatar_size);
        Bitmap resolveAvatar = BrowserEngineManager.getInstance().getAccountInfo().getAvatar(false, avatarSize, 1);
		if (resolveAvatar != null) {
			final Bitmap avatar = resolveAvatar;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (headerView != null)
						headerView.imageView.setImageBitmap(avatar);
				}
			});
		}	
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		updateHeader();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears listenersAttached before removing the listeners so a later buildItems attaches
		// them again.
		super.onDetachedFromWindow();
		listenersAttached = false;
		browserSettings.removeListener(this);
		BrowserEngineManager.getInstance().getAccountInfo().removeListener((AccountInfo2.AvatarListener)this);
		BrowserEngineManager.getInstance().getAccountInfo().removeListener((AccountInfo2.AccountListener)this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onShow() {
		super.onShow();
		// Refreshes every item each time the page is shown.
		buildItems();
	}

	@Override
	public void restartAppOnExit() {
		if (restartPending) {
			// schedule a relaunch of the main activity, then exit
			AlarmManager mgr=(AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);		
			Intent i = new Intent(getContext(), MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent restartIntent = PendingIntent.getActivity(getContext(), 0, i, PendingIntent.FLAG_IMMUTABLE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, restartIntent);
			
			BrowserEngineManager.getInstance().exitApp();
		}
	}


	/**
	 * Sends {"type":"setting_pref"}; a JSONException is dropped, and then no message is sent.
	 */
	private void notifySettingPrefsChanged() {
		try {
			JSONObject ins = new JSONObject();
			ins.put("type", "setting_pref");
			PushMessageSender.getInstance().send(ins.toString(), true);
		} catch (JSONException e) {
		}
	}	

}
