package com.tencent.mtt.browser.setting.prefs;

import android.content.SharedPreferences;

import com.tencent.mtt.base.utils.PrefsUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

/** Feature switches and server addresses kept in the app settings (debug page, settings reset). */
public class FeatureSettings {
    private static FeatureSettings instance;

    public static synchronized FeatureSettings getInstance() {
        if (instance == null) {
            instance = new FeatureSettings();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return BrowserEngineManager.getInstance().getAppConfig().getPrefs();
    }

    /** The reader's content server ("" for the built-in one). */
    public String getReaderContentUrl() {
        return prefs().getString("key_reader_content_url", "");
    }

    /** The WeChat app id used for sharing (debug switch between two registered ids). */
    public void setWxAppId(String appId) {
        PrefsUtils.apply(prefs().edit().putString("key_wx_app_id", appId));
    }

    /** The optional features; a settings reset turns them off. */
    public void setFeatureEnabled(boolean enabled) {
        PrefsUtils.apply(prefs().edit().putBoolean("key_feature_enabled", enabled));
    }
}
