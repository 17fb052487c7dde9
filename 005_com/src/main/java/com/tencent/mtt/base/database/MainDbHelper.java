/*
 * Owns the shared main database, "database", opened at version 42, and on load fills the browser
 * engine's data cache, download tasks and security data from it. The single instance is created on
 * first use under double-checked locking on lock. Whichever getInstance variant runs first fixes
 * the context, and any context passed to a later call is ignored. Upgrades run
 * TableMigrator.upgradeTables and then let SecurityCacheDao migrate its own data.
 */
package com.tencent.mtt.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.security.SecurityCacheDao;

public class MainDbHelper extends DBHelper implements Loadable {
    private static final String MAIN_DATABASE = "database";
    /**
     * volatile so that a thread reading a non-null value outside the lock also sees a fully
     * constructed helper.
     */
    private static volatile DBHelper instance = null;
    private static Object lock = new Object();


    public static DBHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MainDbHelper(MttApplication.sContext);
                }
            }
        }
        return instance;
    }

    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MainDbHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reports whether a helper exists, without creating one.
     */
    public static boolean isCreated() {
        if (instance == null) {
            return false;
        }
        return true;
    }

    protected MainDbHelper(Context context) {
        super(context.getApplicationContext(), MAIN_DATABASE, 42);
    }

    @Override
    public void load() {
        super.load();
        BrowserEngineManager engine = BrowserEngineManager.getInstance();
        engine.getDataCache().loadFromDb();
        engine.getDownloadManager().loadTasks();
        engine.getSecurityManager().loadFromDb();
        mLoadCompleted = true;
    }

    @Override
    protected String getDBName() {
        return MAIN_DATABASE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old_version, int newversion) {
        TableMigrator.upgradeTables(db);
        SecurityCacheDao.onUpgrade(db, old_version, newversion);
    }
}
