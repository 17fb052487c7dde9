/*
 * Shows the home feeds update mode as a three-option radio group and writes the user's choice back
 * to AppSettings. initViews builds the group and checks the option that matches the stored mode,
 * and onSelect maps the tapped position back to a mode. The stored mode and the radio order must
 * stay in step in both methods: position 0 is mode 1, position 1 is mode 2 and position 2 is mode
 * 3.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.external.feeds.manager.HomeFeedsManager;
import com.tencent.mtt.external.setting.base.SettingBaseView;
import com.tencent.mtt.external.setting.inhost.R;
import com.tencent.mtt.uifw2.base.ui.widget.OptionGroupLayout;

final class DisplayModeSettingView extends SettingBaseView implements OptionGroupLayout.OnSelectListener
{
    public DisplayModeSettingView(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context)
    {
        final OptionGroupLayout radioGroup = new OptionGroupLayout(context, this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = contentTopMargin;
        radioGroup.setBackgroundIds(0, R.color.radio_group_bg, 0, 0);
        radioGroup.setLayoutParams(lp);
        this.addView(radioGroup);
        radioGroup.addItem(ResourceUtils.getString(R.string.feeds_update_on_start));
        radioGroup.addItem(ResourceUtils.getString(R.string.feeds_update_on_exit));
        radioGroup.addItem(ResourceUtils.getString(R.string.feeds_update_never));

        radioGroup.getItem(0).checkView.setColorIds(R.color.radio_item_check, R.color.radio_item_check);
        radioGroup.getItem(1).checkView.setColorIds(R.color.radio_item_check, R.color.radio_item_check);
        radioGroup.getItem(2).checkView.setColorIds(R.color.radio_item_check, R.color.radio_item_check);
        radioGroup.getItem(0).setBackgroundIds(0, 0, 0, R.color.radio_item_divider, 0, 255);
        radioGroup.getItem(1).setBackgroundIds(0, 0, 0, R.color.radio_item_divider, 0, 255);
        radioGroup.getItem(2).setBackgroundIds(0, 0, 0, R.color.radio_item_divider, 0, 255);
        styleItem(radioGroup.getItem(0));
        styleItem(radioGroup.getItem(1));
        // The last option gets zero padding instead of styleItem, unlike the two options above it.
        radioGroup.getItem(2).setPadding(0, 0, 0, 0);
        
        int mode = AppSettings.getInstance().getHomeFeedsUpdateMode();

        // stored modes 1..3 map to radio positions 0..2
        switch (mode)
        {
        case 1:
            radioGroup.setSelectedIndex(0);
            break;
        case 2:
            radioGroup.setSelectedIndex(1);
            break;
        case 3:
            radioGroup.setSelectedIndex(2);
            break;
        // Any stored mode outside 1..3, such as 0, shows the first option as checked, but nothing
        // is written until the user picks an option.
        default:
            radioGroup.setSelectedIndex(0);
            break;
        }

    }

    @Override
    public void onSelect(int position)
    {
        // Reading the old mode first means an unknown position leaves newMode equal to oldMode, so
        // nothing is saved.
        int oldMode = AppSettings.getInstance().getHomeFeedsUpdateMode();
        int newMode = oldMode;
        switch (position)
        {
        case 0:
            newMode = 1;
            break;

        case 1:
            newMode = 2;
            break;

        case 2:
            newMode = 3;
            break;

        default:
            break;
        }
        
        // Saving and notifying happen only on a real change, so tapping position 1 while the mode
        // is already 2 causes no write and no HomeFeedsManager notification.
        if(newMode != oldMode)
        {
            AppSettings.getInstance().setHomeFeedsUpdateMode(newMode);
            HomeFeedsManager.getInstance().notifySettingChanged((byte)1);
        }
    }

}
