package com.tencent.mtt.boot.browser;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Moves the startup settings that older versions kept in other preference files into
 * BrowserSettings' "basesettings" file.
 */
public class PrefsMigrator {
    /** The keys BrowserSettings owns. */
    static final String[] KEYS = {
            "splash", "first_0025", "last_build", "memory", "gpu", "boot_flag", "pad", "splash_times",
            "smartbar", "stat_id", "user_info", "x86", "x5", "smart", "hide_bottom", "hide_bottom_pre",
            "skin", "rotate", "statusbar", "notify_again", "pending_flag", "debug_mem", "run_mode", "engine_mode"
    };

    /** Puts each owned key found in source into target, with its type; nothing is committed here. */
    public static void migrate(SharedPreferences source, SharedPreferences.Editor target) {
        if (source == null || target == null) {
            return;
        }
        Map<String, ?> all = source.getAll();
        for (String key : KEYS) {
            Object value = all.get(key);
            if (value instanceof Integer) {
                target.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                target.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                target.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                target.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                target.putString(key, (String) value);
            } else if (value instanceof Set) {
                @SuppressWarnings("unchecked")
                Set<String> set = (Set<String>) value;
                target.putStringSet(key, set);
            }
        }
    }
}
