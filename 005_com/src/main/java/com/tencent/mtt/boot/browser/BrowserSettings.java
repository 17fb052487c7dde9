/*
 * Wraps the "basesettings" SwitchingPreferences store as a lazily created singleton for boot,
 * layout and engine settings. Getters read the store directly and fall back to per-key defaults.
 * Most setters put onto one shared Editor and then call commitEditor, which applies every put
 * pending on that editor unless commits are suppressed. A few setters apply directly, and some of
 * those use a fresh editor. The first construction copies legacy settings in once, and outside the
 * main process it listens for changes so the cached pad value can be refreshed.
 */
package com.tencent.mtt.boot.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.base.utils.PrefsUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.multiproc.SwitchingPreferences;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.session.SessionManager;

public class BrowserSettings implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences prefs = null;
    /**
     * Decides whether getPad reads the store on every call or serves a cached value that the
     * change listener invalidates.
     */
    private boolean isMainProcess = true;
    private SharedPreferences.Editor editor = null;

    static volatile BrowserSettings instance = null;

    /**
     * While true, commitEditor does nothing, so puts stay pending on the shared editor until a
     * later commitEditor with suppression off, or a setter that applies the editor directly.
     */
    private boolean suppressCommit = false;

    public void setSuppressCommit(boolean s) {
        suppressCommit = s;
    }

    public static BrowserSettings getInstance() {
        if (instance == null) {
            synchronized (BrowserSettings.class) {
                if (instance == null) {
                    instance = new BrowserSettings();
                }
            }
        }
        return instance;
    }

    private BrowserSettings() {
        Context context = BrowserEngineManager.getInstance().getContext();
        // The context must already be available from BrowserEngineManager, because the singleton
        // is built from it on first use.
        prefs = new SwitchingPreferences(context, "basesettings");

        isMainProcess = ThreadUtils.isQQBrowserProcess(context);
        if (!isMainProcess) {
            // Only non-main processes register, because only they cache the pad value and need to
            // drop the cache when another process changes it.
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        migrateLegacySettings();
    }

    private void migrateLegacySettings() {
        // The default of 1 means a store without the key migrates. The key is then set to 0, so
        // this block runs at most once per store.
        if (prefs.getInt("do_compatible", 1) == 1) {
            Context context = BrowserEngineManager.getInstance().getContext();

            SharedPreferences.Editor editor = getEditor();

            // Legacy values from PublicSettings are put first and those from the engine's prefs
            // store second, so when both hold the same key the second put wins on the editor.
            PrefsMigrator.migrate(
                    PublicSettings.getInstance(context).getPrefs(),
                    editor);

            PrefsMigrator.migrate(
                    BrowserEngineManager.getInstance().getPrefsStore().getPrefs(),
                    editor);

            editor.putInt("do_compatible", 0);

            // Uses a synchronous commit rather than apply, so the migrated values and the
            // do_compatible marker are on disk before construction finishes.
            editor.commit();
        }
    }

    /**
     * Every caller shares this one editor, so puts from different setters accumulate until
     * something applies it.
     */
    public SharedPreferences.Editor getEditor() {
        if (editor == null) {
            synchronized (this) {
                if (editor == null) {
                    editor = prefs.edit();
                }
            }
        }
        return editor;
    }

    public void commitEditor() {
        if (!suppressCommit) {
            PrefsUtils.apply(getEditor());
        }
    }

    public int getSplash() {
        return prefs.getInt("splash", -1);
    }

    public void setSplash(int s) {
        getEditor().putInt("splash", s);
        commitEditor();
    }

    public int getFirstLaunchBuild() {
        return prefs.getInt("first_0025", 0);
    }

    public void updateBuildVersion(int build) {
        boolean changed = false;
        // Worked example: stored 0 and build 37 puts 37 and marks the change.
        if (getFirstLaunchBuild() != build) {
            changed = true;
            getEditor().putInt("first_0025", build);
        }

        String last_build = prefs.getString("last_build", "");
        // Worked example: last_build "0024" removes the key "first_0024" and records "0025". An
        // empty last_build also records "0025", but that put is committed here only if the build
        // changed as well; otherwise it waits on the shared editor for the next commit.
        if (!TextUtils.isEmpty(last_build) && !"0025".equalsIgnoreCase(last_build)) {

            String key = "first_" + last_build;
            getEditor().remove(key);

            changed = true;
            getEditor().putString("last_build", "0025");
        } else if (TextUtils.isEmpty(last_build)) {
            getEditor().putString("last_build", "0025");
        }

        if (changed) {
            commitEditor();
        }
    }

    public int getMemory() {
        return prefs.getInt("memory", -1);
    }

    public void setMemory(int m) {
        getEditor().putInt("memory", m);
        commitEditor();
    }

    public void setGpu(boolean g) {
        getEditor().putBoolean("gpu", g);
        commitEditor();
    }

    public boolean isGpuEnabled() {
        return prefs.getBoolean("gpu", true);
    }

    public int getBootFlag() {
        return prefs.getInt("boot_flag", 0);
    }

    public void setBootFlag(int f) {
        getEditor().putInt("boot_flag", f);
        commitEditor();
    }

    public void setPad(int p) {
        // Uses a fresh editor and applies it at once, so suppressCommit does not affect it and
        // other puts pending on the shared editor are not flushed.
        PrefsUtils.apply(
                prefs.edit().putInt("pad", p));
    }

    /**
     * 0xffffff marks the cache as unread. Any stored value, including the default -1, replaces it
     * on the next read.
     */
    private int cachedPad = 0xffffff;

    public int getPad() {
        if (isMainProcess) {
            return prefs.getInt("pad", -1);
        } else {
            if (cachedPad == 0xffffff) {
                cachedPad = prefs.getInt("pad", -1);
            }
            return cachedPad;
        }
    }

    public int getSplashTimes() {
        return prefs.getInt("splash_times", 0);
    }

    public void setSplashTimes(int t) {
        getEditor().putInt("splash_times", t);
        commitEditor();
    }

    public int getSmartbar() {
        return prefs.getInt("smartbar", -1);
    }

    public void setSmartbar(int v) {
        // Applies the shared editor directly, bypassing suppressCommit and flushing any other puts
        // already pending on it. setX86, setX5Enabled and setRotate behave the same way.
        PrefsUtils.apply(
                getEditor().putInt("smartbar", v));
    }

    public int nextStatId() {
        int stat_id = prefs.getInt("stat_id", 0);
        // Stores the successor modulo 9999 and returns the old value, so ids cycle 0 to 9998. For
        // example, 9998 returns 9998 and stores 0.
        getEditor().putInt("stat_id", (stat_id + 1) % 9999);
        commitEditor();
        return stat_id;
    }

    public long getUserInfo() {
        return prefs.getLong("user_info", -1);
    }

    public void incrementUserInfo() {
        // The default is -1, so the first call stores 0.
        long info = getUserInfo() + 1;
        getEditor().putLong("user_info", info);
        commitEditor();
    }

    public int getX86() {
        return prefs.getInt("x86", 0);
    }

    public void setX86(int v) {
        PrefsUtils.apply(
                getEditor().putInt("x86", v));
    }

    public boolean isX5Enabled() {
        return prefs.getBoolean("x5", false);
    }

    public void setX5Enabled(boolean x) {
        PrefsUtils.apply(
                getEditor().putBoolean("x5", x));
    }

    public void setSmartEnabled(boolean s) {
        PrefsUtils.apply(
                prefs.edit().putBoolean("smart", s));
    }

    public boolean isSmartEnabled() {
        return prefs.getBoolean("smart", false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        if ("pad".equals(key)) {
            // Resets the cache to the sentinel so the next getPad rereads the store. Changes to
            // other keys are ignored.
            cachedPad = 0xffffff;
        }
    }

    public boolean isHideBottom() {
        return prefs.getBoolean("hide_bottom", false);
    }

    public void setHideBottom(boolean hide) {
        // The "pre" value is updated and committed first, on its own, before the main value is
        // compared and written.
        setHideBottomPre(hide);

        if (isHideBottom() != hide) {
            getEditor().putBoolean("hide_bottom", hide);
            commitEditor();
        }
    }

    public boolean isHideBottomPre() {
        return prefs.getBoolean("hide_bottom_pre", false);
    }

    public void setHideBottomPre(boolean hide) {
        if (isHideBottomPre() != hide) {
            getEditor().putBoolean("hide_bottom_pre", hide);
            commitEditor();
        }
    }

    public String getSkin() {
        return prefs.getString("skin", "lsjd");
    }

    public void setSkin(String skin) {
        getEditor().putString("skin", skin);
        commitEditor();
    }

    public int getRotate() {
        return prefs.getInt("rotate", 1);
    }

    public void setRotate(int r) {
        PrefsUtils.apply(
                getEditor().putInt("rotate", r));
    }

    public int getStatusbar() {
        return prefs.getInt("statusbar", -1);
    }

    public void setStatusbar(int v) {
        getEditor().putInt("statusbar", v);
        commitEditor();
    }

    public void resetLayoutSettings() {
        // After removal the getters fall back to their defaults: hide_bottom and hide_bottom_pre
        // false, skin "lsjd" and rotate 1.
        getEditor()
                .remove("hide_bottom")
                .remove("hide_bottom_pre")
                .remove("skin").remove("rotate");
        commitEditor();
    }

    public String getHomePage() {
        String home = SessionManager.getInstance().getHomePageUrl();
        // A null or empty URL from SessionManager falls back to the built-in home URL.
        if (TextUtils.isEmpty(home))
            home = "qb://home?opt=1";
        return home;
    }

    public boolean isHomePage() {
        boolean rc = false;
        String home = getHomePage();
        if (!TextUtils.isEmpty(home) && (home.startsWith("qb://home") || home.startsWith("qb://huaweihomepage"))) {
            rc = true;
        }
        return rc;
    }

    /** Whether the block tips screen may show again (the user did not tick "don't remind"). */
    public boolean isNotifyAgain() {
        return prefs.getBoolean("notify_again", false);
    }

    public void setNotifyAgain(boolean notify) {
        getEditor().putBoolean("notify_again", notify);
        commitEditor();
    }

    /** Set once the user got past the block tips screen, so the next start goes on. */
    public boolean isPendingFlag() {
        return prefs.getBoolean("pending_flag", false);
    }

    public void setPendingFlag(boolean pending) {
        getEditor().putBoolean("pending_flag", pending);
        commitEditor();
    }

    /** True until a launch of this build has completed: bit 4 of the startup flags is clear. */
    public boolean isFirstLaunch() {
        // Tests bit value 4 of the stored first_0025 int that updateBuildVersion writes.
        return (getFirstLaunchBuild() & 4) == 0;
    }

    /** True when the last completed launch was of an older build than this one. */
    public boolean isUpgradeLaunch() {
        String lastBuild = prefs.getString("last_build", "");
        return !TextUtils.isEmpty(lastBuild) && !"0025".equalsIgnoreCase(lastBuild);
    }

    /** 0 for a plain run; other values mark a run that restarted for a setting that needs it. */
    public int getRunMode() {
        return prefs.getInt("run_mode", 0);
    }

    public void setRunMode(int mode) {
        getEditor().putInt("run_mode", mode);
        commitEditor();
    }

    /** X5 was switched on by the last core update (the first page load then reports it). */
    public void setX5NewlyEnabled(boolean newly) {
        getEditor().putBoolean("x5_newly_enabled", newly);
        commitEditor();
    }

    /** A downloaded core update waits to be installed. */
    public void setX5UpdatePending(boolean pending) {
        getEditor().putBoolean("x5_update_pending", pending);
        commitEditor();
    }

    /** The search engine chosen: 1 the default one, 2 the configured one, 4 the configured one when it
     * is Google; 0 until chosen. */
    public int getEngineMode() {
        return prefs.getInt("engine_mode", 0);
    }

    public void setEngineMode(int mode) {
        getEditor().putInt("engine_mode", mode);
        commitEditor();
    }

    public boolean isDebugMem() {
        return prefs.getBoolean("debug_mem", false);
    }

    public void setDebugMem(boolean enable) {
        getEditor().putBoolean("debug_mem", enable);
        commitEditor();
    }
}
