/*
 * Tests the bookmark manager against a real SQLite database under Robolectric, with the bookmark
 * content provider registered so its batch and order URIs work. Each test starts from dropped
 * tables that the manager reloads. The tests then check both the manager's answers and the raw
 * rows: counts in the bookmark and action tables, list order, order index after deletes and moves,
 * a folder delete taking its children, and a no-op move returning false.
 */
package com.tencent.mtt.browser.bookmark.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.database.UserDbHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerTest {
    private BookmarkManager manager;

    @Before
    public void setUp() {
        MttApplication.sContext = RuntimeEnvironment.getApplication();
        // Registers the provider under its authority so that content resolver calls, including the
        // batch moves and the order URI test, reach it.
        Robolectric.setupContentProvider(BookmarkProvider.class, BookmarkProvider.AUTHORITY);
        manager = BrowserEngineManager.getInstance().getBookmarkManager();
        // The database helper is a process-wide singleton: start each test from new tables.
        SQLiteDatabase db = UserDbHelper.getInstance().getSQLiteDatabase();
        // load is called after the drops so the manager builds its tables and root folder again
        // before any test inserts.
        db.execSQL("DROP TABLE IF EXISTS mtt_bookmarks");
        db.execSQL("DROP TABLE IF EXISTS bookmark_action");
        manager.load();
    }

    /**
     * Counts the rows in a table that match a where clause with bound arguments. The table and
     * clause are concatenated as raw text, so only fixed test strings go in. The cursor is closed
     * in finally even when the read throws.
     */
    private int count(String table, String where, String... args) {
        Cursor c = UserDbHelper.getInstance().getSQLiteDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + table + " WHERE " + where, args);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * Lists the urls of a folder's children in the order the manager returns them; the order tests
     * rely on that order being newest first.
     */
    private List<String> listedUrls(int folderUuid) {
        List<String> urls = new ArrayList<String>();
        for (BookmarkListItem item : manager.queryItems(2, folderUuid, true, false, false, false, false, false)) {
            urls.add(item.bookmark.url);
        }
        return urls;
    }

    /** Add from the menu path: a row, an action row, and the row in the list the window shows. */
    @Test
    public void addedBookmarkIsStoredLoggedAndListed() {
        assertNotNull(manager.getRootFolder());
        assertTrue(manager.addBookmark("Example", "http://example.com/", true));
        assertEquals(1, count("mtt_bookmarks", "url = ? AND deleted = 0 AND parent_uuid = ?",
                "http://example.com/", String.valueOf(Bookmark.ROOT_UUID)));
        int uuid = manager.findBookmark("http://example.com/", Bookmark.ROOT_UUID).uuid;
        // Each add writes one action row, keyed by the bookmark's uuid in from_id.
        assertEquals(1, count("bookmark_action", "action = 0 AND from_id = ?", String.valueOf(uuid)));
        assertEquals(1, manager.getBookmarkCount());
        assertEquals(List.of("http://example.com/"), listedUrls(Bookmark.ROOT_UUID));

        // The same address again only renames it in place.
        assertTrue(manager.addBookmark("Renamed", "http://example.com/", false));
        assertEquals(1, manager.getBookmarkCount());
        assertEquals("Renamed", manager.findBookmark("http://example.com/", Bookmark.ROOT_UUID).title);

        // No address: nothing is added.
        assertFalse(manager.addBookmark("x", " ", false));
        assertEquals(1, manager.getBookmarkCount());
    }

    /** Newest first; deleting closes the order gap; a folder delete takes its children. */
    @Test
    public void orderDeleteAndFolderDelete() {
        manager.addBookmark("A", "http://a/", false);
        manager.addBookmark("B", "http://b/", false);
        manager.addBookmark("C", "http://c/", false);
        // Three adds list as C, B, A, because each new bookmark goes to the top.
        assertEquals(List.of("http://c/", "http://b/", "http://a/"), listedUrls(Bookmark.ROOT_UUID));

        assertTrue(manager.deleteBookmark("http://b/", Bookmark.ROOT_UUID));
        assertEquals(List.of("http://c/", "http://a/"), listedUrls(Bookmark.ROOT_UUID));
        // With C first, A's index of 1 means indexes count from 0 and the gap that B left was
        // closed.
        assertEquals(1, manager.findBookmark("http://a/", Bookmark.ROOT_UUID).orderIndex);

        Bookmark folder = new Bookmark("News", null, Bookmark.ROOT_UUID);
        folder.folder = 1;
        // Adding the Bookmark object fills in folder.uuid, which the next lines use as the parent.
        manager.addBookmark(folder, true);
        assertEquals(1, manager.getFolderCount());
        manager.addBookmark("In folder", "http://n/", folder.uuid, false);
        assertEquals(List.of("http://n/"), listedUrls(folder.uuid));

        ArrayList<Bookmark> selected = new ArrayList<Bookmark>();
        selected.add(manager.getBookmarkByUuid(folder.uuid));
        assertTrue(manager.deleteBookmarks(selected));
        assertEquals(0, manager.getFolderCount());
        assertNull(manager.findBookmark("http://n/", folder.uuid));
        // Deleting the folder also removes its child, leaving only A and C in the bookmark count.
        assertEquals(2, manager.getBookmarkCount());
    }

    /** A move to another folder travels as one batch through the provider. */
    @Test
    public void moveToFolderGoesThroughBatch() {
        manager.addBookmark("A", "http://a/", false);
        Bookmark folder = new Bookmark("Work", null, Bookmark.ROOT_UUID);
        folder.folder = 1;
        manager.addBookmark(folder, true);

        ArrayList<Bookmark> selected = new ArrayList<Bookmark>();
        selected.add(manager.findBookmark("http://a/", Bookmark.ROOT_UUID));
        assertTrue(manager.moveBookmarks(selected, folder.uuid, false));
        assertEquals(List.of("http://a/"), listedUrls(folder.uuid));
        // The bookmark is gone from the root after the move, so it was moved rather than copied.
        assertNull(manager.findBookmark("http://a/", Bookmark.ROOT_UUID));

        // Moving into the folder it already sits in changes nothing.
        selected.set(0, manager.findBookmark("http://a/", folder.uuid));
        assertFalse(manager.moveBookmarks(selected, folder.uuid, false));
    }

    /** Two bookmarks moved out of a folder together: the folder's order closes both gaps, and each move is logged. */
    @Test
    public void movingTwoClosesTheGapsAndIsLogged() {
        manager.addBookmark("A", "http://a/", false);
        manager.addBookmark("B", "http://b/", false);
        manager.addBookmark("C", "http://c/", false);
        manager.addBookmark("D", "http://d/", false);
        Bookmark folder = new Bookmark("Work", null, Bookmark.ROOT_UUID);
        folder.folder = 1;
        manager.addBookmark(folder, true);

        ArrayList<Bookmark> selected = new ArrayList<Bookmark>();
        // The root order before the move is folder, D, C, B, A; taking out D and B leaves folder,
        // C, A, so A ends at index 2.
        selected.add(manager.findBookmark("http://d/", Bookmark.ROOT_UUID));
        selected.add(manager.findBookmark("http://b/", Bookmark.ROOT_UUID));
        assertTrue(manager.moveBookmarks(selected, folder.uuid, false));
        assertEquals(2, manager.findBookmark("http://a/", Bookmark.ROOT_UUID).orderIndex);
        for (Bookmark moved : selected) {
            // Each moved bookmark has exactly one action row with action 3.
            assertEquals(1, count("bookmark_action", "action = 3 AND from_id = ?", String.valueOf(moved.uuid)));
        }
    }

    /** The order URI sets the order of the rows its where clause picks, with the values bound as parameters. */
    @Test
    public void orderUriUpdatesThePickedRows() {
        manager.addBookmark("A", "http://a/", false);
        int uuid = manager.findBookmark("http://a/", Bookmark.ROOT_UUID).uuid;
        ContentValues cv = new ContentValues();
        cv.put("order_index", Integer.valueOf(5));
        // The update returns the number of rows changed, 1 here, and the uuid is passed as a bound
        // argument rather than in the clause text.
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().update(
                Uri.parse("content://" + BookmarkProvider.AUTHORITY + "/update_all_order"), cv, "uuid = ?",
                new String[] { String.valueOf(uuid) }));
        assertEquals(5, manager.findBookmark("http://a/", Bookmark.ROOT_UUID).orderIndex);
    }
}
