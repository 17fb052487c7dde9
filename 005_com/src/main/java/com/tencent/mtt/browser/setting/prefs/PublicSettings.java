/*
 * Keeps the browser's public settings in one SharedPreferences store named public_settings,
 * reached through a single lazily created instance, plus a second multi-process store used only by
 * the keep-reading accessors. Each getter reads one key with a built-in default. Setters write in
 * one of three ways: through a fresh editor passed to PrefsUtils.apply, through a fresh editor
 * committed at once, or through the one shared editor, which is usually flushed right away unless
 * batch mode is on. Batch mode lets a caller queue several shared-editor writes and flush them
 * with commitAndExitBatch. Writes that take the other two paths go out immediately, and any later
 * immediate flush of the shared editor also writes whatever was queued. A few values are encoded
 * on the way in and decoded on the way out, and several command timestamps count as expired after
 * seven days.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.PrefsUtils;
import com.tencent.mtt.browser.setting.multiproc.LocalSharedPreferences;
import com.tencent.mtt.browser.setting.multiproc.SwitchingPreferences;
import com.tencent.smtt.export.internal.utils.ChromiumUtil;
import com.tencent.smtt.export.internal.utils.JniUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The private constructor leaves getInstance as the only way to get an object, so every caller
 * shares the same prefs store and the same editor.
 */
public class PublicSettings {
	/**
	 * Declared volatile so that a thread which sees a non-null value in the unlocked first check
	 * of getInstance also sees the fully constructed object.
	 */
	private static volatile PublicSettings instance = null;
	/**
	 * Monitor for the second, locked check in getInstance.
	 */
	private static Object instanceLock = new Object();

	/**
	 * Holds the context from the getInstance call that built the instance; contexts passed on
	 * later calls are ignored. It is also used later to open the multi-process store.
	 */
	private Context context = null;
	/**
	 * Main store, built in the constructor and never replaced; every accessor except the
	 * keep-reading ones reads and writes here.
	 */
	private SharedPreferences prefs;
	/**
	 * Editor shared by the batch-aware setters. Under the SharedPreferences contract, puts made on
	 * it are not visible to prefs reads until it is applied or committed, so in batch mode a
	 * getter keeps returning the old value until commitAndExitBatch.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Equals 86,400,000 ms. isCmdExpired multiplies it by a day count as a long, so 7 days gives
	 * 604,800,000 ms without int overflow.
	 */
	private static long oneDayMillis = 1000 * 60 * 60 * 24;
	private static final String TAG = null;

	// 为 true 时只写入 editor，不立即提交，由 commitAndExitBatch 统一提交
	private boolean batchMode = false;

