/*
 * Brings SQLite tables up to a target schema while keeping as much of their data as it can.
 * createOrUpgradeTable first tries upgradeTable, which either creates a missing table or copies
 * the columns that the old and new schemas share into a freshly created table, going through a
 * temporary rename. When that returns false, the table is dropped and recreated empty, optionally
 * seeded with one row. upgradeTables applies this to the download and video tables, and
 * upgradeBookmarks applies it to the bookmark table before running further bookmark upgrades.
 */
package com.tencent.mtt.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.browser.bookmark.engine.BookmarkDbUpgrader;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.bookmark.engine.BookmarkProvider;
import com.tencent.mtt.browser.download.task.DownloadTaskDao;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

public class TableMigrator {

    public static void upgradeTables(SQLiteDatabase db) {
        createOrUpgradeTable(db, "download", DownloadTaskDao.columns, "CREATE TABLE download (id INTEGER PRIMARY KEY autoincrement, url TEXT, filename TEXT, filefolderpath TEXT, totalsize LONG, downloadsize LONG, status BYTE, supportresume INTEGER, createdate INTEGER, donedate INTEGER, referer TEXT DEFAULT '', flag INTEGER DEFAULT 0,costtime INTEGER, etag TEXT, threadnum INTEGER DEFAULT 0,annotation TEXT, annotationext TEXT, extend_1 INTEGER DEFAULT 0,  extend_2 INTEGER DEFAULT 0,  extend_3 INTEGER DEFAULT 0,  extend_4 INTEGER DEFAULT 0,  extend_5 INTEGER DEFAULT 0,  extend_6 INTEGER DEFAULT 0,  versionname INTEGER DEFAULT 0,  extend_7 INTEGER DEFAULT 0,  extend_8 INTEGER DEFAULT 0,  extend_9 INTEGER DEFAULT 0);", "DROP TABLE download;", null, null, null);
        createOrUpgradeTable(db, "video_drama", VideoDbUtils.getDramaTabelColumns(), VideoDbUtils.getCreateDramaTableSql(), VideoDbUtils.getDropDramaTabelSql(), null, null, null);
        createOrUpgradeTable(db, "video_episode", VideoDbUtils.getEpisodeTabelColumns(), VideoDbUtils.getCreateEpsiodeTableSql(), VideoDbUtils.getDropEpisodeTabelSql(), null, null, null);
        createOrUpgradeTable(db, "video_drama_visit", VideoDbUtils.getDramaVisitTableColumns(), VideoDbUtils.getCreateDramaVisitTableSql(), VideoDbUtils.getDropVisitTabelSql(), null, null, null);
    }

    public static void upgradeBookmarks(SQLiteDatabase db) {
        // This root folder row is inserted only when mtt_bookmarks is created or recreated, not
        // when existing rows are copied over; its uuid is generated from the key "root+0".
        ContentValues rootBmk = new ContentValues();
        rootBmk.put("title", "root");
        rootBmk.put("parent_uuid", 0);
        rootBmk.put("folder", Integer.valueOf(1));
        rootBmk.put("created", Long.valueOf(System.currentTimeMillis()));
        rootBmk.put("deleted", 0);
        rootBmk.put("modified", Integer.valueOf(1));
        rootBmk.put("uuid", Integer.valueOf(BookmarkProvider.generateUuid(BrowserEngineManager.getInstance().getContext(), "root+0")));
        // The index statement is passed so that it is rebuilt after a copy as well, because
        // dropping the renamed _tmp table also drops the indexes it carried.
        createOrUpgradeTable(db, "mtt_bookmarks", BookmarkProvider.PROJECTION, "CREATE TABLE mtt_bookmarks ( _id INTEGER PRIMARY KEY autoincrement, title TEXT, url TEXT, folder INTEGER NOT NULL DEFAULT 0 , deleted INTEGER NOT NULL DEFAULT 0, modified INTEGER NOT NULL DEFAULT 0, order_index INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0 , parent_uuid INTEGER NOT NULL, uuid INTEGER NOT NULL UNIQUE, ext2 INTEGER, ext3 INTEGER, ext4 INTEGER, created LONG);", null, "CREATE INDEX BOOKMARK_URL_INDEX ON mtt_bookmarks (url);", null, rootBmk);
        BookmarkDbUpgrader.upgrade(db);
        BookmarkManager.createDefaultTables(db);
    }

