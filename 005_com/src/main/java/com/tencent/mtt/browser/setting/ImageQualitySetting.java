/*
 * Builds a settings page with three image-quality choices and a description line, and keeps the
 * choice in sync with the preferences store. The constructor reads the stored value through the
 * page's setting manager and selects the matching option. Picking an option writes the mirrored
 * value back through the browser engine's preferences store. It then asks the owning flow settings
 * view to refresh its image-quality subtitle. The option order and the stored values run in
 * opposite directions, so the mapping here and the one in onSelect must be changed together.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.OptionGroupLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

/**
 * Registers itself as the option group's select listener, so onSelect receives the index of each
 * option the user picks.
 */
public class ImageQualitySetting extends SettingPage implements  OptionGroupLayout.OnSelectListener {

    private StateTextView descText;
    /**
     * Owning flow settings view; it may be null, in which case a selection still saves the value
     * but no subtitle is refreshed.
     */
    private FlowSettingView controller;

    public ImageQualitySetting(Context context, FlowSettingView flowSettingView) {
        super(context);

        controller = flowSettingView;

        OptionGroupLayout optionGroupLayout = new OptionGroupLayout(context, this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = containerMarginTopBase;
        optionGroupLayout.setLayoutParams(lp);
        optionGroupLayout.setTint(BackgroundBase.COLOR, R.color.theme_color_setting_item_bg);
        addView(optionGroupLayout);

        optionGroupLayout.addItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.super_flow_image_quality_high));
        // The middle option is labelled as the default by appending the shared default suffix text
        // to its own name.
        optionGroupLayout.addItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.super_flow_image_quality_default) + SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_default_text));
        optionGroupLayout.addItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.super_flow_image_quality_low));

        optionGroupLayout.getItem(0).titleView.setNormalColorRes(R.color.theme_color_setting_item_text);
        optionGroupLayout.getItem(1).titleView.setNormalColorRes(R.color.theme_color_setting_item_text);
        optionGroupLayout.getItem(2).titleView.setNormalColorRes(R.color.theme_color_setting_item_text);

        optionGroupLayout.getItem(0).setBackgroundIds(0, 0, 0, R.color.theme_color_setting_item_pressed_bg, 0, 255);
        optionGroupLayout.getItem(1).setBackgroundIds(0, 0, 0, R.color.theme_color_setting_item_pressed_bg, 0, 255);
        optionGroupLayout.getItem(2).setBackgroundIds(0, 0, 0, R.color.theme_color_setting_item_pressed_bg, 0, 255);

        // Dividers go under the first two options only, and the last option's padding is reset to
        // zero.
        addDivider(optionGroupLayout.getItem(0));
        addDivider(optionGroupLayout.getItem(1));

        optionGroupLayout.getItem(2).setPadding(0, 0, 0, 0);

        // stored quality values run opposite to the option order
        switch (settingManager.getImageQualityOption()) {
            // For example, a stored 2 selects index 0 (high) and a stored 0 selects index 2 (low);
            // a value outside 0 to 2 leaves no option selected by this switch.
            case 2:
                optionGroupLayout.setSelectedIndex(0);
                break;
            case 0:
                optionGroupLayout.setSelectedIndex(2);
                break;
            case 1:
                optionGroupLayout.setSelectedIndex(1);
                break;
        }

        descText = new StateTextView(context);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descLp.leftMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.flow_desc_hor_margin);
        descLp.rightMargin = descLp.leftMargin;
        descLp.topMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.flow_desc_top_margin);
        descText.setLayoutParams(descLp);
        descText.setGravity(Gravity.TOP | Gravity.LEFT);
        descText.setIncludeFontPadding(false);
        descText.setNormalColorRes(R.color.theme_common_color_a2);
        descText.setTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_T2));
        descText.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.flow_image_quality_desc));

        addView(descText);
    }

    @Override
    public void onSelect(int index) {
        // Reverses the constructor's mapping: index 0 stores 2, index 1 stores 1 and index 2
        // stores 0; any other index stores nothing but still reaches the subtitle refresh below.
        switch (index) {
            case 0:
                BrowserEngineManager.getInstance().getPrefsStore().setImageQualityOption(2);
                break;
            case 1:
                BrowserEngineManager.getInstance().getPrefsStore().setImageQualityOption(1);
                break;
            case 2:
                BrowserEngineManager.getInstance().getPrefsStore().setImageQualityOption(0);
                break;
        }
        // Runs after the store is written, so the subtitle text is fetched once the new value has
        // been saved.
        if (controller != null && controller.imageQualityItem != null) {
            controller.imageQualityItem.setSubtitle(controller.getImageQualityText());
        }
    }
}
