/*
 * Checks the history cache against the main database under Robolectric. In the first test, a visit
 * added through DataCache shows up in the grouped history list and is removed by a clear. In the
 * second, a recent table built with the old four-column layout still stores a visit through
 * HistoryManager and returns it. Both tests set the application context before touching the cache
 * or the database helper.
 */
package com.tencent.mtt.browser.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.database.MainDbHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {

    /**
     * Polls up to 200 times at 10 ms apart, about two seconds, until the count matches, then
     * asserts. If the wait runs out, the final assert reports the real count.
     */
    private static void waitForCount(DataCache cache, int expected) throws InterruptedException {
        for (int i = 0; i < 200 && cache.getHistoryCount() != expected; i++) {
            Thread.sleep(10);
        }
        assertEquals(expected, cache.getHistoryCount());
    }

    /** A finished page writes a history row; the window lists it under today's header; clear empties it. */
    @Test
    public void visitIsListedUnderTodayAndCleared() throws InterruptedException {
        MttApplication.sContext = RuntimeEnvironment.getApplication();
        DataCache cache = BrowserEngineManager.getInstance().getDataCache();
        // Loading and then clearing makes the test start from zero rows, whatever the database
        // already held.
        cache.loadFromDb();
        cache.clearHistory();

        cache.addEntry("Example", "http://example.com/", null, true);
        // The count is polled rather than read at once, so the test does not depend on the row
        // being written before addEntry returns.
        waitForCount(cache, 1);

        List<HistoryDataStore> rows = cache.getHistoryList(50, false);
        // One visit plus one group header gives 2 rows, with the header first.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).isGroup);
        assertEquals("http://example.com/", rows.get(1).entry.url);
        assertEquals("Example", rows.get(1).entry.getName());

        cache.clearHistory();
        // Unlike the add, the clear is read back with no wait, so it must have taken effect by the
        // time clearHistory returns.
        assertEquals(0, cache.getHistoryCount());
        assertEquals(0, cache.getHistoryList(50, false).size());
    }

    /** A recent table of an old version, lacking both column batches, is upgraded at once: a visit is kept and read back. */
    @Test
    public void oldRecentTableKeepsVisitsAfterUpgrade() {
        MttApplication.sContext = RuntimeEnvironment.getApplication();
        DBHelper db = MainDbHelper.getInstance();
        // Recreating the table with only ID, NAME, URL and TIME gives the old layout that
        // addRecent has to cope with before it writes.
        db.execSQL("DROP TABLE IF EXISTS recent");
        db.execSQL("CREATE TABLE recent ( ID INTEGER PRIMARY KEY autoincrement, NAME TEXT, URL TEXT, TIME INTEGER);");

        HistoryManager history = new HistoryManager();
        HistoryEntry visit = new HistoryEntry();
        visit.name = "Example";
        visit.url = "http://example.com/";
        history.addRecent(visit, false);

        // Read straight after the add with no polling, so the write must be finished when
        // addRecent returns.
        List<HistoryEntry> recent = history.getRecentList(10);
        assertEquals(1, recent.size());
        assertEquals("http://example.com/", recent.get(0).url);
    }
}
