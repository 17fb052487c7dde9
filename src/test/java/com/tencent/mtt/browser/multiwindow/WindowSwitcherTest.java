/*
 * Checks that the toolbar's window button opens the switcher with one item view per window and
 * that BACK closes it. After closing, the switcher must report that it holds no window content.
 */
package com.tencent.mtt.browser.multiwindow;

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
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The toolbar's window button opens the switcher listing the windows; back closes it. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class WindowSwitcherTest {

    @Test
    public void windowButtonShowsSwitcherAndBackHidesIt() throws Exception {
        Activity main = new AppStarter().start(null, null);
        View bar = AppStarter.findByClass(main.getWindow().getDecorView(), BrowserToolBar.class.getName()).get(0);
        // performClick calls the click handler directly, without touch events.
        bar.findViewById(103).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertTrue("switcher shown", MultiWindowManager.isShown());
        // Compares the tab manager's count with the item views the switcher built.
        assertEquals("one row per window", BrowserEngineManager.getInstance().getWindowManager().getWindowCount(),
                WindowConfig.getInstance().itemViews.size());

        // Only the key-up is sent, straight to the switcher rather than through the activity.
        MultiWindowManager.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse("switcher closed", MultiWindowManager.isShown());
        assertFalse(MultiWindowManager.getInstance().hasWindowContent());
    }
}
