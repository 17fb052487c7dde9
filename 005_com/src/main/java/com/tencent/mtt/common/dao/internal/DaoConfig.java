package com.tencent.mtt.common.dao.internal;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.Property;

/**
 * What a DAO needs to reach its table: the database, the table name and the columns in
 * ordinal order.
 */
public class DaoConfig {
    public final SQLiteDatabase db;
    public final String tablename;
    public final String[] allColumns;

    public DaoConfig(SQLiteDatabase db, String tablename, Property[] properties) {
        this.db = db;
        this.tablename = tablename;
        this.allColumns = new String[properties.length];
        for (Property p : properties) {
            allColumns[p.ordinal] = p.columnName;
        }
    }
}
