/*
 * Boots the browser, opens a second tab, then uses the window switcher to go to the home tab and
 * back to the page tab. A flag on the page's web-view shadow is cleared first, so only resumes
 * caused by these switches count. No resume may happen while the home tab is in front, and one
 * must happen once the page is shown again. After that, the toolbar and the address bar must both
 * be visible.
 */
package com.tencent.mtt.browser.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.addressbar.AddressBarContainer;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.multiwindow.WindowConfig;
import com.tencent.mtt.browser.multiwindow.thumbnail.WindowThumbnail;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.toolbar.ToolbarNavigationTest;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Switching back to a web-page tab from the window switcher keeps the toolbar and address bar; the
 * page tab is not resumed while another tab hides it.
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PageTabBarsTest {

    @Test
    public void switchingToAPageTabKeepsTheBars() throws Exception {
        Activity main = new AppStarter().start(null, null);
        View root = main.getWindow().getDecorView();
        BrowserTabManager tabs = BrowserEngineManager.getInstance().getWindowManager();
        int home = tabs.getCurrentWindowId();
        tabs.openUrlInNewWindow("http://example.com/second", (byte) 0, false, true);
        // Advances the paused main looper by 600 ms so the new tab finishes opening and becomes
        // the current window, which the next line reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        int page = tabs.getCurrentWindowId();
        View toolbar = AppStarter.findByClass(root, BrowserToolBar.class.getName()).get(0);
        WebView web = (WebView) ((WebPageContainer) tabs.getCurrentWindow().getContentView()).getWebView().getView();
        // Clears any resume the shadow recorded while the tab was opening; without this the
        // home-tab check below could see that earlier resume.
        ReflectionHelpers.setField(shadowOf(web), "onResumeCalled", false);

        // Home comes first and the page second: the home switch hides the page, and the page
        // switch must bring it back.
        for (int target : new int[] {home, page}) {
            ToolbarNavigationTest.tap(toolbar.findViewById(103));
            // Iterates over a copy of itemViews, so a tap that changes that list cannot break the
            // loop.
            for (View row : new java.util.ArrayList<>(WindowConfig.getInstance().itemViews)) {
                if (((WindowThumbnail) row.getTag()).windowId == target) {
                    ToolbarNavigationTest.tap(row);
                }
            }
            // Gives the switch a second of main-looper time before anything is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            if (target == home) {
                assertFalse("the hidden page tab is not resumed", shadowOf(web).wasOnResumeCalled());
            }
        }
        assertEquals("the page tab is on screen", page, tabs.getCurrentWindowId());
        assertTrue("the page tab is resumed when shown again", shadowOf(web).wasOnResumeCalled());
        assertTrue("toolbar shown", toolbar.isShown());
        assertTrue("address bar shown", AppStarter.findByClass(root, AddressBarContainer.class.getName()).get(0).isShown());
    }
}
