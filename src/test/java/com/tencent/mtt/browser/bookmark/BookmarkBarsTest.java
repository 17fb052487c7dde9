/*
 * Drives the bookmark windows through their title bar and tool bar buttons as a user would. The
 * WindowHands helper starts the app, opens menu windows, finds buttons by position and types into
 * fields. Each test then reads the stored result back from the bookmark manager: a page bookmarked
 * from the menu, a new folder, a rename plus a move into a folder, a delete confirmed in a dialog,
 * and a return to the history row after edit mode is left.
 */
package com.tencent.mtt.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.functionwindow.WindowHands;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Bookmarks kept by taps on the window's drawn bars: add, new folder, edit and move, delete. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class BookmarkBarsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own helper and no window
     * state carries over.
     */
    final WindowHands h = new WindowHands();

    BookmarkManager manager() {
        return BrowserEngineManager.getInstance().getBookmarkManager();
    }

    /**
     * Searches all live bookmarks for an exact title and returns the first match, or null; each
     * test uses a unique title, so the first match is the bookmark that test made.
     */
    Bookmark live(String title) {
        for (Bookmark b : manager().getAllBookmarks()) {
            if (title.equals(b.title)) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void menuAddSavesWithTheTitleBarsSave() throws Exception {
        h.start("http://127.0.0.1:1/alpha.html");
        h.menu(100);
        View save = h.titleButton(1);
        // Each button's label is checked before it is tapped, so a reordered bar fails here
        // instead of tapping the wrong button.
        assertEquals("Bookmark save", WindowHands.textOf(save));
        assertEquals("Cancel", WindowHands.textOf(h.titleButton(0)));
        WindowHands.type(h.fields().get(0), "Alpha Page");
        h.tap(save);
        Bookmark b = live("Alpha Page");
        assertNotNull(b);
        assertEquals("http://127.0.0.1:1/alpha.html", b.url);
    }

    @Test
    public void newFolderFromTheToolBar() throws Exception {
        h.start(null);
        h.menu(101);
        assertEquals("Bookmark title no space", WindowHands.textOf(h.root().findViewById(101)));
        assertEquals("Bookmark toolbar newfolder", WindowHands.textOf(h.toolButton(3)));
        h.tap(h.toolButton(3));
        WindowHands.type(h.fields().get(0), "Reading");
        h.tap(h.titleButton(1));
        Bookmark folder = live("Reading");
        assertNotNull(folder);
        assertTrue(folder.isFolder());
        assertTrue(h.shows("Reading")); // back on the list
    }

    @Test
    public void editPageRenamesAndMovesIntoAFolder() throws Exception {
        h.start(null);
        assertTrue(manager().addBookmark("Beta Page", "http://127.0.0.1:1/beta.html", false));
        manager().addFolder(new Bookmark("Reading", null, manager().getRootFolder().uuid), false);
        h.menu(101);
        // A long press on a row switches the list into edit mode, which relabels the right title
        // button as the finish button checked next.
        h.longPress(h.text("Beta Page")); // edit mode
        assertEquals("Bookmark edit finish", WindowHands.textOf(h.titleButton(1)));
        // The row is reached as the title text's grandparent, and its child 1 is the edit icon;
        // any change to the row's nesting breaks this lookup.
        ViewGroup row = (ViewGroup) h.text("Beta Page").getParent().getParent();
        h.tap(row.getChildAt(1)); // the row's edit icon
        WindowHands.type(h.fields().get(0), "Beta Renamed");
        // The edit page's location row is found by its nested class name; tapping it opens the
        // folder chooser whose title is checked next.
        h.tap(AppStarter.findByClass(h.root(), "com.tencent.mtt.browser.bookmark.view.BookmarkEditPage2$LocationItemView").get(0));
        assertEquals("Bookmark location name", WindowHands.textOf(h.root().findViewById(101)));
        h.tap(h.text("Reading"));
        h.tap(h.titleButton(1)); // Save
        Bookmark moved = live("Beta Renamed");
        assertNotNull(moved);
        assertEquals(live("Reading").uuid, moved.parentUuid);
    }

    @Test
    public void editModeDeleteFromTheToolBar() throws Exception {
        h.start(null);
        assertTrue(manager().addBookmark("Gamma Page", "http://127.0.0.1:1/gamma.html", false));
        h.menu(101);
        h.longPress(h.text("Gamma Page"));
        View delete = h.toolButton(3);
        assertEquals("Bookmark edit delete", WindowHands.textOf(delete));
        // Delete stays disabled until a row is checked.
        assertFalse(delete.isEnabled());
        h.tap(h.text("Gamma Page")); // checks the row
        assertTrue(delete.isEnabled());
        h.tap(delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // View id 100 in the confirm dialog's window is the button that carries out the delete;
        // settle lets the deletion finish before the checks run.
        confirm.getWindow().getDecorView().findViewById(100).performClick();
        h.settle();
        assertNull(live("Gamma Page"));
        assertFalse(h.shows("Gamma Page"));
    }

    @Test
    public void historyRowOpensHistoryAfterAnEditAndDone() throws Exception {
        h.start(null);
        assertTrue(manager().addBookmark("Delta Page", "http://127.0.0.1:1/delta.html", false));
        h.menu(101);
        h.longPress(h.text("Delta Page"));
        h.tap(((ViewGroup) h.text("Delta Page").getParent().getParent()).getChildAt(1)); // edit icon
        // Saving the edit page returns to the list still in edit mode, so the same title button
        // reads finish and a second tap leaves edit mode.
        h.tap(h.titleButton(1)); // Save
        assertEquals("Bookmark edit finish", WindowHands.textOf(h.titleButton(1)));
        h.tap(h.titleButton(1)); // Done
        h.tap(h.text("History title"));
        assertEquals("History title", WindowHands.textOf(h.root().findViewById(101)));
    }
}
