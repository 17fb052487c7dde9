/*
 * Keeps the browser's user settings in a SwitchingPreferences store named "default_user", with
 * typed getters that carry fixed defaults and setters that commit through PrefsUtils. Most setters
 * call prefs.edit() for each write. A group of them share the one editor made at construction, so
 * their writes can stay pending until that editor is next committed, and setLastHomePageIndex
 * holds back its commit while deferCommit is set, until flushEditor runs. Some getters migrate
 * legacy keys as they read (pre-load, fast page), so a read can write. The instance registers
 * itself as a change listener and maps the ChromeNet switch onto the network mode of the app's
 * ChromeNet config.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.PrefsUtils;
import com.tencent.mtt.base.wup.ChromeNetConfig;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.setting.prefs.model.FloatingButtonPosition;
import com.tencent.mtt.browser.setting.multiproc.SwitchingPreferences;

import java.util.ArrayList;

/**
 * Implements Loadable with an empty load, so all state is set up by the constructor.
 */
public class BrowserPrefs implements SharedPreferences.OnSharedPreferenceChangeListener, Loadable {
    private SharedPreferences prefs;
    /**
     * Obtained once in initPrefs and reused by the setters that write through this.editor;
     * anything put on it but not committed stays pending until the next PrefsUtils.commit of this
     * same editor, whichever method makes it.
     */
    private SharedPreferences.Editor editor;
    /**
     * Consulted only by setLastHomePageIndex; while true, that write waits on the shared editor
     * until flushEditor commits it and resets the flag.
     */
    private boolean deferCommit = false;
    /**
     * Held in memory only and never written to prefs, so each new instance starts with false.
     */
    private boolean proxyEnabled = false;
    /**
     * -1 means no in-memory mode, so isX5ProxyServerAllowed reads the stored flag instead; any
     * other value overrides the store, with 1 meaning allowed.
     */
    private int x5ProxyServerMode = -1;
    /**
     * Entries are added and removed only through addListener and removeListener; ArrayList.remove
     * drops the first equal entry, so a listener added twice must be removed twice.
     */
    ArrayList<ChangeListener> listeners = new ArrayList<>();

    public interface ChangeListener {
    }

