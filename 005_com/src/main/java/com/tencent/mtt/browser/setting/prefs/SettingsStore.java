package com.tencent.mtt.browser.setting.prefs;

import android.content.SharedPreferences;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.browser.setting.multiproc.SwitchingPreferences;

/**
 * Settings that the push and sync services read from their own process: the same
 * "multi_proc_public_settings" store as AppSettings.
 */
public class SettingsStore
{
    private static SettingsStore sInstance;

    private final SharedPreferences prefs;

    private SettingsStore()
    {
        prefs = new SwitchingPreferences(MttApplication.sContext, "multi_proc_public_settings");
    }

    public static synchronized SettingsStore getInstance()
    {
        if (sInstance == null) {
            sInstance = new SettingsStore();
        }
        return sInstance;
    }

    /** Writes one switch at once (e.g. "push_webAppBtn"). */
    public static void putBooleanValue(String key, boolean value)
    {
        AppSettings.putBoolean(key, value);
    }

    public boolean isPushCopyUrlEnabled()
    {
        return AppSettings.getInstance().isCopyUrlEnabled();
    }

    /** Whether the sync account was added to the system accounts. */
    public boolean isPushAccountAdded()
    {
        return prefs.getBoolean("key_push_account_added", false);
    }

    public void setPushAccountAdded(boolean added)
    {
        prefs.edit().putBoolean("key_push_account_added", added).commit();
    }

    /** The reader plug-in talks to its test server. */
    public boolean isReaderTestEnv()
    {
        return prefs.getBoolean("key_reader_test_env", false);
    }

    public void setReaderTestEnv(boolean test)
    {
        prefs.edit().putBoolean("key_reader_test_env", test).commit();
    }

    /** The settings mode; 1 after the settings were reset. */
    public void setMode(int mode)
    {
        prefs.edit().putInt("key_settings_mode", mode).commit();
    }
}
