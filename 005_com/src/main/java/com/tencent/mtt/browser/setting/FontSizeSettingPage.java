/*
 * Builds the font size settings screen: a four-option list (small, medium, large, super large, in
 * that order) followed by a tips line. The option index doubles as the font size value kept in
 * settingStore. The stored value therefore preselects a row, and the index of a chosen row is sent
 * as the new value. onSelect passes both the current stored size and the new index to the app
 * settings as a delayed update.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.OptionGroupLayout;
import com.tencent.mtt.uifw2.base.ui.widget.OptionGroupLayout.OnSelectListener;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

/**
 * 字体大小设置
 */
public class FontSizeSettingPage extends SettingPage implements OnSelectListener
{
	Bundle arguments;

	public FontSizeSettingPage(Context context, Bundle args)
	{
		super(context);
		this.arguments = args;

		// The page itself is the selection listener, so taps on the options reach onSelect.
		OptionGroupLayout layout = new OptionGroupLayout(context, this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = this.containerMarginTopBase;
		
		layout.setBackgroundIds(0,R.color.theme_color_setting_item_bg,0,0);

		layout.setLayoutParams(params);
		addView(layout);
		layout.addItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.font_size_small));
		layout.addItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.font_size_medium));
		layout.addItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.font_size_large));
		layout.addItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.font_size_super_large));
		// Each label gets a larger text dimension as the index rises, so every option is shown in
		// roughly the size it selects.
		layout.setItemTextSize(0, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_14));
		layout.setItemTextSize(1, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_16));
		layout.setItemTextSize(2, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_18));
		layout.setItemTextSize(3, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_20));

		// The same color id is passed for both arguments, so the title color does not change
		// between states.
		layout.getItem(0).titleView.setStateColorRes(R.color.theme_color_setting_item_text, R.color.theme_color_setting_item_text);

		layout.getItem(1).titleView.setStateColorRes(R.color.theme_color_setting_item_text, R.color.theme_color_setting_item_text);
		layout.getItem(2).titleView.setStateColorRes(R.color.theme_color_setting_item_text, R.color.theme_color_setting_item_text);
		layout.getItem(3).titleView.setStateColorRes(R.color.theme_color_setting_item_text, R.color.theme_color_setting_item_text);
		
	    layout.getItem(0).setBackgroundIds(0,0,0,R.color.theme_color_setting_item_pressed_bg,0,255);
	    layout.getItem(1).setBackgroundIds(0,0,0,R.color.theme_color_setting_item_pressed_bg,0,255);
	    layout.getItem(2).setBackgroundIds(0,0,0,R.color.theme_color_setting_item_pressed_bg,0,255);
	    layout.getItem(3).setBackgroundIds(0,0,0,R.color.theme_color_setting_item_pressed_bg,0,255);
		
	
		// The medium option carries the default suffix, which matches the case below where a
		// stored value of -1 selects index 1.
		layout.getItem(1).titleView.setText( SkinUtils.getString2(com.tencent.mtt.intl.R.string.font_size_medium)  +SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_default_text));

		// Dividers go under the first three options only, and the last option has its padding
		// cleared.
		this.addDivider(layout.getItem(0));
		this.addDivider(layout.getItem(1));
		this.addDivider(layout.getItem(2));
		layout.getItem(3).setPadding(0, 0, 0, 0);

		// Maps the stored size to a row. -1 and 1 both select medium, 0, 2 and 3 select their own
		// index, and any other value leaves no row selected.
		switch (settingStore.getFontSize())
		{
		case -1:
			layout.setSelectedIndex(1);
			break;
		case 0:
			layout.setSelectedIndex(0);
			break;
		case 1:
			layout.setSelectedIndex(1);
			break;
		case 2:
			layout.setSelectedIndex(2);
			break;
		case 3:
			layout.setSelectedIndex(3);
			break;
		}

		fontSizeTips = new StateTextView(getContext());
		fontSizeTips.setTextSize(SkinUtils.getDimension2(com.tencent.mtt.intl.R.dimen.textsize_14));
		fontSizeTips.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_font_size_tips));
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		fontSizeTips.setLayoutParams(params1);
		params1.setMargins(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_margin_left),
			SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_text_margin_top),
			SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_margin_left), 0);
		fontSizeTips.setGravity(Gravity.LEFT);
		fontSizeTips.setTextColor(SkinUtils.getColor(R.color.theme_color_setting_tips_text));	
		addView(fontSizeTips);
	}

	private StateTextView fontSizeTips;

	/**
	 * For each index, records a stat code and sends the currently stored size together with the
	 * new index. The third argument is false in every case.
	 */
	@Override
	public void onSelect(int index)
	{
		switch (index)
		{
		case 0:
			StatReport.getInstance().recordCode(333);
			BrowserEngineManager.getInstance().getAppSettings().sendDelayedUpdate(settingStore.getFontSize(), 0, false);
			break;
		case 1:
			StatReport.getInstance().recordCode(334);
			BrowserEngineManager.getInstance().getAppSettings().sendDelayedUpdate(settingStore.getFontSize(), 1, false);
			break;
		case 2:
			StatReport.getInstance().recordCode(335);
			BrowserEngineManager.getInstance().getAppSettings().sendDelayedUpdate(settingStore.getFontSize(), 2, false);
			break;
		case 3:
			StatReport.getInstance().recordCode(336);
			// Choosing the largest size switches adaptive font off if it was on, before the size
			// update is sent.
			if (BrowserEngineManager.getInstance().getAppConfig().isAdaptFontEnabled())
			{
				BrowserEngineManager.getInstance().getAppConfig().setAdaptFontEnabled(false);
			}
			BrowserEngineManager.getInstance().getAppSettings().sendDelayedUpdate(settingStore.getFontSize(), 3, false);
			break;
		}
	}
}
