/*
 * Checks that a new tab opened from the window switcher gets a WebPageContainer even after a visit
 * has entered the history. The test adds a visit and polls until it can be queried. It then taps
 * the toolbar's window button and the switcher's center button, and checks the tab count and the
 * new tab's content class.
 */
package com.tencent.mtt.browser.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.toolbar.ToolbarNavigationTest;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** With a visited page in the start page's frequent list, a new tab still gets the engine's page. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class NewTabAfterVisitTest {

    @Test
    public void newTabGetsTheEnginesPage() throws Exception {
        Activity main = new AppStarter().start(null, null);
        // Written directly to the cache, without loading a page.
        BrowserEngineManager.getInstance().getDataCache().addHistory("Visited", "http://127.0.0.1:9/visited.html");
        // Up to 50 rounds of 100 ms until queryEntries(6, 1) finds the visit.
        for (int i = 0; i < 50 && BrowserEngineManager.getInstance().getDataCache().queryEntries(6, 1).isEmpty(); i++) {
            Thread.sleep(100); // the visit is written on the history's own thread
        }
        View toolbar = AppStarter.findByClass(main.getWindow().getDecorView(), BrowserToolBar.class.getName()).get(0);
        ToolbarNavigationTest.tap(toolbar.findViewById(103));
        ToolbarNavigationTest.tap(MultiWindowManager.getInstance().multiWindowLayer.getCenterButton());
        // A full second of main-looper time lets the new tab be built before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        BrowserTabManager tabs = BrowserEngineManager.getInstance().getWindowManager();
        // The start tab plus the new one makes 2.
        assertEquals(2, tabs.getWindowCount());
        // The class is compared exactly, so a subclass or a start-page view fails the check.
        assertEquals(WebPageContainer.class, tabs.getCurrentWindow().getContentView().getClass());
    }
}