    public static void createOrUpgradeTable(SQLiteDatabase db, String tableName, String[] newColumns, String newTableSchema, String dropTable, String creatingIndex, String whenUpgrade, ContentValues rowWhenRecreate) {
        if (db != null) {
            // When no drop statement is given, a plain DROP TABLE on tableName is used.
            if (TextUtils.isEmpty(dropTable)) {
                dropTable = "DROP TABLE " + tableName + ";";
            }
            // A false result means the data could not be carried over, so the table is rebuilt
            // empty and its old rows are lost.
            if (!upgradeTable(db, tableName, newColumns, newTableSchema, dropTable, creatingIndex, whenUpgrade, rowWhenRecreate)) {
                recreateTable(db, tableName, newTableSchema, dropTable, creatingIndex, rowWhenRecreate);
            }
        }
    }

    // Copies the still existing columns into a table built from the new schema;
    // returns false when the caller should recreate the table instead.
    private static boolean upgradeTable(SQLiteDatabase db, String tableName, String[] newColumns, String newTableSchema, String dropTable, String creatingIndex, String whenUpgrade, ContentValues rowWhenRecreate) {
        // If the existence check throws, the table is treated as missing and is created from the
        // new schema.
        boolean exists = false;
        try {
            exists = DBHelper.existTable(db, tableName);
        } catch (Exception e) {
        }
        if (!exists) {
            createTable(db, tableName, newTableSchema, creatingIndex, rowWhenRecreate);
            return true;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1;", null);
            // A table with no rows has no data to keep, so it is simply dropped and rebuilt.
            if (cursor == null || !cursor.moveToNext()) {
                recreateTable(db, tableName, newTableSchema, dropTable, creatingIndex, rowWhenRecreate);
                return true;
            }
            StringBuilder existColumns = new StringBuilder();
            // Keeps only the new columns that the current table also has; for newColumns
            // {id,url,etag} over a table with id and url this builds ",id,url", and deleting the
            // leading comma gives "id,url".
            for (String column : newColumns) {
                if (cursor.getColumnIndex(column) > -1) {
                    existColumns.append(",");
                    existColumns.append(column);
                }
            }
            // With no shared column there is nothing to copy, so returning false sends the caller
            // on to recreate the table.
            if (existColumns.length() <= 0) {
                return false;
            }
            existColumns.delete(0, 1);
            db.beginTransaction();
            try {
                if (!TextUtils.isEmpty(whenUpgrade)) {
                    db.execSQL(whenUpgrade);
                }
                // Renaming first frees the name for newTableSchema, which must create a table
                // called tableName; the copy then reads from tableName_tmp.
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_tmp;");
                db.execSQL(newTableSchema);
                db.execSQL("INSERT INTO " + tableName + " (" + existColumns.toString() + ") SELECT " + existColumns.toString() + " FROM " + tableName + "_tmp;");
                db.execSQL("DROP TABLE " + tableName + "_tmp;");
                if (!TextUtils.isEmpty(creatingIndex)) {
                    db.execSQL(creatingIndex);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (SQLException e) {
                // Reached after an SQL error: ending the transaction without marking it successful
                // rolls back the rename and the copy, and returning false makes the caller
                // recreate the table.
                return false;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Used only for a missing table; the index is created before the optional row, and any
     * exception rolls the whole step back with nothing reported.
     */
    private static void createTable(SQLiteDatabase db, String tableName, String newTableSchema, String creatingIndex, ContentValues rowWhenCreate) {
        db.beginTransaction();
        try {
            db.execSQL(newTableSchema);
            if (!TextUtils.isEmpty(creatingIndex)) {
                db.execSQL(creatingIndex);
            }
            if (rowWhenCreate != null) {
                db.insert(tableName, null, rowWhenCreate);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops the table if it is present, creates it from newTableSchema, inserts the optional row
     * and then builds the index; on any exception the transaction rolls back and the old table
     * stays in place.
     */
    private static void recreateTable(SQLiteDatabase db, String tableName, String newTableSchema, String dropTable, String creatingIndex, ContentValues rowWhenCreate) {
        db.beginTransaction();
        try {
            if (DBHelper.existTable(db, tableName)) {
                db.execSQL(dropTable);
            }
            db.execSQL(newTableSchema);
            if (rowWhenCreate != null) {
                db.insert(tableName, null, rowWhenCreate);
            }
            if (!TextUtils.isEmpty(creatingIndex)) {
                db.execSQL(creatingIndex);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }
}
