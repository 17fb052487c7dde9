/*
 * Checks that BACK closes a menu opened from the toolbar and changes nothing else. The test
 * records the address bar's visibility, opens the menu, sends a full BACK press, and then checks
 * the menu, both bars and the activity.
 */
package com.tencent.mtt.browser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.toolbar.ToolbarNavigationTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** BACK closes the open menu and leaves the toolbar and the browser as they were. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class MenuBackKeyTest {

    @Test
    public void backClosesTheMenu() throws Exception {
        Activity main = new AppStarter().start(null, null);
        View bar = AppStarter.findByClass(main.getWindow().getDecorView(), BrowserToolBar.class.getName()).get(0);
        View addressBar = BrowserWindowManager.getInstance().getAddressBarContainer();
        // Read before the menu opens; the final check compares against this value rather than a
        // fixed one.
        int addressBarShown = addressBar.getVisibility();
        ToolbarNavigationTest.tap(bar.findViewById(104));
        assertTrue("menu shown", BrowserMenu.isShowing());

        // Both down and up are sent, as a real key press gives.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // 800 ms of main-looper time lets delayed work from closing the menu run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse("menu closed", BrowserMenu.isShowing());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("the address bar as before the menu", addressBarShown, addressBar.getVisibility());
        // Either finishing or moving the task back would mean BACK went past the menu to the
        // browser.
        assertFalse("the browser stays in front", main.isFinishing() || shadowOf(main).isTaskMovedToBack());
    }
}
