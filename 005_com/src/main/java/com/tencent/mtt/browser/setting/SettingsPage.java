/*
 * Builds and drives a browser settings screen made of two vertical containers of SettingItemView
 * rows, each row keyed by a numeric view id. refreshItems creates each row the first time it is
 * needed, refills its subtitle or switch state from settingStore, settingManager and
 * BrowserEngineManager, and runs from the constructor, from onShow and after a restore. Plain rows
 * hand an action code to dispatchAction in onClick, while switch rows only toggle their accessory,
 * and the resulting onCheckedChanged callback applies the setting. The restore-defaults dialog
 * resets many stores at once. On a pad in phone mode it also sets restartPending, so that
 * onDestroy schedules a relaunch and kills the process.
 */
package com.tencent.mtt.browser.setting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * 上层设置菜单窗口
 */
public class SettingsPage extends SettingPage implements View.OnClickListener, BrowserPrefs.ChangeListener, SwitchButton.ClickListenerCompat {
	/**
	 * Every row's id, assigned in refreshItems, is the key that both onClick and onCheckedChanged
	 * switch on. fullScreenItem, noImageItem and switchPadItem stay null unless DeviceUtils
	 * reports the matching device type.
	 */
	SettingItemView fullScreenItem;	
	private SettingItemView fontSizeItem;
	private SettingItemView searchEngineItem;
	private SettingItemView gestureItem;
	private SettingItemView pageItem;
	private SettingItemView userAgentItem;
	private SettingItemView downloadPathItem;	
	private SettingItemView cacheItem;
	private SettingItemView clearItem;
	
	private SettingItemView aboutItem;
	private SettingItemView switchPadItem;
	private SettingItemView noImageItem;
	private SettingItemView suspendToolItem;

	private SettingItemView helpItem;
	private SettingItemView privateBrowseItem;
	
	private ThemeLinearLayout primaryItemList;
	private ThemeLinearLayout secondaryItemList;
	private SettingItemStyle itemStyle;	
	
	/**
	 * Guards listener registration so that settingManager.addListener runs once per attachment.
	 * onDetachedFromWindow clears it, so the next refreshItems registers the page again.
	 */
	private boolean initialized = false;
	/**
	 * Set only by the delayed runnable in the restore dialog. onDestroy reads it to decide whether
	 * to schedule a relaunch and kill the process.
	 */
	boolean restartPending = false;
	private FunctionWindow2 functionWindow;

