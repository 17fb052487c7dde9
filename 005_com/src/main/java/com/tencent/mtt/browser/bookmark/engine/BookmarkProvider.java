/*
 * Exposes the browser's bookmark table through a ContentProvider over a database that is opened
 * lazily from the shared user database helper; the read, write and file methods each check
 * permission first. Requests are routed by URI match code. Plain bookmark URIs read, insert,
 * soft-delete and update rows, while special paths reorder items, hard-delete flagged rows, reopen
 * the connection or apply a packed batch of operations inside one transaction. Inserts fill in
 * defaults and derive a uuid from the url or title plus the parent, probing upward until the uuid
 * is unused. Queries come back as a cross-process cursor always sorted by order_index.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.tencent.common.utils.ByteUtils;
import com.tencent.mtt.base.database.UserDbHelper;
import com.tencent.mtt.base.database.SqlBuilder.BrowserTables.BookmarkActionTable;
import com.tencent.mtt.base.utils.ProviderPermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;

public class BookmarkProvider extends ContentProvider
{
    // The URIs of BookmarkProvider.
    public static final String AUTHORITY = "com.tencent.mtt.intl.mtt_bookmarks";
    /**
     * Matched as code 1; appending an id gives the code 2 form, which insert returns for a new
     * row.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bookmark");
    /**
     * Code 6: query returns every row, including rows whose deleted flag is set.
     */
    public static final Uri ITEMS_URI = Uri.parse("content://" + AUTHORITY + "/get_all_items");
    /**
     * Code 5 is registered, but every operation rejects it; insert only uses it to notify
     * observers when a root folder is added.
     */
    public static final Uri ROOT_FOLDER_CHANGED_URI = Uri.parse("content://" + AUTHORITY + "/root_folder_changed");
    /**
     * Code 10: update reads a packed batch from the batch_operation_key byte array and applies it.
     */
    public static final Uri BATCH_URI = Uri.parse("content://" + AUTHORITY + "/update_items_by_batch");
    /**
     * Lists all fourteen columns created in mtt_bookmarks, in table order.
     */
    public static final String[] PROJECTION = { "_id", "title", "url", "folder", "deleted", "modified", "order_index",
            "dirty", "parent_uuid", "uuid", "ext2", "ext3", "ext4", "created" };
    /**
     * -1 is the no-match code, so unregistered URIs reach the default branches and throw.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    /**
     * Only these nine columns go into allowedColumns; order_index, dirty and the ext columns are
     * absent.
     */
    private static final String[] COLUMN_NAMES = { "_id", "title", "url", "parent_uuid", "created", "uuid", "deleted",
            "modified", "folder" };
    /**
     * Filled once in the static block and passed to SelectionFilter.validate with each
     * caller-supplied where clause in query, update and delete.
     */
    private static HashSet<String> allowedColumns = new HashSet();
    /**
     * Stays null until the first request calls ensureDatabase.
     */
    private SQLiteOpenHelper dbHelper = null;

    /**
     * Registers the ten paths with match codes 1 to 10; these numbers are the case labels used in
     * every switch below.
     */
    static
    {
        URI_MATCHER.addURI("com.tencent.mtt.intl.mtt_bookmarks", "bookmark", 1);
        URI_MATCHER.addURI("com.tencent.mtt.intl.mtt_bookmarks", "bookmark/#", 2);
        URI_MATCHER.addURI("com.tencent.mtt.intl.mtt_bookmarks", "update_connection", 3);
        URI_MATCHER.addURI("com.tencent.mtt.intl.mtt_bookmarks", "remove_items_with_delete_flag", 4);
        URI_MATCHER.addURI("com.tencent.mtt.intl.mtt_bookmarks", "root_folder_changed", 5);
        URI_MATCHER.addURI("com.tencent.mtt.intl.mtt_bookmarks", "get_all_items", 6);
        URI_MATCHER.addURI("com.tencent.mtt.intl.mtt_bookmarks", "get_one_item", 7);
        URI_MATCHER.addURI("com.tencent.mtt.intl.mtt_bookmarks", "update_all_order", 8);
        URI_MATCHER.addURI("com.tencent.mtt.intl.mtt_bookmarks", "update_one_item_order", 9);
        URI_MATCHER.addURI("com.tencent.mtt.intl.mtt_bookmarks", "update_items_by_batch", 10);

        int len = COLUMN_NAMES.length;
        for (int i = 0; i < len; i++)
        {
            allowedColumns.add(COLUMN_NAMES[i]);
        }
    }

    /**
     * Returns true without touching the database; opening is deferred to ensureDatabase on the
     * first request.
     */
    public boolean onCreate()
    {
        return true;
    }

    /**
     * Only codes 1 and 2 have a MIME type; the other eight registered paths, such as
     * get_all_items, throw as if they were unknown.
     */
    public String getType(Uri uri)
    {
        String queryType = null;
        switch (URI_MATCHER.match(uri))
        {
        case 1:
            queryType = "vnd.android.cursor.dir/bookmark";
            return queryType;
        case 2:
            queryType = "vnd.android.cursor.item/bookmark";
            return queryType;
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    /**
     * Synchronized on the class so that two callers of this method cannot interleave their
     * existence checks and creates. SQLException is rethrown and any other exception is discarded.
     */
    public static synchronized void createTables(SQLiteDatabase db)
    {
        try
        {
            boolean existTable = com.tencent.common.utils.DBHelper.existTable(db, "mtt_bookmarks");

            if (!existTable)
            {
                db.execSQL("CREATE TABLE mtt_bookmarks ( _id INTEGER PRIMARY KEY autoincrement, title TEXT, url TEXT, folder INTEGER NOT NULL DEFAULT 0 , deleted INTEGER NOT NULL DEFAULT 0, modified INTEGER NOT NULL DEFAULT 0, order_index INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0 , parent_uuid INTEGER NOT NULL, uuid INTEGER NOT NULL UNIQUE, ext2 INTEGER, ext3 INTEGER, ext4 INTEGER, created LONG);");
                db.execSQL("CREATE INDEX BOOKMARK_URL_INDEX ON mtt_bookmarks (url);");
            }

            boolean actionTableExist = com.tencent.common.utils.DBHelper.existTable(db, "bookmark_action");
            if (!actionTableExist)
            {
                db.execSQL(BookmarkActionTable.createSql());
            }

            // Reuses the check made before creating the table, so the root row and its change-log
            // entry go only into a newly created table.
            if (!existTable)
            {
                ContentValues values = new ContentValues();
                values.put("title", "root");
                values.put("parent_uuid", Integer.valueOf(0));
                values.put("folder", Integer.valueOf(1));
                values.put("created", Long.valueOf(System.currentTimeMillis()));
                values.put("deleted", Integer.valueOf(0));
                values.put("modified", Integer.valueOf(1));
                // uuid is NOT NULL UNIQUE, so the root row claims Bookmark.ROOT_UUID; insert later
                // refuses a non-folder carrying that uuid.
                values.put("uuid", Integer.valueOf(Bookmark.ROOT_UUID));

                db.insert("mtt_bookmarks", null, values);

                BookmarkChangeLog.record(db, Bookmark.ROOT_UUID, 0);
            }
        } catch (SQLException e)
        {
            throw e;
        } catch (Exception e)
        {
        }
    }

    /**
     * Builds a fresh ContentValues from a fixed set of keys, so any other key in initialValues is
     * dropped. Returns the row URI on success and null when the insert fails or is refused.
     */
    public Uri insert(Uri uri, ContentValues initialValues) throws android.database.SQLException
    {
        if (!ProviderPermissionUtils.hasPermission(getContext()))
        {
            throw new SecurityException("no permission to access the bookmark!");
        }

        if (dbHelper == null)
        {
            ensureDatabase();
        }

        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri))
        {
        case 1:
        case 2:
            // copyString skips null or empty strings, so an empty title or url leaves the column
            // NULL.
            copyString("title", initialValues, values);
            copyString("url", initialValues, values);
            copyLong("created", initialValues, values);
            copyInteger("dirty", initialValues, values);
            copyInteger("folder", initialValues, values);
            copyInteger("order_index", initialValues, values);
            copyInteger("modified", initialValues, values);

            // deleted defaults to 0 so that a new row is visible to the code 1 and 2 queries.
            if (initialValues.getAsInteger("deleted") != null)
            {
                copyInteger("deleted", initialValues, values);
            }
            else
            {
                values.put("deleted", Integer.valueOf(0));
            }

            // Without a parent_uuid, the item goes under the root folder.
            if (initialValues.getAsInteger("parent_uuid") != null)
            {
                copyInteger("parent_uuid", initialValues, values);
            }
            else
            {
                values.put("parent_uuid", Integer.valueOf(Bookmark.ROOT_UUID));
            }

            if (initialValues.getAsInteger("uuid") != null)
            {
                copyInteger("uuid", initialValues, values);
            }
            else
            {
                // The uuid key is the url, or the title when the url is empty, joined to the
                // parent with a plus sign: url a.com with no parent gives a.com+ followed by
                // ROOT_UUID.
                String title = initialValues.getAsString("url");
                if (TextUtils.isEmpty(title))
                {
                    title = initialValues.getAsString("title");
                }
                Long parentId = initialValues.getAsLong("parent_uuid");
                if (parentId == null)
                {
                    parentId = Long.valueOf(Bookmark.ROOT_UUID);
                }
                values.put("uuid", Integer.valueOf(generateUuid(getContext(), title + "+" + parentId)));
            }

            Context context = getContext();

            Integer uuid = values.getAsInteger("uuid");
            Integer isFolder = values.getAsInteger("folder");
            // A non-folder carrying the root uuid is refused before insertion, and null is
            // returned.
            if ((uuid != null) && (isFolder != null) && (isFolder.intValue() == 0) && (uuid.intValue() == Bookmark.ROOT_UUID))
            {
                return null;
            }

            long rowId = -1L;
            try
            {
                // SQLiteDatabase.insert reports failure, such as a duplicate uuid, as -1; anything
                // thrown is also treated as failure and leads to a null return.
                rowId = db.insert("mtt_bookmarks", null, values);
            } catch (Exception e)
            {
            }
            if (rowId != -1L)
            {
                Uri bookmarkUri = Uri.parse(CONTENT_URI + "/" + rowId);

                // Observers of the request URI are notified, not observers of the new row URI.
                context.getContentResolver().notifyChange(uri, null);

                String rootName = values.getAsString("title");
                // A row titled root whose parent is 0 or -1 counts as a root folder, so
                // root-folder observers get a separate notification.
                if ("root".equals(rootName))
                {
                    Long parentId = values.getAsLong("parent_uuid");
                    if ((parentId != null) && ((parentId.longValue() == 0L) || (parentId.longValue() == -1L)))
                    {
                        context.getContentResolver().notifyChange(ROOT_FOLDER_CHANGED_URI, null);
                    }
                }
                return bookmarkUri;
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return null;
    }

    /**
     * Only codes 1, 2, 6 and 7 are readable. The sortOrder argument is unused, because results are
     * always sorted by order_index ascending.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws android.database.SQLException
    {
        if (!ProviderPermissionUtils.hasPermission(getContext()))
        {
            throw new SecurityException("no permission to access the bookmark!");
        }

        if (dbHelper == null)
        {
            ensureDatabase();
        }

        SelectionFilter.validate(selection, allowedColumns);

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        Cursor ret = null;
        switch (URI_MATCHER.match(uri))
        {
        case 1:
            qb.setTables("mtt_bookmarks");
            // Soft-deleted rows are hidden on the list path.
            qb.appendWhere("deleted='0'");
            break;
        case 2:
            qb.setTables("mtt_bookmarks");
            qb.appendWhere("deleted='0' AND _id=");
            // The id is the second path segment: for bookmark/7 the builder's where becomes
            // deleted='0' AND _id=7, which the builder combines with any caller selection.
            qb.appendWhere((CharSequence) uri.getPathSegments().get(1));
            break;
        // Codes 6 and 7 apply no deleted filter, so flagged rows come back and only the caller's
        // selection narrows the result.
        case 6:
            qb.setTables("mtt_bookmarks");
            break;
        case 7:
            qb.setTables("mtt_bookmarks");
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        ret = qb.query(db, projection, selection, selectionArgs, null, null, "order_index ASC");
        if (ret != null)
        {
            // Wrapped so clients receive a CrossProcessCursor; the notification URI is the request
            // URI, which matches what the write methods notify.
            ret = new BookmarkCursor(ret);
        }
        if (ret != null)
        {
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return ret;
    }

    /**
     * Code 1, 2 or 9 writes with a built selection, code 8 uses the where clause as given, and
     * code 10 applies a packed batch. Returns the number of changed rows, or the number of batch
     * operations.
     */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) throws android.database.SQLException
    {
        if (!ProviderPermissionUtils.hasPermission(getContext()))
        {
            throw new SecurityException("no permission to access the bookmark!");
        }

        int ret = 0;
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = null;
        switch (match)
        {
        case 3:
            // ensureDatabase closes the current helper first, so this forces a fresh connection
            // without changing any row.
            ensureDatabase();
            return -1;
        }

        if (this.dbHelper == null)
        {
            ensureDatabase();
        }

        SelectionFilter.validate(where, allowedColumns);

        db = this.dbHelper.getWritableDatabase();

        String selection = "";

        switch (match)
        {
        case 1:
        case 2:
        case 9:
            if (where != null)
            {
                // The list and per-item reorder paths use the where alone; the single-item path
                // needs AND before the id clause.
                if ((match == 1) || (match == 9))
                {
                    selection = selection + "( " + where + " )";
                }
                else
                {
                    selection = selection + "( " + where + " ) AND ";
                }
            }
            if (match == 2)
            {
                long id = Long.parseLong(uri.getPathSegments().get(1));
                // For bookmark/5 with where folder=1, the selection becomes ( folder=1 ) AND ( _id
                // = 5 ); with no where, it is just the id clause.
                selection = selection + " ( _id = " + id + " ) ";
            }

            // SQLiteDatabase.update throws on empty values, so an empty set returns 0 without
            // touching the table.
            if (values.size() > 0)
                ret = db.update("mtt_bookmarks", values, selection, whereArgs);
            break;
        case 8:
            try
            {
                ret = db.update("mtt_bookmarks", values, where, whereArgs);
            } catch (SQLException e)
            {
                throw e;
            }
            break;
        case 10:
            // Only the batch_operation_key byte array is read from values; BatchCodec does the
            // decoding.
            byte[] batchData = values.getAsByteArray("batch_operation_key");

            ArrayList<BatchOperation> array = BatchCodec.decode(batchData);
            // The count is reported only when the whole batch committed; a null decode or a failed
            // transaction gives 0.
            if ((array != null) && (applyBatchOperations(array)))
            {
                ret = array.size();
            }
            break;
        default:
            throw new UnsupportedOperationException("Cannot update URI: " + uri);
        }

        // The two ordering paths send no change notification; each other successful path notifies
        // observers of the request URI.
        if ((match != 9) && (match != 8))
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return ret;
    }

    /**
     * Codes 1 and 2 soft-delete by setting deleted to 1, and code 4 physically removes rows; any
     * other code throws.
     */
    public int delete(Uri uri, String where, String[] whereArgs) throws android.database.SQLException
    {
        if (!ProviderPermissionUtils.hasPermission(getContext()))
        {
            throw new SecurityException("no permission to access the bookmark!");
        }
        if (dbHelper == null)
        {
            ensureDatabase();
        }

        SelectionFilter.validate(where, allowedColumns);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int ret = 0;
        String sql = "";
        int match = URI_MATCHER.match(uri);
        switch (match)
        {
        case 1:
        case 2:
        case 4:
            // With a null where and code 1 or 4, the clause stays empty, and SQLiteDatabase treats
            // an empty clause as matching every row.
            if (where != null)
            {
                if ((match == 1) || (match == 4))
                    sql = sql + "( " + where + " )";
                else
                    sql = sql + "( " + where + " ) AND ";
            }
            if (match == 2)
            {
                long id = Long.parseLong(uri.getPathSegments().get(1));
                sql = sql + " ( _id = " + id + " ) ";
            }

            if (match == 4)
            {
                ret = db.delete("mtt_bookmarks", sql, whereArgs);
            }
            else
            {
                ContentValues values = new ContentValues();
                values.put("deleted", Integer.valueOf(1));
                ret = db.update("mtt_bookmarks", values, sql, whereArgs);
            }

            getContext().getContentResolver().notifyChange(uri, null);
            break;
        case 3:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        default:
            throw new UnsupportedOperationException("Cannot delete URI: " + uri);
        }
        return ret;
    }

    /**
     * Closes any current helper, takes the open helper from the UserDbHelper singleton, and
     * creates the tables when mtt_bookmarks is missing. Exceptions in either step are discarded
     * without a retry.
     */
    private void ensureDatabase()
    {
        if (dbHelper != null)
        {
            this.dbHelper.close();
        }
        try
        {
            dbHelper = UserDbHelper.getInstance(getContext()).getOpenHelper();
        } catch (Exception e)
        {
        }
        SQLiteDatabase database = null;
        try
        {
            database = dbHelper.getWritableDatabase();
            if (!com.tencent.common.utils.DBHelper.existTable(database, "mtt_bookmarks"))
            {
                createTables(database);
            }
        } catch (Exception e)
        {
            return;
        }
    }

    /**
     * getAsInteger yields null when the key is missing or cannot be converted; then nothing is
     * copied, and the column keeps its table default.
     */
    private static final void copyInteger(String key, ContentValues src, ContentValues dest)
    {
        Integer i = src.getAsInteger(key);
        if (i != null)
        {
            dest.put(key, i);
        }
    }

    private static final void copyLong(String key, ContentValues src, ContentValues dest)
    {
        Long l = src.getAsLong(key);
        if (l != null)
        {
            dest.put(key, l);
        }
    }

    /**
     * Unlike the numeric copies, this also skips empty strings.
     */
    private static final void copyString(String key, ContentValues src, ContentValues dest)
    {
        String s = src.getAsString(key);
        if (!TextUtils.isEmpty(s))
        {
            dest.put(key, s);
        }
    }

    /**
     * Starts from the absolute hash of address and steps up by one until UserDbHelper reports the
     * uuid unused in mtt_bookmarks: if the hash is 100 and both 100 and 101 are taken, 102 is
     * returned.
     */
    public static int generateUuid(Context context, String address)
    {
        int ret = Math.abs(ByteUtils.getHashUUID(address));
        int i = ret;
        while (UserDbHelper.getInstance(context).isUUIDExist("mtt_bookmarks", i))
            i++;
        return i;
    }

    /**
     * Runs the operations in one transaction on mtt_bookmarks. Returns false without permission,
     * for a null or empty list, or when an exception escapes; returns true only after
     * setTransactionSuccessful.
     */
    public boolean applyBatchOperations(ArrayList<BatchOperation> operations)
    {
        if (!ProviderPermissionUtils.hasPermission(getContext()))
        {
            return false;
        }
        boolean ret = false;
        if ((operations != null) && (operations.size() > 0))
        {
            if (this.dbHelper == null)
            {
                ensureDatabase();
            }

            SQLiteDatabase db = null;
            try
            {
                db = this.dbHelper.getWritableDatabase();

                db.beginTransaction();
                for (BatchOperation op : operations)
                {
                    // 3: 标记删除, 1: 插入, 2: 更新, 5: 执行SQL
                    if (op.type == 3)
                    {
                        ContentValues values = new ContentValues();
                        values.put("deleted", Integer.valueOf(1));
                        // op.sql serves as the where clause for both the mark-deleted and update
                        // types.
                        db.update("mtt_bookmarks", values, op.sql, null);
                    }
                    else if (op.type == 1)
                    {
                        // insert returns -1 rather than throwing on a constraint error, so a
                        // rejected row does not roll back the batch.
                        db.insert("mtt_bookmarks", null, BatchCodec.toContentValues(op));
                    }
                    else if (op.type == 2)
                    {
                        db.update("mtt_bookmarks", BatchCodec.toContentValues(op), op.sql, null);
                    }
                    else if (op.type == 5)
                    {
                        // A failing raw statement is ignored so the rest of the batch still
                        // commits; types other than 1, 2, 3 and 5 are skipped.
                        try
                        {
                            db.execSQL(op.sql);
                        } catch (SQLException e)
                        {
                        }
                    }

                }

                db.setTransactionSuccessful();

                ret = true;
            } catch (Exception e)
            {
            } finally
            {
                // db is null only if getWritableDatabase threw, in which case no transaction was
                // begun; otherwise endTransaction commits or rolls back.
                if (db != null)
                {
                    db.endTransaction();
                }
            }
        }
        return ret;
    }

    /**
     * Resolves the URI path under the parent of the app's files directory and opens it read-only
     * whatever mode is requested. Returns null without permission or when the file does not exist.
     */
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        if (!ProviderPermissionUtils.hasPermission(getContext()))
        {
            return null;
        }

        File file = new File(getContext().getFilesDir().getParent());
        String filePath = uri.getPath();

        File target = new File(file, filePath);

        if (target.exists())
        {
            return ParcelFileDescriptor.open(target, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        return null;
    }

    /**
     * Delegates window filling and moves to the wrapped cursor so rows can be handed across
     * processes. The constructor casts, so the cursor from SQLiteQueryBuilder must implement
     * CrossProcessCursor.
     */
    private class BookmarkCursor extends CursorWrapper implements CrossProcessCursor
    {
        private CrossProcessCursor cursor;

        public BookmarkCursor(Cursor cursor)
        {
            super(cursor);
            this.cursor = ((CrossProcessCursor) cursor);
        }

        public void fillWindow(int position, CursorWindow window)
        {
            this.cursor.fillWindow(position, window);
        }

        public CursorWindow getWindow()
        {
            return this.cursor.getWindow();
        }

        public boolean onMove(int oldp, int newp)
        {
            return this.cursor.onMove(oldp, newp);
        }
    }
}
