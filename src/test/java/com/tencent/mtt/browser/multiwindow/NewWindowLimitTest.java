/*
 * Checks the window cap. The test opens blank windows until there are 12 and opens the switcher.
 * It then taps its center button and expects the count to stay at 12, with a toast saying so.
 */
package com.tencent.mtt.browser.multiwindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.toolbar.ToolbarNavigationTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** At the 12-window limit, the switcher's "+" opens nothing and says so. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class NewWindowLimitTest {

    @Test
    public void plusAtTheLimitSaysReachMaxWindowSize() throws Exception {
        Activity main = new AppStarter().start(null, null);
        BrowserTabManager tabs = BrowserEngineManager.getInstance().getWindowManager();
        // The start window counts too, so this opens 11 more from a single window.
        while (tabs.getWindowCount() < 12) {
            tabs.openBlankWindow();
        }
        // 600 ms of main-looper time lets the new windows settle before the switcher opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View toolbar = AppStarter.findByClass(main.getWindow().getDecorView(), BrowserToolBar.class.getName()).get(0);
        ToolbarNavigationTest.tap(toolbar.findViewById(103));
        ToolbarNavigationTest.tap(MultiWindowManager.getInstance().multiWindowLayer.getCenterButton());

        // Still 12, so the tap added no window.
        assertEquals(12, tabs.getWindowCount());
        // The toast text is compared exactly.
        assertEquals("Reach max window size", ShadowToast.getTextOfLatestToast());
    }
}
