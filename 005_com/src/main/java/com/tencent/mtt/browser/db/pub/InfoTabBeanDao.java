/*
 * Maps InfoTabBean objects to rows of the "InfoTable" SQLite table and back, as an AbstractDao
 * keyed by an Integer ID. The Properties ordinals, the createTable column order, the bindValues
 * slots (ordinal plus one) and the cursor offsets all share one 13-column order, with the key
 * first. Five boolean fields are stored as INTEGER 1 or 0 and turned back into booleans when read.
 */
package com.tencent.mtt.browser.db.pub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.internal.DaoConfig;

/**
 * DAO for table "InfoTable".
*/ 
public class InfoTabBeanDao extends AbstractDao<InfoTabBean, Integer> {

    public static final String TABLENAME = "InfoTable";
    /**
     * Properties of entity InfoTabBean.
    */
    public static class Properties {
        /**
         * Unlike the history table, the key here is the first column, so readKey reads offset + 0.
         */
        public final static Property ID = new Property(0, Integer.class, "ID", true, "ID");
        public final static Property BID = new Property(1, int.class, "BID", false, "BID");
        public final static Property CID = new Property(2, String.class, "CID", false, "CID");
        public final static Property NAME = new Property(3, String.class, "NAME", false, "NAME");
        public final static Property URL = new Property(4, String.class, "URL", false, "URL");
        public final static Property QB = new Property(5, String.class, "QB", false, "QB");
        public final static Property DIRECT_URL = new Property(6, String.class, "DIRECT_URL", false, "DIRECT_URL");
        /**
         * The boolean properties map to INTEGER columns. bindValues writes 1 for true and 0 for
         * false.
         */
        public final static Property RED_DOT = new Property(7, boolean.class, "RED_DOT", false, "RED_DOT");
        public final static Property SELECTED = new Property(8, boolean.class, "SELECTED", false, "SELECTED");
        public final static Property LOCKED = new Property(9, boolean.class, "LOCKED", false, "LOCKED");
        public final static Property TAG = new Property(10, boolean.class, "TAG", false, "TAG");
        public final static Property FORCE_POS = new Property(11, boolean.class, "FORCE_POS", false, "FORCE_POS");
        public final static Property POSITION = new Property(12, int.class, "POSITION", false, "POSITION");
    };


