/*
 * Gives typed getters and setters over the SharedPreferences of PublicSettings, which is looked up
 * on every call rather than cached. Writes go through apply(), so they take effect in memory at
 * once and reach disk asynchronously. Some reads are delegated: font size, last skin, wup
 * environment, edge gesture and JS domain check come from PublicSettings' own getters, night mode
 * from the settings store, and the locale from LocaleManager. Only the tab accessors and
 * getInstance are public statics; the rest are instance methods reached through the lazily created
 * singleton.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.external.celltick.config.LocaleManager;

/**
 * Typed settings of the settings pages and the debug page. They live in the "public_settings"
 * store of PublicSettings (the keys both classes use agree); the font size and the last skin come
 * from PublicSettings, night mode from the skin manager and the language from LocaleManager.
 */
public class SettingPreferences
{
    private static SettingPreferences sInstance;

    public static synchronized SettingPreferences getInstance()
    {
        if (sInstance == null) {
            sInstance = new SettingPreferences();
        }
        return sInstance;
    }

    private static PublicSettings publicSettings()
    {
        // This runs on each call, so every accessor reads whatever PublicSettings returns for the
        // application context at that moment.
        return PublicSettings.getInstance(MttApplication.sContext);
    }

    private static SharedPreferences prefs()
    {
        return publicSettings().getPrefs();
    }

    private static boolean getBool(String key, boolean def)
    {
        // A missing key yields def, and that default is not written back.
        return prefs().getBoolean(key, def);
    }

    private static void putBool(String key, boolean value)
    {
        prefs().edit().putBoolean(key, value).apply();
    }

    // ---- settings page

    /** Which tab of the settings page was open last. */
    public static boolean isFirstTabSelected()
    {
        // This defaults to true when never saved, so the first tab is selected on a fresh store or
        // after resetDefaults removes the key.
        return getBool("key_setting_first_tab", true);
    }

    public static void setFirstTabSelected(boolean first)
    {
        putBool("key_setting_first_tab", first);
    }

    /** The app's language as "lang_REGION". */
    public String getApplicationLocale()
    {
        return LocaleManager.getInstance().getCurrentLocale();
    }

    public void setApplicationLocale(String code)
    {
        // A null or empty code is ignored, which leaves the current locale unchanged.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // The code is split at the first '_', falling back to '-': "zh_CN" and "zh-CN" both give
        // language zh and region CN, while "en" has no separator and gives an empty region.
        int sep = code.indexOf('_');
        if (sep < 0) {
            sep = code.indexOf('-');
        }
        if (sep < 0) {
            LocaleManager.getInstance().setLocale(code, "");
        } else {
            // Only the first separator splits the code, so "zh_Hant_TW" gives language zh and
            // region Hant_TW.
            LocaleManager.getInstance().setLocale(code.substring(0, sep), code.substring(sep + 1));
        }
    }

    public String getLastSkinName()
    {
        return publicSettings().getLastSkinName();
    }

    public boolean isNightMode()
    {
        return BrowserEngineManager.getInstance().getSettingsStore().isNightMode();
    }

    /** The day/night option of the settings page is off in night mode. */
    public boolean isScreenOptionOff()
    {
        // This mirrors isNightMode and has no key of its own.
        return isNightMode();
    }

    public int getFontSize()
    {
        return publicSettings().getFontSize();
    }

    public String getDownloadPath()
    {
        // Returns an empty string, not null, when no folder was chosen or after clearCustomData.
        return prefs().getString("key_download_path", "");
    }

    public void setDownloadPath(String path)
    {
        prefs().edit().putString("key_download_path", path).apply();
    }

    public void setStartIndex(int index)
    {
        prefs().edit().putInt("key_start_index", index).apply();
    }

    public void setLastOpenTime(long time)
    {
        prefs().edit().putLong("key_setting_last_open_time", time).apply();
    }

    /** Marks whether the settings are at their defaults (true after a reset). */
    public void setDefaultState(boolean isDefault)
    {
        // resetDefaults does not remove key_setting_default_state, so callers set this flag
        // separately.
        putBool("key_setting_default_state", isDefault);
    }

    public int getInt(String key, int def)
    {
        // Reads by raw key; a key stored with another type makes getInt throw ClassCastException.
        return prefs().getInt(key, def);
    }

    public void putString(String key, String value)
    {
        prefs().edit().putString(key, value).apply();
    }

    /** Seconds before the push service is started, or def when none is configured. */
    public int getPushDelay(int def)
    {
        // Once resetDefaults removes key_push_delay, later calls return def.
        return prefs().getInt("key_push_delay", def);
    }

