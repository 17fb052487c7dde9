/*
 * Opens the main menu through the toolbar's menu button (id 104) and checks that it shows with the
 * expected item ids in order. It then sends a click for id 111 straight to the menu view. It
 * expects that click to close the menu and flip the stored incognito setting.
 */
package com.tencent.mtt.browser.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.menu.BrowserMenuView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The toolbar's menu button opens the main menu; a menu item closes it and runs its action. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ToolbarMenuTest {

    /**
     * Advances the main looper clock by 600 ms, so posted and delayed tasks within that span, such
     * as show and hide steps, run before the next assertion.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void menuButtonOpensMenuAndPrivateModeItemToggles() throws Exception {
        Activity main = new AppStarter().start(null, null);
        List<View> bars = AppStarter.findByClass(main.getWindow().getDecorView(), BrowserToolBar.class.getName());
        assertFalse("toolbar shown", bars.isEmpty());
        View menuButton = bars.get(0).findViewById(104);
        assertNotNull("menu button", menuButton);

        menuButton.performClick();
        settle();
        assertTrue("menu shown", BrowserMenu.isShowing());
        BrowserMenuView items = BrowserMenu.getInstance().getContentView().getMenuView();
        // Compares the whole id list as a string, so both the set of items and their order for
        // this phone configuration are fixed.
        assertEquals("phone items", "[100, 101, 106, 105, 104, 107]", items.itemIds.toString());

        // the private-mode action flips the stored setting and closes the menu
        boolean before = BrowserEngineManager.getInstance().getAppConfig().isIncognito();
        // The menu's click handler is called directly with a new view whose id is 111; the test
        // relies only on that id.
        View privateItem = new View(main);
        privateItem.setId(111);
        items.onClick(privateItem);
        settle();
        assertFalse("menu closed", BrowserMenu.isShowing());
        // Comparing against the negated earlier value lets the test pass whichever state the
        // setting started in.
        assertEquals(!before, BrowserEngineManager.getInstance().getAppConfig().isIncognito());
    }
}
