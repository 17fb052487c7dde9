/*
 * A settings page where the user picks the phone or the pad layout, shown as two side-by-side
 * buttons. The current choice comes from BrowserSettings.getPad(), where 0 means the pad layout.
 * Tapping the button that is not current opens a confirmation dialog. Confirming flips the
 * setting, saves preferences, marks the page as restarting and sends the task to the back. When
 * onDestroy later runs with that mark set, it schedules a relaunch of MainActivity and kills the
 * process. showPushTips is a separate static helper that can show a one-time tip suggesting the
 * other layout.
 */
package com.tencent.mtt.browser.setting;

import MTT.TipsMsg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class SwitchPadSettingItem extends SettingPage implements
		View.OnClickListener {

	QBTextView phoneButton;
	QBTextView padButton;
	Bitmap phoneBitmap, padBitmap;
	/**
	 * Set only when the dialog's confirm click flips the setting. onDestroy reads it to decide
	 * whether to restart the app.
	 */
	boolean restarting = false;
	ThemeLinearLayout switchContainer;

	public SwitchPadSettingItem(Context context, Bundle data) {
		super(context);

		loadBitmaps();

		switchContainer = createItemContainer(0);
        switchContainer.setTintColor(0,
				com.tencent.mtt.R.color.theme_color_setting_item_bg, 0, 0);
        
		switchContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)switchContainer.getLayoutParams();
        // The container's height is overridden to the grid container dimension, keeping the
        // LayoutParams that createItemContainer built.
        ll.height = SkinUtils.getDimensionPixelOffset2(R.dimen.setting_item_fastpage_grid_container);
        switchContainer.setLayoutParams( ll );
		addView(switchContainer);

		// The ids 0 and 1 set here are what onClick switches on.
		phoneButton = new QBTextView(getContext(), 3);
		phoneButton.setId(0);

		// Tinted colors are used unless icon tinting is disabled, and menu text colors are used in
		// that case. The pad button below follows the same rule.
		if(!BrowserEngineManager.getInstance().getSettingsStore().isIconTintDisabled()){
			phoneButton.setImageIds(com.tencent.mtt.R.drawable.theme_switch_phone_normal,
					com.tencent.mtt.R.color.theme_bookmark_item_unchecked_image_color,
					0, 
					com.tencent.mtt.R.color.theme_bookmark_item_checked_image_color,
					0, 128);
			phoneButton.setTextColors(com.tencent.mtt.R.color.theme_bookmark_item_unchecked_image_color,
					com.tencent.mtt.R.color.theme_bookmark_item_checked_image_color);
		}else{
			phoneButton.setImageIds(com.tencent.mtt.R.drawable.theme_switch_phone_normal, 0,
					0, 
					com.tencent.mtt.R.color.theme_menu_item_text_pressed,
					0, 
					256);
			phoneButton.setTextColors(com.tencent.mtt.R.color.theme_menu_item_text_normal,
					com.tencent.mtt.R.color.theme_menu_item_text_pressed);
		}
		
		phoneButton.setText(SkinUtils.getString2(R.string.setting_switch_phone_item_text));
		phoneButton.setTextSize((float)SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_14));
		phoneButton.setOnClickListener(this);
		phoneButton.setFocusable(true);
		ViewAnimUtils.setAlpha(phoneButton,
				BrowserEngineManager.getInstance().getSettingsStore().isNightMode() ? 0.5f : 1f);

		LinearLayout.LayoutParams phonePs = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		phonePs.weight = 1;
		phonePs.topMargin = containerMargin;
		phonePs.bottomMargin = containerMargin;
		phonePs.gravity = Gravity.CENTER_VERTICAL;
		switchContainer.addView(phoneButton, phonePs);

		padButton = new QBTextView(getContext(), 3);
		padButton.setId(1);
		if(!BrowserEngineManager.getInstance().getSettingsStore().isIconTintDisabled()){
			padButton.setImageIds(com.tencent.mtt.R.drawable.theme_switch_pad_normal,
					com.tencent.mtt.R.color.theme_bookmark_item_unchecked_image_color,
					0, 
					com.tencent.mtt.R.color.theme_bookmark_item_checked_image_color,
					0, 128);
			padButton.setTextColors(com.tencent.mtt.R.color.theme_bookmark_item_unchecked_image_color,
					com.tencent.mtt.R.color.theme_bookmark_item_checked_image_color);
		}else{
			padButton.setImageIds(com.tencent.mtt.R.drawable.theme_switch_pad_normal, 0,
					0, 
					com.tencent.mtt.R.color.theme_menu_item_text_pressed,
					0, 
					256);
			padButton.setTextColors(com.tencent.mtt.R.color.theme_menu_item_text_normal,
					com.tencent.mtt.R.color.theme_menu_item_text_pressed);
		}
		padButton.setText(SkinUtils.getString2(R.string.setting_switch_pad_item_text));
		padButton.setTextSize((float)SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_14));
		padButton.setOnClickListener(this);
		padButton.setFocusable(true);
		ViewAnimUtils.setAlpha(padButton,
				BrowserEngineManager.getInstance().getSettingsStore().isNightMode() ? 0.5f : 1f);

		LinearLayout.LayoutParams padPs = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		padPs.weight = 1;
		padPs.topMargin = containerMargin;
		padPs.bottomMargin = containerMargin;
		padPs.gravity = Gravity.CENTER_VERTICAL;
		switchContainer.addView(padButton, padPs);

		// Marks the button for the current layout as selected.
		updateSelection();
	}
	
	private void loadBitmaps() {
		phoneBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_switch_phone_normal);

		padBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_switch_pad_normal);

	}

	void updateSelection() {
		// A getPad() value of 0 means the pad layout, so the pad button is selected. Any other
		// value selects the phone button.
		boolean pad = BrowserSettings.getInstance().getPad() == 0;
		if (pad) {
			phoneButton.setSelected(false);
			padButton.setSelected(true);
		} else {
			phoneButton.setSelected(true);
			padButton.setSelected(false);
		}
	}

	@Override
	public void onClick(View v) {
		boolean pad = BrowserSettings.getInstance().getPad() == 0;
		switch (v.getId()) {
		case 0:
			// A tap on the button that is already current opens no dialog. It only reapplies the
			// selection.
			if (pad)
				showSwitchDialog();
			else
				updateSelection();
			break;
		case 1:
			if (!pad)
				showSwitchDialog();
			else
				updateSelection();
			break;
		default:
			break;
		}
	}

	void showSwitchDialog() {
		DialogBuilder db = new DialogBuilder();
		db.setTitle((String) null);
		db.setNegativeButton(R.string.cancel);
		db.setPositiveButton(R.string.setting_switch_pad_button_text_switch,
				1);
		if (BrowserSettings.getInstance().getPad() == 0)
			db.setMessage(SkinUtils
					.getString2(R.string.setting_force_phone));
		else
			db.setMessage(SkinUtils.getString2(R.string.setting_force_pad));

		db.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    // Reset on every dialog click, so a click other than confirm leaves the page not
			    // restarting.
			    restarting = false;
			    
				if (v.getId() == 100) {
					boolean pad = BrowserSettings.getInstance().getPad() == 0;
					// Flips the stored value: 0 becomes 1, and any nonzero value becomes 0.
					BrowserSettings.getInstance().setPad(pad ? 1 : 0);
					// The local pad holds the value before the flip, so this branch runs when
					// switching to the pad layout, and the skin is switched by index.
					if (!pad) {
						BrowserEngineManager.getInstance().getSettingsStore().switchSkinByIndex("lsjd", 0);
					}
					// Preferences are flushed before the process is killed in onDestroy, so the
					// new layout survives the restart.
					BrowserEngineManager.getInstance().getPrefsStore().flushEditor();
					restarting = true;
					// Only an Activity context can move the task to the back. With any other
					// context the restart still waits for onDestroy.
					if (getContext() instanceof Activity)
					    ((Activity)getContext()).moveTaskToBack( true );
				}
			}
		});

		// Runs after either button: after a confirm it shows the flipped choice, and after a
		// cancel it restores the old one.
		db.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				updateSelection();
			}
		});
		
		ConfigurableAlertDialog dialog = db.create();
		// The dialog cannot be cancelled with the back key, so it closes only through its buttons.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public static void showPushTips()
	{
        BrowserEngineManager engineManager =BrowserEngineManager.getInstance();

		// The helper runs at most until the flag is cleared at the end, whether or not a tip was
		// shown.
		if((engineManager.getAppConfig().shouldShowSwitchPadTips()))
	    {
	        // Suggest the other layout based on the shorter screen side in dp
	        int densityDpi;
	        int width = Math.min(DeviceUtils.getScreenHeight(), DeviceUtils.getScreenWidth());	        
	        // The shorter side in pixels is converted to dp. For example, 1200 px at 320 dpi gives
	        // 160 * 1200 / 320 = 600.
	        densityDpi = (160 * width) / DeviceUtils.getDensityDpi();

	        boolean pad = DeviceUtils.isPad();
	        
	        TipsMsg msg = new TipsMsg();
	        msg.title = SkinUtils.getString2(R.string.menu_setting);
	        msg.type = 1;
	        msg.url = "qb://setting/switchpad";
	        
	        // A pad device wider than 700 dp gets the pad tip, and a non-pad device between 600
	        // and 700 dp gets the phone tip. For example, 1080 px at 480 dpi gives 360 dp, so no
	        // tip is shown.
	        if(densityDpi > 700 && pad)
	        {
	        	msg.content = SkinUtils.getString2(R.string.setting_switch_pad_push_tips_content);	        	
	        	EngineConfig.getInstance().getPushTipsHandler().showTips(0, 0, 0L, msg);	        	
	        	
	        }else if(densityDpi <= 700 && densityDpi >= 600 && !pad)
	        {
				msg.content = SkinUtils
						.getString2(R.string.setting_switch_phone_push_tips_content);
	        	EngineConfig.getInstance().getPushTipsHandler().showTips(0, 0, 0L, msg);
	        }

	        // Cleared even when neither branch showed a tip, so the size check runs only once.
	        engineManager.getAppConfig().setShowSwitchPadTips(false);
	    }
	}
	
	@Override
	public void onDestroy() {
		if (restarting) {
			// Relaunch the browser shortly after the process is killed
			AlarmManager mgr = (AlarmManager) getContext().getSystemService(
					Context.ALARM_SERVICE);
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent for MainActivity. The RTC
			// alarm fires 300 ms after the current wall-clock time.
			Intent intent = new Intent(getContext(), MainActivity.class);
			PendingIntent restartIntent = PendingIntent.getActivity(getContext(),
					0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300,
					restartIntent);
			// Ends the current process. The alarm set above then launches MainActivity again.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
