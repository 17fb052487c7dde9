/*
 * Copies rows of the "pub" table in the app's settings.db database into a SharedPreferences editor
 * that the caller supplies, turning each stored text value into a typed preference.
 * migrateSettingsDb opens the file if it exists, queries the whole table and hands the cursor to
 * migrateRows. migrateRows looks up each row's name in getValueType, writes only names with a
 * known type through putTyped, and then commits the editor once. Rows with unknown names are
 * dropped, and failures while opening, querying or parsing are caught and ignored.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.utils.PrefsUtils;

import java.io.File;
import java.util.HashMap;

/**
 * db中的数据转移到SharedPreferences中
 */
public class PreferenceMigrator {
    /**
     * Kept only so migrateSettingsDb can resolve the database path.
     */
    Context context = null;
    /**
     * Caller-owned editor; migrateRows commits it once after writing the rows, so the caller need
     * not commit again for these values.
     */
    SharedPreferences.Editor editor = null;

    public PreferenceMigrator(Context context, SharedPreferences.Editor editor) {
        this.context = context;
        this.editor = editor;
    }
    
    /**
     * Reads the whole table in a single query and closes the cursor and then the database whatever
     * the outcome; close errors are ignored.
     */
    void migrateSettingsDb() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // 把settings.db中的数据取出来，放入sp文件
        File dbFile = context.getDatabasePath("settings.db");
        // Only an existing file is opened, so with no file nothing is written and the editor is
        // not committed.
        if (dbFile != null && dbFile.exists()) {
            try {
                db = DBHelper.openDatabase(dbFile.getAbsolutePath());
                cursor = db.query("pub", null, null, null, null, null, null);
                // An empty table makes moveToFirst return false, so migrateRows is not called and
                // nothing is committed.
                if (cursor.moveToFirst()) {
                    migrateRows(cursor);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Walks every row by absolute position. A failure in getString (for example, a missing "name"
     * column gives index -1) escapes to migrateSettingsDb's catch and skips the commit. A parse
     * failure inside putTyped skips only that row.
     */
    void migrateRows(Cursor cursor) {
        String name = null;

        int count = cursor.getCount();
        String value;
        String type;
        int nameIdx;
        int valueIdx;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (cursor.moveToPosition(i)) {
                    nameIdx = cursor.getColumnIndex("name");
                    name = cursor.getString(nameIdx);
                    // Rows with an empty or null name are skipped before the type lookup, which
                    // would otherwise call startsWith on null.
                    if (!TextUtils.isEmpty(name)) {
                        type = getValueType(name);
                        // Names with no known type are not migrated at all.
                        if (type == null) {
                            continue;
                        }
                        valueIdx = cursor.getColumnIndex("value");
                        value = cursor.getString(valueIdx);
                        // A bad value, such as "abc" for an "int" key, throws
                        // NumberFormatException; only that row is lost and the loop continues.
                        try {
                            putTyped(editor, name, value, type);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Commits once after the loop, even if every row was skipped, as long as the cursor
            // had at least one row.
            PrefsUtils.commit(editor);
        }
    }

    /**
     * Parses the text value according to the type name. An unrecognised type writes nothing.
     * Boolean.parseBoolean does not throw: "TRUE" gives true and any other text gives false.
     */
    private void putTyped(SharedPreferences.Editor editor, String name, String value, String valueType) {
        if ("int".equals(valueType)) {
            editor.putInt(name, Integer.parseInt(value));
        } else if ("boolean".equals(valueType)) {
            editor.putBoolean(name, Boolean.parseBoolean(value));
        } else if ("string".equals(valueType)) {
            editor.putString(name, value);
        } else if ("long".equals(valueType)) {
            editor.putLong(name, Long.parseLong(value));
        } else if ("float".equals(valueType)) {
            editor.putFloat(name, Float.parseFloat(value));
        }
    }

    /**
     * Lazily built table of key to type name ("int", "boolean", "string", "long", "float"),
     * created on the first getValueType call.
     */
    private HashMap<String, String> valueTypes = null;
    // 输出value值的类型
    String getValueType(String key) {
        if (valueTypes == null) {
            valueTypes = new HashMap<String, String>();
            valueTypes.put("key_qqmarket_update_time_4_1", "long");
            valueTypes.put("key_qqmarket_local_soft_4_1_md5", "string");
            valueTypes.put("key_qqmarket_update_file_last_modify", "long");
            valueTypes.put("key_app_qar_md5", "string");
            valueTypes.put("key_is_first_update_4x_to_5x", "boolean");
            valueTypes.put("key_read_news_use_debug_url", "boolean");
            valueTypes.put("push_global", "boolean");
            valueTypes.put("push_111", "boolean");
            valueTypes.put("push_dataVer", "string");
            valueTypes.put("push_syncApps", "string");
            valueTypes.put("push_needSync", "boolean");
            valueTypes.put("push_lightAppBtn", "boolean");
            valueTypes.put("push_webAppBtn", "boolean");
            valueTypes.put("push_copy_search_enable", "boolean");
            valueTypes.put("push_copy_url_enable", "boolean");
            valueTypes.put("key_float_window_open_flag", "boolean");
            valueTypes.put("key_float_window_icon_tag", "string");
            valueTypes.put("key_float_window_location", "int");
            valueTypes.put("key_float_window_position_x", "float");
            valueTypes.put("key_float_window_position_y", "float");
            valueTypes.put("ReadRecord_PATHS", "string");
            valueTypes.put("ReadRecord_TIMES", "string");
        }

        String type = valueTypes.get(key);
        // Keys outside the table fall back by prefix, so "DYNAMIC_LIB_VERSION_x" is treated as a
        // string; keys listed in the table keep their listed type.
        if (type == null && key.startsWith("DYNAMIC_LIB_VERSION_")) {
            type = "string";
        }
        return type;
    }
}
