/*
 * Checks closing the tab on screen from the window switcher. The test opens a second tab and
 * records the current window id. It opens the switcher and taps the second child of the matching
 * row, then expects one tab left with a different id on screen. It ends by closing the switcher
 * with BACK and checking that the window button opens it again.
 */
package com.tencent.mtt.browser.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.WindowConfig;
import com.tencent.mtt.browser.multiwindow.thumbnail.WindowThumbnail;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.toolbar.ToolbarNavigationTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Closing the tab on screen from the window switcher leaves its neighbour on screen. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CloseCurrentTabTest {

    @Test
    public void closingTheTabOnScreenShowsANeighbour() throws Exception {
        Activity main = new AppStarter().start(null, null);
        BrowserTabManager tabs = BrowserEngineManager.getInstance().getWindowManager();
        // After this call there are two tabs; whichever is current is the one recorded next.
        tabs.openUrlInNewWindow("http://example.com/second", (byte) 0, false, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The id is kept so the matching switcher row can be found and the new current tab
        // compared against it.
        int onScreen = tabs.getCurrentWindowId();
        View windowsButton = AppStarter.findByClass(main.getWindow().getDecorView(), BrowserToolBar.class.getName())
                .get(0).findViewById(103);

        ToolbarNavigationTest.tap(windowsButton);
        // Iterates over a copy, so the loop is not disturbed if the close changes itemViews.
        for (View row : new java.util.ArrayList<>(WindowConfig.getInstance().itemViews)) {
            // Each row's tag is its WindowThumbnail, whose windowId ties the row to a tab.
            if (((WindowThumbnail) row.getTag()).windowId == onScreen) {
                // Tapping the row's second child is what closes that tab, as the count check after
                // the loop requires.
                ToolbarNavigationTest.tap(((ViewGroup) row).getChildAt(1));
            }
        }
        // Two tabs minus the closed one leaves 1.
        assertEquals(1, tabs.getWindowCount());
        assertNotNull("a tab is on screen", tabs.getCurrentWindow());
        // The remaining tab, not the closed one, must now be current.
        assertNotEquals(onScreen, tabs.getCurrentWindowId());

        // BACK closes the switcher so that the last check reopens it from a closed state.
        MultiWindowManager.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ToolbarNavigationTest.tap(windowsButton);
        assertTrue("the windows button opens the switcher again", MultiWindowManager.isShown());
    }
}
