/*
 * Puts a two-option tab bar at the top of the setting view and remembers which option was last
 * chosen. initTabs builds both options, styles them and selects the option saved in
 * SettingPreferences. onSelect logs a different statistic for each option. It saves the choice as
 * a single boolean, true for the first option, which the next initTabs reads back.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatCollector2;
import com.tencent.mtt.external.setting.base.SettingBaseView;
import com.tencent.mtt.external.setting.inhost.R;
import com.tencent.mtt.uifw2.base.ui.widget.OptionGroupLayout;

final class SettingTabsView extends SettingBaseView implements OptionGroupLayout.OnSelectListener {
    public SettingTabsView(Context context) {
        super(context);
        initTabs(context);
    }

    void initTabs(Context context) {
        OptionGroupLayout tabs = new OptionGroupLayout(context, this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // tabTopMargin is inherited from the base view and sets the gap above the bar.
        lp.topMargin = this.tabTopMargin;
        tabs.setBackgroundIds(0, R.color.tab_bar_bg, 0, 0);
        tabs.setLayoutParams(lp);
        addView(tabs);
        tabs.addItem(ResourceUtils.getString(R.string.tab_title_first));
        tabs.addItem(ResourceUtils.getString(R.string.tab_title_second));
        // The same color resource is given for both states, so tab text looks the same whether
        // selected or not.
        tabs.getItem(0).titleView.setStateColorRes(R.color.tab_text, R.color.tab_text);
        tabs.getItem(1).titleView.setStateColorRes(R.color.tab_text, R.color.tab_text);
        tabs.getItem(0).setBackgroundIds(0, 0, 0, R.color.tab_item_bg, 0, 255);
        tabs.getItem(1).setBackgroundIds(0, 0, 0, R.color.tab_item_bg, 0, 255);
        // Only the first option gets content set up here; the second has its padding cleared
        // instead.
        initTabContent(tabs.getItem(0));
        tabs.getItem(1).setPadding(0, 0, 0, 0);
        // Restore the previously selected tab
        tabs.setSelectedIndex(!SettingPreferences.isFirstTabSelected() ? 1 : 0);
    }

    @Override // com.tencent.mtt.uifw2.base.ui.widget.OptionGroupLayout.OnSelectListener
    public void onSelect(int index) {
        // Any index other than 0 counts as the second option. Example: index 1 stores false, so
        // the next initTabs selects option 1 again.
        boolean firstTab = true;
        if (index != 0) {
            firstTab = false;
        }
        if (firstTab) {
            StatCollector2.getInstance().collect(376);
        } else {
            StatCollector2.getInstance().collect(377);
        }
        SettingPreferences.setFirstTabSelected(firstTab);
    }
}