	/**
	 * Double-checked locking. The unlocked check skips the lock once the instance exists, and the
	 * check inside the lock stops two threads that both saw null from building two instances.
	 */
	public static PublicSettings getInstance(Context context) {

		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new PublicSettings(context);
				}
			}
		}
		return instance;
	}

	private String forceEdgeGestureKey = "key_force_edge_gesture";
	private String pushSyncKey = "key_enable_push_sync";
	private String naviAlertKey = "key_enable_navi_alert";

	/**
	 * The shared editor is created once here, so every batch-aware setter reuses the same object
	 * for as long as the instance lives.
	 */
	private PublicSettings(Context context) {
		this.context = context;
        prefs = new SwitchingPreferences(this.context , "public_settings");
		editor = prefs.edit();
	}

	/**
	 * Gives callers the main store directly, for keys that have no accessor here; writes made
	 * through it bypass batch mode.
	 */
	public SharedPreferences getPrefs() {
		return prefs;
	}

	private SharedPreferences multiProcessPrefs;
	/**
	 * Opens the separate multi-process store only when a keep-reading accessor first needs it,
	 * using the context kept at construction.
	 */
	private SharedPreferences getMultiProcessPrefs() {
		if (multiProcessPrefs == null) {
			multiProcessPrefs = new LocalSharedPreferences(context, "mulit_process_public_settings", Context.MODE_MULTI_PROCESS);
		}
        return multiProcessPrefs;
    }

	/**
	 * Returns true when the key is absent; otherwise it returns the value setLoadImageEnabled
	 * stored.
	 */
	@Deprecated
	public boolean isLoadImage() {
		if(prefs.contains("setting_key_load_image")){
			return prefs.getBoolean("setting_key_load_image", true);
		}
		return true;
	}


    /**
     * 是否允许wifi下加载图片
     */
	public boolean isLoadWifiImage() {
		// Returns true when never set.
		return prefs.getBoolean("setting_key_load_wifi_image", true);
	}

    /**
     * 设置是否允许加载图片
     */
    public void setLoadImageEnabled(boolean isLoadImage) {
        // Uses its own editor, so the write ignores batch mode and does not flush anything queued
        // on the shared editor.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("setting_key_load_image", isLoadImage);

        PrefsUtils.apply(editor);
    }


	/**
	 * 设置是否允许wifi下加载图片
	 */
	public void setLoadImageOnWifi(boolean isLoadWifiImage) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("setting_key_load_wifi_image", isLoadWifiImage);
		PrefsUtils.apply(editor);
	}

	/**
	 * 清除升级标志
	 */
	public void clearUpdateFlags() {
		// Both setters go through the shared editor. In batch mode the two cleared flags wait for
		// commitAndExitBatch; otherwise each flag is flushed as soon as it is set.
		setNewCore(false);
		setNewVersion(false);
	}

	/**
	 * Hands out the shared editor itself. Puts a caller makes on it are written by the next flush
	 * from any batch-aware setter, or by commitAndExitBatch.
	 */
	public SharedPreferences.Editor getEditor() {
		return this.editor;
	}

	/**
	 * Affects only the setters that test batchMode. The required order is setBatchMode(true), then
	 * any number of batch-aware setters, then commitAndExitBatch.
	 */
	public void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
	}

	/**
	 * Flushes everything queued on the shared editor through PrefsUtils.apply, then turns batch
	 * mode off so later batch-aware setters flush on their own again.
	 */
	public void commitAndExitBatch() {
		if (editor != null) {
			PrefsUtils.apply(editor);
		}
		setBatchMode(false);
	}

	/** Least load time (ms) of a JSON response that counts as a page view; 0 until set. */
	public int getStatTimeThreshold() {
		return prefs.getInt("key_stat_time_threshold", 0);
	}

	public int getConcurrentDownloadThreshold() {
		// Returns 3 when never set.
		return prefs.getInt("setting_key_concurrent_download_threshold", 3);
	}

	public boolean isNewVersion() {
		return prefs.getBoolean("key_is_new_version", false);
	}

	public void setNewVersion(boolean isNewVersion) {
		// Batch-aware: the put lands on the shared editor and is flushed only outside batch mode.
		// The same pattern repeats in every setter below that tests batchMode.
		editor.putBoolean("key_is_new_version", isNewVersion);
		if (!batchMode) {
			PrefsUtils.apply(editor);
		}
	}

    public boolean isNewVersionByCheck(){
        return prefs.getBoolean("key_is_new_version_bycheck", false);

    }

	public boolean isNewCore() {
		return prefs.getBoolean("key_is_new_core", false);
	}

	public void setNewCore(boolean isNewCore) {
		editor.putBoolean("key_is_new_core", isNewCore);
		if (!batchMode) {
			PrefsUtils.apply(editor);
		}
	}

	public boolean isNotifyNewCore() {
		return prefs.getBoolean("key_is_notify_new_core", false);
	}

	public void setNotifyNewCore(boolean isNotify) {
		// Uses its own editor, so the value is written at once whatever batchMode is.
		PrefsUtils.apply(prefs.edit().putBoolean("key_is_notify_new_core", isNotify));
	}

	public String getFirstUpdate() {
		// Returns the empty string when never set.
		return prefs.getString("setting_key_first_update", "");
	}

	public void setFirstUpdate(String updateVer) {
		PrefsUtils.apply(prefs.edit().putString("setting_key_first_update", updateVer));
	}

	public boolean isFirstSuperLargeFontSize() {
		// Stays true until setFirstSuperLargeFontSize(false) is stored.
		return prefs.getBoolean("key_is_first_super_large_font_size",true);
	}

	public void setFirstSuperLargeFontSize(boolean isFirstSuperLargeFontSize) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_is_first_super_large_font_size", isFirstSuperLargeFontSize));
	}

	public boolean isNeedCheckUcInterceptVideo() {
		return prefs.getBoolean("key_is_need_check_uc_intercept_video", true);
	}
	public void setNeedCheckUcInterceptVideo(boolean isNeedCheckUcInterceptVideo) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_is_need_check_uc_intercept_video", isNeedCheckUcInterceptVideo));
	}

	public String getSkinName(){
		// getSkinName and getLastSkinName fall back to the same built-in name when nothing is
		// stored.
		return prefs.getString("key_skin_name_530_835", "lsjd");
	}
	public void setSkinName(String skinName){
		PrefsUtils.apply(prefs.edit().putString("key_skin_name_530_835", skinName));
	}

	public int getSkinBgType(){
		// Returns 2 when unset, the same default as getLastSkinBgType.
		return prefs.getInt("key_skin_bg_type_6_0_0_1500", 2);
	}
	public void setSkinBgType(int BgType){
		editor.putInt("key_skin_bg_type_6_0_0_1500", BgType);
		if (!batchMode) {
			PrefsUtils.apply(editor);
		}
	}
	public String getLastSkinName(){
		return prefs.getString("key_last_skin_name_600_1500", "lsjd");
	}
	public void setLastSkinName(String skinName){
		editor.putString("key_last_skin_name_600_1500", skinName);
		if (!batchMode) {
			PrefsUtils.apply(editor);
		}
	}

	public int getLastSkinBgType(){
		return prefs.getInt("key_last_skin_bg_type_6_0_0_1500", 2);
	}
	public void setLastSkinBgType(int BgType){
		editor.putInt("key_last_skin_bg_type_6_0_0_1500", BgType);
		if (!batchMode) {
			PrefsUtils.apply(editor);
		}
	}

	public String getSearchEngineName(String engineUrl){
		// The key suffix is the int hashCode of a fixed string. It is computed the same way here,
		// in setSearchEngineName and in clearSearchEngineFlags, so all three address one key. The
		// engineUrl argument is returned when no name is stored, for example after
		// clearSearchEngineFlags.
		String key = "searchenginename" + "\u7f51\u9875".hashCode();
		return prefs.getString(key, engineUrl);
	}
	public void setSearchEngineName(String engineName){
		String key = "searchenginename" + "\u7f51\u9875".hashCode();
		PrefsUtils.apply(prefs.edit().putString(key, engineName));
	}

	/**
	 * Queues seven removals on the shared editor and applies it at the end whatever batchMode is.
	 * Any changes other setters queued in batch mode are therefore written too.
	 */
	public void clearSearchEngineFlags() {
		editor.remove("key_search_engine_has_changed");
		editor.remove("key_search_engine_has_changed_checked");
		editor.remove("key_search_engine_has_changed_v5_1");
		editor.remove("key_search_engine_has_changed_checked_v5");
		editor.remove("searchengine" + "\u7f51\u9875".hashCode());
		editor.remove("newsearchengine" + "\u7f51\u9875".hashCode());
		editor.remove("searchenginename" + "\u7f51\u9875".hashCode());
		PrefsUtils.apply(editor);
	}


	public void setSecurityReportAddress(String address){
		// Null or empty addresses are dropped, and the previously stored value stays.
		if(!TextUtils.isEmpty(address)){
			PrefsUtils.apply(prefs.edit().putString("key_security_report_address", address));
		}
	}
	
	/**
	 * Synchronized on this instance, like isLightOpened and setLightOpened; the other accessors
	 * take no lock.
	 */
	public synchronized void setCurrentTheme(int theme) {
		PrefsUtils.apply(prefs.edit().putInt("key_current_theme", theme));
	}
	
	/** Whether videos open in the small floating window instead of full screen; off until set. */
	public boolean isLightWindowMode() {
		return prefs.getBoolean("key_light_window_mode", false);
	}

	public synchronized boolean isLightOpened() {
		// Returns true until setLightOpened(false); resetSkinSettings sets it back to true.
		return prefs.getBoolean("isLightOpened_600_1500", true);
	}
	
	public synchronized void setLightOpened(boolean isOpened) {
		editor.putBoolean("isLightOpened_600_1500", isOpened);
		if (!batchMode) {
			PrefsUtils.apply(editor);
		}
	}
	
	/** Whether the new-year eggs tip is still to be shown. */
	public void setShowNewYearEggsTip(boolean show) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_show_new_year_eggs_tip", show));
	}

	public void setFirstIncognitoNotification(boolean isFirst) {
   		PrefsUtils.apply(prefs.edit().putBoolean("key_first_incongnito_notification", isFirst));
   	}
	   
	/** Share targets in the order last used (first letter P: a package name), for the share dialog. */
	public java.util.ArrayList<String> getShareTopItems() {
		// Reverses setShareTopItems by splitting on newline and dropping empty pieces. An unset
		// key (the empty string) gives an empty list, and an item that itself contains a newline
		// comes back as two items.
		java.util.ArrayList<String> items = new java.util.ArrayList<String>();
		String saved = prefs.getString("key_share_top_items", "");
		for (String s : saved.split("\n")) {
			if (s.length() > 0) {
				items.add(s);
			}
		}
		return items;
	}

	public void setShareTopItems(java.util.ArrayList<String> items) {
		// Joins the items with newline through TextUtils.join and writes at once with its own
		// editor.
		PrefsUtils.apply(prefs.edit().putString("key_share_top_items", android.text.TextUtils.join("\n", items)));
	}

	/** Whether the security cache table may still lack the newer columns (cleared once added). */
	public boolean isSecurityCacheUpgradeNeeded() {
		return prefs.getBoolean("key_security_cache_upgrade_needed", true);
	}

	public void setSecurityCacheUpgradeNeeded(boolean needed) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_security_cache_upgrade_needed", needed));
	}

	/** Whether the preset fast links (Chinese list, English list) or the account's links were read into the table. */
	public boolean isZhPresetLinksLoaded() {
		return prefs.getBoolean("key_fastlink_zh_preset_loaded", false);
	}

	public void setZhPresetLinksLoaded(boolean loaded) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_fastlink_zh_preset_loaded", loaded));
	}

	public boolean isUsPresetLinksLoaded() {
		return prefs.getBoolean("key_fastlink_us_preset_loaded", false);
	}

	public void setUsPresetLinksLoaded(boolean loaded) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_fastlink_us_preset_loaded", loaded));
	}

	public boolean isAccountLinksLoaded() {
		return prefs.getBoolean("key_fastlink_account_loaded", false);
	}

	public void setAccountLinksLoaded(boolean loaded) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_fastlink_account_loaded", loaded));
	}

	public boolean isIncognito() {
   		return prefs.getBoolean("key_incongnito", false);
   	}
	   
	public void setIncognito(boolean incongnito) {
   		PrefsUtils.apply(prefs.edit().putBoolean("key_incongnito", incongnito));
   	}
	
	   public boolean isFirstAddBookmarkRootFolder(){
		   // Stays true until setFirstAddBookmarkRootFolder(false) is stored.
		   return prefs.getBoolean("key_first_add_bookmark_root_folder_v2.7", true);
	   }
	   
	   public void setFirstAddBookmarkRootFolder(boolean isFirstAddBookmarkRootFolder){
		   PrefsUtils.apply(prefs.edit().putBoolean("key_first_add_bookmark_root_folder_v2.7", isFirstAddBookmarkRootFolder));
	   }

	public String getUpgradeIncrQarPath() {
		return prefs.getString("key_upgrade_incr_qar_path0025", "");
	}
	
	public void setUpgradeIncrQarPath(String incrQarPath) {
		PrefsUtils.apply(prefs.edit().putString("key_upgrade_incr_qar_path0025", incrQarPath));
	}
	
	   public boolean isFirstAddAppBookmarkFolder(){
		   return prefs.getBoolean("key_first_add_app_bookmark_folder_530", true);
	   }
	   
	   public void setFirstAddAppBookmarkFolder(boolean firstAddAppBookmarkFolder){
		   PrefsUtils.apply(prefs.edit().putBoolean("key_first_add_app_bookmark_folder_530", firstAddAppBookmarkFolder));
	   }
	public boolean isCreateEmptyBookmarkTable() {
		return prefs.getBoolean("key_create_emptry_bookmark_table_for_v2.6", true);
	}

	public void setCreateEmptyBookmarkTable(boolean createEmptyBookmarkTable) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_create_emptry_bookmark_table_for_v2.6", createEmptyBookmarkTable));
	}
	
	public String getAppBookmarkTime() {
		return prefs.getString("key_app_bookmark_time", "");
	}

	public void setAppBookmarkTime(String time) {
		PrefsUtils.apply(prefs.edit().putString("key_app_bookmark_time", time));
	}

	public boolean isRecentColumnsPending() {
		// Reports pending (true) until setRecentColumnsPending(false) is stored, so a store that
		// has never been written reads as pending.
		return prefs.getBoolean("key_recent_columns_pending", true);
	}

	public void setRecentColumnsPending(boolean pending) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_recent_columns_pending", pending));
	}

	public int getRecentSchemaVersion() {
		// Returns 0 when no schema version was stored.
		return prefs.getInt("key_recent_schema_version", 0);
	}

	public void setRecentSchemaVersion(int version) {
		PrefsUtils.apply(prefs.edit().putInt("key_recent_schema_version", version));
	}

	public boolean isInputColumnsPending() {
		return prefs.getBoolean("key_input_columns_pending", true);
	}

	public void setInputColumnsPending(boolean pending) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_input_columns_pending", pending));
	}

	public boolean isSearchTablePending() {
		return prefs.getBoolean("key_search_table_pending", true);
	}

	public void setSearchTablePending(boolean pending) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_search_table_pending", pending));
	}

	public boolean isCheckBookmark(){
		return prefs.getBoolean("key_check_bookmark_for_35", true);
	}
	
	public void setCheckBookmark(boolean isCheckBookmark){
		PrefsUtils.apply(prefs.edit().putBoolean("key_check_bookmark_for_35", isCheckBookmark));
	}
	
	/**
	 * @return 未设置时为 -1
	 */
	public int getEmbeddedTitlebarState() {
		return prefs.getInt("key_embeded_titlebar_enabled_state", -1);
	}
	
	public void setEmbeddedTitlebarState(int settingState) {
		PrefsUtils.apply(prefs.edit().putInt("key_embeded_titlebar_enabled_state", settingState));
	}

	public int getWupEnvironment() {
		// Returns 1 when unset; nothing in this class writes this key.
		return prefs.getInt("wup_environment", 1);
	}
	
	public void setHasEverLoggedIn(boolean hasEverLogIn) {
		editor.putBoolean("key_has_ever_login", hasEverLogIn);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setCanUseQproxyUnderProxy(boolean canUseTunnel) {
		editor.putBoolean("key_can_use_qproxy_under_proxy", canUseTunnel);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setCanUseAdblockUnderDirect(boolean canUseAdblock) {
		editor.putBoolean("key_can_use_adblock_under_direct", canUseAdblock);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setCanUseDynamicCanvasGpu(boolean canUseDynCanvasGpu) {
		editor.putBoolean("key_can_use_dynamic_canvas_gpu", canUseDynCanvasGpu);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setTbsPushRestartDelay(int delaytime) {
		editor.putInt("key_tbs_push_restart_delaytime", delaytime);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setConvertGetToPost(String option) {
		// Null or empty input stores nothing. A non-numeric string stores 0, so "abc" gives 0
		// while "2" gives 2.
		if(option == null || option.length() < 1) {
			return;
		}
		int op = 0;
		try {
			op = Integer.parseInt(option);
		} catch(Exception e) {
			op = 0;
		}
		
		// Stored through the shared editor and flushed only outside batch mode.
		editor.putInt("key_can_convert_get_to_post", op);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	// 负数不保存
	public void setConvertGetToPostHttpHeader(int httpHeaderOp) {
		if(httpHeaderOp < 0) {
			return;
		}
		editor.putInt("key_can_convert_get_to_post_httpheader", httpHeaderOp);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public int getConvertGetToPostHttpHeader() {
		 return prefs.getInt("key_can_convert_get_to_post_httpheader", 0);
	}
	
	public boolean hasEverLoggedIn() {
		return prefs.getBoolean("key_has_ever_login", false);
	}
	
	public boolean canUseQproxyUnderProxy() {
		return prefs.getBoolean("key_can_use_qproxy_under_proxy", false);
	}
	
	public boolean canUseAdblockUnderDirect() {
		return prefs.getBoolean("key_can_use_adblock_under_direct", false);
	}
	
	public boolean canUseDynamicCanvasGpu() {
		// Unlike the neighbouring capability flags, this one defaults to true.
		return prefs.getBoolean("key_can_use_dynamic_canvas_gpu", true);
	}
	
	public int getConvertGetToPost() {
		return prefs.getInt("key_can_convert_get_to_post", 0);
	}
	
	public boolean isCheckJsDomain() {
		return prefs.getBoolean("key_is_check_jsdomain", true);
	}
	
	public void setLastEngineType(int engineType) {
		editor.putInt("key_last_engine_type", engineType);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public int getLastEngineType() {
		// Returns -1 when no engine type was stored.
		return prefs.getInt("key_last_engine_type", -1);
	}
	
	/**
	 * Removes the seven skin and image keys in one write on its own editor, so their getters
	 * return defaults afterwards. setLightOpened then goes through the shared editor, so in batch
	 * mode the light flag waits for commitAndExitBatch while the removals are already written.
	 */
	public void resetSkinSettings() {
		PrefsUtils.apply(
				prefs.edit()
				.remove("key_skin_index_6_0_0_1500")
				.remove("key_skin_bg_type_6_0_0_1500")
				.remove("setting_key_load_image")
				.remove("key_last_skin_index_6_0_0_1500")
				.remove("key_last_skin_bg_type_6_0_0_1500")
				.remove("key_last_skin_name_600_1500")
				.remove("setting_key_load_wifi_image"));
		setLightOpened(true);
	}


	public boolean isResetDbTablePlugin(){
		// Returns true when unset; setResetDbTablePlugin(false) records that the reset happened.
		// isResetDbTablePlugin53 follows the same pattern with its own key.
		return prefs.getBoolean("key_reset_db_table_plugin", true);
	}

	public void setResetDbTablePlugin(boolean isReset){
		editor.putBoolean("key_reset_db_table_plugin", isReset);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}

	public boolean isResetDbTablePlugin53(){
		return prefs.getBoolean("key_reset_db_table_plugin_5_3", true);
	}

	public void setResetDbTablePlugin53(boolean isReset){
		editor.putBoolean("key_reset_db_table_plugin_5_3", isReset);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public int getLastTimeSoftUpdateNum(){
		// Returns -1 when no count was stored.
		return prefs.getInt("key_last_time_soft_update_num", -1);
	}
	
	public boolean isQqMarketSilentInstall(){
		return prefs.getBoolean("key_qqmarket_silent_install", false);
	}


	public void setFrequentNeedAlertColumn(boolean needAlert) {
		PrefsUtils.apply(prefs.edit().putBoolean(
				"key_frequent_is_need_alert_colum_new", needAlert));
	}
	public boolean isFrequentNeedAlertColumn(){
		return prefs.getBoolean("key_frequent_is_need_alert_colum_new", true);
	}
				
	public void setFrequentDbSqlVersion(int ver) {
		PrefsUtils.apply(prefs.edit().putInt("key_frequent_db_sql_version", ver));
	}
	   
	public int getFrequentDbSqlVersion() {
		// Returns 23 when no version was stored.
		return prefs.getInt("key_frequent_db_sql_version", 23);
	}
	
	public boolean isFrequentNeedUpgradeFor60() {
		 return prefs.getBoolean("key_frequent_is_need_upgrade_for_60", true);

	}

	public void setFrequentNeedUpgradeFor60(boolean needUpgarde) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_frequent_is_need_upgrade_for_60", needUpgarde));
	}
	
	public void setSitesafeNeedAlertColumn(boolean needAlert) {
		PrefsUtils.apply(prefs.edit().putBoolean(
				"key_sitesafe_is_need_alert_colum_v10025", needAlert));
	}
	
	public boolean isSitesafeNeedAlertColumn(){
		return prefs.getBoolean("key_sitesafe_is_need_alert_colum_v10025", true);
	}
	
	public int getHomePageCount() {
		// Returns 2 when unset.
		return prefs.getInt("key_home_page_count", 2);
	}
	
	public void setHomePageCount( int i){
		PrefsUtils.apply(prefs.edit().putInt("key_home_page_count", i));
	}
	
	/**
     * 保存通知id集合，以逗号分隔
     * 
     * @param notificationIdSet
     */
    public void setNotificationIds(Set<String> notificationIdSet){
        // Each id is followed by a comma, so the set {"a","b"} is stored as "a,b," in the set's
        // iteration order. A null or empty set stores the empty string, which getNotificationIds
        // reads back as null.
        StringBuilder stringBuilder = new StringBuilder();
        if(notificationIdSet !=null ){
            for (String id : notificationIdSet) {
                stringBuilder.append(id);
                stringBuilder.append(",");
            }
        }
        // An OutOfMemoryError raised while writing is caught and ignored, so the call returns
        // normally.
        try{
        	PrefsUtils.apply(prefs.edit().putString("key_notification_ids", stringBuilder.toString()));
        } catch (OutOfMemoryError err) {
        	
        }
	}
    
    /**
     * 获取通知id集合
     * 
     * @return Set<String>，未保存时为 null
     */
    public Set<String> getNotificationIds(){
    	// Splits on commas. String.split drops the trailing empty piece left by the final comma,
    	// so "a,b," gives {"a","b"}, and duplicate ids collapse in the HashSet. Returns null
    	// rather than an empty set when the key is unset or empty.
    	Set<String> securityIdSet = null;
    	String securityIdString = prefs.getString("key_notification_ids", null);
    	if( !TextUtils.isEmpty(securityIdString)){
    		String [] securityIdArr =  securityIdString.split(",");
    		if(securityIdArr != null){
    			securityIdSet = new HashSet<String>();
                for (String id : securityIdArr) {
                    securityIdSet.add(id);
                }
    		}
    	}
    	return securityIdSet;
    }

	public void setInputHistoryNeedAlertColumn(boolean needAlert) {
		PrefsUtils.apply(prefs.edit().putBoolean(
				"key_input_history_is_need_alert_colum_500to530", needAlert));
	}

	public boolean isInputHistoryNeedAlertColumn() {
		return prefs.getBoolean(
				"key_input_history_is_need_alert_colum_500to530", true);
	}

	
	public boolean hasClipboardSuggestUrl() {
		return prefs.getBoolean("key_clipboard_have_suggest_url",false);
	}
	
	public void setClipboardSuggestUrl(boolean hasSuggestUrl) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_clipboard_have_suggest_url",hasSuggestUrl));
	}
	
	public boolean isClipboardHandleUrlSuccess(){
		return prefs.getBoolean("key_clipboard_handle_url_success",true);
	}
	
	public void setClipboardHandleUrlSuccess(boolean success) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_clipboard_handle_url_success",success));
	}

	public void setSearchEngineHasChangedV51(boolean flag){
		PrefsUtils.apply(prefs.edit().putBoolean("key_search_engine_has_changed_v5_1", flag));
	}
	public boolean isSearchEngineHasChangedV51(){
		return prefs.getBoolean("key_search_engine_has_changed_v5_1", false);
	}

	
	/**
	* set the wx appId.
	*/
	public void setWechatAppId(String appId){
		// A null id is stored as the empty string.
		PrefsUtils.apply(prefs.edit().putString("key_wechat_appid", appId == null ? "" : appId));
	}
	
	public void setCallWechatPattern(String pattern){
		PrefsUtils.apply(prefs.edit().putString("key_call_wechat_pattern", pattern == null ? "" : pattern));
	}
	
	public String getCallWechatPattern(){
		return prefs.getString("key_call_wechat_pattern", "http://weixin.qq.com/r/");
	}
	   
	public int getMetricsDatabaseVersion() {
		// Returns 0 when no version was stored.
		return prefs.getInt("Key4MetricsStaticsDataBaseVersion", 0);
	}
	   
	public void setMetricsDatabaseVersion(int ver) {
		PrefsUtils.apply(prefs.edit().putInt("Key4MetricsStaticsDataBaseVersion" ,ver));
	}
	
	public boolean isVideoSendToLauncher() {
		return prefs.getBoolean("key_video_send_to_launcher_flag",false);
	}
	   
	public void setNeedTokenFeature(boolean isPrivate) {
		editor.putBoolean("key_need_token_feature", isPrivate);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setNeedWeatherTokenFeature(boolean isPrivate) {
		editor.putBoolean("key_need_weather_token_feature", isPrivate);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setNeedPointTokenFeature(boolean isPrivate) {
		editor.putBoolean("key_need_point_token_feature", isPrivate);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setForceSniffer(boolean force) {
		editor.putBoolean("key_force_sniffer", force);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public boolean hasPluginPushRequest() {
		return prefs.getBoolean("key_have_plugin_push_request", false);
	}
	
	public void setPluginPushRequest(boolean have) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_have_plugin_push_request", have));
	}
	
	public int getUnsuccessStartPluginRequestCount() {
		// Returns 0 when unset. This class stores whatever count it is given and does no counting
		// itself; the push counter below works the same way.
		return prefs.getInt("key_unsuccess_start_plugin_request_count", 0);
	}
	
	public void setUnsuccessStartPluginRequestCount(int count) {
		PrefsUtils.apply(prefs.edit().putInt("key_unsuccess_start_plugin_request_count", count));
	}
	
	public int getUnsuccessStartPushRequestCount() {
		return prefs.getInt("key_unsuccess_start_push_request_count", 0);
	}
	
	public void setUnsuccessStartPushRequestCount(int count) {
		PrefsUtils.apply(prefs.edit().putInt("key_unsuccess_start_push_request_count", count));
	}

	public void setTopUrlUpdateTime(int timeInMinutes) {
		editor.putInt("key_top_url_update_time", timeInMinutes);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setTopUrlLastRequestTime(long time) {
		editor.putLong("key_top_url_last_request_time", time);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setQvodSupportType(int type) {
		editor.putInt("key_qvod_support_type", type);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setBdhdSupportType(int type) {
		editor.putInt("key_bdhd_support_type", type);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setExtendRuleUpdated(boolean updated) {
		editor.putBoolean("key_extend_rule_pdated", updated);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setExtendRuleVersion(int versionCode) {
		editor.putInt("key_extend_rule_version", versionCode);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public int getExtendRuleVersion() {
		// Returns 4 when no version was stored.
		return prefs.getInt("key_extend_rule_version", 4);
	}

	/* 域名白名单规则 */
	public boolean isDomainWhiteListExpired() {
		// True once seven days have passed since clearDomainWhiteList last ran, and also true when
		// it has never run.
		return isCmdExpired("domain_white_list", 7);
	}

	/**
	 * Records the current time as the last run of the domain white list command, which restarts
	 * the seven-day window checked by isDomainWhiteListExpired.
	 */
	public void clearDomainWhiteList() {
		markCmdExecuted("domain_white_list");
	}

	public void setNeedReqJsApiList(boolean needReq){
        editor.putBoolean("key_need_req_js_api_list", needReq);
        if(!batchMode){
            PrefsUtils.apply(editor);
        }
    }

	public boolean isPreferenceExpired() {
		// Same seven-day rule as isDomainWhiteListExpired, keyed on the preference command.
		return isCmdExpired("preference", 7);
	}

	/**
	 * Stores the current time for the preference command, so isPreferenceExpired is false for the
	 * next seven days.
	 */
	public void clearPreference() {
		markCmdExecuted("preference");
	}

	public void setAutoUpdateDialogMaxCount(int maxCount){
		PrefsUtils.apply(prefs.edit().putInt("key_autoupdate_dialog_maxcount", maxCount));
	}
	
	public void setAutoUpdatePath(String path){
		PrefsUtils.apply(prefs.edit().putString("key_autoupdate_path0025", path));
	}
	
	public String getAutoUpdatePath(){
		return prefs.getString("key_autoupdate_path0025", "");
	}
	
	public void setAutoUpdateDialogCount(int count){
		PrefsUtils.apply(prefs.edit().putInt("key_autoupdate_dialog_count", count));
	}
	
	public int getAutoUpdateDownloadId() {
		// Returns -1 when no download id was stored.
		return prefs.getInt("key_autoupdate_downloadid", -1);
	}
	
	public void setAutoUpdateDownloadId(int id) {
		PrefsUtils.apply(prefs.edit().putInt("key_autoupdate_downloadid", id));
	}
	
	public void setAutoUpdateAuthor(boolean isAuto){
		PrefsUtils.apply(prefs.edit().putBoolean("key_autoupdate_author", isAuto));
	}
	
	public boolean isAutoUpdateAuthor(){
		// Returns true when unset.
		return prefs.getBoolean("key_autoupdate_author", true);
	}
	
	public void setPluginListMd5(String str) {
		PrefsUtils.apply(prefs.edit().putString("key_plugin_list_md5", str));
	}
	
	public String getPluginListMd5() {
		return prefs.getString("key_plugin_list_md5", "");
	}
	
	public void setPluginListSucceeded(boolean isSucceeded) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_plugin_list_succ0025", isSucceeded));
	}

	public boolean isPluginListSucceeded() {
		return prefs.getBoolean("key_plugin_list_succ0025", false);
	}
	
	public int getQabIsArm7() {
		 // Returns -1 while unknown; setQabIsArm7 stores whatever int it is given.
		 return prefs.getInt("key_qab_is_arm7", -1);
	}

	public void setQabIsArm7(int qabIsArm7) {
		PrefsUtils.apply(prefs.edit().putInt("key_qab_is_arm7", qabIsArm7));
	}

	public int getFontSize(){
		// Returns -1 when no font size is stored.
		if (prefs.contains("font_size")) {
			return prefs.getInt("font_size", -1);
		}else{
			return prefs.getInt("font_size", -1);
		}
	}

	public void setFontSize(int size){
		PrefsUtils.apply(prefs.edit().putInt("font_size", size));
	}

	public int getLastFontSize(){
		// Checks contains first and returns -1 for an absent key.
		if (prefs.contains("key_last_font_size")) {
			return prefs.getInt("key_last_font_size", -1);
		}
		return -1;
	}
	
	public void setLastFontSize(int size){
		PrefsUtils.apply(prefs.edit().putInt("key_last_font_size", size));
	}
	
	/*
	 * 当前值为 2 时，只有 isForceReport 为 true 才会覆盖
	 */
	public void setNeedReportUb(int reportUb , boolean isForceReport ){
		// With the stored value 2, setNeedReportUb(0, false) changes nothing and
		// setNeedReportUb(0, true) stores 0. With any other stored value, including the default 1,
		// both calls store.
		if(isForceReport || getNeedReportUb() != 2){
			PrefsUtils.apply(prefs.edit().putInt("key_need_report_ub", reportUb));
		}
	}
	
	public int getNeedReportUb(){
		// Returns 1 when unset.
		return prefs.getInt("key_need_report_ub", 1);
	}
	
	public void setFirstOpenMenu(boolean isFirst) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_first_open_menu", isFirst));
	}
	
	public boolean isFirstOpenMenu() {
		return prefs.getBoolean("key_first_open_menu", true);
	}
	
	public void setOpenWifiProxyWup(boolean isNeedOpen) {
		editor.putBoolean("key_open_wifi_proxy_wup", isNeedOpen);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public boolean isOpenWifiProxyWup() {
		return prefs.getBoolean("key_open_wifi_proxy_wup", false);
	}
	
	public void clearUiUrl() {
		// Stores the current time for the ui_url command, so isUiUrlExpired stays false for seven
		// days. clearUiIpList and isUiIpListExpired pair the same way.
		markCmdExecuted("ui_url");
	}

	public boolean isUiUrlExpired() {
		return isCmdExpired("ui_url", 7);
	}

	public void clearUiIpList() {
		markCmdExecuted("ui_iplist");
	}
	public boolean isUiIpListExpired() {
		return isCmdExpired("ui_iplist", 7);
	}

	public boolean isForceEdgeGesture() {
		return prefs.getBoolean(forceEdgeGestureKey, false);
	}

	public int getYybButtonShowState(){
		// Reads the key "YYBButtonShow" through the down-key prefix; an unset or non-numeric value
		// gives 2.
		return getPreferenceDownKeyAsInteger("YYBButtonShow" , 2);
	}

	public void setLauncherPkgName(String packageName){
		editor.putString("key_report_launcher_pkg_name", packageName);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}

	public String getLauncherPkgName(){
		return prefs.getString("key_report_launcher_pkg_name" , "");
	}

	public void setHasReportLauncherPkgName(boolean hasReport){
		editor.putBoolean("key_has_report_launcher_pkg_name", hasReport);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}

	public boolean hasReportLauncherPkgName(){
		return prefs.getBoolean("key_has_report_launcher_pkg_name", false);
	}
	
	public boolean isBaiduNeedCreateDesktopIcon(){
		return prefs.getBoolean("key_baidu_need_create_desktop_icon",true);
	}
	
	public void setBaiduNeedCreateDesktopIcon(boolean needCreate) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_baidu_need_create_desktop_icon",needCreate));
	}
	public boolean isBaiduCreateDesktopIcon(){
		return prefs.getBoolean("key_baidu_create_desktop_icon",false);
	}
	
	public void setBaiduCreateDesktopIconType(byte type){
		// The byte is widened to int on storage.
		editor.putInt("key_baidu_create_desktop_icon_type", type);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public boolean isEnableDnsLocalhostQproxy() {
		return prefs.getBoolean("key_enable_dns_localhost_qproxy", false);
	}
	
	public void setEnableDnsLocalhostQproxy(boolean enable) {
		editor.putBoolean("key_enable_dns_localhost_qproxy", enable);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public boolean isFrequentCreateDesktopIcon(){
		return prefs.getBoolean("key_frequent_create_desktop_icon",false);
	}
	
	public byte getInputSmartboxConnectMode() {
		// Stored as an int and narrowed back with a byte cast, so values set through
		// setInputSmartboxConnectMode round-trip unchanged. Returns 0 when unset.
		return (byte) prefs.getInt("key_input_smartbox_connect_mode", 0);
	}
	
	public void setInputSmartboxConnectMode(byte mode) {
		PrefsUtils.apply(prefs.edit().putInt("key_input_smartbox_connect_mode", mode));
	}

	public byte getInputSmartboxConnectApnType() {
			// Returns 4 when unset; nothing in this class writes this key.
			return (byte) prefs.getInt("key_input_smartbox_connect_apn_type", 4);
	}
	
	public void setMyvideoShowGuessYourFav(boolean show) {
		editor.putBoolean("key_myvideo_show_guess_your_fav", show);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public void setInputSmartboxConnectLastInfo(String group) {
			PrefsUtils.apply(prefs.edit().putString("key_input_smartbox_connect_last_info", group));
	}

	public boolean isComparePriceEnabled() {
		return prefs.getBoolean("key_compare_price", true);
	}
	
	public void setComparePriceEnabled(boolean enable) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_compare_price", enable));
	}

	public String getSearchEngineUpdateVerReset() {
	    	return prefs.getString("key_search_engine_updata_ver_reset", "");
	    }
	public void setSearchEngineUpdateVerReset(String reset) {
		// Null or empty input stores the empty string. Any other value is stored with a "0&"
		// prefix, so "abc" becomes "0&abc" (0 + "&" concatenates as a string). The getter returns
		// the stored form with the prefix.
		if (TextUtils.isEmpty(reset)) {
			PrefsUtils.apply(prefs.edit().putString("key_search_engine_updata_ver_reset", ""));
		} else {
			PrefsUtils.apply(prefs.edit().putString("key_search_engine_updata_ver_reset", 0 + "&" + reset));
		}
		}
	
	public void setUploadBugFixedLog(boolean isUpload){
		PrefsUtils.apply(prefs.edit().putBoolean("key_upload_bug_fixed_log", isUpload));
	}

	/** Stores the screenshot default the first time, so every process reads the same value. */
	public void loadScreenshotSetting(){
		if(!prefs.contains("key_screen_shot")){
			// isScreenShot yields true while the key is absent, so this stores true. It uses
			// commit rather than PrefsUtils.apply.
			prefs.edit().putBoolean("key_screen_shot", isScreenShot()).commit();
		}
	}

	public boolean isScreenShot(){
		// Returns true when unset.
		return prefs.getBoolean("key_screen_shot", true);
	}
	
	/**
	 * 值有变化时才写入
	 */	      
	public void setScreenshotEnabled(boolean value){
		// Reads first and commits only when the value differs, so repeated calls with the same
		// value cause no write.
		if(isScreenShot() != value){
			prefs.edit().putBoolean("key_screen_shot", value).commit();
		}
	}
	
	public void setScreenshotSettingChanged(boolean value){
		prefs.edit().putBoolean("key_screen_shot_user_clicked", value).commit();
	}
	
	public void setLastFileSendAppNames(ArrayList<String> fileSendAppNames) {
		// A null list stores the empty string.
		if(fileSendAppNames == null){
			PrefsUtils.apply(prefs.edit().putString("key_last_file_send_app_names", ""));
			return;
		}
		StringBuilder builder = new StringBuilder();
		// Each name gets a trailing bar, so ["a","b"] is stored as "a|b|".
		for (int i = 0; i < fileSendAppNames.size(); i++) 
		{
			builder.append(fileSendAppNames.get(i)).append("|");
		}
		String subString = builder.toString();
    	PrefsUtils.apply(prefs.edit().putString("key_last_file_send_app_names", subString));
	}
	
	public ArrayList<String> getLastFileSendAppNames() {
		ArrayList<String> result = new ArrayList<String>();
		// The bar is escaped because split takes a regex, and trailing empty pieces are dropped,
		// so "a|b|" gives ["a","b"]. An unset key gives an empty list, while a stored empty string
		// gives a list holding one empty string.
		String string = prefs.getString("key_last_file_send_app_names", null);
		if(string != null){
			String[] array = string.split("\\|");
			for (int i = 0; i < array.length; i++) 
			{
				result.add(array[i]);
				
			}
		}
		return result;
	}
	
	public void setSearchEngineIsReset0(boolean isReset) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_search_engine_is_reset_0", isReset));
	}
	
	public void setVideoCache2g3gConfirmTime(long time) {
		PrefsUtils.apply(prefs.edit().putLong("key_video_Cache_2g3g_confirm_time", time));
	}
	
	public void setPrefetchReadH5Cache(boolean isPrefetchReadH5Cache) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_prefetch_read_h5_cache", isPrefetchReadH5Cache));
	}
	
	public boolean canShowSwitch() {
		// Returns true when unset.
		return prefs.getBoolean("key_can_show_switch", true);
	}
	
	public void setCanShowSwitch(boolean show) {
		editor.putBoolean("key_can_show_switch", show);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
    
    public void setFirstBootTime(long time) {
        editor.putLong("key_first_boot_time", time);
        if(!batchMode){
            PrefsUtils.apply(editor);
        }
    }
    
    public void setDownloadSizeThreshold(float size) {
        editor.putFloat("key_dowload_size_threshold", size);
        if(!batchMode){
            PrefsUtils.apply(editor);
        }
    }
    
    public void setVideoSameLayer(boolean isSamelayer) {
    	editor.putBoolean("key_video_same_layer", isSamelayer);
    	if(!batchMode){
    		PrefsUtils.apply(editor);
    	}
    }
    
    public boolean isVideoSameLayer() {
    	return prefs.getBoolean("key_video_same_layer", false);
    }
    
    public void setSdkVideoSameLayer(boolean isSamelayer) {
    	editor.putBoolean("key_sdk_video_same_layer", isSamelayer);
    	if(!batchMode){
    		PrefsUtils.apply(editor);
    	}
    }
	public boolean isSdkVideoSameLayer() {
		// The SDK flag defaults to true, while isVideoSameLayer defaults to false.
		return prefs.getBoolean("key_sdk_video_same_layer", true);
	}

	public void setPreferenceDownKey(String key, String value ){
		// Prefixes the key with key_preference_down_key_, so "YYBButtonShow" is stored under
		// key_preference_down_key_YYBButtonShow. getPreferenceDownKey and
		// getPreferenceDownKeyAsInteger build the same name.
		editor.putString("key_preference_down_key_" + key, value);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}

	public String getPreferenceDownKey(String key){
		return prefs.getString("key_preference_down_key_" + key, "");
	}

	/*
	 * 取整数值，无法解析时返回 defaultvalue
	 */
	public Integer getPreferenceDownKeyAsInteger(String key, int defaultvalue){
		// An unset key yields "", which Integer.valueOf rejects, so the default is returned, as it
		// is for text such as "x"; "5" gives 5.
		String value = prefs.getString("key_preference_down_key_" + key, "");
		Integer intValue = defaultvalue;
		try {
			intValue = Integer.valueOf(value).intValue();
		} catch (Exception e) {

		}
		return intValue;
	}

	public void setEnableQua2(boolean enable) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_enable_qua_2", enable));
	}

	public boolean isEnableQua2() {
		return prefs.getBoolean("key_enable_qua_2", true);
	}

	public String getLastLoginDate() {
		return prefs.getString("key_last_login_date", "");
	}

	public void setLastLoginDate(String lastLogin) {
		editor.putString("key_last_login_date", lastLogin);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}
	
	public int getProtectEyeColor() {
		return prefs.getInt("key_protect_eye_color", -1);
	}
	
	public void setProtectEyeColor(int value) {
		PrefsUtils.apply(prefs.edit().putInt("key_protect_eye_color", value));
	}

	public String getLastReportLoginInfoDate()
	{
		return prefs.getString("key_last_report_login_info_date", "");
	}

	public void setLastReportLoginInfoDate(String lastReportLoginInfoDate)
	{
		PrefsUtils.apply(prefs.edit().putString("key_last_report_login_info_date", lastReportLoginInfoDate));
	}

	public void setDirectUrlReportEnabled(boolean enable){
		PrefsUtils.apply(prefs.edit().putBoolean("key_is_direct_url_report_enabled", enable));
	}

	public int getJsonSizeForPv(){
		// Returns 51,200 (1024 × 50) when unset.
		return prefs.getInt("key_json_size_for_pv", 1024*50);
	}

	public void setJsonSizeForPv(int size){
		// Values of 1024 or less are ignored, so 1024 leaves the old value and 1025 is stored.
		if(size > 1024){
			PrefsUtils.apply(prefs.edit().putInt("key_json_size_for_pv", size));
		}
	}

	public int getHijackProofLength(){
		// Returns 1000 when unset.
		return prefs.getInt("key_hijack_proof_length", 1000);
	}

	public void setHijackProofLength(int length){
		// Stores only values from 101 to 499,999. The bounds themselves are rejected, so 100 and
		// 500,000 leave the old value.
		if(length > 100 && length < 500000){
			PrefsUtils.apply(prefs.edit().putInt("key_hijack_proof_length", length));
		}
	}
	
	public int getHijackDataUploadProbability() {
		// Returns 1 when unset. The setter and the max-time setter below accept only 0 to 10
		// inclusive; any other value leaves the stored one unchanged.
		return prefs.getInt("key_hijack_data_upload_probablity", 1);
	}

	public void setHijackDataUploadProbability(int length){
		if(length >= 0 && length <= 10){
			PrefsUtils.apply(prefs.edit().putInt("key_hijack_data_upload_probablity", length));
		}
	}

	public int getHijackDataUploadProofMaxTime(){
		return prefs.getInt("key_hijack_data_upload_proof_maxtime", 1);
	}

	public void setHijackDataUploadProofMaxTime(int length){
		if(length >= 0 && length <= 10){
			PrefsUtils.apply(prefs.edit().putInt("key_hijack_data_upload_proof_maxtime", length));
		}
	}

	public void setLastResolvedWupAddress(String url){
		PrefsUtils.apply(prefs.edit().putString("key_last_resovled_wup_address", "http://"+url+":8080"));
	}
	
	public String getLastResolvedWupAddress(){
		return prefs.getString("key_last_resovled_wup_address","");
	}

	public void setQbInstaller(String qbInstaller){
		editor.putString("key_qb_installer", qbInstaller);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}

	public boolean isShowBubbleOnSettingMenu(){
		return prefs.getBoolean("key_is_show_bubble_on_setting_menu_v1", true);
	}

	public void setShowBubbleOnSettingMenu(boolean isShow){
		editor.putBoolean("key_is_show_bubble_on_setting_menu_v1", isShow);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}

	public String getQbInstaller(){
		return prefs.getString("key_qb_installer", "");
	}

	public boolean isYybDownloadTask(){
		return prefs.getBoolean("key_preference_download_key_isyybdownload_task", false);
	}

	public void setYybDownloadTask(boolean bFlag){
		// Puts on the shared editor and applies it at once whatever batchMode is, so any changes
		// other setters queued in batch mode are written with it.
		PrefsUtils.apply(editor.putBoolean("key_preference_download_key_isyybdownload_task", bFlag));
	}

	public void setGuanjianDlgShowInterval(long interval){
		PrefsUtils.apply(prefs.edit().putLong("key_preference_guanjian_dlg_show_interval", interval));
	}

	public void setSkinEggsHideFlag(boolean hide) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_skin_eggs_hide_flag_5_7_0_release", hide));
	}
	/**
	 * 是否支持主activity沉浸式状态栏
	 * @return
	 */
	public boolean isMainActivityImmStatusBar(){
		return prefs.getBoolean("key_mainactivity_imm_status_bar", false);
	}
	
	/**
	 * 设置主acitivity是否支持沉浸式状态栏
	 * @param on
	 */
	public void setMainActivityImmStatusBar(boolean on){
		PrefsUtils.apply(prefs.edit().putBoolean("key_mainactivity_imm_status_bar", on));
	}

	public boolean isSkinEggsExitsFlag() {
		return prefs.getBoolean("key_skin_eggs_exits_flag_5_7_0_release", false);
	}

	public void setShowUserPointsEntrance(boolean flag) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_show_user_points_entrance_release", flag));
	}

	public void setDeleteTaskWithFileDelete(boolean isOn) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_delete_task_with_file_delete", isOn));
	}

	public boolean isDeleteTaskWithFileDelete() {
		return prefs.getBoolean("key_delete_task_with_file_delete", false);
	}

	public int getFixedZero() {
		// Always returns 0 and reads no preference.
		return 0;
	}

	public void setAppMarketRecommendProf(String config) {
		PrefsUtils.apply(prefs.edit().putString("key_app_market_recomment_prof", config));
	}

	public String getAppMarketRecommendProf() {
		return prefs.getString("key_app_market_recomment_prof", "");
	}

	public void setAppMarketRecommendVersion(int version){
		PrefsUtils.apply(prefs.edit().putInt("key_app_market_recomment_version", version));
	}

	public int getAppMarketRecommendVersion(){
		// Returns -1 when no version was stored.
		return prefs.getInt("key_app_market_recomment_version", -1);
	}

	public int getDefaultBrowserShowDay() {
		return prefs.getInt("key_default_browser_show_day", 3);
	}

	public void setDefaultBrowserShowDay(int showday){
		PrefsUtils.apply(prefs.edit().putInt("key_default_browser_show_day", showday));
	}

	public int getDefaultBrowserDismissDay(){
		return prefs.getInt("key_default_browser_dimiss_day", 7);
	}

	public void setDefaultBrowserDismissDay(int dismissday){
		PrefsUtils.apply(prefs.edit().putInt("key_default_browser_dimiss_day", dismissday));
	}

	public void setShowAppointDownloadTaskPot(boolean show) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_show_appoint_downloadtask_pot", show));
	}

	public boolean isShowAppointDownloadTaskPot() {
		return prefs.getBoolean("key_show_appoint_downloadtask_pot", false);
	}

	public int getDefaultBrowserVisitDay() {
		return prefs.getInt("key_default_browser_visit_day", 0);
	}

	public void setDefaultBrowserVisitDay(int visitday){
		PrefsUtils.apply(prefs.edit().putInt("key_default_browser_visit_day", visitday));
	}

	public long getDefaultBrowserVisitTime(){
		return prefs.getLong("key_default_browser_visit_time", 0);
	}

	public void setDefaultBrowserVisitTime(long time){
		PrefsUtils.apply(prefs.edit().putLong("key_default_browser_visit_time", time));
	}

	public void setLoginReqPreBuild(String str) {
		editor.putString("key_login_req_pre_build", str);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}

	public String getLoginReqPreBuild() {
		// An empty value and the value "0025" (compared ignoring case) are treated alike, and both
		// return the empty string.
		String value = prefs.getString("key_login_req_pre_build", "");
		if (TextUtils.isEmpty(value) || StringUtils.isStringEqualsIgnoreCase(value, "0025")) {
			return "";
		}
		return value;
	}

	/*
	 * 倒序保存，每个字符前插入长度递减的随机数字串
	 */
	public void setServerGivenClCutBad(String str) {
		// Null or empty input stores nothing. Walks the string from its last character to its
		// first, writing before each character the string from StringUtils.RandomNumberString(i +
		// 1). For "ab" this gives two random digits, 'b', one random digit, 'a', such as "37b5a";
		// n characters take n + n(n+1)/2 places, 5 for n = 2.
		if(!TextUtils.isEmpty(str)) {
			StringBuilder str_bad = new StringBuilder();
			for(int i = str.length() - 1; i >= 0; i--) {
				str_bad.append(StringUtils.RandomNumberString(i + 1));
				str_bad.append(str.charAt(i));
			}
			editor.putString("key_server_given_cl_cut_bad", str_bad.toString());
			if(!batchMode){
				PrefsUtils.apply(editor);
			}
		}
	}

	public String getServerGivenClCutBad() {
		String str = prefs.getString("key_server_given_cl_cut_bad", "");
		String result;
		// Returns the empty string when nothing is stored.
		if (TextUtils.isEmpty(str)) {
			result = "";
		} else {
			// 从末尾开始取字符，每次多跳过一位随机数字
			int step = 1;
			StringBuilder str_good = new StringBuilder();
			// Decoding "37b5a" reads index 4 ('a'), then index 2 ('b'), then reaches -1 and stops,
			// giving "ab". This depends on the setter inserting exactly i + 1 characters before
			// each original character.
			for (int i = str.length() - 1; i >= 0; i -= step) {
				step++;
				str_good.append(str.charAt(i));
			}
			result = str_good.toString();
		}
		return result;
	}

	/**
	 * Stores the current epoch time under key_cmd_ex_t_ followed by the command name; isCmdExpired
	 * reads the same key.
	 */
	private void markCmdExecuted(String cmd) {
		editor.putLong("key_cmd_ex_t_" + cmd, System.currentTimeMillis());
		if (!batchMode) {
			PrefsUtils.apply(editor);
		}
	}

	private boolean isCmdExpired(String cmd, int days) {
		// An absent key reads as -1, so the difference exceeds any window and the command counts
		// as expired. Otherwise, with days = 7, it becomes expired once 604,800,000 ms have passed
		// since markCmdExecuted. A stored time later than now gives a negative difference and
		// reads as not expired.
		long exTime = prefs.getLong("key_cmd_ex_t_" + cmd, -1);
		return (System.currentTimeMillis() - exTime) >= oneDayMillis * days;
	}

	public void setAndroidEnableFreakfixer(String option) {
		// Parses like setConvertGetToPost: null or empty stores nothing and a non-numeric string
		// stores 0. Outside batch mode the shared editor is committed rather than applied.
		if(option == null || option.length() < 1) {
			return;
		}
		int op = 0;
		try {
			op = Integer.parseInt(option);
		} catch(Exception e) {
			op = 0;
		}

		editor.putInt("key_android_enable_freakfixer", op);
		if(!batchMode){
			editor.commit();
		}
	}

	public int getAndroidEnableFreakfixer() {
		return prefs.getInt("key_android_enable_freakfixer", 0);
	}

	public String getLastMarketDispatchPackageName() {
		return prefs.getString("key_last_market_dsipatch_packagename", "");
	}

	public void setLastMarketDispatchPackageName(String packageName) {
		PrefsUtils.apply(prefs.edit().putString("key_last_market_dsipatch_packagename", packageName));
	}

	public void setApkDetectSegmentSize(int kbytes) {
		// Written with commit on its own editor, so batch mode does not delay it. Returns 256 when
		// unset.
		prefs
				.edit()
				.putInt("key_apk_detect_segment_size", kbytes)
				.commit();
	}

	public int getApkDetectSegmentSize(){
		return prefs.getInt("key_apk_detect_segment_size", 256);
	}

	public void setApkDetectStrategy(int strategy){
		prefs
				.edit()
				.putInt("key_apk_detect_strategy", strategy)
				.commit();
	}

	public int getApkDetectStrategy(){
		return prefs.getInt("key_apk_detect_strategy", 4);
	}

	public void setXunleiPluginEnable(boolean enable) {
		prefs
				.edit()
				.putBoolean("key_xunlei_plugin_enable", enable)
				.commit();
	}

	public boolean isXunleiPluginEnable() {
		return prefs.getBoolean("key_xunlei_plugin_enable", false);
	}

	public void setUserinfoStatState(int state) {
		editor.putInt("key_userinfo_stat_state", state);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}

	public int getUserinfoStatState() {
		return prefs.getInt("key_userinfo_stat_state", -1);
	}

	public void setUserinfoVid(int vid) {
		// Writes only when the value differs from the stored one, which is 0 when unset, so
		// setting 0 on an empty store writes nothing.
		if(getUserinfoVid() != vid) {
			prefs.edit().putInt("key_userinfo_v_id", vid).commit();
		}
	}

	public int getUserinfoVid() {
		return prefs.getInt("key_userinfo_v_id", 0);
	}

	public void setUserinfoVParam(String param) {
		// StringUtils.isStringEqual decides whether the value changed; the stored default is "".
		if(!StringUtils.isStringEqual(getUserinfoVParam(), param)) {
			prefs.edit().putString("key_userinfo_v_param", param).commit();
		}
	}

	public String getUserinfoVParam() {
		return prefs.getString("key_userinfo_v_param", "");
	}

	public void setUserinfoAuth(String auth) {
		// The stored value changes only when it differs, but the JNI call runs on every call while
		// ChromiumUtil reports Chromium in use, so the native side receives the value even when it
		// is unchanged.
		if(!StringUtils.isStringEqual(getUserinfoAuth(), auth)) {
			prefs.edit().putString("key_userinfo_auth", auth).commit();
		}

		if(ChromiumUtil.getIsUseChromium()) {
			JniUtil.setQAuth(auth);
		}
	}

	public String getUserinfoAuth() {
		return prefs.getString("key_userinfo_auth", "");
	}

	public void setDomainTime(int domainTime) {
		editor.putInt("key_domain_time", domainTime);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}

	public int getDomainTime() {
		return prefs.getInt("key_domain_time", 0);
	}

	public void setKeepReadingPreloadEnabled(boolean enable){
		// Keep-reading values live in the multi-process store and are written with commit.
		getMultiProcessPrefs().edit().putBoolean("key_key_keep_reading_preload", enable).commit();
	}

	public boolean isKeepReadingPreload(){
		// Preload defaults to true, while isKeepReadingEnable defaults to false.
		return getMultiProcessPrefs().getBoolean("key_key_keep_reading_preload", true);
	}

	public boolean isKeepReadingEnable(){
		return getMultiProcessPrefs().getBoolean("key_keep_reading_enable", false);
	}

	public void setKeepReadingEnabled(boolean enable){
		getMultiProcessPrefs().edit().putBoolean("key_keep_reading_enable", enable).commit();
	}

	public void setKeepReadingNewFlag(boolean enable){
		// This flag goes to the main store, not to the multi-process store used by the
		// neighbouring keep-reading accessors.
		prefs.edit().putBoolean("key_keep_reading_need_bubble", enable).commit();
	}

	public void setWebSplash(String url){
		editor.putString("web_splash", url);
		if(!batchMode){
			PrefsUtils.apply(editor);
		}
	}

	public String getWebSplash(){
		// Returns null, not "", when unset.
		return prefs.getString("web_splash", null);
	}

	public boolean isVideoDefaultFullscreen(){
		// DeviceUtils.shouldDisableVideoFullscreen overrides the stored value: when it returns
		// true, the result is false whatever was saved.
		return DeviceUtils.shouldDisableVideoFullscreen()?false:prefs.getBoolean("key_video_is_default_fullscreen", false);
	}

	public void setVideoDefaultFullscreen(boolean oritation){
		prefs.edit().putBoolean("key_video_is_default_fullscreen", oritation).commit();
	}
	/**
	 *
	 * @param arguments 0 || 1|104|100|60|2<br/>
	 * 参数说明:<br/>
	 * 为0表示采集关闭;<br/>
	 * 第一个参数为1代表采集开关打开;第2个代表一次最大上传条数(int型)，第三个参数表示最大的size(int型),第4个参数表示上传的间隔时间(分钟)，第五个参数表示上传时使用APN的类型，可选的第六个参数为1时表示需要代理 <br/>
	 */
	public void setTbsInfoUploadArguments(String arguments) {
		// Null or empty input changes nothing.
		if(arguments == null || arguments.length() < 1) {
			return;
		}

		// Splits on a literal bar. A lone "0", or any string whose first field is "0", writes the
		// off defaults: switch and refresh false, 15 items, size 20, 60 minutes, APN 4 and no
		// proxy.
		String[] key = arguments.split("\\|");
		if ((arguments.equalsIgnoreCase("0")) || (key[0].equalsIgnoreCase("0"))) {
			editor.putBoolean("key_tbs_info_upload_argument_switcher", false);
			editor.putBoolean("key_tbs_info_upload_refresh", false);
			editor.putInt("key_tbs_info_upload_argument_max_number", 15);
			editor.putInt("key_tbs_info_upload_argument_max_size", 20);
			editor.putLong("key_tbs_info_upload_argument_time", 60L);
			editor.putInt("key_tbs_info_upload_argument_apn", 4);
			editor.putBoolean("key_tbs_info_upload_needproxy", false);
			if(!batchMode){
				editor.commit();
			}
			return;
		}

		// Only 5 or 6 fields are used; with any other count and a first field other than "0",
		// nothing is written. For "1|104|100|60|2": max number 104 is capped to 100, max size is
		// 100, the interval is 60 minutes, the next upload is at now + 3,600,000 ms, the APN is 2,
		// and the proxy flag keeps its old value.
		if ((key.length == 5) || (key.length == 6)){
			try
			{
				// A first field other than "1" (and not "0") writes nothing, even with 5 or 6
				// fields.
				if (key[0].equalsIgnoreCase("1")) {
					editor.putBoolean("key_tbs_info_upload_argument_switcher", true);
					editor.putBoolean("key_tbs_info_upload_refresh", true);

					int maxNum = Integer.parseInt(key[1]);
					editor.putInt("key_tbs_info_upload_argument_max_number", maxNum > 100 ? 100 : maxNum);

					int maxSize = Integer.parseInt(key[2]);
					editor.putInt("key_tbs_info_upload_argument_max_size", maxSize > 100 ? 100 : maxSize);

					int tbsInfoUploadArgumentTime = Integer.parseInt(key[3]);
					editor.putLong("key_tbs_info_upload_argument_time", tbsInfoUploadArgumentTime);

					// The 60L makes the product long, so a large minute count cannot overflow int.
					// The stored value is an absolute time in epoch milliseconds.
					editor.putLong("key_tbs_info_upload_real_time", System.currentTimeMillis() + tbsInfoUploadArgumentTime * 60L * 1000);

					int tbsInfoUploadArgumentApn = Integer.parseInt(key[4]);
					editor.putInt("key_tbs_info_upload_argument_apn", tbsInfoUploadArgumentApn);

					if(key.length == 6) {
						int needProxy = Integer.parseInt(key[5]);
						// Only 1 turns the proxy on; any other number stores false.
						editor.putBoolean("key_tbs_info_upload_needproxy", (needProxy == 1) ? true : false);
					}

					if (!batchMode) {
						editor.commit();
					}
				}
			}catch (Exception e)
			{
				// Any parse failure, such as a non-numeric field, falls back to the same defaults
				// as the off case.
				editor.putBoolean("key_tbs_info_upload_argument_switcher", false);
				editor.putBoolean("key_tbs_info_upload_refresh", false);
				editor.putInt("key_tbs_info_upload_argument_max_number", 15);
				editor.putInt("key_tbs_info_upload_argument_max_size", 20);
				editor.putLong("key_tbs_info_upload_argument_time", 60L);
				editor.putInt("key_tbs_info_upload_argument_apn", 4);
				editor.putBoolean("key_tbs_info_upload_needproxy", false);
				if(!batchMode){
					editor.commit();
				}
			}
		}
	}


	public boolean isTbsInfoUploadArgumentSwitcher() {
		return prefs.getBoolean("key_tbs_info_upload_argument_switcher", false);
	}
	
	public int getTbsInfoUploadArgumentMaxNumber() {
		return prefs.getInt("key_tbs_info_upload_argument_max_number", 15);
	}
	
	public long getTbsInfoUploadArgumentTime() {
		return prefs.getLong("key_tbs_info_upload_argument_time", 60);
	}

	public long getTbsInfoUploadRealTime() {
		// Returns 60 when unset, which is far in the past compared with the epoch-millisecond
		// times the setters store.
		return prefs.getLong("key_tbs_info_upload_real_time", 60);
	}
	
	public boolean isTbsInfoUploadNeedProxy() {
		return prefs.getBoolean("key_tbs_info_upload_needproxy", false);
	}
	
	public void setTbsInfoUploadRealTime(long value) {
		// value is in minutes and is turned into an absolute epoch time, so 30 gives now +
		// 1,800,000 ms.
		editor.putLong("key_tbs_info_upload_real_time", System.currentTimeMillis() + value * 60 * 1000);
		if (!batchMode) {
			editor.commit();
		}
	}
	
	public int getTbsInfoUploadArgumentApn() {
		return prefs.getInt("key_tbs_info_upload_argument_apn", 4);
	}
	
	public boolean isTbsInfoUploadRefresh() {
		return prefs.getBoolean("key_tbs_info_upload_refresh", false);
	}

	public void setTbsInfoUploadRefresh(boolean value) {
		editor.putBoolean("key_tbs_info_upload_refresh", value);
		if (!batchMode) {
			editor.commit();
		}
	}

	public long getDownloadDlgP3Timeout(){
		return prefs.getLong("key_download_dlg_p3_timeout", 1000);
	}

	public void setDownloadDlgP3Timeout(long timeout){
		// Negative timeouts are ignored; 0 and above are stored through the editor's own apply.
		// Returns 1000 when unset.
		if(timeout>=0){
			prefs.edit().putLong("key_download_dlg_p3_timeout", timeout).apply();
		}
	}

	public boolean isFastLinkDataDefaultUs() {
		return prefs.getBoolean("key_fast_link_data_defalut_us", false);
	}

	public void setFastLinkDataDefaultUs(boolean b){
		prefs.edit().putBoolean("key_fast_link_data_defalut_us", b).commit();
	}


	public boolean isFastLinkDataDefaultZh() {
		return prefs.getBoolean("key_fast_link_data_defalut_zh", false);
	}

	public void setFastLinkDataDefaultZh(boolean b){
		prefs.edit().putBoolean("key_fast_link_data_defalut_zh", b).commit();
	}

	/**
	 * 是否第一次添加默认书签
	 * @return true, 属于第一次添加默认书签; false 不属于第一次添加默认书签
	 */
	public boolean isFirstAddDefaultBm(){
		return prefs.getBoolean("key_first_add_default_bm", true);
	}
	/**
	 * 打标是否为第一次添加默认书签
	 * @param b
	 */
	public void setFirstAddDefaultBm(boolean b){
		prefs.edit().putBoolean("key_first_add_default_bm", b).commit();
	}
	/**
	 * 是否第一次打开快捷面板
	 */
	public boolean isFirstOpenDefaultFastLink() {
		// Returns false until setFirstOpenDefaultFastLink(true) is stored.
		return prefs.getBoolean("key_first_op_default_fast_link", false);
	}

	/**
	 * 标记第一次打开快捷面板的flag
	 * @param b
	 */
	public void setFirstOpenDefaultFastLink(boolean b) {
		prefs.edit().putBoolean("key_first_op_default_fast_link", b).commit();
	}


	// ---- settings pages (window 104) and the default-browser guide

	/** A new browser version or core is known to be available. */
	public boolean hasUpdate() {
		return isNewVersion() || isNewCore();
	}

	public boolean isWifiAutoUpdate() {
		return prefs.getBoolean("key_wifi_auto_update", false);
	}

	public void setWifiAutoUpdate(boolean enable) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_wifi_auto_update", enable));
	}

	public boolean isAdaptFontEnabled() {
		return prefs.getBoolean("key_adapt_font", false);
	}

	public void setAdaptFontEnabled(boolean enable) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_adapt_font", enable));
	}

	/** Whether the one-time tip for the largest font size is still to be shown. */
	public boolean isFontSizeGearTipEnabled() {
		return prefs.getBoolean("key_font_size_gear_tip", true);
	}

	public void setFontSizeGearTipEnabled(boolean enable) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_font_size_gear_tip", enable));
	}

	public boolean shouldShowSwitchPadTips() {
		return prefs.getBoolean("key_show_switch_pad_tips", true);
	}

	public void setShowSwitchPadTips(boolean show) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_show_switch_pad_tips", show));
	}

	public void setWonderCacheCleared(boolean cleared) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_wonder_cache_cleared", cleared));
	}

	/** The old "default browser shown" marker; "lsjd" once it has been migrated. */
	public String getDefaultBrowserFlag() {
		return prefs.getString("key_default_browser_flag", "");
	}

	public void setDefaultBrowserFlag(String flag) {
		PrefsUtils.apply(prefs.edit().putString("key_default_browser_flag", flag));
	}

	public long getNextGuideTime() {
		// Returns 0 when no time was stored.
		return prefs.getLong("key_default_browser_guide_time", 0);
	}

	public void setNextGuideTime(long time) {
		PrefsUtils.apply(prefs.edit().putLong("key_default_browser_guide_time", time));
	}

	public int getGuideCount() {
		return prefs.getInt("key_default_browser_guide_count", 0);
	}

	public void setGuideCount(int count) {
		PrefsUtils.apply(prefs.edit().putInt("key_default_browser_guide_count", count));
	}

	/** Days on which the browser starts before the default-browser guide shows. */
	public int getGuideMaxCount() {
		return prefs.getInt("key_default_browser_guide_max_count", 3);
	}

	/** Days between two default-browser guides. */
	public int getGuideIntervalDays() {
		return prefs.getInt("key_default_browser_guide_interval", 7);
	}

	/** The downloads entry shows no count badge when set. */
	public boolean isDownloadCountHidden() {
		return prefs.getBoolean("key_download_count_hidden", false);
	}

	/** A number the server configured under key, or def. */
	public int getConfigValue(String key, int def) {
		// Reads the caller's key as given, with no prefix. Per the SharedPreferences contract,
		// getInt throws ClassCastException if that key holds a value that is not an int.
		return prefs.getInt(key, def);
	}

	/** The version tag of the last configuration received from the server. */
	public String getVersionTag() {
		return prefs.getString("key_config_version_tag", "");
	}

	/** 0 asks before installing a downloaded APK; other values install at once. */
	public int getAutoInstallMode() {
		return prefs.getInt("key_auto_install_mode", 0);
	}

	/** Set when another app started a download through the download service. */
	public void setHasExternalTask(boolean has) {
		prefs.edit().putBoolean("key_has_external_task", has).commit();
	}

	/** Whether MainActivity's status bar is shown (kept for the next start). */
	public void setStatusBarActive(boolean active) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_status_bar_active", active));
	}

	/** Whether the gray status bar takes the dark style (a server-set flag; light by default). */
	public boolean isStatusBarDark() {
		return prefs.getBoolean("key_status_bar_dark", false);
	}

	/** Restore defaults of the settings page: font size, private browsing, images, search engine. */
	public void restoreDefaults() {
		// Removes five keys on its own editor, then clearSearchEngineFlags applies the shared
		// editor, which also writes anything queued in batch mode. Afterwards getFontSize returns
		// -1, isIncognito returns false, both image getters return true and getSearchEngineName
		// returns its argument.
		PrefsUtils.apply(prefs.edit().remove("font_size").remove("key_incongnito")
				.remove("setting_key_load_image").remove("setting_key_load_wifi_image").remove("key_no_image_cache"));
		clearSearchEngineFlags();
	}

	public void setNoImageCache(boolean noCache) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_no_image_cache", noCache));
	}

	public int getWindowMode() {
		return prefs.getInt("key_window_mode", 0);
	}

	public void setSettingsRestored(boolean restored) {
		PrefsUtils.apply(prefs.edit().putBoolean("key_settings_restored", restored));
	}

	public void setIntroductionState(int state) {
		PrefsUtils.apply(prefs.edit().putInt("key_introduction_state", state));
	}

	public void setSyncMode(int mode) {
		PrefsUtils.apply(prefs.edit().putInt("key_sync_mode", mode));
	}

	/** The user turned off launcher shortcuts (no shortcut is offered at first start). */
	public boolean isShortcutDisabled() {
		return prefs.getBoolean("key_shortcut_disabled", false);
	}

	/** Set while finished downloads wait to be seen in the downloads window. */
	public boolean hasUnreadDownloads() {
		return prefs.getBoolean("key_has_unread_downloads", false);
	}

	public void setHasUnreadDownloads(boolean unread) {
		prefs.edit().putBoolean("key_has_unread_downloads", unread).commit();
	}

	/** "date:count" of the update checks that found no new version; see UpdateManager. */
	public String getUpdateCheckRecord() {
		return prefs.getString("key_update_check_record", "");
	}

	public void setUpdateCheckRecord(String record) {
		prefs.edit().putString("key_update_check_record", record).commit();
	}

	/** The X5 proxy is on by default (server setting). */
	public boolean isQProxyDefaultEnabled() {
		return prefs.getBoolean("key_qproxy_default_enabled", false);
	}

	/** The QAuth token the server gave for proxy requests; "" before the first one. */
	public String getQAuth() {
		return prefs.getString("key_qauth", "");
	}

	/** Direct URL reports (set by setDirectUrlReportEnabled). */
	public boolean isDirectReportEnabled() {
		return prefs.getBoolean("key_is_direct_url_report_enabled", false);
	}

	/** The server's switch for direct URL reports. */
	public boolean isDirectReportSwitchOn() {
		return prefs.getBoolean("key_direct_url_report_switch", false);
	}

	/** Whether direct URL reports may also be sent for pages loaded through the proxy. */
	public boolean isDirectReportProxyAllowed() {
		return prefs.getBoolean("key_direct_url_report_proxy", false);
	}

	/** Network types (Apn bits) on which direct URL reports are sent. */
	public int getDirectReportApnMask() {
		// Returns 0 when unset, meaning no network type is selected.
		return prefs.getInt("key_direct_url_report_apn", 0);
	}

	/** The page zoom step (0 the default size). */
	public int getZoomIndex() {
		return prefs.getInt("key_zoom_index", 0);
	}

	/** Visited links keep the colour of unvisited ones. */
	public boolean isVisitedLinkTrackingDisabled() {
		return prefs.getBoolean("key_disable_visited_link", false);
	}

	/** The address bar floats over the page instead of taking its own row. */
	public boolean isFloatAddressBarEnabled() {
		return prefs.getBoolean("key_float_address_bar", false);
	}

	/** Searches on the search site wait for the first start to finish (server setting). */
	public boolean isSearchDelayEnabled() {
		return prefs.getBoolean("key_search_delay_enabled", false);
	}

	public boolean isSearchDelayDone() {
		return prefs.getBoolean("key_search_delay_done", false);
	}

	/** MD5 of the splash package last saved (checked before the splash is shown). */
	public String getSplashMd5() {
		return prefs.getString("key_splash_md5", "");
	}

	public void setSplashMd5(String md5) {
		PrefsUtils.apply(prefs.edit().putString("key_splash_md5", md5));
	}

	/** Splashes of the HTML kind may be shown. */
	public boolean isSplashHtmlEnabled() {
		// Returns true until a false value is stored.
		return prefs.getBoolean("key_splash_html_enabled", true);
	}
}
