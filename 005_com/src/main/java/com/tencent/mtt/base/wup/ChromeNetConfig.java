package com.tencent.mtt.base.wup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which network stack pages load with: networkMode 0 is the engine's own stack, 1 the system's.
 * Kept in the preferences file "chrome_net_config".
 */
public class ChromeNetConfig {

    private final SharedPreferences prefs;

    public int networkMode;

    public ChromeNetConfig(Context context) {
        prefs = context.getSharedPreferences("chrome_net_config", Context.MODE_PRIVATE);
        networkMode = prefs.getInt("networkMode", 0);
    }

    public void commit() {
        prefs.edit().putInt("networkMode", networkMode).apply();
    }
}
