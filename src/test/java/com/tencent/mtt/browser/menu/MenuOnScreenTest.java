/*
 * Checks where the toolbar-opened menu sits and what its exit item does. The menu's layer must be
 * the last child of its holder, its exit item must end above the toolbar, and tapping exit must
 * move the task to the back.
 */
package com.tencent.mtt.browser.menu;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.toolbar.ToolbarNavigationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The menu opened by the toolbar's button lies above the page and ends above the toolbar. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class MenuOnScreenTest {

    @Test
    public void menuAboveThePageAndExitTapped() throws Exception {
        Activity main = new AppStarter().start(null, null);
        View bar = AppStarter.findByClass(main.getWindow().getDecorView(), BrowserToolBar.class.getName()).get(0);
        ToolbarNavigationTest.tap(bar.findViewById(104));
        assertTrue("menu shown", BrowserMenu.isShowing());

        // The layer is the content view's parent, and the holder is the layer's parent.
        View layer = (View) BrowserMenu.getInstance().getContentView().getParent();
        ViewGroup holder = (ViewGroup) layer.getParent();
        // The last child is drawn last, so it lies over the page.
        assertSame("the menu layer is on top", layer, holder.getChildAt(holder.getChildCount() - 1));
        View exit = BrowserMenu.getInstance().getContentView().getMenuView().findViewById(107);
        int[] exitAt = new int[2];
        int[] barAt = new int[2];
        // getLocationInWindow fills x then y, so index 1 holds the top edge.
        exit.getLocationInWindow(exitAt);
        bar.getLocationInWindow(barAt);
        // For example, exit at y 1000 with height 100 ends at 1100, which must be at most the
        // toolbar's top.
        assertTrue("Exit ends above the toolbar", exitAt[1] + exit.getHeight() <= barAt[1]);

        ToolbarNavigationTest.tap(exit);
        assertTrue("Exit sends the browser to the back", shadowOf(main).isTaskMovedToBack());
    }
}