    /**
     * The constructor only passes config and session to AbstractDao.
     */
    public InfoTabBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws when the table already exists.
        db.execSQL(createTable(ifNotExists));
    }

    /** SQL statement that creates the underlying database table. */
    public static final String createTable(boolean ifNotExists) {
        // The five TEXT columns (CID, NAME, URL, QB, DIRECT_URL) accept NULL. The key is
        // AUTOINCREMENT. Every other column is NOT NULL with a default, matching the primitive
        // field types.
        return "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"InfoTable\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: ID
                "\"BID\" INTEGER NOT NULL  DEFAULT 0 ," + // 1: BID
                "\"CID\" TEXT," + // 2: CID
                "\"NAME\" TEXT," + // 3: NAME
                "\"URL\" TEXT," + // 4: URL
                "\"QB\" TEXT," + // 5: QB
                "\"DIRECT_URL\" TEXT," + // 6: DIRECT_URL
                "\"RED_DOT\" INTEGER NOT NULL  DEFAULT false ," + // 7: RED_DOT
                "\"SELECTED\" INTEGER NOT NULL  DEFAULT false ," + // 8: SELECTED
                "\"LOCKED\" INTEGER NOT NULL  DEFAULT false ," + // 9: LOCKED
                "\"TAG\" INTEGER NOT NULL  DEFAULT false ," + // 10: TAG
                "\"FORCE_POS\" INTEGER NOT NULL  DEFAULT false ," + // 11: FORCE_POS
                "\"POSITION\" INTEGER NOT NULL  DEFAULT 0 );"; // 12: POSITION
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, InfoTabBean entity) {
        // Null String fields below are skipped, so without clearing, a reused statement would keep
        // the previous entity's text in those slots instead of NULL.
        stmt.clearBindings();
 
        Integer ID = entity.ID;
        if (ID != null) {
            // When ID is null, slot 1 stays NULL, so AUTOINCREMENT assigns the key on insert.
            stmt.bindLong(1, ID);
        }
        // BID is a primitive int, so it is always bound, with no null check.
        stmt.bindLong(2, entity.BID);
 
        String CID = entity.CID;
        if (CID != null) {
            stmt.bindString(3, CID);
        }
 
        String NAME = entity.NAME;
        if (NAME != null) {
            stmt.bindString(4, NAME);
        }
 
        String URL = entity.URL;
        if (URL != null) {
            stmt.bindString(5, URL);
        }
 
        String QB = entity.QB;
        if (QB != null) {
            stmt.bindString(6, QB);
        }
 
        String DIRECT_URL = entity.DIRECT_URL;
        if (DIRECT_URL != null) {
            stmt.bindString(7, DIRECT_URL);
        }
        // Each flag becomes 1 or 0. Readers treat any nonzero stored value as true, so a stored 2
        // reads back as true and is written as 1 on the next save.
        stmt.bindLong(8, entity.RED_DOT ? 1l: 0l);
        stmt.bindLong(9, entity.SELECTED ? 1l: 0l);
        stmt.bindLong(10, entity.LOCKED ? 1l: 0l);
        stmt.bindLong(11, entity.TAG ? 1l: 0l);
        stmt.bindLong(12, entity.FORCE_POS ? 1l: 0l);
        // POSITION is ordinal 12, so it lands in the last slot, 13.
        stmt.bindLong(13, entity.POSITION);
    }

    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // The key is the first column, so it is read at offset + 0. A NULL key yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InfoTabBean readEntity(Cursor cursor, int offset) {
        // The arguments follow ordinal order. Each flag is read with getShort and compared with
        // zero, the inverse of the 1/0 binding. For example, with offset 13, RED_DOT comes from
        // column 20.
        InfoTabBean entity = new InfoTabBean(
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // ID
            cursor.getInt(offset + 1), // BID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // CID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // NAME
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // URL
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // QB
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // DIRECT_URL
            cursor.getShort(offset + 7) != 0, // RED_DOT
            cursor.getShort(offset + 8) != 0, // SELECTED
            cursor.getShort(offset + 9) != 0, // LOCKED
            cursor.getShort(offset + 10) != 0, // TAG
            cursor.getShort(offset + 11) != 0, // FORCE_POS
            cursor.getInt(offset + 12) // POSITION
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void loadEntity(Cursor cursor, InfoTabBean entity, int offset) {
        // Overwrites every field, including ID, from the row starting at offset, using the same
        // layout as readEntity.
        entity.ID = cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
        entity.BID = cursor.getInt(offset + 1);
        entity.CID = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.NAME = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.URL = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.QB = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.DIRECT_URL = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.RED_DOT = cursor.getShort(offset + 7) != 0;
        entity.SELECTED = cursor.getShort(offset + 8) != 0;
        entity.LOCKED = cursor.getShort(offset + 9) != 0;
        entity.TAG = cursor.getShort(offset + 10) != 0;
        entity.FORCE_POS = cursor.getShort(offset + 11) != 0;
        entity.POSITION = cursor.getInt(offset + 12);
     }
    
    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(InfoTabBean entity, long rowId) {
        // The int cast keeps only the low 32 bits of rowId, so a row id above Integer.MAX_VALUE
        // would give a different key.
        entity.ID = (int) rowId;
        return entity.ID;
    }
    
    /** @inheritdoc */
    @Override
    public Integer getKey(InfoTabBean entity) {
        // A null entity gives null instead of throwing. An entity that has never been inserted may
        // also have a null ID.
        if(entity != null) {
            return entity.ID;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that InfoTabBean rows may be updated.
        return true;
    }
    
    public static Property[] getAllProperties() {
        // Creates a new array on each call. The size of 13 and the index order must match the
        // Properties ordinals.
        Property[] properties = new Property[13];
        properties[0] = Properties.ID;
        properties[1] = Properties.BID;
        properties[2] = Properties.CID;
        properties[3] = Properties.NAME;
        properties[4] = Properties.URL;
        properties[5] = Properties.QB;
        properties[6] = Properties.DIRECT_URL;
        properties[7] = Properties.RED_DOT;
        properties[8] = Properties.SELECTED;
        properties[9] = Properties.LOCKED;
        properties[10] = Properties.TAG;
        properties[11] = Properties.FORCE_POS;
        properties[12] = Properties.POSITION;
        return properties;
    }
    
}
