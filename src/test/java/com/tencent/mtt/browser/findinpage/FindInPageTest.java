package com.tencent.mtt.browser.findinpage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BrowserTabManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The find bar over a page closes by its cancel button, also once its tab is gone. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class FindInPageTest {

    @Test
    public void cancelClosesBarWithoutTab() throws Exception {
        Activity front = new AppStarter().start(null, null);
        BrowserEngineManager.getInstance().openUrlSimple("http://example.com/find", (byte) 8, 33, false);
        shadowOf(Looper.getMainLooper()).idle();

        // the find bar opens as the menu's find command opens it
        FindInPageDialog.showDialog(front);
        FindInPageDialog bar = FindInPageDialog.getInstance();
        bar.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.isShowing());

        // the tab under it is closed: no current tab is left
        BrowserTabManager tabs = BrowserEngineManager.getInstance().getWindowManager();
        tabs.closeWindow(tabs.getCurrentWindow().getTabId());
        shadowOf(Looper.getMainLooper()).idle();

        bar.findBar.getChildAt(0).performClick(); // its cancel button
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the bar closes", bar.isShowing());
        assertNull(FindInPageDialog.getInstance());
    }
}