    public BrowserPrefs(Context context) {
        // The store and the shared editor must exist before the listener is registered, because
        // registration goes through prefs.
        initPrefs(context, false);
        // From here on, changes reported by the store reach onSharedPreferenceChanged.
        this.prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    public boolean getProxyEnabled() {
        return this.proxyEnabled;
    }

    private void initPrefs(Context context, boolean recoverFromBackup) {
        this.prefs = new SwitchingPreferences(context, "default_user");
        this.editor = this.prefs.edit();
    }

    public void setDeferCommit(boolean value) {
        this.deferCommit = value;
    }

    public void flushEditor() {
        // Commits whatever the shared editor holds, including deferred home page index writes and
        // values left uncommitted by setAddColumnsPushCacheUid or setNeedSyncInitiative, then
        // clears deferCommit so later index writes commit at once.
        PrefsUtils.commit(this.editor);
        setDeferCommit(false);
    }

    @Override
    public void load() {
    }

    public boolean isSdcardSwitchNotifyNeeded() {
        return this.prefs.getBoolean("key_is_need_notify_sdcard_switch", false);
    }

    public void setSdcardSwitchNotifyNeeded(boolean b) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("key_is_need_notify_sdcard_switch", b));
    }

    public boolean isPreLoad() {
        boolean bFlag = true;
        // Migrates the legacy "pre_load" key: the new key is read directly when the legacy key is
        // absent or the new key already exists. Example: only "pre_load"=false is stored, so false
        // is copied through setPreLoad and returned, and the next call takes this first branch.
        if (!hasPref("pre_load") || hasPref("setting_key_pre_load")) {
            return this.prefs.getBoolean("setting_key_pre_load", true);
        }
        bFlag = this.prefs.getBoolean("pre_load", true);
        setPreLoad(bFlag);
        return bFlag;
    }

    public void setPreLoad(boolean b) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // A backup copy is written alongside the live key in the same commit; clearAllSettings
        // removes both.
        editor.putBoolean("setting_key_pre_load_back_up", b);
        editor.putBoolean("setting_key_pre_load", b);
        PrefsUtils.commit(editor);
    }

    /**
     * The push cache flags: the cached push messages were loaded, and the pushmessage table has
     * its Uid column.
     */
    public void setPushCacheFlags(boolean loaded, boolean uidColumn) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("key_push_cache_loaded", loaded);
        editor.putBoolean("key_push_cache_uid_column", uidColumn);
        // Both flags are committed together in one call.
        PrefsUtils.commit(editor);
    }

    /** True while the push table is not marked as having its Uid column. */
    public boolean isPreferenceExpired() {
        return !this.prefs.getBoolean("key_push_cache_uid_column", false);
    }

    public void setShowFrequentVisit(boolean b) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("setting_key_show_frequent_visit", b));
    }

    public boolean isToolbarMenuUpdationIcon() {
        return this.prefs.getBoolean("key_toolbar_menu_updation_icon", false);
    }

    public void setToolbarMenuUpdationIcon(boolean newValue) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("key_toolbar_menu_updation_icon", newValue));
    }

    /** A reported switch kept under its report code (e.g. "N90"); off until something stores it. */
    public boolean isReportSwitchOn(String code) {
        // The key is the prefix joined to the code, e.g. "report_switch_N90"; a null code gives
        // the key "report_switch_null".
        return this.prefs.getBoolean("report_switch_" + code, false);
    }

    /** A reported number kept under its report code (e.g. "N234"); def until something stores it. */
    public int getReportValue(String code, int def) {
        return this.prefs.getInt("report_value_" + code, def);
    }

    public boolean isAnimationEnabled() {
        return this.prefs.getBoolean("setting_key_enable_animation", true);
    }

    public boolean isGesturePageMove() {
        return this.prefs.getBoolean("setting_key_gesture_move_page", false);
    }

    public void setGesturePageMove(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("setting_key_gesture_move_page", value));
    }

    public boolean isFastPage() {
        return this.prefs.getBoolean("key_fast_page", false);
    }

    public void setFastPage(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("key_fast_page", value));
    }

    // Migrates the legacy volume/favorite keys to "key_fast_page" before reading the mode
    public int getFastPageMode() {
        // Starts at -1, the result for the branches that leave fast page off.
        int fastPageFavorite = -1;
        // Once "key_fast_page" exists, the legacy keys are ignored, and the mode is the favorite
        // only while fast page is on.
        if (hasPref("key_fast_page")) {
            if (isFastPage()) {
                fastPageFavorite = getFastPageFavorite();
            }
        } else if (this.prefs.getBoolean("key_volume_turn_page", false)) {
            setFastPage(true);
            setFastPageFavorite(2);
            fastPageFavorite = getFastPageFavorite();
        } else if (hasPref("setting_key_fast_page_favorite")) {
            if (this.prefs.getInt("setting_key_fast_page_favorite", 2) != -1) {
                setFastPage(true);
            }
            fastPageFavorite = getFastPageFavorite();
        } else {
            // No fast page key of any kind: storing false means later calls go straight to the
            // first branch and return -1.
            setFastPage(false);
        }
        return fastPageFavorite;
    }

    @Deprecated
    public int getFastPageFavorite() {
        // A stored -1 is normalized to fast page off with favorite 2; an absent key also reads as
        // 2.
        if (this.prefs.getInt("setting_key_fast_page_favorite", 2) == -1) {
            setFastPage(false);
            setFastPageFavorite(2);
        }
        return this.prefs.getInt("setting_key_fast_page_favorite", 2);
    }

    public void setFastPageFavorite(int value) {
        // This method never stores -1 as the favorite; -1 turns fast page off and leaves the
        // stored favorite as it was.
        if (value == -1) {
            setFastPage(false);
        } else {
            PrefsUtils.commit(this.prefs.edit().putInt("setting_key_fast_page_favorite", value));
        }
    }

    public void setVolumeKeyPageEnabled(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("key_volume_turn_page_setted", value));
    }

    /**
     * True only when the mode resolves to 2, e.g. right after legacy volume-key paging has been
     * migrated.
     */
    public boolean isFavoriteFastPage() {
        // Not a pure read: getFastPageMode may write fast page keys as it migrates.
        return getFastPageMode() == 2;
    }

    public boolean isClearInputHistory() {
        // Defaults differ per item: input history, browsing history, cache, video cache and
        // location info default to checked; often visited, offline read data, passwords, cookies
        // and geolocation default to unchecked.
        return this.prefs.getBoolean("mKey4clearHistoryChecked", true);
    }

    public void setClearOffenVisited(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("mKey4offenvisitedChecked", value));
    }

    public void setClearInputHistory(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("mKey4clearHistoryChecked", value));
    }

    public boolean isClearOffenVisited() {
        return this.prefs.getBoolean("mKey4offenvisitedChecked", false);
    }

    public boolean isClearBrowsingHistory() {
        return this.prefs.getBoolean("mKey4browsingHistoryChecked", true);
    }

    public boolean isClearOfflineReadData() {
        return this.prefs.getBoolean("mKey4offlineReadDataClearChecked", false);
    }

    public void setClearBrowsingHistory(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("mKey4browsingHistoryChecked", value));
    }

    public boolean isClearPassword() {
        return this.prefs.getBoolean("mKey4passwordChecked", false);
    }

    public void setClearPassword(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("mKey4passwordChecked", value));
    }

    public boolean isClearCache() {
        return this.prefs.getBoolean("mKey4bufferChecked", true);
    }

    public void setClearCache(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("mKey4bufferChecked", value));
    }

    public boolean isClearCookie() {
        return this.prefs.getBoolean("mKey4cookieChecked", false);
    }

    public void setClearGeolocation(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("mKey4GeolocationPermissionChecked", value));
    }

    public boolean isClearGeolocation() {
        return this.prefs.getBoolean("mKey4GeolocationPermissionChecked", false);
    }

    public void setClearCookie(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("mKey4cookieChecked", value));
    }

    public boolean isClearVideoCache() {
        return this.prefs.getBoolean("mKey4videocacheChecked", true);
    }

    public boolean isClearLbsInfo() {
        return this.prefs.getBoolean("mKey4lbsInfoChecked", true);
    }

    public boolean isDefaultDisabled() {
        // Fixed at false; no preference is read.
        return false;
    }

    public boolean isWwwTransformEnabled() {
        return this.prefs.getBoolean("setting_key_enable_www_transform", false);
    }

    public void setSoundWhenTapEdge(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("key_sound_when_tap_edge", value));
    }

    public boolean isSoundWhenTapEdge() {
        return this.prefs.getBoolean("key_sound_when_tap_edge", false);
    }

    public void setHoverToolBar(boolean value) {
        // Writes through the shared editor and commits it, so edits left pending there, such as a
        // deferred home page index, are committed too.
        PrefsUtils.commit(this.editor.putBoolean("hover_tool_bar", value));
    }

    public boolean isHoverToolBar() {
        return this.prefs.getBoolean("hover_tool_bar", false);
    }

    public void setWwwTransformEnabled(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("setting_key_enable_www_transform", value));
    }

    public int getSavePasswordMode() {
        return this.prefs.getInt("setting_key_save_password", 4);
    }

    public void clearAllSettings() {
        SharedPreferences.Editor editor = this.prefs.edit();
        // Only the listed keys are removed; each getter then falls back to its default. Because
        // "key_fast_page", "key_volume_turn_page" and the favorite are all removed, the next
        // getFastPageMode takes its final branch: fast page off, favorite 2. The home page
        // index, hover toolbar and hover button position are not removed.
        editor.remove("setting_key_auto_rotate").remove("setting_key_fast_page").remove("setting_key_link_underline").remove("setting_key_pre_load").remove("key_fast_page").remove("setting_key_pre_load_back_up").remove("setting_key_download_notify_sound").remove("setting_key_enable_www_transform").remove("setting_key_transform_image_quality").remove("setting_key_save_password").remove("setting_key_enable_gesture").remove("setting_key_enable_animation").remove("setting_key_show_webview_zoom").remove("setting_key_fast_page_favorite").remove("setting_key_broker_page_size").remove("setting_key_url_security_test").remove("setting_key_file_security_test").remove("key_volume_turn_page_setted").remove("key_volume_turn_page").remove("setting_key_exit_with_confirm").remove("setting_key_webkit_full").remove("setting_key_install_confirmation").remove("mKey4clearHistoryChecked").remove("mKey4browsingHistoryChecked").remove("mKey4offenvisitedChecked").remove("mKey4passwordChecked").remove("mKey4bufferChecked").remove("mKey4cookieChecked").remove("mKey4lbsInfoChecked").remove("mKey4offlineReadDataClearChecked").remove("key_open_offen_visited").remove("mKey4X5ReadModeFontSizeGear").remove("setting_key_gesture_move_page").remove("mKey4EnableX5ProxyPre");
        // The later groups reset proxy, debug and download keys to their getter defaults.
        // "setting_title_enable_useChromeNet", "setting_title_x5proxy_encrypt_request_support" and
        // "setting_key_hardware_accelerated" are not listed, so they survive a reset.
        editor.remove("mKey4EnableX5Proxy").remove("KeyImageQualityOption").remove("key_autoremove_ads").remove("Key4FitScreen");
        editor.remove("mKey4EnableServerAllowX5Proxy");
        editor.remove("mKey4EnableMobilePublishing");
        editor.remove("setting_user_agent_key");
        editor.remove("setting_download_key");
        editor.remove("setting_enable_remember_scale");
        editor.remove("setting_title_x5proxy_webp_support");
        editor.remove("setting_title_log_fisrttext_firstscreen");
        editor.remove("setting_custom_proxy_ip");
        editor.remove("setting_custom_proxy_port");
        editor.remove("Key4EnableLogCatLog");
        editor.remove("Key4EnableX5QHead");
        editor.remove("setting_title_enable_x5_PreConn_supporting");
        editor.remove("Key4DownloadLimitNonwifi");
        editor.remove("setting_key_show_frequent_visit");
        PrefsUtils.commit(editor);
    }

    public int getLastHomePageIndex() {
        int index = 0;
        // An absent index is written as 0 through setLastHomePageIndex, so while deferCommit is
        // set that write stays pending on the shared editor.
        if (!this.prefs.contains("key_last_home_page_index")) {
            setLastHomePageIndex(0);
        }
        // On the first launch the stored index is ignored and 0 is returned; e.g. a stored 3 gives
        // 0 on the first launch and 3 afterwards.
        if (!BootController.getInstance().isFirstLaunch()) {
            index = this.prefs.getInt("key_last_home_page_index", 0);
        }
        return index;
    }

    public void setLastHomePageIndex(int index) {
        this.editor.putInt("key_last_home_page_index", index);
        // While deferCommit is true the value waits on the shared editor; flushEditor, or any
        // other commit of that editor such as setHoverToolBar, writes it.
        if (!this.deferCommit) {
            PrefsUtils.commit(this.editor);
        }
    }

    public int getHomePageType() {
        // Index 0 maps to type 0 and any other index to 1, e.g. index 2 gives 1.
        return getLastHomePageIndex() == 0 ? 0 : 1;
    }

    public void addListener(ChangeListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        this.listeners.remove(listener);
    }

    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the ChromeNet switch is handled. Its current value (true by default, and also when
        // the key was removed) picks network mode 0 when on and 1 when off, and config.commit
        // stores that mode.
        if ("setting_title_enable_useChromeNet".equals(key)) {
            ChromeNetConfig config = AppInfoUtils.getChromeNetConfig();
            if (isUseChromeNet()) {
                config.networkMode = 0;
            } else {
                config.networkMode = 1;
            }
            config.commit();
        }
    }

    public void setLastClearTime(long time) {
        PrefsUtils.commit(this.prefs.edit().putLong("mKey4FlowBlockLastClearTime", time));
    }

    public long getLastClearTime() {
        return this.prefs.getLong("mKey4FlowBlockLastClearTime", 0);
    }

    public void setSuperFlowLastClearTime(long time) {
        PrefsUtils.commit(this.prefs.edit().putLong("mKey4SuperFlowLastClearTime", time));
    }

    public long getSuperFlowLastClearTime() {
        return this.prefs.getLong("mKey4SuperFlowLastClearTime", 0);
    }

    public boolean isX5ProxyServerAllowed() {
        // The in-memory mode, when set, wins over the store: 1 gives true, and any other value
        // except -1, such as 0, gives false.
        if (this.x5ProxyServerMode != -1) {
            return this.x5ProxyServerMode == 1;
        } else {
            return this.prefs.getBoolean("mKey4EnableServerAllowX5Proxy", false);
        }
    }

    public void setX5Proxy(boolean allow) {
        // The current value is saved to the "Pre" key before it is overwritten; e.g. current false
        // with allow true leaves Pre false and the flag true, in two separate commits.
        setX5ProxyPre(isX5ProxyDefault());
        PrefsUtils.commit(this.prefs.edit().putBoolean("mKey4EnableX5Proxy", allow));
    }

    public boolean isX5ProxyDefault() {
        return this.prefs.getBoolean("mKey4EnableX5Proxy", false);
    }

    public void setX5ProxyPre(boolean allow) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("mKey4EnableX5ProxyPre", allow));
    }

    public boolean isX5ProxyWebpSupported() {
        return this.prefs.getBoolean("setting_title_x5proxy_webp_support", true);
    }

    public boolean isLogFirstTextFirstScreen() {
        return this.prefs.getBoolean("setting_title_log_fisrttext_firstscreen", false);
    }

    public boolean isX5ProxyEncryptRequestSupported() {
        return this.prefs.getBoolean("setting_title_x5proxy_encrypt_request_support", true);
    }

    public boolean isRememberScaleEnabled() {
        return this.prefs.getBoolean("setting_enable_remember_scale", true);
    }

    public void setUserAgentType(int key) {
        PrefsUtils.commit(this.prefs.edit().putInt("setting_user_agent_key", key));
    }

    public int getUserAgentType() {
        // Only the default depends on screen size, 2 on large screens and 0 otherwise; a stored
        // type is returned unchanged in both cases.
        if (DeviceUtils.isLargeScreen()) {
            return this.prefs.getInt("setting_user_agent_key", 2);
        }
        return this.prefs.getInt("setting_user_agent_key", 0);
    }

    public void setDownloadStorageType(int key) {
        PrefsUtils.commit(this.prefs.edit().putInt("setting_download_key", key));
    }

    public int getDownloadStorageType() {
        return this.prefs.getInt("setting_download_key", 0);
    }

    public void setCustomProxyIp(String ip) {
        PrefsUtils.commit(this.prefs.edit().putString("setting_custom_proxy_ip", ip));
    }

    public void setCustomProxyPort(String port) {
        PrefsUtils.commit(this.prefs.edit().putString("setting_custom_proxy_port", port));
    }

    public boolean isUseChromeNet() {
        return this.prefs.getBoolean("setting_title_enable_useChromeNet", true);
    }

    public boolean isX5PreConnSupporting() {
        return this.prefs.getBoolean("setting_title_enable_x5_PreConn_supporting", true);
    }

    public int getDebugImageQuality() {
        return this.prefs.getInt("key_qb_debug_image_quality", -1);
    }

    public int resolveImageQuality() {
        // A debug override returns the debug quality as it is stored, or -1 when none is stored,
        // and skips the option mapping.
        if (isDebugImageQualityEnabled()) {
            return getDebugImageQuality();
        }
        int quality = -1;
        // Option 0 maps to 2, and option 2 maps to 6 in wifi mode and 4 otherwise; any other
        // option, including the default 1, leaves -1.
        switch (getImageQualityOption()) {
            case 0:
                quality = 2;
                break;
            case 2:
                quality = Apn.isWifiMode() ? 6 : 4;
                break;
        }
        return quality;
    }

    public boolean isDebugImageQualityEnabled() {
        return this.prefs.getBoolean("key_qb_debug_image_quality_enabled", false);
    }

    public void saveFullscreenButtonPosition(int x, int y) {
        PrefsUtils.commit(this.prefs.edit().putInt("key_fullscreen_hover_button_postion_x", x));
        PrefsUtils.commit(this.prefs.edit().putInt("key_fullscreen_hover_button_postion_y", y));
    }

    public FloatingButtonPosition getFullscreenButtonPosition() {
        // -1 on either axis is the unset value, which resetFullscreenHoverButtonPosition writes
        // back.
        return new FloatingButtonPosition(this.prefs.getInt("key_fullscreen_hover_button_postion_x", -1), this.prefs.getInt("key_fullscreen_hover_button_postion_y", -1));
    }

    public void resetFullscreenHoverButtonPosition() {
        PrefsUtils.commit(this.prefs.edit().putInt("key_fullscreen_hover_button_postion_x", -1));
        PrefsUtils.commit(this.prefs.edit().putInt("key_fullscreen_hover_button_postion_y", -1));
    }

    public void setAdBlockEnabled(boolean removeAds) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("key_autoremove_ads", removeAds));
        // Enabling ad blocking also turns the X5 proxy on when it is off, through setX5Proxy, so
        // the prior false lands in the Pre key; disabling leaves the proxy flag unchanged.
        if (removeAds && !isX5ProxyDefault()) {
            setX5Proxy(true);
        }
    }

    public boolean isAdBlockEnabled() {
        return this.prefs.getBoolean("key_autoremove_ads", false);
    }

    public void setToastBlockEnabled(boolean value) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("key_block_adv_toaster", value));
    }

    public boolean isToastBlockEnabled() {
        return this.prefs.getBoolean("key_block_adv_toaster", true);
    }

    public boolean shouldShowBlockAdvToaster() {
        boolean bAdBlockEnable = this.prefs.getBoolean("key_block_adv_toaster", true);
        long lLastToasterTime = this.prefs.getLong("key_last_block_adv_toaster_time", 0);
        long currentTime = System.currentTimeMillis();
        // 86400000 ms is 24 hours: the toast is shown only when it is enabled and strictly more
        // than a day has passed since markBlockAdvToasterTime. E.g. a mark at T gives false at
        // T+86400000 and true at T+86400001; with no mark stored, the last time reads as 0.
        if (!bAdBlockEnable || currentTime - lLastToasterTime <= 86400000) {
            return false;
        }
        return true;
    }

    public void markBlockAdvToasterTime() {
        PrefsUtils.commit(this.prefs.edit().putLong("key_last_block_adv_toaster_time", System.currentTimeMillis()));
    }

    public int getImageQualityOption() {
        return this.prefs.getInt("KeyImageQualityOption", 1);
    }

    public void setImageQualityOption(int option) {
        PrefsUtils.commit(this.prefs.edit().putInt("KeyImageQualityOption", option));
    }

    public boolean isFitScreen() {
        return this.prefs.getBoolean("Key4FitScreen", false);
    }

    public void setFitScreen(boolean useFitScreen) {
        // Fit screen also sets the mobile publishing key to the same value, each in its own
        // commit, before the engine is told of the change.
        PrefsUtils.commit(this.prefs.edit().putBoolean("Key4FitScreen", useFitScreen));
        PrefsUtils.commit(this.prefs.edit().putBoolean("mKey4EnableMobilePublishing", useFitScreen));
        BrowserEngineManager.getInstance().postFitScreen(useFitScreen);
    }

    public boolean isDownloadLimitNonwifi() {
        return this.prefs.getBoolean("Key4DownloadLimitNonwifi", true);
    }

    public boolean isBookmarkSuccessAlready() {
        return this.prefs.getBoolean("key_bookmark_success_already", false);
    }

    public void setBookmarkSuccessAlready(boolean bookmarkSuccessAlready) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("key_bookmark_success_already", bookmarkSuccessAlready));
    }

    public void setAddBmToFolderUuid(int uuid) {
        PrefsUtils.commit(this.prefs.edit().putInt("key_add_bm_to_folder_uuid", uuid));
    }

    public int getAddBmToFolderUuid() {
        // With no folder chosen, new bookmarks go to the root folder's UUID.
        return this.prefs.getInt("key_add_bm_to_folder_uuid", Bookmark.ROOT_UUID);
    }

    public boolean isSimpleWebpageEnabled() {
        return this.prefs.getBoolean("key_is_enable_simple_webpage", false);
    }

    public void setSimpleWebpageEnabled(boolean enabled) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("key_is_enable_simple_webpage", enabled));
    }

    public boolean hasPref(String pref) {
        // Returns false instead of reading when prefs is null.
        return this.prefs != null ? this.prefs.contains(pref) : false;
    }

    public long getSearchLastSearchTime() {
        return this.prefs.getLong("key_search_last_search_dirext_time", 0);
    }

    public void setSearchLastSearchTime(long time) {
        PrefsUtils.commit(this.prefs.edit().putLong("key_search_last_search_dirext_time", time));
    }

    public void setSearchEngineItemMd5(String md5) {
        PrefsUtils.commit(this.prefs.edit().putString("key_search_engine_item_md5", md5));
    }

    public void setLastRequestSearchEngineTime(long time) {
        PrefsUtils.commit(this.prefs.edit().putLong("key_last_request_search_engine_time", time));
    }

    public String getBookmarkSyncMd5() {
        return this.prefs.getString("bookmark_sync_md5", "");
    }

    public void setPadBookmarkMd5(String md5) {
        // These bookmark setters write through the shared editor and commit it, which also commits
        // anything else pending there.
        SharedPreferences.Editor editor = this.editor;
        editor.putString("pad_bookmark_md5", md5);
        PrefsUtils.commit(editor);
    }

    public String getPadBookmarkMd5() {
        return this.prefs.getString("pad_bookmark_md5", "");
    }

    public String getPcBookmarkMd5() {
        return this.prefs.getString("pc_bookmark_md5", "");
    }

    public void setPcBookmarkMd5(String md5) {
        SharedPreferences.Editor editor = this.editor;
        editor.putString("pc_bookmark_md5", md5);
        PrefsUtils.commit(editor);
    }

    public long getLastSyncBookmarkTime() {
        return this.prefs.getLong("last_sync_bookmark_time", 0);
    }

    public void setLastSyncBookmarkTime(long time) {
        SharedPreferences.Editor editor = this.editor;
        editor.putLong("last_sync_bookmark_time", time);
        PrefsUtils.commit(editor);
    }

    public long getLastSyncTime() {
        return this.prefs.getLong("last_sync_time", 0);
    }

    public boolean isAddColumnsPushCacheUid() {
        return this.prefs.getBoolean("key_add_columns_push_cache_uid", true);
    }

    public void setAddColumnsPushCacheUid(boolean addColumnsPushCacheUid, boolean bCommit) {
        SharedPreferences.Editor editor = this.editor;
        editor.putBoolean("key_add_columns_push_cache_uid", addColumnsPushCacheUid);
        // With bCommit false, the value stays pending on the shared editor until that editor is
        // next committed, e.g. by flushEditor or by one of the bookmark setters.
        if (bCommit) {
            PrefsUtils.commit(editor);
        }
    }

    public String getAppBookmarkMd5() {
        return this.prefs.getString("app_bookmark_md5", "");
    }

    public boolean isImportOldBookmark(Context ctx) {
        return this.prefs.getBoolean("key_import_old_bookmark_for_v3.3", true);
    }

    /** The folder new bookmarks go to; the root folder when none was chosen. */
    public int getBookmarkFolderId() {
        return this.prefs.getInt("key_bookmark_folder_id", Bookmark.ROOT_UUID);
    }

    public void setBookmarkFolderId(int folderId) {
        SharedPreferences.Editor editor = this.editor;
        editor.putInt("key_bookmark_folder_id", folderId);
        PrefsUtils.commit(editor);
    }

    public boolean isSyncEnabled() {
        return this.prefs.getBoolean("key_bookmark_sync_enabled", false);
    }

    public void setAppBookmarkMd5(String md5) {
        SharedPreferences.Editor editor = this.editor;
        editor.putString("app_bookmark_md5", md5);
        PrefsUtils.commit(editor);
    }

    public void setNeedSyncInitiative(boolean isNeedSyncInitiative, boolean flush) {
        SharedPreferences.Editor editor = this.editor;
        editor.putBoolean("key_need_sync_initiative", isNeedSyncInitiative);
        // Same pattern: flush false leaves the flag uncommitted on the shared editor until a later
        // commit of that editor.
        if (flush) {
            PrefsUtils.commit(editor);
        }
    }

    /** Links (phone numbers, addresses) found in pages are underlined. */
    public boolean isUnderLineEnabled() {
        return this.prefs.getBoolean("setting_key_link_underline", false);
    }

    /** The mobile (wap) version of a site is asked for. */
    public boolean isWapSitePreferred() {
        return this.prefs.getBoolean("setting_key_wap_site_preferred", false);
    }

    /** The bottom toolbar is shown (the user may turn it off). */
    public boolean isToolbarEnabled() {
        return this.prefs.getBoolean("setting_key_toolbar_enabled", true);
    }

    /** Whether the page views run hardware accelerated (recorded by the page). */
    public void setHardwareAccelerated(boolean accelerated) {
        PrefsUtils.commit(this.prefs.edit().putBoolean("setting_key_hardware_accelerated", accelerated));
    }

    public boolean isHardwareAccelerated() {
        // Reads false until setHardwareAccelerated stores a value.
        return this.prefs.getBoolean("setting_key_hardware_accelerated", false);
    }

    /** Every page goes through the X5 proxy (a debug setting). */
    public boolean isForceQProxy() {
        return this.prefs.getBoolean("setting_key_force_qproxy", false);
    }
}
