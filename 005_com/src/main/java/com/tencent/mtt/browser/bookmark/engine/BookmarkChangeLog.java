/*
 * Appends rows to the bookmark_action table of the user database, one per bookmark change, holding
 * the action code, the uuid and order of the source and target bookmark, and an operate_time. init
 * creates the table when it is absent and has to run before the instance methods can insert. The
 * static record writes into a database handed to it, for use while the tables are being set up. A
 * failed insert is caught, so logging errors never reach the caller.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.SqlBuilder.BrowserTables.BookmarkActionTable;
import com.tencent.mtt.base.database.UserDbHelper;

import java.util.List;

/**
 * Writes the bookmark_action rows that a later sync uploads. Actions: 0 add, 1 delete, 2 edit,
 * 3 move, 4 reorder.
 */
public class BookmarkChangeLog {
    static final String TABLE = "bookmark_action";

    /** Logs an action on uuid straight into db (used while the tables are being created). */
    public static void record(SQLiteDatabase db, int uuid, int action) {
        ContentValues cv = new ContentValues();
        cv.put("action", Integer.valueOf(action));
        cv.put("from_id", Integer.valueOf(uuid));
        cv.put("operate_time", Long.valueOf(System.currentTimeMillis()));
        db.insert(TABLE, null, cv);
    }

    public void init() {
        try {
            DBHelper helper = UserDbHelper.getInstance();
            if (!helper.exist(TABLE)) {
                helper.execSQL(BookmarkActionTable.createSql());
            }
        } catch (Exception e) {
        }
    }

    /**
     * from fills from_id, from_order and extend_int (its parent uuid), and to fills to_id and
     * to_order; a null side leaves its columns unset.
     */
    public void record(int action, Bookmark from, Bookmark to) {
        ContentValues cv = new ContentValues();
        cv.put("action", Integer.valueOf(action));
        if (from != null) {
            cv.put("from_id", Integer.valueOf(from.uuid));
            cv.put("from_order", Integer.valueOf(from.orderIndex));
            cv.put("extend_int", Integer.valueOf(from.parentUuid));
        }
        if (to != null) {
            cv.put("to_id", Integer.valueOf(to.uuid));
            cv.put("to_order", Integer.valueOf(to.orderIndex));
        }
        insert(cv);
    }

    /**
     * Always action 4 (reorder), with the same uuid in from_id and to_id; moving uuid 7 from place
     * 2 to place 5 logs from_order 2 and to_order 5.
     */
    public void recordOrderChange(int uuid, int fromOrder, int toOrder) {
        ContentValues cv = new ContentValues();
        cv.put("action", Integer.valueOf(4));
        cv.put("from_id", Integer.valueOf(uuid));
        cv.put("to_id", Integer.valueOf(uuid));
        cv.put("from_order", Integer.valueOf(fromOrder));
        cv.put("to_order", Integer.valueOf(toOrder));
        insert(cv);
    }

    public void recordBatch(List<ContentValues> rows) {
        for (ContentValues cv : rows) {
            insert(cv);
        }
    }

    /**
     * An operate_time the caller already put in cv is kept, so rows from recordBatch can carry
     * their own times; otherwise the current time is stamped.
     */
    private void insert(ContentValues cv) {
        if (!cv.containsKey("operate_time")) {
            cv.put("operate_time", Long.valueOf(System.currentTimeMillis()));
        }
        try {
            UserDbHelper.getInstance().insert(TABLE, cv);
        } catch (Exception e) {
        }
    }
}
