/*
 * Maps BookmarkActionBean objects to rows of the bookmark_action table for the AbstractDao base
 * class, which calls these hooks. createTableSql builds the schema. bindValues writes an entity's
 * ten fields into a prepared statement by position, and readEntity or loadEntity read them back
 * from a cursor starting at a given column offset. Bind positions and cursor offsets both follow
 * the ordinal order of Properties, so the column with ordinal n is bound at n+1 and read at
 * offset+n. The key is the integer in column 0, filled from the row id after an insert.
 */
package com.tencent.mtt.browser.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.internal.DaoConfig;

/**
 * DAO for table "bookmark_action".
 */
public class BookmarkActionBeanDao extends AbstractDao<BookmarkActionBean, Integer> {
    public static final String TABLENAME = "bookmark_action";

    /**
     * Properties of BookmarkActionBean
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 fix each column's position. _id is the only property flagged as primary
         * key, and Operate_time is the only Long.
         */
        public final static Property _id = new Property(0, Integer.class, "_id", true, "_id");
        public final static Property Action = new Property(1, Integer.class, "action", false, "action");
        public final static Property From_id = new Property(2, Integer.class, "from_id", false, "from_id");
        public final static Property To_id = new Property(3, Integer.class, "to_id", false, "to_id");
        public final static Property From_order = new Property(4, Integer.class, "from_order", false, "from_order");
        public final static Property To_order = new Property(5, Integer.class, "to_order", false, "to_order");
        public final static Property Is_uploading = new Property(6, Integer.class, "is_uploading", false, "is_uploading");
        public final static Property Operate_time = new Property(7, Long.class, "operate_time", false, "operate_time");
        public final static Property Extend_int = new Property(8, Integer.class, "extend_int", false, "extend_int");
        public final static Property Extend_text = new Property(9, String.class, "extend_text", false, "extend_text");
    }

    public BookmarkActionBeanDao(DaoConfig config, UserDbSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true makes the call succeed when the table already exists; with false, execSQL
        // throws if it does.
        db.execSQL(createTableSql(ifNotExists));
    }

    /**
     * Returns the SQL that creates the underlying database table.
     */
    public static final String createTableSql(boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // Every column except _id and extend_text has a default: 0 for most, and -1 for
        // operate_time. SQLite applies a default only when an insert leaves that column out.
        return "CREATE TABLE " + constraint + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"action\" INTEGER DEFAULT 0 ,"
                + "\"from_id\" INTEGER DEFAULT 0 ,"
                + "\"to_id\" INTEGER DEFAULT 0 ,"
                + "\"from_order\" INTEGER DEFAULT 0 ,"
                + "\"to_order\" INTEGER DEFAULT 0 ,"
                + "\"is_uploading\" INTEGER DEFAULT 0 ,"
                + "\"operate_time\" INTEGER DEFAULT -1 ,"
                + "\"extend_int\" INTEGER DEFAULT 0 ,"
                + "\"extend_text\" TEXT);";
    }

    public static com.tencent.mtt.common.dao.Property[] getAllProperties()
    {
        // Builds a fresh array on each call in ordinal order, so each element's index equals its
        // Property ordinal.
        com.tencent.mtt.common.dao.Property[] con = {
                Properties._id,
                Properties.Action,
                Properties.From_id,
                Properties.To_id,
                Properties.From_order,
                Properties.To_order,
                Properties.Is_uploading,
                Properties.Operate_time,
                Properties.Extend_int,
                Properties.Extend_text
        };
        return con;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, BookmarkActionBean entity) {
 		 // The statement is reused across entities, so this clearing matters: without it, a null
 		 // field would keep the value bound for the previous entity. After clearing, any parameter
 		 // left unbound is sent as NULL.
 		 stmt.clearBindings();
 
        Integer bookmarkId = entity.bookmarkId;
		if (bookmarkId != null) {
			// Parameter indexes are 1-based, one above the Property ordinal, so bookmarkId fills
			// column 0, _id. A null here binds NULL, which lets SQLite assign the rowid on insert
			// into the INTEGER PRIMARY KEY column.
			stmt.bindLong(1, bookmarkId);
		}
 
        Integer folderId = entity.folderId;
		if (folderId != null) {
			stmt.bindLong(2, folderId);
		}
 
        Integer actionType = entity.actionType;
		if (actionType != null) {
			stmt.bindLong(3, actionType);
		}
 
        Integer position = entity.position;
		if (position != null) {
			stmt.bindLong(4, position);
		}
 
        Integer flag = entity.flag;
		if (flag != null) {
			stmt.bindLong(5, flag);
		}
 
        Integer sortOrder = entity.sortOrder;
		if (sortOrder != null) {
			stmt.bindLong(6, sortOrder);
		}
 
        Integer syncState = entity.syncState;
		if (syncState != null) {
			stmt.bindLong(7, syncState);
		}
 
        Long timestamp = entity.timestamp;
		if (timestamp != null) {
			// timestamp is the only Long field, matching the Long property at ordinal 7,
			// operate_time.
			stmt.bindLong(8, timestamp);
		}
 
        Integer deleted = entity.deleted;
		if (deleted != null) {
			stmt.bindLong(9, deleted);
		}
 
        String url = entity.url;
		if (url != null) {
			// url is the only text field and binds at index 10, the TEXT column extend_text.
			stmt.bindString(10, url);
		}
    }

    /**
     * @inheritdoc
     */
    public Integer readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, so an offset of 3 reads it from cursor column 3.
        // A NULL key yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public BookmarkActionBean readEntity(Cursor cursor, int offset) {
        // The argument order must match the bean constructor, and the offsets follow Property
        // ordinals. Each column is checked with isNull first because getInt on a NULL column
        // returns 0, which would blur the difference between unset and zero.
        BookmarkActionBean entity = new BookmarkActionBean( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // bookmarkId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // folderId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // actionType
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // position
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // flag
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sortOrder
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // syncState
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // timestamp
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // deleted
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // url
        );
        return entity;
    }
     
    /**
     * @inheritdoc
     */
    @Override
    public void loadEntity(Cursor cursor, BookmarkActionBean entity, int offset) {
        // Refills an existing entity in place with the same column mapping as readEntity, so the
        // two must change together when columns change.
        entity.bookmarkId = cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
        entity.folderId = cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1);
        entity.actionType = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
        entity.position = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3);
        entity.flag = cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4);
        entity.sortOrder = cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5);
        entity.syncState = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.timestamp = cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7);
        entity.deleted = cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8);
        entity.url = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
     }
    
    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(BookmarkActionBean entity, long rowId) {
        // The cast narrows the long rowid to int, so a rowid above 2147483647 would wrap:
        // 2147483648 becomes -2147483648. The key is written back so the caller's entity carries
        // it.
        entity.bookmarkId = (int) rowId;
        return entity.bookmarkId;
    }
    
    /** @inheritdoc */
    @Override
    public Integer getKey(BookmarkActionBean entity) {
        if(entity != null) {
            // Returns null both for a null entity and for one whose bookmarkId is still unset
            // before insert.
            return entity.bookmarkId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
