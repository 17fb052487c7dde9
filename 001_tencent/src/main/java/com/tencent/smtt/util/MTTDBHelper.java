/*
 * Lazily created singleton that gives access to one SQLite file opened on the application context.
 * Every operation goes through getDBHelper, which opens the helper and a writable database on
 * first use and then reuses the cached handle. The open helper's onCreate and onUpgrade do
 * nothing, so callers must create tables themselves with execSQL and can check them with exist or
 * existTable. execSQL and the three-argument clearTable catch and print exceptions. The other
 * operations let SQLite exceptions reach the caller.
 */
package com.tencent.smtt.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.smtt.webkit.ContextHolder;

public class MTTDBHelper
{
    public static final int DATA_ADD = 1;
    public static final int DATA_DEL = 0;
    public static final int DATA_CHANGED = 2;
    
    /**
     * Returned by the three-argument clearTable when the delete throws.
     */
    public static final int DB_INSERT_ERROR = -1;
    /**
     * database insert failed due to database full
     */
    public static final int DB_NO_SPACE = -2;

    public static final int VER_BUILD_0020 = 0;
    /**
     * Three build constants share the value 1. Only VER_CURRENT, 10 here, is passed to the open
     * helper.
     */
    public static final int VER_BUILD_0027 = 1;
    public static final int VER_BUILD_0031 = 1;
    
    public static final int VER_BUILD_0035 = 1;
    
    public static final int VER_2_0_PREVIEW = 4;
    public static final int VER_2_0_ADD_APP_CENTER = 5;
    public static final int VER_2_1_ADD_GAME_CENTER = 6;
    public static final int VER_2_1_1_ADD_FLASH_ZONE = 7;
    public static final int VER_2_2_ALTER_RECENT = 8;
    public static final int VER_2_3_ADD_PERSONAL_CENTER = 9;
    public static final int VER_2_5 = 10;
    
    public static final int VER_CURRENT = VER_2_5;

    private SQLiteDatabase sqldb;
    private OpenHelper openHelper;
    /**
     * Static counter appended to DB_NAME by getTempDatabase, so successive calls give
     * "smtt_webviewPrivate.db0", then "smtt_webviewPrivate.db1", and so on.
     */
    private static int tempIndex = 0;
    private static String DB_NAME = "smtt_webviewPrivate.db";
    private static MTTDBHelper instance = null;

    /**
     * Creates the instance on the first call. Later calls return the same object.
     */
    public static MTTDBHelper getInstance()
    {
        if (instance == null) {
            instance = new MTTDBHelper();
        }
        return instance;
    }

    private MTTDBHelper()
    {

    }

