package com.tencent.mtt.browser.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.download.DownloadWindowTest;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.menu.BrowserMenuView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The history row of the bookmarks window opens window 103, which lists the pages visited; the
 * main window going to the back on the way keeps them.
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class HistoryWindowTest {

    @Test
    public void visitedPageIsListed() throws Exception {
        Activity main = new AppStarter().start(null, null);
        DataCache cache = BrowserEngineManager.getInstance().getDataCache();
        // the startup preload (main database) makes the history table: -1 until then (the queue
        // pauses 3 s after the engine's task)
        for (int i = 0; i < 100 && cache.getHistoryCount() < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
        }
        cache.addEntry("Visited Page", "http://visited.example/", null, true); // as a finished page does
        for (int i = 0; i < 200 && cache.getHistoryCount() < 1; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, cache.getHistoryCount());
        View item = new View(main);
        item.setId(101);
        new BrowserMenuView(main).onClick(item);
        Intent bookmarksIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReflectionHelpers.callInstanceMethod(main, "performPause"); // the main window goes behind it
        Activity bookmarks = Robolectric.buildActivity(MttFunctionActivity.class, bookmarksIntent).setup().get();
        assertTrue(DownloadWindowTest.shows(bookmarks, "History title"));

        AppStarter.findByClass(bookmarks.getWindow().getDecorView(),
                "com.tencent.mtt.browser.bookmark.view.HistoryItemView").get(0).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(103, started.getIntExtra("WindowID", -1));
        Activity window = Robolectric.buildActivity(MttFunctionActivity.class, started).setup().get();
        assertTrue(DownloadWindowTest.shows(window, "Visited Page"));
    }
}
