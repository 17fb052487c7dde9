/*
 * Owns the user bookmark database, "default_user.db", opened at version 2. A new database gets its
 * tables from BookmarkProvider.createTables, and an upgrade hands them to
 * TableMigrator.upgradeBookmarks. load reads the bookmarks into the engine's BookmarkManager and
 * then signals that they are loaded. The instance is created once under double-checked locking,
 * and the first getInstance call fixes its context.
 */
package com.tencent.mtt.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.browser.bookmark.engine.BookmarkProvider;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class UserDbHelper extends DBHelper implements Loadable {
    private static volatile DBHelper instance = null;
    private static Object lock = new Object();

    public static DBHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserDbHelper(BrowserEngineManager.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserDbHelper(context);
                }
            }
        }
        return instance;
    }

    public static boolean isCreated() {
        if (instance == null) {
            return false;
        }
        return true;
    }

    protected UserDbHelper(Context context) {
        // dbNameFor ignores its context and always returns the same name that getDBName reports.
        super(context, dbNameFor(context), 2);
    }

    @Override
    public void load() {
        super.load();
        BrowserEngineManager engine = BrowserEngineManager.getInstance();
        // loadBookmarks runs before onBookmarksLoaded, and mLoadCompleted is set only after both
        // have returned.
        engine.getBookmarkManager().loadBookmarks();
        engine.getBookmarkManager().onBookmarksLoaded();
        mLoadCompleted = true;
    }

    @Override
    protected String getDBName() {
        return "default_user.db";
    }

    public static String dbNameFor(Context context) {
        return "default_user.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BookmarkProvider.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old_version, int newversion) {
        TableMigrator.upgradeBookmarks(db);
    }
}
