/*
 * Wraps ContentResolver calls on BookmarkProvider's URIs for the mtt_bookmarks table and turns
 * cursor rows into Bookmark objects through BookmarkUtils.fromCursor. Rows are found by uuid and
 * ordered within their parent by order_index. insert makes room for the new row by shifting its
 * siblings with raw SQL on the user database, then inserts through the provider. A failed query is
 * caught and gives an empty list, so lookups return null and counts return 0 instead of throwing.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.mtt.base.database.UserDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes mtt_bookmarks through BookmarkProvider. Rows are named by uuid.
 */
public class BookmarkStore2 {
    private final Context context;

    public BookmarkStore2(Context context) {
        this.context = context;
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    public boolean isCreated() {
        try {
            return UserDbHelper.getInstance(context).exist("mtt_bookmarks");
        } catch (Exception e) {
            return false;
        }
    }

    public void createTables() {
        BookmarkProvider.createTables(UserDbHelper.getInstance(context).getSQLiteDatabase());
    }

    /**
     * Inserts the row at its order_index (0 when missing); siblings at or after it move down one
     * place. Returns the row id, or -1.
     */
    public int insert(ContentValues cv) {
        // A missing parent defaults to the root folder and a missing order to 0, so a row that has
        // neither goes first in the root. The order is written back into cv so that the stored row
        // lands in the slot that was opened.
        Integer parent = cv.getAsInteger("parent_uuid");
        Integer order = cv.getAsInteger("order_index");
        int parentUuid = parent == null ? Bookmark.ROOT_UUID : parent.intValue();
        int orderIndex = order == null ? 0 : order.intValue();
        cv.put("order_index", Integer.valueOf(orderIndex));
        try {
            // The shift runs before the insert so that the new row is the only live one at
            // orderIndex. For example, inserting at 2 among siblings 0 to 3 moves the rows at 2
            // and 3 to 3 and 4. Rows marked deleted are not shifted.
            UserDbHelper.getInstance(context).getSQLiteDatabase().execSQL(
                    "UPDATE mtt_bookmarks SET order_index = order_index + 1 WHERE order_index >= ? AND parent_uuid = ? AND deleted = 0",
                    new Object[] { Integer.valueOf(orderIndex), Integer.valueOf(parentUuid) });
            Uri uri = resolver().insert(BookmarkProvider.CONTENT_URI, cv);
            if (uri != null) {
                // The returned URI ends in the new row id, which becomes the result; a null URI,
                // or a last segment that is not a number, ends in -1.
                return Integer.parseInt(uri.getLastPathSegment());
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public boolean update(Bookmark bm) {
        ContentValues cv = new ContentValues();
        cv.put("title", bm.title);
        cv.put("url", bm.url);
        cv.put("parent_uuid", Integer.valueOf(bm.parentUuid));
        cv.put("order_index", Integer.valueOf(bm.orderIndex));
        cv.put("folder", Integer.valueOf(bm.folder));
        // Every edit made here sets modified to 1, whatever the caller set.
        cv.put("modified", Integer.valueOf(1));
        // Replaces title, url, parent, order and folder together, and is true when at least one
        // row has this uuid.
        return resolver().update(BookmarkProvider.CONTENT_URI, cv, "uuid = ?",
                new String[] { String.valueOf(bm.uuid) }) > 0;
    }

    public void updateOrder(int uuid, int orderIndex) {
        ContentValues cv = new ContentValues();
        cv.put("order_index", Integer.valueOf(orderIndex));
        // Only this row's order_index changes; its siblings keep theirs, so any shifting is up to
        // the caller (see insert and BookmarkUtils.decreaseOrderAfter).
        resolver().update(BookmarkProvider.CONTENT_URI, cv, "uuid = ?", new String[] { String.valueOf(uuid) });
    }

    /** Marks the row deleted (the provider's soft delete). */
    public void deleteById(int uuid) {
        resolver().delete(BookmarkProvider.CONTENT_URI, "uuid = ?", new String[] { String.valueOf(uuid) });
    }

    /** Number of bookmarks (not folders). */
    public int getCount() {
        // Counts by loading every matching row and taking the size of the list.
        return query("folder = ?", new String[] { "0" }).size();
    }

    /** Number of folders below the root. */
    public int getFolderCount() {
        return query("folder = ? AND uuid != ?", new String[] { "1", String.valueOf(Bookmark.ROOT_UUID) }).size();
    }

    public List<Bookmark> loadAll() {
        return query(null, null);
    }

    public Bookmark findById(int uuid) {
        return findByUuid(uuid);
    }

    public Bookmark findByUuid(int uuid) {
        List<Bookmark> list = query("uuid = ?", new String[] { String.valueOf(uuid) });
        return list.isEmpty() ? null : list.get(0);
    }

    public Bookmark getRoot() {
        return findByUuid(Bookmark.ROOT_UUID);
    }

    public Bookmark findByUrl(String url, int parentUuid) {
        if (url == null) {
            return null;
        }
        return findByUrlUnchecked(url, parentUuid);
    }

    public Bookmark findByUrlUnchecked(String url, int parentUuid) {
        List<Bookmark> list = query("url = ? AND parent_uuid = ? AND folder = ?",
                new String[] { url, String.valueOf(parentUuid), "0" });
        return list.isEmpty() ? null : list.get(0);
    }

    /** Children in order; with excludeDeleted false, rows marked deleted come too. */
    public List<Bookmark> queryChildren(int parentUuid, boolean includeHidden, boolean excludeDeleted) {
        // CONTENT_URI leaves out rows marked deleted and ITEMS_URI includes them, which is the
        // excludeDeleted choice.
        Uri uri = excludeDeleted ? BookmarkProvider.CONTENT_URI : BookmarkProvider.ITEMS_URI;
        return query(uri, "parent_uuid = ?", new String[] { String.valueOf(parentUuid) });
    }

    /** The next free order index in a folder. */
    public int getNextOrder(int parentUuid) {
        // Gives one past the largest order_index among the live children, or 0 for an empty
        // folder; orders 0, 1 and 4 give 5, not the gap at 2.
        int next = 0;
        for (Bookmark bm : queryChildren(parentUuid, true, true)) {
            next = Math.max(next, bm.orderIndex + 1);
        }
        return next;
    }

    /**
     * Appends the folders below rootUuid to items, each after its parent (depth first); with
     * includeAll the bookmarks come too.
     */
    public List<Bookmark> filter(List<Bookmark> items, int rootUuid, boolean includeAll) {
        for (Bookmark bm : queryChildren(rootUuid, true, true)) {
            // Checking the uuid keeps a folder that is its own parent from being added and
            // recursed into again.
            if (bm.folder == 1 && bm.uuid != rootUuid) {
                items.add(bm);
                // Recursion puts each folder's subtree right after it: a root holding folder A
                // (with A1 inside) and folder B yields A, A1, B. Folders are added whatever
                // includeAll is.
                filter(items, bm.uuid, includeAll);
            } else if (includeAll) {
                items.add(bm);
            }
        }
        return items;
    }

    private List<Bookmark> query(String selection, String[] args) {
        return query(BookmarkProvider.CONTENT_URI, selection, args);
    }

    private List<Bookmark> query(Uri uri, String selection, String[] args) {
        List<Bookmark> result = new ArrayList<Bookmark>();
        Cursor c = null;
        try {
            c = resolver().query(uri, BookmarkProvider.PROJECTION, selection, args, null);
            // A null cursor gives an empty list.
            while (c != null && c.moveToNext()) {
                result.add(BookmarkUtils.fromCursor(c));
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
}
