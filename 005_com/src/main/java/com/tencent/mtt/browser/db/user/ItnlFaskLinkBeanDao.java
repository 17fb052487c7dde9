/*
 * Maps TaggedPicture objects to rows of the fast_link_new table, whose CREATE statement comes from
 * SqlSchema.FastLinkTable rather than being written here. AbstractDao calls bindValues to write a
 * picture into a statement by 1-based parameter index. It calls readEntity or loadEntity to read
 * one back from a cursor at a given offset, and both follow the ordinals of Properties. Boolean
 * fields are stored as the text "true" or "false" and parsed back with Boolean.parseBoolean. The
 * key is the id column handled as a String and derived from the rank field.
 */
package com.tencent.mtt.browser.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tencent.mtt.base.database.SqlSchema;
import com.tencent.mtt.browser.fastlink.TaggedPicture;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.internal.DaoConfig;

/**
 * DAO for table "fast_link_new".
 */
public class ItnlFaskLinkBeanDao extends AbstractDao<TaggedPicture, String> {
    public static final String TABLENAME = "fast_link_new";

    /**
     * Properties of TaggedPicture
     */
    public static class Properties {
        /**
         * Thirteen columns with ordinals 0 to 12. ID is the only primary key, and ISFILEDER and
         * DEFAULT are String columns that bindValues fills with boolean text.
         */
        public final static Property ID = new Property(0, Integer.class, "id", true, "id");
        public final static Property TITLE = new Property(1, String.class, "title", false, "title");
        public final static Property URL = new Property(2, String.class, "url", false, "url");
        public final static Property POSITION = new Property(3, Integer.class, "position", false, "position");
        public final static Property ISFILEDER = new Property(4, String.class, "is_fileder", false, "is_fileder");
        public final static Property PIC_NAME = new Property(5, String.class, "pic_name", false, "pic_name");
        public final static Property DEFAULT = new Property(6, String.class, "is_default", false, "is_default");
        public final static Property LOCAL_TYPE = new Property(7, Integer.class, "local_type", false, "local_type");
        public final static Property APP_ID = new Property(8, Integer.class, "app_id", false, "app_id");
        public final static Property EXTNED_TEXT1 = new Property(9, String.class, "extend_text1", false, "extend_text1");
        public final static Property EXTNED_TEXT = new Property(10, String.class, "extend_text", false, "extend_text");
        public final static Property LOCALE = new Property(11, String.class, "locale", false, "locale");
        public final static Property IS_DELETE = new Property(12, Integer.class, "is_delete", false, "is_delete");
    }
    public ItnlFaskLinkBeanDao(DaoConfig config, UserDbSession daoSession) {
        super(config, daoSession);
    }

    
    /**
     * Returns the SQL that creates the underlying database table.
     */
    public static final String createTableSql(boolean ifNotExists) {
        // Only the optional "IF NOT EXISTS " text is decided here; SqlSchema builds the rest of
        // the statement around it.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        return SqlSchema.FastLinkTable.createFastLinkTableSql(constraint);
    }
    
    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
    	// Any exception from execSQL is caught and dropped, so a failed creation is not reported
    	// to the caller.
    	try {
			db.execSQL(createTableSql(ifNotExists));
		} catch (Exception e) {
		}

    }

    /**
     * @inheritdoc
     */
    protected String readKey(Cursor cursor, int offset) {
        // Reads column 0 as a string even though the ID property is declared Integer; a NULL gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected TaggedPicture readEntity(Cursor cursor, int offset) {
    	// Only three columns go through the constructor: url from column 2, title from column 1 as
    	// the name, and is_default from column 6 as the folder flag. The second constructor
    	// argument is null.
    	String url = (cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    	String name = (cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    	// A NULL is_default gives false, and so does any text other than "true" in any letter
    	// case.
    	boolean isFolder = (cursor.isNull(offset + 6) ? false : Boolean.parseBoolean(cursor.getString(offset + 6)));
        TaggedPicture entity = new TaggedPicture(url, null, name, isFolder);
        // The isNull checks keep Integer fields null for NULL columns instead of letting getInt
        // turn them into 0.
        entity.rank = cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0); // id
        entity.tagType = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3); // position
        // Boolean.parseBoolean(null) returns false, so a NULL is_fileder reads as unselected.
        entity.selected = Boolean.parseBoolean(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)); // is_fileder
        entity.sourceUrl = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5); // pic_name
        entity.priority = cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7); // local_type
        entity.position = cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8); // app_id
        // Columns 9 and 10 (extend_text1 and extend_text) are skipped, so their values do not
        // reach the entity.
        entity.cellTickId = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11); // locale
        entity.loadState = cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12); // is_delete
        return entity;
    }
     
    /**
     * @inheritdoc
     */
    @Override
    protected void loadEntity(Cursor cursor, TaggedPicture entity, int offset) {
    	
        // Unlike readEntity, this overwrites fields directly: column 1 goes to thumbUrl, column 2
        // to name, and column 6 sets animated.
        entity.rank = cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0); // id
        entity.thumbUrl = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1); // title
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2); // url
        entity.tagType = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3); // position
        entity.selected = Boolean.parseBoolean(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)); // is_fileder
        entity.sourceUrl = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5); // pic_name
        entity.animated = cursor.isNull(offset + 6) ? false : Boolean.parseBoolean(cursor.getString(offset + 6)); // is_default
        entity.priority = cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7); // local_type
        entity.position= cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8); // app_id
        entity.cellTickId = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11); // locale
        entity.loadState = cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12); // is_delete
        // No column feeds bitmap, so it is reset to null and any bitmap the object held before the
        // reload is dropped.
        entity.bitmap = null;
     }
    
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
	
    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, TaggedPicture entity) {
		// After clearing, parameters 10 and 11 and any parameter whose field is null are sent as
		// NULL.
		stmt.clearBindings();
		
		Integer rank = entity.rank;
		if (rank != null) {
			// rank fills the id column at index 1, one above its ordinal of 0. A null rank leaves
			// that parameter NULL.
			stmt.bindLong(1, rank);
		}
		
		String thumbUrl = entity.thumbUrl;
		if (thumbUrl != null) {
			stmt.bindString(2, thumbUrl);
		}
		
		String name = entity.name;
		if (name != null) {
			stmt.bindString(3, name);
		}
		
		Integer tagType = entity.tagType;
		if (tagType != null) {
			stmt.bindLong(4, tagType);
		}
		
		// String.valueOf on a boolean yields "true" or "false", so is_fileder is bound on every
		// call. readEntity and loadEntity parse it back with Boolean.parseBoolean.
		String selected = String.valueOf(entity.selected);
		if (selected != null) {
			stmt.bindString(5, selected);
		}
		
		String sourceUrl = entity.sourceUrl;
		if (sourceUrl != null) {
			stmt.bindString(6, sourceUrl);
		} 
		
		// animated is stored as text in is_default. loadEntity reads it back into animated, and
		// readEntity reads it as the folder flag.
		String animated = String.valueOf(entity.animated);
		if (animated != null) {
			stmt.bindString(7, animated);
		}
		
		Integer priority = entity.priority;
		if (priority != null) {
			stmt.bindLong(8, priority);
		}
		
		Integer position = entity.position;
		if (position != null) {
			stmt.bindLong(9, position);
		}
		
		// columns 10 and 11 (extend_text1, extend_text) are not bound
		
		String cellTickId = entity.cellTickId;
		if (cellTickId != null) {
			// locale has ordinal 11, so it binds at index 12 and is read at offset + 11.
			stmt.bindString(12, cellTickId);
		}
		
		Integer loadState = entity.loadState;
		if (loadState != null) {
			stmt.bindLong(13, loadState);
		}
	}
	 
    /** @inheritdoc */
    @Override
	protected String updateKeyAfterInsert(TaggedPicture entity, long rowId) {
		// The key comes from rank, not from rowId. A null rank produces the string "null" because
		// String.valueOf(Object) maps null to that text.
		return String.valueOf(entity.rank);
	}
     
    /** @inheritdoc */
    @Override
	protected String getKey(TaggedPicture entity) {
		if (entity != null) {
			// A picture with rank 5 gives the key "5". A null rank gives the string "null", not a
			// null key.
			return String.valueOf(entity.rank);
		} else {
			return null;
		}
	}
}
