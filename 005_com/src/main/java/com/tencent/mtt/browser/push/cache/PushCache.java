/*
 * Owns the two push tables in the main database. Constructing it creates "push_cache" and
 * "pushmessage" when they are missing. If an older "pushmessage" exists and the stored preference
 * time has expired, it adds a Uid column. The synchronized remove methods then delete rows by app
 * id, by a set Uid, or all rows. Every database exception is swallowed, so callers get no sign
 * that a step failed.
 */
package com.tencent.mtt.browser.push.cache;

import android.content.Context;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.MainDbHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

/**
 * push缓存表的创建与清理，所有数据库异常都被忽略
 */
public class PushCache {

	public static final String[] columns = { "ID", "POSITION", "CONTENT_ID", "TYPE", "COLSE",
			"DISP_FLAG", "CONTENT", "NAME", "DATA" }; 

	public PushCache() {
		initTables();
	}

	private void initTables() {
		DBHelper helper = MainDbHelper.getInstance();
		Context context = BrowserEngineManager.getInstance().getContext();
		try {
			// An existing push_cache table keeps its rows; only a missing one is created.
			if (!helper.exist("push_cache")) {
				helper.execSQL("CREATE TABLE " + "push_cache" + " ( " + "ID INTEGER PRIMARY KEY autoincrement, "
						+ // 序列ID
						"POSITION INTEGER DEFAULT 1, " + // push动作的posi
						"TIME INTEGER DEFAULT 1, "// push缓存的时间
						+ "DISPTYPE INTEGER DEFAULT 0, " +// push的type
						"WAITTIME INTEGER DEFAULT 0" + ");");
			}

			// An existing pushmessage table may lack Uid and goes through the migration. A newly
			// created one already has Uid and resets both push cache flags.
			if (helper.exist("pushmessage")) {
				// 处理增加UID列的逻辑，过期的偏好时间才有效
				addUidColumn(helper, context);
			} else {
				// pushmessage表不存在时新建
				helper.execSQL("CREATE TABLE " + "pushmessage" + " ( " + "ID INTEGER PRIMARY KEY autoincrement, "
						+ // 序列ID
						"appid TEXT, " + // AppId
						"IconText TEXT, " + // IconText
						"Param4App TEXT, " + // 透传字段,App使用
						"Uid TEXT, " + // Uid
						"vMsgData BLOB" +// 二进制消息数据
						");");
				// 新建表后重置push缓存标记
				BrowserEngineManager.getInstance().getPrefsStore().setPushCacheFlags(false, false);
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * 处理增加UID列的逻辑，过期的偏好时间才有效
	 */
	private void addUidColumn(DBHelper helper, Context context) {
		boolean isExpired = BrowserEngineManager.getInstance().getPrefsStore().isPreferenceExpired();
		// Without an expired preference time nothing is migrated now; the check runs again on
		// every construction.
		if (isExpired) {
			boolean exist = false;
			exist = helper.isColumnExist("pushmessage", "Uid");

			if (!exist) {
				try {
					helper.execSQL("ALTER TABLE pushmessage ADD Uid TEXT DEFAULT NULL");
					// The flags are set only after the ALTER succeeds; a failure leaves both the
					// column and the flags unchanged.
					BrowserEngineManager.getInstance().getPrefsStore().setPushCacheFlags(false, true);
				} catch (Exception e) {
					// dont care
				}
			}
		}
	}

	public synchronized void removeByAppId(int itemAppId) {
		if (itemAppId > 0) {
			// remove local cache.
			DBHelper dbHelper = MainDbHelper.getInstance();
			boolean tableExist = false;
			try {
				tableExist = dbHelper.exist("pushmessage");
			} catch (Exception ex) {
				// A failing existence check counts as no table, so nothing is deleted.
				tableExist = false;
			}
			if (tableExist) {
				// The clause is built from an int, so it holds only digits, e.g. itemAppId 42
				// gives "appid=42"; ids of zero or below never reach this point.
				final String whereClause = "appid=" + itemAppId;
				try {
					dbHelper.clearTable("pushmessage", whereClause);
				} catch (Exception ex) {

				}
			}
		}
	}

	/** Deletes every cached push and push message. */
	public synchronized void removeAll() {
		try {
			// Both clears share one try, so if clearing push_cache throws, pushmessage is left
			// untouched.
			MainDbHelper.getInstance().clearTable("push_cache");
			MainDbHelper.getInstance().clearTable("pushmessage");
		} catch (Exception ex) {
		}
	}

	/**
	 * 删除所有带Uid的push缓存
	 */
	public synchronized void removeUidMessages() {
		try {
			MainDbHelper.getInstance().clearTable("pushmessage", "Uid IS NOT NULL");
		} catch (Exception ex) {
			
		}
	}
}
