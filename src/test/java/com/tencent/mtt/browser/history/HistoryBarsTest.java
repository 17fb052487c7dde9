/*
 * Drives the started app through WindowHands to test the history window's bars. Each test starts
 * the app first, then calls visits to seed the cache and open the history window. It then taps
 * tool-bar slot 3 and accepts the dialog with confirm, and checks both the cache count and what
 * the screen still shows.
 */
package com.tencent.mtt.browser.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.functionwindow.WindowHands;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The history window's drawn bars: delete one visit in edit mode, clear all from the tool bar. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class HistoryBarsTest {
    /**
     * Shared by both tests; start must run on it before visits or confirm use it.
     */
    final WindowHands h = new WindowHands();

    /**
     * Seeds the history and opens the history window. It waits for the table, adds one entry per
     * title, waits for the count, then goes through menu item 101 and the history row.
     */
    DataCache visits(String... titles) throws Exception {
        DataCache cache = BrowserEngineManager.getInstance().getDataCache();
        // A negative count means the history table is not ready yet; settle runs pending work
        // during up to 100 rounds.
        for (int i = 0; i < 100 && cache.getHistoryCount() < 0; i++) {
            h.settle();
            Thread.sleep(20);
        }
        for (String t : titles) {
            cache.addEntry(t, "http://127.0.0.1:1/" + t.replace(' ', '-') + ".html", null, true); // as a finished page does
        }
        // Waits until the count reaches titles.length, for example 2 for two titles, for at most
        // about two seconds.
        for (int i = 0; i < 200 && cache.getHistoryCount() < titles.length; i++) {
            Thread.sleep(10);
        }
        h.menu(101);
        h.tap(h.text("History title")); // the bookmarks window's history row opens window 103
        return cache;
    }

    /**
     * The latest dialog must be showing; the view with id 100 in it is pressed, and the settle
     * lets the deletion run before the callers' asserts.
     */
    void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getWindow().getDecorView().findViewById(100).performClick();
        h.settle();
    }

    @Test
    public void deleteOneInEditMode() throws Exception {
        h.start(null);
        DataCache cache = visits("Alpha Visit", "Beta Visit");
        assertTrue(h.shows("http://127.0.0.1:1/Alpha-Visit.html"));
        // A long press enters edit mode, and the tap that follows selects that row.
        h.longPress(h.text("Alpha Visit"));
        h.tap(h.text("Alpha Visit"));
        // In edit mode slot 3 holds the delete button; without edit mode the same slot is the
        // clear button, as the other test's text check shows.
        View delete = h.toolButton(3);
        assertEquals("History edit delete", WindowHands.textOf(delete));
        h.tap(delete);
        confirm();
        assertEquals(1, cache.getHistoryCount());
        assertFalse(h.shows("Alpha Visit"));
        assertTrue(h.shows("Beta Visit"));
    }

    @Test
    public void clearAllFromTheToolBar() throws Exception {
        h.start(null);
        DataCache cache = visits("Gamma Visit");
        View clear = h.toolButton(3);
        assertEquals("History toolbar clear", WindowHands.textOf(clear));
        h.tap(clear);
        confirm();
        assertEquals(0, cache.getHistoryCount());
        assertFalse(h.shows("Gamma Visit"));
    }
}
