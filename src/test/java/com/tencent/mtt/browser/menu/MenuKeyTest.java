/*
 * Checks that the MENU key toggles the menu: the first press shows it and the second hides it.
 * Afterwards the toolbar must still be visible and the address bar on screen.
 */
package com.tencent.mtt.browser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.addressbar.AddressBarContainer;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The MENU key opens the menu and closes it again; the address bar and toolbar stay. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class MenuKeyTest {

    @Test
    public void menuKeyClosesTheMenuAndTheBarsStay() throws Exception {
        Activity main = new AppStarter().start(null, null);
        View window = main.getWindow().getDecorView();
        // Each round sends a full press and then checks the state named by the array element:
        // first shown, then hidden.
        for (boolean showing : new boolean[] {true, false}) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            assertEquals(showing, BrowserMenu.isShowing());
        }
        assertEquals(View.VISIBLE, AppStarter.findByClass(window, BrowserToolBar.class.getName()).get(0).getVisibility());
        // isShown, unlike getVisibility, also fails if any parent of the address bar is hidden.
        assertTrue("address bar shown", AppStarter.findByClass(window, AddressBarContainer.class.getName()).get(0).isShown());
    }
}