	/**
	 * extras may be null. Its int "button" picks a row to pulse: 9 pulses the gesture row, and 2
	 * pulses pageItem.
	 */
	public SettingsPage(Activity context, Bundle extras, FunctionWindow2 fw) {
		super(context);
		functionWindow = fw;
		
		itemStyle = new SettingItemStyle();
		// Must run before the pulse below, because gestureItem only exists after refreshItems has
		// created it.
		refreshItems();
		
		if (extras != null) {
			if (extras.getInt("button") == 9) {
				// On small screens the content is shifted up by two item heights before the
				// gesture row pulses; with a 48 px item height the offset is -96.
				if (DeviceUtils.isSmallScreen())
					setContentOffset(-SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_height) * 2);
				
				playPulseAnimation(gestureItem);
			} else if (extras.getInt("button") == 2) {				
				playPulseAnimation(pageItem);
			}
		}		
	}

	/**
	 * Safe to call repeatedly: each item is created and added only while its field is null, and
	 * summaries and switch states are refreshed on every call. Called from the constructor,
	 * onShow and after a restore.
	 */
	void refreshItems() {
		if (!initialized) {
			// Registering here rather than in the constructor lets a page that was detached and
			// then shown again re-register through onShow.
			settingManager.addListener(this);
			initialized = true;
		}
		
		if (primaryItemList == null) {
			primaryItemList = createItemContainer(2);
		}

		// 100/101/102 为设置项样式
		if (fontSizeItem == null) {
			fontSizeItem = new SettingItemView(getContext(), 100, itemStyle);
			fontSizeItem.setId(1);
			fontSizeItem.setOnClickListener(this);

			fontSizeItem.setTitle(SkinUtils.getString2(R.string.setting_font_size_gear));
			primaryItemList.addView(fontSizeItem);
		}

		// Values -1 and 1 both show "medium", 0 shows small, 2 large and 3 super large. Any other
		// value leaves an empty subtitle.
		String fontSizeDesc = "";

		if (settingStore.getFontSize() == -1) {
			fontSizeDesc = SkinUtils.getString2(R.string.font_size_medium_setting);
		} else if (settingStore.getFontSize() == 0) {
			fontSizeDesc = SkinUtils.getString2(R.string.font_size_small);
		} else if (settingStore.getFontSize() == 1) {
			fontSizeDesc = SkinUtils.getString2(R.string.font_size_medium_setting);
		} else if (settingStore.getFontSize() == 2) {
			fontSizeDesc = SkinUtils.getString2(R.string.font_size_large);
		} else if (settingStore.getFontSize() == 3) {
			fontSizeDesc = SkinUtils.getString2(R.string.font_size_super_large);
		}

		fontSizeItem.setSubtitle(fontSizeDesc);

		if (searchEngineItem == null) {
			searchEngineItem = new SettingItemView(getContext(), 101, itemStyle);
			searchEngineItem.setId(0);
			searchEngineItem.setOnClickListener(this);
			searchEngineItem.setTitle(SkinUtils.getString2(R.string.setting_search_engine));
			primaryItemList.addView(searchEngineItem);
		}

		// The engine name is read fresh on every call, so returning to this page after picking a
		// new engine updates the subtitle.
		String currentEngine = BrowserEngineManager.getInstance().getBrowserSettings().getEngineName();
		searchEngineItem.setSubtitle(currentEngine);

		// Created only on phones. Its checked state comes from isHideBottom only here at creation;
		// after that only the restore path sets it, to false.
		if (fullScreenItem == null && DeviceUtils.isPhone()) {
			fullScreenItem = new SettingItemView(getContext(), 101, itemStyle);
			fullScreenItem.setId(30);	
			
			fullScreenItem.setOnClickListener(this);
			fullScreenItem.setAccessoryView(true,this);
			fullScreenItem.setTitle(SkinUtils.getString2(R.string.full_Screen));
			
			fullScreenItem.setChecked(BrowserSettings.getInstance().isHideBottom());	
		}		
		
		if (suspendToolItem == null) {
			suspendToolItem = new SettingItemView(getContext(), 101, itemStyle);
			suspendToolItem.setId(27);	
			
			suspendToolItem.setOnClickListener(this);
			suspendToolItem.setAccessoryView(true,this);
			suspendToolItem.setTitle(SkinUtils.getString2(R.string.setting_suspend_tool));
		
			// The row is created on every device but added to the list only on phones, yet its
			// checked state is still refreshed below on every call.
			if (DeviceUtils.isPhone())	
				primaryItemList.addView(suspendToolItem);
		}
		
		suspendToolItem.setChecked(settingManager.isHoverToolBar());	
			
		if (gestureItem == null) {
			gestureItem = new SettingItemView(getContext(), 102, itemStyle);
			gestureItem.setId(9);	
			gestureItem.setOnClickListener(this);
			gestureItem.setAccessoryView(true,this);
			gestureItem.setTitle(SkinUtils.getString2(R.string.setting_gesture_move_page));
		}
		
		gestureItem.setChecked(settingManager.isGesturePageMove());			
		
		// The container is attached only once; rows added to it later in this method still appear
		// because they join an attached container.
		if (primaryItemList.getParent() == null) {
			addView(primaryItemList);
		}				
		
		if (secondaryItemList == null) {
			secondaryItemList = createItemContainer(2);
		}
	
		// The download row exists only when both an sdcard and a secondary storage dir are
		// present. It is inserted at index 0, so it heads the secondary list whatever order the
		// rows are created in.
		if (StorageUtils.hasSdcard() && StorageUtils.getSecondaryStorageDir() != null) {
			if (downloadPathItem == null) {
				downloadPathItem = new SettingItemView(getContext(), 100, itemStyle);
				downloadPathItem.setId(17);
				downloadPathItem.setOnClickListener(this);

				downloadPathItem.setTitle(SkinUtils.getString2(R.string.setting_download_title));
				secondaryItemList.addView(downloadPathItem ,0);
			}

			// Type 0 shows internal storage, 1 and 2 show external. Any other value keeps the
			// previous subtitle.
			switch (settingManager.getDownloadStorageType()) {
				case 0:
					downloadPathItem.setSubtitle(SkinUtils.getString2(R.string.setting_download_internal_sdcard));
					break;
				case 1:
				case 2:
					downloadPathItem.setSubtitle(SkinUtils.getString2(R.string.setting_download_external_sdcard));
					break;
			}			
		}
		
		if (privateBrowseItem == null) {
			privateBrowseItem = new SettingItemView(getContext(), 101, itemStyle);
			privateBrowseItem.setId(33);	
			privateBrowseItem.setAccessoryView(true,this);
			privateBrowseItem.setOnClickListener(this);
			privateBrowseItem.setTitle(SkinUtils.getString2(R.string.setting_item_private_browse));
			primaryItemList.addView(privateBrowseItem);
		}
		
		privateBrowseItem.setChecked(BrowserEngineManager.getInstance().getAppConfig().isIncognito());		
		
		if (userAgentItem == null) {
			// Style 100 is chosen when the core is not loaded and secondary storage is missing,
			// otherwise style 101. The style is fixed at creation and not revisited.
			if (!EngineConfig.getInstance().isCoreLoaded() && (!StorageUtils.hasSdcard() || StorageUtils.getSecondaryStorageDir() == null)) {
				userAgentItem = new SettingItemView(getContext(), 100, itemStyle);	
			} else {
				userAgentItem = new SettingItemView(getContext(), 101, itemStyle);
			}
			userAgentItem.setId(7);
			userAgentItem.setOnClickListener(this);
			userAgentItem.setTitle(SkinUtils.getString2(R.string.setting_UA_title));
			primaryItemList.addView(userAgentItem);
		}

		switch (settingManager.getUserAgentType()) {
		case 0:
			userAgentItem.setSubtitle(SkinUtils.getString2(R.string.setting_user_agent_default_ua));
			break;
		case 1:
			userAgentItem.setSubtitle(SkinUtils.getString2(R.string.setting_user_agent_iphone_ua));
			break;
		case 2:
			userAgentItem.setSubtitle(SkinUtils.getString2(R.string.setting_user_agent_ipad_ua));
			break;
		case 3:
			userAgentItem.setSubtitle(SkinUtils.getString2(R.string.setting_user_agent_chrome_ua));
			break;
		// Type 4 is rewritten to 0 in the store, a window reset is posted, and the row shows the
		// default label. So any refresh that finds 4 normalizes it.
		case 4:
			settingManager.setUserAgentType(0);			
			BrowserEngineManager.getInstance().postWindowReset();
			userAgentItem.setSubtitle(SkinUtils.getString2(R.string.setting_user_agent_default_ua));
			break;
		}

		if (noImageItem == null && DeviceUtils.isPhone()) {
			noImageItem = new SettingItemView(getContext(), 102, itemStyle);
			noImageItem.setId(26);			
			noImageItem.setOnClickListener(this);
			noImageItem.setAccessoryView(true,this);
			noImageItem.setTitle(SkinUtils.getString2(R.string.setting_no_image));
			noImageItem.setChecked(!BrowserEngineManager.getInstance().getAppConfig().isLoadImage());
		}
		
		if (secondaryItemList.getParent() == null) {
			addView(secondaryItemList);	
		}		
		
		if (switchPadItem == null && DeviceUtils.isPad()) {
			switchPadItem = new SettingItemView(getContext(), 100, itemStyle);
			switchPadItem.setId(25);
			switchPadItem.setOnClickListener(this);
			switchPadItem.setTitle(SkinUtils.getString2(R.string.setting_switch_pad));
			// getPad() == 0 means pad mode here. The subtitle is set only when the row is created.
			boolean isPad = BrowserSettings.getInstance().getPad() == 0;
			if(isPad){
			switchPadItem.setSubtitle(SkinUtils.getString2(R.string.setting_switch_pad_text));	
			}else {
				switchPadItem.setSubtitle(SkinUtils.getString2(R.string.setting_switch_phone_text));
			}
		}

		if (clearItem == null) {
			// clearItem's style depends on whether switchPadItem exists, so the switchPadItem
			// block above must run first.
			if (switchPadItem == null) {
				clearItem = new SettingItemView(getContext(), 100, itemStyle);
			} else {
				clearItem = new SettingItemView(getContext(), 101, itemStyle);
			}

			clearItem.setId(4);
			clearItem.setOnClickListener(this);
			clearItem.setTitle(SkinUtils.getString2(R.string.setting_clear_title));
			primaryItemList.addView(clearItem);
		}
		
		if (aboutItem == null) {
			aboutItem = new SettingItemView(getContext(), 100, itemStyle);
			aboutItem.setId(10);
			aboutItem.setOnClickListener(this);
			aboutItem.setTitle(SkinUtils.getString2(R.string.setting_about));
			secondaryItemList.addView(aboutItem);
		}
		
		if(helpItem == null){
			helpItem = new SettingItemView(getContext(), 101, itemStyle);
			helpItem.setId(31);
			helpItem.setTitle(SkinUtils.getString2(R.string.setting_help));
			helpItem.setOnClickListener(this);
			secondaryItemList.addView(helpItem);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Debounces clicks: a click within 300 ms of the last accepted one is dropped. With the
		// last click at 1000 ms, one at 1250 is ignored and one at 1301 is handled.
		long time = System.currentTimeMillis();
		if (time - lastActionTime <= 300) {
			return;
		}
		lastActionTime = time;

		// Plain rows translate their id into a dispatchAction code, such as font size 1 to 3 and
		// search engine 0 to 6.
		switch (view.getId()) {
		case 1:
			dispatchAction(3, null);
			break;

		case 0:
			dispatchAction(6, null);
			break;									
			
		// For switch items the click only calls toggleAccessory; the setting itself changes in
		// onCheckedChanged.
		case 9:
			gestureItem.toggleAccessory();;
			break;
			
		case 17:
			dispatchAction(25, null);
			break;

		case 7:
			dispatchAction(9, null);
			break;

		case 25:
			dispatchAction(36, null);			
			break;
			
		case 26:
			noImageItem.toggleAccessory();
			break;

		case 4:		
			dispatchAction(2, null);
			break;
			
		case 10:
			dispatchAction(5, null);
			break;
			
		case 11:
			dispatchAction(13, null);
			break;
			
		case 30:
			fullScreenItem.toggleAccessory();					
			break;
			
		case 27:
			suspendToolItem.toggleAccessory();
			break;
			
		// Records two stats and then opens the window titled by the help_feedback string.
		case 31:
			StatReport.getInstance().recordCode(378);
			StatManager2.getInstance().reportUserBehavior("N72");
			String title = SkinUtils.getString2(R.string.help_feedback);
			BrowserEngineManager.getInstance().getWindowManager().openUrl(title, (byte) 13);
			break;	
		case 32:
			cacheItem.toggleAccessory();
			break;
		case 6:
			// Opens a confirmation dialog; the reset itself runs only from the dialog's click
			// listener.
			StatReport.getInstance().recordCode(381);
			DialogBuilder builder = new DialogBuilder();
			builder.setPositiveButton(R.string.restore, 2);
			builder.setNegativeButton(R.string.cancel);
			builder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the view with id 100 runs the reset; any other id does nothing in this
					// listener.
					if (view.getId() == 100) {
						
						StatManager2.getInstance().reportUserBehavior("N89");// 恢复默认成功						
						
						// The old size is captured before restoreDefaults so that
						// sendDelayedUpdate below receives both the old and the restored size.
						int oldFontSize = settingStore.getFontSize();
						settingStore.restoreDefaults();
						BrowserEngineManager.getInstance().getBrowserSettings().resetEngine();
						BrowserEngineManager.getInstance().getDataCache().clearSearchHistory();
						
						BrowserEngineManager.getInstance().getWindowManager().setMultiWindowEnabled(false);
						BrowserEngineManager.getInstance().getAppConfig().setNoImageCache(false);

						// Read after restoreDefaults, so the window manager gets the restored
						// window mode.
						BrowserEngineManager.getInstance().getWindowManager().setWindowMode(settingStore.getWindowMode());
						
						BrowserSettings.getInstance().resetLayoutSettings();
						settingManager.clearAllSettings();
						
						settingStore.setSettingsRestored(true);
					
						BrowserEngineManager.getInstance().getSettingsStore().setNightModeEnabled(false);
						
						BrowserEngineManager.getInstance().getFeatureSettings().refreshAllOrientations();
						
						settingStore.setIntroductionState(-1);
						
						BrowserEngineManager.getInstance().getAppSettings().sendDelayedUpdate(oldFontSize, settingStore.getFontSize(), false);
						
						// The download path is taken from the "key_download_path" pref and falls
						// back to "" when absent.
						BrowserEngineManager.getInstance().getPrefs().setDownloadPath(BrowserEngineManager.getInstance().getAppConfig().getPrefs().getString("key_download_path", ""));
					
						// The main activity can be null. In that case the window flag 16 is not
						// removed and the full-screen switch is left as it was.
						MainActivity context = FunctionWindowManager.getInstance().getMainActivity();
						if (context != null) {
							BrowserEngineManager.getInstance().getWidgetManager().removeFlag(context.getWindow(), 16);
							if(fullScreenItem != null)
								fullScreenItem.setChecked(false);
						}
						
						BrowserEngineManager.getInstance().postRefreshWindowFlags();
						BrowserEngineManager.getInstance().postWindowReset();					
						
						BrowserEngineManager.getInstance().getBrowserSettings().reloadEngines();
						
						BrowserEngineManager.getInstance().getPrefsStore().clearAllSettings();

						BrowserEngineManager.getInstance().getAppConfig().setSettingsRestored(true);
						BrowserEngineManager.getInstance().postRefreshSettings();
						BrowserEngineManager.getInstance().getAppConfig().setSyncMode(-1);
						
						// Sends message 260 with arg1 -1 to the engine handler.
						Message msg = BrowserEngineManager.getInstance().getHandler().obtainMessage(260);
						msg.arg1 = -1;
						msg.sendToTarget();
						
						ToastUtils.show(SkinUtils.getString2(R.string.setting_revert_default_suc),
								Toast.LENGTH_LONG);
						
						FastPageSettingPage.reset();
						
						BrowserEngineManager.getInstance().getTabHolder().setAttachPending(true);
						BrowserEngineManager.getInstance().getTabHolder().updateLayout();
						
						// A pad device in phone mode (getPad() != 0) is returned to pad mode. The
						// prefs are flushed first; then, 100 ms later, setPad(0) runs,
						// restartPending is set and the task moves to the back, leaving onDestroy
						// to restart the app.
						boolean isPadMode = BrowserSettings.getInstance().getPad() == 0 ? true : false;			
						if (DeviceUtils.isPad() && !isPadMode) {
							BrowserEngineManager.getInstance().getPrefsStore().flushEditor();							
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									BrowserSettings.getInstance().setPad(0);
									if (getContext() instanceof Activity) {
										restartPending = true;
										((Activity)getContext()).moveTaskToBack(true);
									}
								}
							}, 100);
						}
						
						// On phones, restoring turns the hover toolbar back on and shows the
						// bottom widget, matching the default.
						if (DeviceUtils.isPhone()) {
							settingManager.setHoverToolBar(true);
							BrowserEngineManager.getInstance().getWindowManager().showBottomWidget();
						}
											
						BrowserEngineManager.getInstance().getInputHandler().hideOverlay();						
						// Re-reads every store so the rows show the restored values.
						refreshItems();
					}
				}
			});
			// The pad-specific message is used when the device is a pad in phone mode, the case
			// that triggers the restart above.
			if (DeviceUtils.isPad() && (BrowserSettings.getInstance().getPad() != 0)) {
				builder.setMessage(SkinUtils.getString2(R.string.setting_summary_pad_restore_default));
			}else {
				builder.setMessage(SkinUtils.getString2(R.string.setting_summary_restore_default));
			}
			builder.create().show();
			break;
			
		case 18:
			dispatchAction(27,null);
			break;
			
		case 33:
			privateBrowseItem.toggleAccessory();
			break;
			
			
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Re-syncs the no-image switch whenever focus returns, since image loading can be changed
		// outside this page.
		if (noImageItem != null && hasFocus) {
			noImageItem.setChecked(!BrowserEngineManager.getInstance().getAppConfig().isLoadImage());
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onCheckedChanged(View s, boolean newState) {
		// The switch rows' setting changes arrive here, after toggleAccessory.
		switch (s.getId()) {
		case 26:
			// newState is ignored; image loading is flipped from its current value. Code 62 is
			// recorded when images were on, so that no-image mode is being turned on.
			boolean imageEnabled = BrowserEngineManager.getInstance().getAppConfig().isLoadImage();
			if (imageEnabled)
				StatReport.getInstance().recordCode(62);// 勾选无图模式
			else
				StatReport.getInstance().recordCode(63);// 取消无图模式模式
			BrowserEngineManager.getInstance().getUiSettings().switchImageLoad(!imageEnabled, true);


			StatManager2.getInstance().reportUserBehavior("N206");// 无图上报
			break;

		case 9:
			settingManager.setGesturePageMove(newState);
			break;
			
		case 30:
			// Adds window flag 16 when the switch turns on and removes it when it turns off;
			// nothing happens if the main activity is null.
			MainActivity context = FunctionWindowManager.getInstance().getMainActivity();			
			 if(context != null){			
				 if(newState == false){
					 BrowserEngineManager.getInstance().getWidgetManager().removeFlag(context.getWindow(), 16);
				 }
				 else
					 BrowserEngineManager.getInstance().getWidgetManager().addFlag(context.getWindow(), 16);
			 }		
			break;			
			
		case 27:
			// The preference is stored before the bottom widget is shown or hidden.
			settingManager.setHoverToolBar(newState);
			if (newState) {
				BrowserEngineManager.getInstance().getWindowManager().showBottomWidget();
				}else {
					BrowserEngineManager.getInstance().getWindowManager().hideBottomWidget();
				}
			break;
		
		case 32:
			BrowserEngineManager.getInstance().getAppConfig().setNoImageCache(newState);;			
			break;
			
		case 28:
			settingManager.setSoundWhenTapEdge(newState);
			BrowserEngineManager.getInstance().getWindowManager().refreshSoundSetting();
			break;
			
		case 33:
			// newState is ignored. The new value is the inverse of isIncognito; it selects the
			// toast and the stat code (350 on, 351 off) and is passed to setMultiWindowEnabled.
			boolean value = BrowserEngineManager.getInstance().getAppConfig().isIncognito();
			value = !value;
			if (value) {
				ToastUtils.show(SkinUtils.getString2(R.string.multi_enable_info)
						, Toast.LENGTH_SHORT);
				StatReport.getInstance().recordCode(350);
			}else {
				ToastUtils.show(SkinUtils.getString2(R.string.multi_disable_info)
						, Toast.LENGTH_SHORT);
				StatReport.getInstance().recordCode(351);
			}
			BrowserEngineManager.getInstance().getWindowManager().setMultiWindowEnabled(value);
			StatManager2.getInstance().reportUserBehavior("H122");
			break;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the flag lets refreshItems register the listener again if the page is shown
		// after detaching.
		initialized = false;
		settingManager.removeListener(this);
	}

	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
	}

	@Override
	public void onShow() {
		super.onShow();
		refreshItems();
	}
	
	@Override
	public void onDestroy() {
		// After a pad restore, an RTC alarm relaunches MainActivity 300 ms later in a new task,
		// then this process kills itself. The alarm, held by AlarmManager, outlives the process,
		// but RTC does not wake a sleeping device.
		if (restartPending) {
			AlarmManager am = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(getContext(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			am.set(AlarmManager.RTC, System.currentTimeMillis() + 300, PendingIntent.getActivity(getContext(),
					0, intent, PendingIntent.FLAG_IMMUTABLE));
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
