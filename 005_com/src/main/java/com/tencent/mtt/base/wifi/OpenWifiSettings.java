package com.tencent.mtt.base.wifi;

import android.content.Context;

import com.tencent.mtt.MttApplication;

/**
 * Settings of the open Wi-Fi helper: the "strong operation" mode (0 off, 1 on), kept in preferences.
 */
public class OpenWifiSettings {
    private static final String PREFS = "open_wifi_settings";

    public static int getStrongOpMode() {
        Context c = MttApplication.sContext;
        return c == null ? 0 : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("strong_op_mode", 0);
    }

    public static void setStrongOpMode(int mode) {
        Context c = MttApplication.sContext;
        if (c != null) {
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("strong_op_mode", mode).apply();
        }
    }
}
