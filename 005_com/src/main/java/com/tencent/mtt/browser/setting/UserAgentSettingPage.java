/*
 * Shows a single-choice list of four user-agent options with a tip line below it, and saves the
 * chosen option as the browser's user-agent type. The constructor builds the option group, styles
 * each row, marks the device's default option and preselects the index read from the inherited
 * settingManager. OptionGroupLayout calls onSelect with the tapped index. onSelect stores that
 * index as the type and asks the engine to reset its windows. Row order is the contract: indexes 0
 * to 3 are default, iPhone, iPad and Chrome, both for getUserAgentType and for setUserAgentType.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.OptionGroupLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

public class UserAgentSettingPage extends SettingPage implements OptionGroupLayout.OnSelectListener {

    public UserAgentSettingPage(Context context, Bundle arg) {
        super(context);

        int top = containerMarginTopBase;

        // The page itself is the select listener, so taps on the rows reach onSelect below.
        OptionGroupLayout layout = new OptionGroupLayout(context, this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = top;
        layout.setBackgroundIds(Color.TRANSPARENT, com.tencent.mtt.R.color.theme_color_setting_item_bg, 0, 0);
        layout.setLayoutParams(lp);
        addView(layout);
        // Items are added in the order that fixes their indexes; adding or reordering rows shifts
        // every index used in onSelect and by the stored type.
        layout.addItem(SkinUtils.getString2(R.string.setting_user_agent_default_ua));
        layout.addItem(SkinUtils.getString2(R.string.setting_user_agent_iphone_ua));
        layout.addItem(SkinUtils.getString2(R.string.setting_user_agent_ipad_ua));

        String chrome = SkinUtils.getString2(R.string.setting_user_agent_chrome_ua);

        layout.addItem(chrome);

        // Each of the four rows gets the same pressed background; the getItem indexes assume all
        // four addItem calls above ran.
        layout.getItem(0).setBackgroundIds(0, 0, 0, 0, com.tencent.mtt.R.color.theme_color_setting_item_pressed_bg, 255);
        layout.getItem(1).setBackgroundIds(0, 0, 0, 0, com.tencent.mtt.R.color.theme_color_setting_item_pressed_bg, 255);
        layout.getItem(2).setBackgroundIds(0, 0, 0, 0, com.tencent.mtt.R.color.theme_color_setting_item_pressed_bg, 255);
        layout.getItem(3).setBackgroundIds(0, 0, 0, 0, com.tencent.mtt.R.color.theme_color_setting_item_pressed_bg, 255);

        layout.getItem(0).titleView.setStateColorRes(com.tencent.mtt.R.color.theme_color_setting_item_text, com.tencent.mtt.R.color.theme_color_setting_item_text);
        layout.getItem(1).titleView.setStateColorRes(com.tencent.mtt.R.color.theme_color_setting_item_text, com.tencent.mtt.R.color.theme_color_setting_item_text);
        layout.getItem(2).titleView.setStateColorRes(com.tencent.mtt.R.color.theme_color_setting_item_text, com.tencent.mtt.R.color.theme_color_setting_item_text);
        layout.getItem(3).titleView.setStateColorRes(com.tencent.mtt.R.color.theme_color_setting_item_text, com.tencent.mtt.R.color.theme_color_setting_item_text);

        // Dividers go under the first three rows only; the last row has its padding cleared since
        // nothing follows it.
        this.addDivider(layout.getItem(0));
        this.addDivider(layout.getItem(1));
        this.addDivider(layout.getItem(2));
        layout.getItem(3).setPadding(0, 0, 0, 0);

        // The tip text sits below the option group, indented by the item left margin.
        StateTextView tipText = new StateTextView(getContext());
        FrameLayout.LayoutParams lpsetting = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lpsetting.setMargins(SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_margin_left),
                SkinUtils.getDimensionPixelSize2(R.dimen.setting_text_margin_top), 0, 0);
        tipText.setLayoutParams(lpsetting);
        tipText.setGravity(Gravity.LEFT);
        tipText.setPressedColorRes(com.tencent.mtt.R.color.theme_color_setting_push_text_normal);
        tipText.setText(R.string.setting_item_UA_text);
        tipText.setTextSize(SkinUtils.getDimension2(R.dimen.textsize_14));
        tipText.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_tips_text));
        this.addView(tipText);

        // The "default" suffix marks the iPad row on pads and the first row elsewhere, so the
        // label matches the device; only the label changes, not the index.
        if (DeviceUtils.isPad()) {
            layout.getItem(2).titleView.setText(SkinUtils.getString2(R.string.setting_user_agent_ipad_ua) + SkinUtils.getString2(R.string.setting_item_default_text));
        } else {
            layout.getItem(0).titleView.setText(SkinUtils.getString2(R.string.setting_user_agent_default_ua) + SkinUtils.getString2(R.string.setting_item_default_text));
        }

        // The saved type is used directly as a row index, e.g. a stored 2 preselects the iPad row.
        layout.setSelectedIndex(settingManager.getUserAgentType());
    }

    @Override
    public void onSelect(int idx) {
        // Each known index records its own stat code and stores the index as the type; any other
        // index stores nothing.
        switch (idx) {
            case 0:
                StatReport.getInstance().recordCode(356);
                settingManager.setUserAgentType(0);
                break;
            case 1:
                StatReport.getInstance().recordCode(357);
                settingManager.setUserAgentType(1);
                break;
            case 2:
                StatReport.getInstance().recordCode(358);
                settingManager.setUserAgentType(2);
                break;
            case 3:
                StatReport.getInstance().recordCode(359);
                settingManager.setUserAgentType(3);
                break;
        }
        // Runs after every selection, even for an index outside 0 to 3.
        BrowserEngineManager.getInstance().postWindowReset();
    }
}
