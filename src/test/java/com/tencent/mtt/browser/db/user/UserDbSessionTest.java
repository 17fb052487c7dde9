/*
 * Checks the user database session's bookmark action DAO on an in-memory SQLite database. A bean
 * built through its constructor is inserted, its key field takes the new row id, and loadAll
 * returns one row carrying the same values.
 */
package com.tencent.mtt.browser.db.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDbSessionTest {

    /** A row goes in by column position and comes back the same; the key is the new row id. */
    @Test
    public void bookmarkActionRowRoundTrip() {
        // SQLiteDatabase.create(null) gives an in-memory database, so nothing is kept between
        // runs.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        BookmarkActionBeanDao.createTable(db, true);
        UserDbSession session = new UserDbSession(db);

        BookmarkActionBean bean = new BookmarkActionBean(null, 3, 7, 0, 2, 5, 0, 1234L, 0, null);
        long rowId = session.bookmarkActionBeanDao.insert(bean);
        assertEquals(Integer.valueOf((int) rowId), bean.bookmarkId);

        List<BookmarkActionBean> rows = session.bookmarkActionBeanDao.loadAll();
        assertEquals(1, rows.size());
        BookmarkActionBean row = rows.get(0);
        assertEquals(bean.bookmarkId, row.bookmarkId);
        assertEquals(Integer.valueOf(3), row.folderId);
        assertEquals(Integer.valueOf(5), row.sortOrder);
        assertEquals(Long.valueOf(1234L), row.timestamp);
        // The url, left null in the constructor, comes back null.
        assertNull(row.url);
    }
}
