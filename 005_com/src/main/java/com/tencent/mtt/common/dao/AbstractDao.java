package com.tencent.mtt.common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tencent.mtt.common.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the table DAOs: entities are bound to and read from the columns by position (the
 * column order of the DaoConfig).
 *
 * @param <T> entity type
 * @param <K> key type
 */
public abstract class AbstractDao<T, K> {
    protected final DaoConfig config;
    protected final SQLiteDatabase db;
    protected final Object session;

    public AbstractDao(DaoConfig config, Object session) {
        this.config = config;
        this.db = config.db;
        this.session = session;
    }

    protected abstract T readEntity(Cursor cursor, int offset);

    protected abstract K readKey(Cursor cursor, int offset);

    protected abstract void loadEntity(Cursor cursor, T entity, int offset);

    protected abstract void bindValues(SQLiteStatement stmt, T entity);

    protected abstract K updateKeyAfterInsert(T entity, long rowId);

    protected abstract K getKey(T entity);

    protected abstract boolean isEntityUpdateable();

    private String columnList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < config.allColumns.length; i++) {
            sb.append(i == 0 ? "\"" : ",\"").append(config.allColumns[i]).append('"');
        }
        return sb.toString();
    }

    /** Inserts the entity and gives it its key; returns the row id, -1 on failure. */
    public long insert(T entity) {
        StringBuilder sql = new StringBuilder("INSERT INTO \"").append(config.tablename).append("\" (")
                .append(columnList()).append(") VALUES (");
        for (int i = 0; i < config.allColumns.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        sql.append(')');
        SQLiteStatement stmt = db.compileStatement(sql.toString());
        try {
            bindValues(stmt, entity);
            long rowId = stmt.executeInsert();
            if (rowId != -1) {
                updateKeyAfterInsert(entity, rowId);
            }
            return rowId;
        } finally {
            stmt.close();
        }
    }

    /** Every row of the table, in row order. */
    public List<T> loadAll() {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery("SELECT " + columnList() + " FROM \"" + config.tablename + "\"", null);
        try {
            while (cursor.moveToNext()) {
                list.add(readEntity(cursor, 0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
