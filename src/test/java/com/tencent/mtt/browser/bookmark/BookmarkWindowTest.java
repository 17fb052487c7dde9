/*
 * Covers the bookmark window, id 101, from three sides after the app has started. First, choosing
 * it from the browser menu starts the function activity with that window id, and the window lists
 * an added bookmark. Second, destroying the window after it took focus leaves no bookmark
 * controller among the rotation manager's screen listeners. Third, a bookmark row's styled button
 * writes the bookmark into the fast link table of the user database.
 */
package com.tencent.mtt.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.view.BookmarkController;
import com.tencent.mtt.browser.bookmark.view.BookmarkItemView;
import com.tencent.mtt.browser.download.DownloadWindowTest;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.menu.BrowserMenuView;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** Menu > Bookmarks opens window 101, which lists the bookmarks and the row leading to history. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class BookmarkWindowTest {

    @Test
    public void bookmarkIsListed() throws Exception {
        Activity main = new AppStarter().start(null, null);
        assertTrue(BrowserEngineManager.getInstance().getBookmarkManager().addBookmark("Example Page", "http://example.com/", true));
        // A plain view carrying id 101 is passed to the menu's click handler, which picks the
        // window from the clicked view's id.
        View item = new View(main);
        item.setId(101);
        new BrowserMenuView(main).onClick(item);

        // The menu only requests the activity; Robolectric records that intent, and the test then
        // builds and sets up the activity from it so its views exist.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(101, started.getIntExtra("WindowID", -1));
        Activity window = Robolectric.buildActivity(MttFunctionActivity.class, started).setup().get();
        assertTrue(DownloadWindowTest.shows(window, "Example Page"));
    }

    /** Closing window 101 drops its controller from the screen-change listeners it joined on focus. */
    @Test
    public void closedWindowLeavesNoScreenListener() throws Exception {
        new AppStarter().start(null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MttFunctionActivity.class).putExtra("WindowID", 101);
        ActivityController<MttFunctionActivity> window = Robolectric.buildActivity(MttFunctionActivity.class, intent).setup();
        // Destroying the window without first giving it focus would leave no listener to remove,
        // so the check below would prove nothing.
        window.windowFocusChanged(true).destroy();

        // The listener list is private, so reflection reads it; the loop fails on any entry that
        // is a BookmarkController.
        Field f = RotateScreenManager.class.getDeclaredField("screenChangeListeners");
        f.setAccessible(true);
        for (Object listener : (List<?>) f.get(RotateScreenManager.getInstance())) {
            assertFalse(listener instanceof BookmarkController);
        }
    }

    /** A bookmark row's add-to-fastlink button (the list opened from the fast links) adds the bookmark to them. */
    @Test
    public void addToFastlinkButtonAddsTheBookmark() throws Exception {
        Activity main = new AppStarter().start(null, null);
        BookmarkItemView row = new BookmarkItemView(main, true);
        row.bindBookmark(new Bookmark("Added Page", "http://example.com/added.html"));
        // The first styled button in the row is the one clicked as the add button.
        AppStarter.findByClass(row, StyledButton.class.getName()).get(0).performClick();

        // Opens the user database file directly in read-only mode and counts rows by url;
        // try-with-resources closes the cursor, then the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("default_user.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select count(*) from fast_link where url = ?", new String[] { "http://example.com/added.html" })) {
            c.moveToFirst();
            // Exactly one row is required, so a duplicate insert fails as well.
            assertEquals(1, c.getInt(0));
        }
    }
}
