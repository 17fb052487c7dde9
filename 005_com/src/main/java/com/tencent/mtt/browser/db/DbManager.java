/*
 * Hands out the SQLiteDatabase held by the MainDbHelper singleton, asking the helper again on each
 * call.
 */
package com.tencent.mtt.browser.db;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.base.database.MainDbHelper;

/** Opens the app's main database ("database"). */
public class DbManager {
    public static SQLiteDatabase openDatabase() {
        return MainDbHelper.getInstance().getSQLiteDatabase();
    }
}
