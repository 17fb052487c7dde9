/*
 * Provides a singleton over a process-switching SharedPreferences file, with static string and
 * boolean accessors and a few push and floating-window flags. The first instance copies a legacy
 * settings database into the preferences if that file exists, then deletes the file on a
 * background routine. Every write commits through one shared editor.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.browser.setting.multiproc.SwitchingPreferences;

import java.io.File;

public class AppSettings {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile AppSettings sInstance = null;

	Context context = null;

	SharedPreferences prefs = null;

	SharedPreferences.Editor editor = null;

	/**
	 * The fast path returns without locking; the second null check inside the lock stops two
	 * threads from both constructing an instance.
	 */
	public static AppSettings getInstance(){
		if(sInstance != null){
			return sInstance;
		}
		synchronized(AppSettings.class){
			if(sInstance == null){
				sInstance = new AppSettings(MttApplication.sContext);
			}
		}
		return sInstance;
	}

	private AppSettings(final Context context) {
		this.context = context;
		prefs = new SwitchingPreferences(context, "multi_proc_public_settings");
		editor = prefs.edit();
		final File dbFile = context.getDatabasePath("settings.db");
		// Without a legacy database file there is nothing to migrate.
		if (dbFile == null || !dbFile.exists()) {
			return;
		} else {
			PreferenceMigrator migrator = new PreferenceMigrator(context,
					editor);
			// Migration runs synchronously into the shared editor, so the values are copied before
			// the posted deletion can remove the source.
			migrator.migrateSettingsDb();
			RoutineDaemon.getInstance().post(new Runnable() {
				@Override
				public void run() {
					try {
						// Delete failures are ignored; if the file survives, the next construction
						// in a new process migrates it again.
						dbFile.delete();
					} catch (Exception e) {
					}
				}
			});
		}
	}

	private SharedPreferences getPrefs() {
		return prefs;
	}

	private SharedPreferences.Editor getEditor() {
		return editor;
	}

	public static String getString(String key, String defValue) {
		return getInstance().getPrefs().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit() stores synchronously and blocks the calling thread until the write finishes.
		getInstance().getEditor().putString(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		getInstance().getEditor().putBoolean(key, value).commit();
	}

	// 推送相关
	private static final String KEY_PUSH_GLOBAL = "push_global"; // 推送全局开关
	private static final String KEY_PUSH_COPY_URL_ENABLE = "push_copy_url_enable"; // 推送剪贴板开关

	public boolean isGlobalPushEnabled(){
		// Push options default to on when the key has never been written.
		return prefs.getBoolean(KEY_PUSH_GLOBAL, true);
	}

    public boolean isCopyUrlEnabled(){
        return prefs.getBoolean(KEY_PUSH_COPY_URL_ENABLE, true);
    }

    public void setCopyUrlEnabled(boolean bSet){
        editor.putBoolean(KEY_PUSH_COPY_URL_ENABLE, bSet).commit();
    }
    
    private static final String KEY_FLOAT_WINDOW_OPEN_FLAG = "key_float_window_open_flag";
    public boolean isFloatWindowOpen(){
    	// The floating-window flag defaults to off; no setter for it appears here.
    	return prefs.getBoolean(KEY_FLOAT_WINDOW_OPEN_FLAG, false);
    }

}
