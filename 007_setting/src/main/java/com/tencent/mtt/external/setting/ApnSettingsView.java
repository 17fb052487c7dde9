/*
 * Builds one settings group holding six on/off items and one plain item that opens the system APN
 * settings screen. All seven items share one config object made for this view. Each switch gets a
 * title resource, a preference key and its own number. The APN item's click goes to the static
 * openApnSettings. That method first tries the generic settings action, then an explicit settings
 * component. It swallows any failure from either attempt.
 */
package com.tencent.mtt.external.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.item.SettingItem;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.external.setting.base.SettingBaseView;

public class ApnSettingsView extends SettingBaseView {
    /**
     * Kept as a field only for the APN row; the switches are added and not referenced again.
     */
    SettingItem apnItem;
    /**
     * Built fresh for each view rather than shared; every item in this group is built with this
     * instance.
     */
    private final SettingItemConfig settingsModel = new SettingItemConfig();

    public ApnSettingsView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        ViewGroup viewGroup = createGroup(0);
        // Each switch gets a title resource, a preference key and a distinct number from 1001 to
        // 1006. The empty braces make an anonymous subclass with no overrides.
        viewGroup.addView(new SettingSwitchItem(context, 101, this.settingsModel, 2131429224, "setting_key_enable_cookie", 1001) {
        });
        viewGroup.addView(new SettingSwitchItem(context, 101, this.settingsModel, 2131429225, "setting_key_enable_js", 1002) {
        });
        viewGroup.addView(new SettingSwitchItem(context, 101, this.settingsModel, 2131429226, "setting_key_block_popup", 1003) {
        });
        viewGroup.addView(new SettingSwitchItem(context, 101, this.settingsModel, 2131429133, "setting_key_enable_save_pwd", 1004) {
        });
        viewGroup.addView(new SettingSwitchItem(context, 101, this.settingsModel, 2131429227, "setting_key_enable_form_autocompelte", 1005) {
        });
        viewGroup.addView(new SettingSwitchItem(context, 101, this.settingsModel, 2131429228, "setting_force_enable_zoom", 1006) {
        });
        this.apnItem = new SettingItem(getContext(), 102, this.settingsModel);
        this.apnItem.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // The opener is static and takes its context from the engine manager, not from
                // this view.
                ApnSettingsView.openApnSettings();
            }
        });
        this.apnItem.setTitle(ResourceUtils.getString(2131429141));
        viewGroup.addView(this.apnItem);
        addView(viewGroup);
    }

    /**
     * Opens the system APN screen in two steps. It first fires the generic APN settings action.
     * Only if starting that throws does it address the settings app's ApnSettings activity
     * directly. Both attempts use the engine manager's context. If both fail, the method returns
     * with nothing opened and no error reported.
     */
    public static void openApnSettings() {
        boolean ret = false;
        Intent intent = new Intent("android.settings.APN_SETTINGS");
        // Needed because the starting context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            BrowserEngineManager.getInstance().getContext().startActivity(intent);
            // Reached only when startActivity returned without throwing, which skips the fallback.
            ret = true;
        } catch (Exception e) {
        }
        // Fall back to the settings app's APN activity if the action could not be started
        if (!ret) {
            Intent fallbackIntent = new Intent();
            fallbackIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.ApnSettings"));
            fallbackIntent.setAction("android.intent.action.VIEW");
            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A failure here is ignored; callers get no sign that neither screen opened.
                BrowserEngineManager.getInstance().getContext().startActivity(fallbackIntent);
            } catch (Exception e2) {
            }
        }
    }
}
