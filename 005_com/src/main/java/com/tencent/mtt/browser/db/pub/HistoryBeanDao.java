/*
 * Maps HistoryBean objects to rows of the "history" SQLite table and back, as an AbstractDao keyed
 * by an Integer. The Properties ordinals, the column order in createTable, the 1-based slots in
 * bindValues and the cursor offsets in readEntity and loadEntity all follow one 21-column order,
 * so a column that is added or moved must be changed in all of them together. The key is id_new,
 * the second column, not the "_id" column. After an insert, updateKeyAfterInsert writes the new
 * row id back into the entity.
 */
package com.tencent.mtt.browser.db.pub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.internal.DaoConfig;

/**
 * DAO for table "history".
*/ 
public class HistoryBeanDao extends AbstractDao<HistoryBean, Integer> {

    /**
     * The same table name is written out again inside createTable, so the two must be kept equal.
     */
    public static final String TABLENAME = "history";
    /**
     * Properties of entity HistoryBean.
    */
    public static class Properties {
        /**
         * The fourth argument is true only for Id_new, which matches the single PRIMARY KEY
         * column. Each first argument gives the column's position, which bindValues, readEntity,
         * loadEntity and getAllProperties all depend on.
         */
        public final static Property URL = new Property(0, String.class, "URL", false, "url");
        /**
         * The column is INTEGER PRIMARY KEY AUTOINCREMENT, so an entity inserted with a null
         * id_new gets its key from SQLite.
         */
        public final static Property Id_new = new Property(1, Integer.class, "id_new", true, "id_new");
        /**
         * This property maps to the "_id" column, but here it is an ordinary nullable column and
         * not the key.
         */
        public final static Property ID = new Property(2, Integer.class, "ID", false, "_id");
        public final static Property Uuid = new Property(3, Integer.class, "uuid", false, "uuid");
        public final static Property NAME = new Property(4, String.class, "NAME", false, "NAME");
        /**
         * The type is long rather than Long because the column is NOT NULL DEFAULT 0, so every
         * entity carries a value for it.
         */
        public final static Property DATETIME = new Property(5, long.class, "DATETIME", false, "DATETIME");
        public final static Property Title = new Property(6, String.class, "title", false, "title");
        public final static Property Created = new Property(7, long.class, "created", false, "created");
        public final static Property Date = new Property(8, long.class, "date", false, "date");
        public final static Property Folder = new Property(9, int.class, "folder", false, "folder");
        public final static Property Visits = new Property(10, int.class, "visits", false, "visits");
        public final static Property Bookmark = new Property(11, int.class, "bookmark", false, "bookmark");
        public final static Property User_entered = new Property(12, Integer.class, "user_entered", false, "user_entered");
        public final static Property Favicon = new Property(13, byte[].class, "favicon", false, "favicon");
        public final static Property Thumbnail = new Property(14, byte[].class, "thumbnail", false, "thumbnail");
        public final static Property Touch_icon = new Property(15, byte[].class, "touch_icon", false, "touch_icon");
        public final static Property Deleted = new Property(16, int.class, "deleted", false, "deleted");
        public final static Property Parent_uuid = new Property(17, Integer.class, "parent_uuid", false, "parent_uuid");
        public final static Property Parent = new Property(18, Integer.class, "parent", false, "parent");
        public final static Property Order_index = new Property(19, Integer.class, "order_index", false, "order_index");
        public final static Property Balcklist = new Property(20, Integer.class, "balcklist", false, "balcklist");
    };


