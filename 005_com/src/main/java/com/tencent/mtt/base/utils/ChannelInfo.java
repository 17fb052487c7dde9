package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.MttApplication;

/**
 * The distribution channel: the current one and the first one the app was installed from (kept
 * in preferences on first use). Also the debug server switch of the about page.
 */
public class ChannelInfo {
    private static final String PREFS = "channel_info";
    private static final String KEY_FIRST = "first_channel";
    private static final String KEY_DEBUG_ENV = "debug_env";

    private final String channel;

    ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    /** The channel of the first start on this device. */
    public String getFirstChannel() {
        Context c = MttApplication.sContext;
        if (c == null) {
            return channel;
        }
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String first = sp.getString(KEY_FIRST, null);
        if (first == null) {
            first = channel;
            sp.edit().putString(KEY_FIRST, first).apply();
        }
        return first;
    }

    public static boolean isDebugEnv() {
        Context c = MttApplication.sContext;
        return c != null && c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DEBUG_ENV, false);
    }

    /** Switches between the release and the test servers. */
    public static void switchDebugEnv() {
        Context c = MttApplication.sContext;
        if (c != null) {
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_DEBUG_ENV, !isDebugEnv()).apply();
        }
    }
}
