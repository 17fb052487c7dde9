/*
 * Keeps two listener lists, one for sync and one for change, both guarded by the instance lock,
 * and adding a listener that is already present does nothing. importBookmarks turns BookMarkU
 * records into app_bookmark rows. It then makes sure the tables exist, clears app_bookmark,
 * inserts the new rows in one batch, and finally calls onDataChanged on each change listener.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentValues;

import com.tencent.mtt.base.database.MainDbHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.util.ArrayList;
import java.util.List;

import MTT.BookMarkU;

/**
 * Holds the sync and change listeners of the bookmark pages and imports the app bookmarks
 * into the app_bookmark table.
 */
public class BookmarkStore {
    private final List<BookmarkSyncListener> syncListeners = new ArrayList<BookmarkSyncListener>();
    private final List<BookmarkChangeListener> changeListeners = new ArrayList<BookmarkChangeListener>();

    public synchronized void addSyncListener(BookmarkSyncListener l) {
        if (!syncListeners.contains(l)) {
            syncListeners.add(l);
        }
    }

    public synchronized void removeSyncListener(BookmarkSyncListener l) {
        syncListeners.remove(l);
    }

    /**
     * Overload for sync listeners; which addListener runs depends on the compile-time type of the
     * argument.
     */
    public void addListener(BookmarkSyncListener l) {
        addSyncListener(l);
    }

    public synchronized void addListener(BookmarkChangeListener l) {
        if (!changeListeners.contains(l)) {
            changeListeners.add(l);
        }
    }

    /** Removes o from both lists. */
    public synchronized void removeListener(Object o) {
        // o may be in either list or in both; removing it from a list that lacks it changes
        // nothing.
        syncListeners.remove(o);
        changeListeners.remove(o);
    }

    public synchronized void release() {
        syncListeners.clear();
        changeListeners.clear();
    }

    /**
     * Replaces the app_bookmark rows with the given list (type 1 is a folder) and tells the
     * change listeners.
     */
    public void importBookmarks(ArrayList<BookMarkU> list) {
        // All rows are built before the table is cleared, so a null list throws before the old
        // rows are touched.
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (BookMarkU u : list) {
            ContentValues cv = new ContentValues();
            cv.put("uuid", Integer.valueOf(u.id));
            cv.put("parent_uuid", Integer.valueOf(u.parentId));
            cv.put("title", u.title);
            cv.put("url", u.url);
            cv.put("folder", Integer.valueOf(u.type == 1 ? 1 : 0));
            cv.put("order_index", Integer.valueOf(u.order));
            // created is the import time for every row, not a time taken from the source record.
            cv.put("created", Long.valueOf(System.currentTimeMillis()));
            rows.add(cv);
        }
        BrowserEngineManager.getInstance().getBookmarkManager().createTablesIfMissing();
        MainDbHelper.getInstance().clearTable("app_bookmark");
        MainDbHelper.getInstance().batchInsert("app_bookmark", rows);
        // Listeners are called on a copy taken under the lock but are run outside it. A listener
        // can therefore add or remove listeners during the callback without a
        // ConcurrentModificationException, and without holding the lock while it works.
        List<BookmarkChangeListener> copy;
        synchronized (this) {
            copy = new ArrayList<BookmarkChangeListener>(changeListeners);
        }
        for (BookmarkChangeListener l : copy) {
            l.onDataChanged();
        }
    }
}
