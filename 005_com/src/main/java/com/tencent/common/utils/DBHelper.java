package com.tencent.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * One SQLite database of the app. Subclasses give the name and create or upgrade the tables; the
 * helpers here run plain table operations. Where clauses passed as text come from the callers;
 * values go in through ContentValues or selection arguments.
 */
public abstract class DBHelper {
    protected final Context mContext;
    protected final String mName;
    protected final int mVersion;
    /** Set by subclasses once load() has read everything they keep in memory. */
    protected volatile boolean mLoadCompleted = false;
    private SQLiteOpenHelper mOpenHelper;

    public DBHelper(Context context, String name, int version) {
        mContext = context;
        mName = name;
        mVersion = version;
    }

    /** The database file name; the name given to the constructor unless a subclass says otherwise. */
    protected String getDBName() {
        return mName;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Opens the database, which creates or upgrades it. */
    public void load() {
        getSQLiteDatabase();
    }

    public synchronized SQLiteOpenHelper getOpenHelper() {
        if (mOpenHelper == null) {
            mOpenHelper = new SQLiteOpenHelper(mContext, getDBName(), null, mVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    DBHelper.this.onCreate(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    DBHelper.this.onUpgrade(db, oldVersion, newVersion);
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    DBHelper.this.onUpgrade(db, oldVersion, newVersion);
                }
            };
        }
        return mOpenHelper;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return getOpenHelper().getWritableDatabase();
    }

    public synchronized void closeConnection() {
        if (mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
    }

    /** Opens a database file read-write; null when it can't be opened. */
    public static SQLiteDatabase openDatabase(String path) {
        try {
            return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean existTable(SQLiteDatabase db, String table) {
        if (db == null || table == null) {
            return false;
        }
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
            return c.moveToFirst();
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean exist(String table) {
        return existTable(getSQLiteDatabase(), table);
    }

    public int getVersion() {
        return getSQLiteDatabase().getVersion();
    }

    public void beginTransaction() {
        getSQLiteDatabase().beginTransaction();
    }

    /** Commits the transaction begun with beginTransaction. */
    public void endTransaction() {
        SQLiteDatabase db = getSQLiteDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /** Ends the transaction without committing it, so its changes are rolled back. */
    public void endTransactionOnly() {
        getSQLiteDatabase().endTransaction();
    }

    /** True when the table has a column of that name. */
    public boolean isColumnExist(String table, String column) {
        Cursor c = null;
        try {
            c = getSQLiteDatabase().rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Runs one statement that returns nothing, e.g. CREATE TABLE. */
    public void execSQL(String sql) {
        getSQLiteDatabase().execSQL(sql);
    }

    /** Drops the table when it exists. */
    public void deleteTable(String table) {
        getSQLiteDatabase().execSQL("DROP TABLE IF EXISTS " + quote(table));
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** Deletes all rows; the number deleted. */
    public int clearTable(String table) {
        return delete(table, null, null);
    }

    public int clearTable(String table, String where) {
        return delete(table, where, null);
    }

    public int clearTable(String table, String where, String[] whereArgs) {
        return delete(table, where, whereArgs);
    }

    public int delete(String table, String where) {
        return delete(table, where, null);
    }

    public int delete(String table, String where, String[] whereArgs) {
        return getSQLiteDatabase().delete(table, where, whereArgs);
    }

    /** The new row id, or -1. */
    public int insert(String table, ContentValues values) {
        return (int) getSQLiteDatabase().insert(table, null, values);
    }

    /** Inserts all rows in one transaction; the number inserted, or -1 when the batch failed. */
    public int batchInsert(String table, List<ContentValues> rows) {
        SQLiteDatabase db = getSQLiteDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues values : rows) {
                if (db.insert(table, null, values) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            count = -1;
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** The number of rows changed. */
    public int update(String table, ContentValues values, String where) {
        return update(table, values, where, null);
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        return getSQLiteDatabase().update(table, values, where, whereArgs);
    }

    public int getRowCount(String table) {
        return getRowCount(table, null);
    }

    public int getRowCount(String table, String where) {
        return (int) DatabaseUtils.queryNumEntries(getSQLiteDatabase(), table, where);
    }

    /** True when a row of the table has the uuid. */
    public boolean isUUIDExist(String table, int uuid) {
        return DatabaseUtils.queryNumEntries(getSQLiteDatabase(), table, "uuid=?",
                new String[] { String.valueOf(uuid) }) > 0;
    }

    public Cursor query(String table, String where) {
        return query(table, null, where, null, null);
    }

    public Cursor query(String table, String where, String orderBy) {
        return query(table, null, where, null, orderBy);
    }

    public Cursor query(String table, String[] columns, String where, String[] whereArgs, String orderBy) {
        return getSQLiteDatabase().query(table, columns, where, whereArgs, null, null, orderBy);
    }

    public Cursor query(boolean distinct, String table, String where, String groupBy, String having,
            String orderBy, String limit) {
        return getSQLiteDatabase().query(distinct, table, null, where, null, groupBy, having, orderBy, limit);
    }
}