    public String getLastLoginQq()
    {
        return prefs().getString("key_last_login_qq", "");
    }

    /** Back to the defaults of the settings page. */
    public void resetDefaults()
    {
        // The keys are removed rather than overwritten, so each getter falls back to its own
        // default, for example true for the first tab.
        prefs().edit().remove("key_setting_first_tab").remove("key_start_index").remove("URLCopy")
                .remove("key_push_delay").apply();
    }

    /** Forgets what the user entered: the download folder and the open time. */
    public void clearCustomData()
    {
        // Afterwards getDownloadPath returns an empty string.
        prefs().edit().remove("key_download_path").remove("key_setting_last_open_time").apply();
    }

    // ---- debug page

    public String getFakeCell() { return prefs().getString("key_fake_cell", ""); }
    /**
     * In the debug-page pairs, the wup environment, edge gesture and JS domain getters read
     * through PublicSettings, while their setters write wup_environment, key_force_edge_gesture
     * and key_is_check_jsdomain directly into the same store.
     */
    public void setFakeCell(String cell) { prefs().edit().putString("key_fake_cell", cell).apply(); }
    public int getGameEnv() { return prefs().getInt("key_game_env", 0); }
    public void setGameEnv(int env) { prefs().edit().putInt("key_game_env", env).apply(); }
    public int getWupEnvironment() { return publicSettings().getWupEnvironment(); }
    public void setWupEnvironment(int env) { prefs().edit().putInt("wup_environment", env).apply(); }
    public boolean isForceEdgeGesture() { return publicSettings().isForceEdgeGesture(); }
    public void setForceEdgeGesture(boolean b) { putBool("key_force_edge_gesture", b); }
    public boolean isJsDomainCheck() { return publicSettings().isCheckJsDomain(); }
    public void setJsDomainCheck(boolean b) { putBool("key_is_check_jsdomain", b); }
    /**
     * These boolean debug switches read false until they are first set.
     */
    public boolean isPushSyncEnabled() { return getBool("key_enable_push_sync", false); }
    public void setPushSyncEnabled(boolean b) { putBool("key_enable_push_sync", b); }
    public boolean isNaviAlertEnabled() { return getBool("key_enable_navi_alert", false); }
    public void setNaviAlertEnabled(boolean b) { putBool("key_enable_navi_alert", b); }
    public boolean isNaviHostEnabled() { return getBool("key_enable_navi_host", false); }
    public void setNaviHostEnabled(boolean b) { putBool("key_enable_navi_host", b); }
    public boolean isNaviSystemWebviewEnabled() { return getBool("key_enable_navi_system_webview", false); }
    public void setNaviSystemWebviewEnabled(boolean b) { putBool("key_enable_navi_system_webview", b); }
    public boolean isJsConsoleEnabled() { return getBool("key_js_console", false); }
    public void setJsConsoleEnabled(boolean b) { putBool("key_js_console", b); }
    public boolean isLoadHomeEarly() { return getBool("key_load_home_early", false); }
    public void setLoadHomeEarly(boolean b) { putBool("key_load_home_early", b); }
    public boolean isLoadX5CoreEarly() { return getBool("key_load_x5_core_early", false); }
    public void setLoadX5CoreEarly(boolean b) { putBool("key_load_x5_core_early", b); }
    public boolean isPerformanceTestMode() { return getBool("key_performance_test", false); }
    public void setPerformanceTestMode(boolean b) { putBool("key_performance_test", b); }
    public boolean isPluginDevelop() { return getBool("key_plugin_develop", false); }
    public void setPluginDevelop(boolean b) { putBool("key_plugin_develop", b); }
    /**
     * This flag is write-only here; the class has no getter for it.
     */
    public void setHavePluginPushRequest(boolean b) { putBool("key_have_plugin_push_request", b); }
    public boolean isShowHiddenFiles() { return getBool("key_show_hidden_files", false); }
    public void setShowHiddenFiles(boolean b) { putBool("key_show_hidden_files", b); }
    public boolean isShowLayoutBounds() { return getBool("key_show_layout_bounds", false); }
    public void setShowLayoutBounds(boolean b) { putBool("key_show_layout_bounds", b); }
    public boolean isSkinDebugUrl() { return getBool("key_skin_debug_url", false); }
    public void setSkinDebugUrl(boolean b) { putBool("key_skin_debug_url", b); }
    public boolean isUserTest() { return getBool("key_user_test", false); }
    public void setUserTest(boolean b) { putBool("key_user_test", b); }
}