    /**
     * The constructor only hands config and session to AbstractDao and keeps no state of its own.
     */
    public HistoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists. With
        // false, execSQL throws an SQLException in that case.
        db.execSQL(createTable(ifNotExists));
    }

    /** SQL statement that creates the underlying database table. */
    public static final String createTable(boolean ifNotExists) {
        // The columns backed by primitive fields (DATETIME, created, date, folder, visits,
        // bookmark, deleted) are NOT NULL DEFAULT 0. Boxed and byte-array columns accept NULL.
        // Because uuid is UNIQUE, a second row with the same non-null uuid is rejected, while any
        // number of NULL uuids are allowed.
        return "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"history\" (" +
                "\"url\" TEXT," + // 0: URL
                "\"id_new\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 1: Id_new
                "\"_id\" INTEGER," + // 2: ID
                "\"uuid\" INTEGER UNIQUE ," + // 3: Uuid
                "\"NAME\" TEXT," + // 4: NAME
                "\"DATETIME\" INTEGER NOT NULL  DEFAULT 0 ," + // 5: DATETIME
                "\"title\" TEXT," + // 6: Title
                "\"created\" INTEGER NOT NULL  DEFAULT 0 ," + // 7: Created
                "\"date\" INTEGER NOT NULL  DEFAULT 0 ," + // 8: Date
                "\"folder\" INTEGER NOT NULL  DEFAULT 0 ," + // 9: Folder
                "\"visits\" INTEGER NOT NULL  DEFAULT 0 ," + // 10: Visits
                "\"bookmark\" INTEGER NOT NULL  DEFAULT 0 ," + // 11: Bookmark
                "\"user_entered\" INTEGER," + // 12: User_entered
                "\"favicon\" BLOB," + // 13: Favicon
                "\"thumbnail\" BLOB," + // 14: Thumbnail
                "\"touch_icon\" BLOB," + // 15: Touch_icon
                "\"deleted\" INTEGER NOT NULL  DEFAULT 0 ," + // 16: Deleted
                "\"parent_uuid\" INTEGER," + // 17: Parent_uuid
                "\"parent\" INTEGER," + // 18: Parent
                "\"order_index\" INTEGER," + // 19: Order_index
                "\"balcklist\" INTEGER DEFAULT 0 );"; // 20: Balcklist
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HistoryBean entity) {
        // A null field below is skipped rather than bound, so without this call a reused statement
        // would keep the previous entity's value in that slot instead of binding NULL.
        stmt.clearBindings();
 
        String URL = entity.URL;
        if (URL != null) {
            // Bind slots are 1-based, so each slot is the Property ordinal plus one. For example,
            // URL is ordinal 0 and goes to slot 1.
            stmt.bindString(1, URL);
        }
 
        Integer Id_new = entity.id_new;
        if (Id_new != null) {
            // When id_new is null, slot 2 stays NULL, which lets AUTOINCREMENT assign the key on
            // insert.
            stmt.bindLong(2, Id_new);
        }
 
        Integer ID = entity.ID;
        if (ID != null) {
            stmt.bindLong(3, ID);
        }
 
        Integer Uuid = entity.uuid;
        if (Uuid != null) {
            stmt.bindLong(4, Uuid);
        }
 
        String NAME = entity.NAME;
        if (NAME != null) {
            stmt.bindString(5, NAME);
        }
        // Primitive fields cannot be null, so they are bound without a check.
        stmt.bindLong(6, entity.DATETIME);
 
        String Title = entity.title;
        if (Title != null) {
            stmt.bindString(7, Title);
        }
        stmt.bindLong(8, entity.created);
        stmt.bindLong(9, entity.date);
        stmt.bindLong(10, entity.folder);
        stmt.bindLong(11, entity.visits);
        stmt.bindLong(12, entity.bookmark);
 
        Integer User_entered = entity.user_entered;
        if (User_entered != null) {
            stmt.bindLong(13, User_entered);
        }
 
        byte[] Favicon = entity.favicon;
        if (Favicon != null) {
            stmt.bindBlob(14, Favicon);
        }
 
        byte[] Thumbnail = entity.thumbnail;
        if (Thumbnail != null) {
            stmt.bindBlob(15, Thumbnail);
        }
 
        byte[] Touch_icon = entity.touch_icon;
        if (Touch_icon != null) {
            stmt.bindBlob(16, Touch_icon);
        }
        // Deleted is ordinal 16, so it goes to slot 17.
        stmt.bindLong(17, entity.deleted);
 
        Integer Parent_uuid = entity.parent_uuid;
        if (Parent_uuid != null) {
            stmt.bindLong(18, Parent_uuid);
        }
 
        Integer Parent = entity.parent;
        if (Parent != null) {
            stmt.bindLong(19, Parent);
        }
 
        Integer Order_index = entity.order_index;
        if (Order_index != null) {
            stmt.bindLong(20, Order_index);
        }
 
        Integer Balcklist = entity.balcklist;
        if (Balcklist != null) {
            // Balcklist is ordinal 20, so it takes the last slot, 21.
            stmt.bindLong(21, Balcklist);
        }
    }

    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // The key is id_new at ordinal 1, so it is read at offset + 1, not offset + 0. Offset is
        // the cursor column where this entity's columns start; with offset 0 the key comes from
        // column 1. A NULL key gives null.
        return cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public HistoryBean readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow ordinal order. Boxed and blob columns go through isNull
        // so that NULL becomes null, while the NOT NULL columns are read directly. For example,
        // with offset 21, DATETIME is read from column 26 and Balcklist from column 41.
        HistoryBean entity = new HistoryBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // URL
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // Id_new
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // ID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // Uuid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // NAME
            cursor.getLong(offset + 5), // DATETIME
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Title
            cursor.getLong(offset + 7), // Created
            cursor.getLong(offset + 8), // Date
            cursor.getInt(offset + 9), // Folder
            cursor.getInt(offset + 10), // Visits
            cursor.getInt(offset + 11), // Bookmark
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // User_entered
            cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13), // Favicon
            cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14), // Thumbnail
            cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15), // Touch_icon
            cursor.getInt(offset + 16), // Deleted
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // Parent_uuid
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // Parent
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // Order_index
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20) // Balcklist
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void loadEntity(Cursor cursor, HistoryBean entity, int offset) {
        // Refreshes an existing entity in place, using the same column layout as readEntity. Every
        // field is overwritten, including the key id_new.
        entity.URL = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.id_new = cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1);
        entity.ID = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
        entity.uuid = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3);
        entity.NAME = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.DATETIME = cursor.getLong(offset + 5);
        entity.title = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.created = cursor.getLong(offset + 7);
        entity.date = cursor.getLong(offset + 8);
        entity.folder = cursor.getInt(offset + 9);
        entity.visits = cursor.getInt(offset + 10);
        entity.bookmark = cursor.getInt(offset + 11);
        entity.user_entered = cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12);
        entity.favicon = cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13);
        entity.thumbnail = cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14);
        entity.touch_icon = cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15);
        entity.deleted = cursor.getInt(offset + 16);
        entity.parent_uuid = cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17);
        entity.parent = cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18);
        entity.order_index = cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19);
        entity.balcklist = cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20);
     }
    
    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(HistoryBean entity, long rowId) {
        // The cast to int keeps only the low 32 bits of rowId, so a row id above Integer.MAX_VALUE
        // would give a different, possibly negative, key.
        entity.id_new = (int) rowId;
        // Returns the boxed value just stored, so the caller and the entity hold the same key.
        return entity.id_new;
    }
    
    /** @inheritdoc */
    @Override
    public Integer getKey(HistoryBean entity) {
        // A null entity gives a null key instead of throwing. An entity that has not been inserted
        // yet may also give null, because its id_new is unset.
        if(entity != null) {
            return entity.id_new;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that HistoryBean rows may be updated.
        return true;
    }
    
    public static Property[] getAllProperties() {
        // Builds a new array on each call, so properties[i] describes column i. The size of 21
        // must match the column count and the Properties ordinals.
        Property[] properties = new Property[21];
        properties[0] = Properties.URL;
        properties[1] = Properties.Id_new;
        properties[2] = Properties.ID;
        properties[3] = Properties.Uuid;
        properties[4] = Properties.NAME;
        properties[5] = Properties.DATETIME;
        properties[6] = Properties.Title;
        properties[7] = Properties.Created;
        properties[8] = Properties.Date;
        properties[9] = Properties.Folder;
        properties[10] = Properties.Visits;
        properties[11] = Properties.Bookmark;
        properties[12] = Properties.User_entered;
        properties[13] = Properties.Favicon;
        properties[14] = Properties.Thumbnail;
        properties[15] = Properties.Touch_icon;
        properties[16] = Properties.Deleted;
        properties[17] = Properties.Parent_uuid;
        properties[18] = Properties.Parent;
        properties[19] = Properties.Order_index;
        properties[20] = Properties.Balcklist;
        return properties;
    }
    
}
