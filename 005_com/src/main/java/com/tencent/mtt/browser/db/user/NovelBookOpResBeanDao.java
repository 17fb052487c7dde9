/*
 * Maps NovelBookOpResBean objects to the tb_novel_book_op_res table for AbstractDao. Only the
 * integer id may be null. The other five columns are NOT NULL with defaults, and the bind and read
 * methods match this by skipping null checks for them. Parameters are bound at ordinal+1 and read
 * at offset+ordinal, and after an insert the row id becomes the entity's id.
 */
package com.tencent.mtt.browser.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.internal.DaoConfig;

/**
 * DAO for table "tb_novel_book_op_res".
 */
public class NovelBookOpResBeanDao extends AbstractDao<NovelBookOpResBean, Integer> {
    public static final String TABLENAME = "tb_novel_book_op_res";

    /**
     * Properties of NovelBookOpResBean
     */
    public static class Properties {
        /**
         * Id uses Integer so it can be null before insert, while Op_open_type and Highlight use
         * primitive types.
         */
        public final static Property Id = new Property(0, Integer.class, "id", true, "id");
        public final static Property Book_id = new Property(1, String.class, "book_id", false, "book_id");
        public final static Property Op_text = new Property(2, String.class, "op_text", false, "op_text");
        public final static Property Op_url = new Property(3, String.class, "op_url", false, "op_url");
        public final static Property Op_open_type = new Property(4, int.class, "op_open_type", false, "op_open_type");
        public final static Property Highlight = new Property(5, boolean.class, "highlight", false, "highlight");
    }

    public NovelBookOpResBeanDao(DaoConfig config, UserDbSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL(createTableSql(ifNotExists));
    }

    /**
     * Returns the SQL that creates the underlying database table.
     */
    public static final String createTableSql(boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // highlight is an INTEGER column, and bindValues always writes 1 or 0 into it.
        return "CREATE TABLE " + constraint + "\"" + TABLENAME + "\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"book_id\" TEXT NOT NULL  DEFAULT '' ,"
                + "\"op_text\" TEXT NOT NULL  DEFAULT '' ,"
                + "\"op_url\" TEXT NOT NULL  DEFAULT '' ,"
                + "\"op_open_type\" INTEGER NOT NULL  DEFAULT 0 ,"
                + "\"highlight\" INTEGER NOT NULL  DEFAULT true );";
    }

    public static com.tencent.mtt.common.dao.Property[] getAllProperties()
    {
        com.tencent.mtt.common.dao.Property[] con = {
                Properties.Id,
                Properties.Book_id,
                Properties.Op_text,
                Properties.Op_url,
                Properties.Op_open_type,
                Properties.Highlight
        };
        return con;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, NovelBookOpResBean entity) {
 		 // Clearing first keeps a previous entity's id from staying bound when this entity's id is
 		 // null; the unbound id then goes as NULL, so SQLite assigns the rowid on insert.
 		 stmt.clearBindings();
 
        Integer id = entity.id;
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
        // bookId, opText and opUrl are bound without a null check. Android's bindString throws
        // IllegalArgumentException for null, so these fields must be set before saving.
        stmt.bindString(2, entity.bookId);
 
        stmt.bindString(3, entity.opText);
 
        stmt.bindString(4, entity.opUrl);
 
        stmt.bindLong(5, entity.opOpenType);
 
        // The boolean is stored as 1 or 0. The readers turn any non-zero value back into true.
        stmt.bindLong(6, entity.highlight ? 1l : 0l);
    }

    /**
     * @inheritdoc
     */
    public Integer readKey(Cursor cursor, int offset) {
        // A NULL id column yields null rather than 0, matching an entity not yet inserted.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public NovelBookOpResBean readEntity(Cursor cursor, int offset) {
        // Only id gets an isNull check. The NOT NULL columns cannot hold NULL, so their values are
        // read directly, and highlight becomes true for any non-zero stored value such as 1.
        NovelBookOpResBean entity = new NovelBookOpResBean( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // id
            cursor.getString(offset + 1), // book_id
            cursor.getString(offset + 2), // op_text
            cursor.getString(offset + 3), // op_url
            cursor.getInt(offset + 4), // op_open_type
            cursor.getShort(offset + 5) != 0 // highlight
        );
        return entity;
    }
     
    /**
     * @inheritdoc
     */
    @Override
    public void loadEntity(Cursor cursor, NovelBookOpResBean entity, int offset) {
        // Uses the same column mapping as readEntity, so the two must change together when a
        // column is added or moved.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
        entity.bookId = cursor.getString(offset + 1);
        entity.opText = cursor.getString(offset + 2);
        entity.opUrl = cursor.getString(offset + 3);
        entity.opOpenType = cursor.getInt(offset + 4);
        entity.highlight = cursor.getShort(offset + 5) != 0;
     }
    
    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(NovelBookOpResBean entity, long rowId) {
        // The cast narrows the long rowid to int, so a rowid of 2147483648 would become
        // -2147483648.
        entity.id = (int) rowId;
        return entity.id;
    }
    
    /** @inheritdoc */
    @Override
    public Integer getKey(NovelBookOpResBean entity) {
        if(entity != null) {
            // Returns null for a null entity and for one whose id is unset before insert.
            return entity.id;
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
