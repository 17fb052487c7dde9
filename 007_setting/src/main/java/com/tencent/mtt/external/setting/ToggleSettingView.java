/*
 * Shows a switch bound to ToggleSettings, together with an icon and a tip label, and keeps the
 * switch in step with the host's toggle state. Flipping the switch records one of two stat events,
 * writes the new state through settingsHost and calls BrowserEngineManager. Clicks on the switch
 * view reach onClick, which calls toggle on it.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatCollector2;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.toggle.ToggleSettings;
import com.tencent.mtt.browser.setting.toggle.ToggleSwitch;
import com.tencent.mtt.external.setting.base.SettingBaseView;
import com.tencent.mtt.external.setting.inhost.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

final class ToggleSettingView extends SettingBaseView implements View.OnClickListener
{
    private ToggleSwitch toggleSwitch;
    /**
     * When custom skins are on, this icon is tinted; otherwise it uses the plain resource.
     */
    private DrawableHost iconView;

    public ToggleSettingView(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context)
    {
        toggleSwitch = new ToggleSwitch(context, 100, 100, ToggleSettings.getInstance());
        // onClick matches the id 0 set here, so the two must change together.
        toggleSwitch.setId(0);
        toggleSwitch.setSwitchEnabled(true, new SwitchButton.ClickListenerCompat() {

            @Override
            public void onCheckedChanged(View v,boolean toState) {
                // Stat 353 is recorded when the switch turns on and 354 when it turns off.
                if (toState) 
                    StatCollector2.getInstance().collect(353);
                else
                    StatCollector2.getInstance().collect(354);

                
                settingsHost.setToggleEnabled(toState);
                BrowserEngineManager.getInstance().sendMessage19();
            }
        });
        // The initial checked state comes from settingsHost, the same place the listener writes
        // to, so reopening the view shows the last stored state.
        toggleSwitch.setChecked(settingsHost.isToggleEnabled());
        toggleSwitch.setTitle(ResourceUtils.getString(R.string.toggle_setting_title));
        toggleSwitch.setOnClickListener(this);
        toggleSwitch.setItemPadding(0, itemPadding, 0, 0);
        addView(toggleSwitch);

        // 新建
        iconView = new DrawableHost(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // With custom skins on, the icon bitmap is tinted with the toggle_icon_tint color and
        // wrapped in a new BitmapDrawable; otherwise the drawable resource is used as it is.
        if (BrowserEngineManager.getInstance().getAppConfig().customSkinEnabled)
        {
            BitmapDrawable drawable = new BitmapDrawable(BitmapUtils2.tintBitmap((ResourceUtils
                    .getBitmap(R.drawable.toggle_icon)), 
                    ResourceUtils.getColor(R.color.toggle_icon_tint)));
            // Setting the target density to the screen density makes the wrapped bitmap scale for
            // this screen rather than for a default density.
            drawable.setTargetDensity(ResourceUtils.getDensityDpi());
            iconView.setImageDrawable(drawable);
        }
        else
        {
            iconView.setImageDrawable((ResourceUtils.getDrawable(R.drawable.toggle_icon)));
        }
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.toggle_icon_height));
        iconParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.toggle_icon_top_margin);
        iconView.setLayoutParams(iconParams);
        // In night mode the icon is drawn at about half opacity; otherwise it is fully opaque.
        float alpha = BrowserEngineManager.getInstance().getAppConfig().isNightMode()? 0.5019608f:1;
        ViewAnimUtils.setAlpha(iconView, alpha);
        addView(iconView);
        QBTextView label = createLabel();
        label.setText(ResourceUtils.getString(R.string.toggle_setting_tip));
        addView(label);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // Only the switch carries id 0, so a click on any other view with this listener does
        // nothing.
        case 0:
            toggleSwitch.toggle();
            break;
        }
    }

}
