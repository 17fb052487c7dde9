/*
 * Reads mtt_bookmarks cursor rows into Bookmark objects, fetches one row by _id through
 * BookmarkProvider, and closes order gaps with raw SQL on the user database. It also copies fields
 * between Bookmark objects and builds the folder-like entry rows shown for the synced bookmark
 * sources. fromCursor is the shared row reader, and BookmarkStore2's queries use it too.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.tencent.mtt.base.database.UserDbHelper;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;

/**
 * Small helpers over mtt_bookmarks rows.
 */
public class BookmarkUtils {

    /** The row with _id id, or null. */
    public static Bookmark getBookmark(Context context, int id) {
        // A negative id returns null without running a query.
        if (id < 0) {
            return null;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContentUris.withAppendedId(BookmarkProvider.CONTENT_URI, id),
                    BookmarkProvider.PROJECTION, null, null, null);
            // Only the first row is read; an empty cursor or any exception falls through to null.
            if (c != null && c.moveToFirst()) {
                return fromCursor(c);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    static Bookmark fromCursor(Cursor c) {
        Bookmark bm = new Bookmark();
        // getColumnIndexOrThrow makes a projection that lacks one of these columns throw, instead
        // of reading from the wrong column.
        bm.id = c.getInt(c.getColumnIndexOrThrow("_id"));
        bm.uuid = c.getInt(c.getColumnIndexOrThrow("uuid"));
        bm.parentUuid = c.getInt(c.getColumnIndexOrThrow("parent_uuid"));
        bm.title = c.getString(c.getColumnIndexOrThrow("title"));
        bm.url = c.getString(c.getColumnIndexOrThrow("url"));
        bm.folder = c.getInt(c.getColumnIndexOrThrow("folder"));
        bm.created = c.getLong(c.getColumnIndexOrThrow("created"));
        bm.orderIndex = c.getInt(c.getColumnIndexOrThrow("order_index"));
        // type comes only from folder, as 1 or 0; the display types 4 to 13 are never read from a
        // row.
        bm.type = bm.folder == 1 ? 1 : 0;
        return bm;
    }

    /** Closes the gap a removed row left: later siblings move up one place. */
    public static void decreaseOrderAfter(Context context, int orderIndex, int parentUuid) {
        // This is the reverse of the shift in BookmarkStore2.insert: removing the row at 2 among 0
        // to 4 moves 3 and 4 to 2 and 3. Rows marked deleted keep their order.
        UserDbHelper.getInstance(context).getSQLiteDatabase().execSQL(
                "UPDATE mtt_bookmarks SET order_index = order_index - 1 WHERE order_index > ? AND parent_uuid = ? AND deleted = 0",
                new Object[] { Integer.valueOf(orderIndex), Integer.valueOf(parentUuid) });
    }

    public static void copy(Bookmark from, Bookmark to) {
        // Only the stored fields and type are copied; isFastlink and marked on to stay as they
        // were.
        to.id = from.id;
        to.uuid = from.uuid;
        to.parentUuid = from.parentUuid;
        to.title = from.title;
        to.url = from.url;
        to.folder = from.folder;
        to.created = from.created;
        to.orderIndex = from.orderIndex;
        to.type = from.type;
    }

    /** The entry row that opens the PC bookmarks. */
    public static Bookmark createHistoryEntry() {
        return createEntry(R.string.bookmark_app_name, 8);
    }

    /** The entry row that opens the pad bookmarks. */
    public static Bookmark createPcEntry() {
        return createEntry(R.string.bookmark_pad_name, 9);
    }

    /** The entry row that opens the app bookmarks. */
    public static Bookmark createAppEntry() {
        return createEntry(R.string.bookmark_app_name, 13);
    }

    private static Bookmark createEntry(int titleId, int type) {
        // An entry row gets parentUuid 0, the root uuid, a null url, folder 1 and the given
        // display type, so isRoot is true and hasUrl false for it.
        Bookmark bm = new Bookmark(SkinUtils.getString2(titleId), null, 0);
        bm.uuid = Bookmark.ROOT_UUID;
        bm.folder = 1;
        bm.type = type;
        return bm;
    }
}
