package com.tencent.mtt.boot.browser;

import com.tencent.mtt.browser.engine.BrowserEngineManager;

/** Feature bits that the server can switch off (all on by default), kept in the app's settings. */
public class FeatureSwitch {
    static final String KEY = "key_feature_switch";

    public static boolean isEnabled(int bit) {
        int mask = BrowserEngineManager.getInstance().getAppConfig().getPrefs().getInt(KEY, -1);
        return (mask & bit) != 0;
    }
}
