/*
 * Opens the "download_database" database at version 1 through DBHelper and hands every version
 * upgrade to TableMigrator.upgradeTables, which creates or migrates the download and video tables.
 * One instance is built on first use from the browser engine's context and then shared, and load()
 * does nothing but mark loading as done.
 */
package com.tencent.mtt.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class DownloadDbHelper extends DBHelper implements Loadable {
    private static final String DOWNLOAD_DATABASE = "download_database";
    private static DBHelper instance = null;

    public static DBHelper getInstance() {
        if (instance == null) {
            instance = new DownloadDbHelper(BrowserEngineManager.getInstance().getContext());
        }
        return instance;
    }

    protected DownloadDbHelper(Context context) {
        // The application context is passed on instead of the given one, so a short-lived context
        // such as an activity is not kept inside the shared helper.
        super(context.getApplicationContext(), DOWNLOAD_DATABASE, 1);
    }

    @Override
    public void load() {
        mLoadCompleted = true;
    }

    @Override
    protected String getDBName() {
        return DOWNLOAD_DATABASE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old_version, int newversion) {
        TableMigrator.upgradeTables(db);
    }
}