    /**
     * If the constructor throws, the exception is printed and openHelper keeps its previous value.
     * On a first open that leaves it null, and getDBHelper then returns null.
     */
    public void openConnection(String DBname)
    {
        try
        {
            openHelper = new OpenHelper(ContextHolder.getInstance()
                    .getContext().getApplicationContext(), DBname, null, VER_CURRENT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private String getTempDatabase()
    {
        return DB_NAME + tempIndex++;
    }

        /**
         * Opens at most once. sqldb is cached and not reset here, so later openConnection calls do
         * not change the handle already returned. getWritableDatabase runs the empty onCreate or
         * onUpgrade when the file is new or its version is older than VER_CURRENT.
         */
        private SQLiteDatabase getDBHelper()
    {

        if (openHelper == null)
        {
            openConnection(DB_NAME);
        }
        
        if (openHelper != null && sqldb == null)
        {
            sqldb = openHelper.getWritableDatabase();
        }

        return sqldb;
    }
    
    public void execSQL(String sql) {
        try
        {
            getDBHelper().execSQL(sql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds "select count(1) from <table>;" by string concatenation. Returns 0 when no row comes
     * back, and the finally block closes the cursor on both paths.
     */
    public int getRowCount(String tableName) {
        int count = 0;
        Cursor cur = null;
        try
        {
            StringBuilder sb = new StringBuilder("select count(1) from ");
            sb.append(tableName).append(";");
            cur = query(sb.toString());
            if (cur != null && cur.moveToFirst()) {
                count = cur.getInt(0);
            }
        }
        finally
        {
            if (cur != null) {
                cur.close();
            }
        }
        return count;
    }

    public boolean exist(String tableName) {
        return existTable(getDBHelper(), tableName);
    }

    public int getVersion() {
        return getDBHelper().getVersion();
    }
    
    /**
     * Plain DROP TABLE, so a missing table makes execSQL throw, and the exception reaches the
     * caller.
     */
    public void deleteTable(String tableName) {
        getDBHelper().execSQL("DROP TABLE " + tableName + ";");
    }
    
    public void clearTable(String tableName)
    {
        getDBHelper().execSQL("DELETE FROM " + tableName + ";");
    }
    
    /**
     * An empty or null where clause deletes every row through clearTable(tableName).
     */
    public void clearTable(String tableName, String whereClause) {
        if (StringUtil.isEmpty(whereClause)) {
            clearTable(tableName);
        } else {
            StringBuilder sb = new StringBuilder("DELETE FROM ").append(tableName).append(" WHERE ").append(whereClause).append(";");
            getDBHelper().execSQL(sb.toString());
        }
    }

    /**
     * Returns the number of deleted rows, or DB_INSERT_ERROR (-1) if delete throws.
     */
    public int clearTable(String tableName, String whereClause,
            String[] whereArgs)
    {
        int result = DB_INSERT_ERROR;
        try
        {
            result = getDBHelper().delete(tableName, whereClause, whereArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    public int insert(String tableName, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. The long is narrowed to
        // int. "Null" is the column name SQLite uses as the null-column hack when values is empty.
        return (int)getDBHelper().insert(tableName, "Null", values);
    }
    
    public void replace(String tableName, ContentValues values) {
        // Inserts, or replaces the existing row when a unique constraint conflicts. The result is
        // discarded.
        getDBHelper().replace(tableName, "Null", values);
    }
    
    public synchronized Cursor query(String sql) {
        return getDBHelper().rawQuery(sql, null);
    }

    /**
     * Always selects "*" and passes no selection args, so any values in where must be written into
     * the string itself.
     */
    public synchronized Cursor query(boolean distinct, String table, String where,  String groupBy, String having, String orderBy, String limit)
    {
        return getDBHelper().query(distinct, table, new String[] { "*" }, where, null, groupBy, having, orderBy, limit);
    }
    
    public Cursor listAll(String table, String orderBy) {
        return query(false, table, null, null, null, orderBy, null);
    }
    
    /**
     * Unlike the query overloads, this one is not synchronized.
     */
    public Cursor rawQuery(String Sql, String[] selectionArgs) {
        return getDBHelper().rawQuery(Sql, selectionArgs);
    }
    
    public synchronized Cursor query(String table, String where) {
        return query(false, table, where, null, null, null, null);
    }
    
    public synchronized Cursor query(String table, String where, String orderBy) {
        return query(false, table, where, null, null, orderBy, null);
    }
    
    public synchronized Cursor query(String tabName, String[] columns, String where, String[] selectionArgs, String sortBy) {
        return getDBHelper().query(tabName, columns, where, selectionArgs, null, null, sortBy);
    }
    
    public int delete(String tableName, String whereClause) {
        return delete(tableName, whereClause, null);
    }
    
    public int delete(String tableName, String whereClause, String[] whereArgs) {
        int rowCount = getDBHelper().delete(tableName, whereClause,
                whereArgs);
        return rowCount;        
    }

    public int update(String table, ContentValues values, String where)
    {
        return update(table, values, where, null);
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs)
    {
        int rowCount = getDBHelper().update(table, values, where, whereArgs);
        return rowCount;
    }

    /**
     * Checks sqlite_master for a table with this exact name, placed inside single quotes. Any
     * exception, including a null cursor, yields false, and the cursor is closed in every case.
     */
    public static boolean existTable(SQLiteDatabase _db, String tableName)
    {
        Cursor cur = null;
        StringBuilder sql = new StringBuilder("select 1 from sqlite_master where type='table' and name='");
        sql.append(tableName).append("';");
        try
        {
            cur = _db.rawQuery(sql.toString(), null);
            if (cur.moveToNext())
                return true;
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return false;
    }

    /**
     * Both callbacks are empty, so creating the file or raising VER_CURRENT changes no schema.
     * Table setup is left to the callers.
     */
    private class OpenHelper extends SQLiteOpenHelper
    {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }
}
