package com.tencent.mtt.browser.bookmark.engine;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.base.database.SqlBuilder.BrowserTables.BookmarkActionTable;
import com.tencent.mtt.base.database.TableMigrator;

/**
 * Brings the bookmark change log (bookmark_action) of the user database to the current columns,
 * keeping the rows of the columns that stay.
 */
public class BookmarkDbUpgrader {
    public static void upgrade(SQLiteDatabase db) {
        TableMigrator.createOrUpgradeTable(db, "bookmark_action", BookmarkActionTable.columns,
                BookmarkActionTable.createSql(), BookmarkActionTable.dropSql, null, null, null);
    }
}
