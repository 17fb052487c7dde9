/*
 * Launches the app from the launcher on a 360x640dp portrait xhdpi screen. It then checks that
 * MainActivity ends up in front, with the home page, start page, address bar and toolbar in its
 * window.
 */
package com.tencent.mtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartTest {

    /** The launcher leads to MainActivity, which shows the home page with address bar and toolbar. */
    @Test
    public void launcherShowsHomePage() throws Exception {
        // With a null action and URL, AppStarter sends MAIN/LAUNCHER, runs the looper until the
        // screen settles, and then returns the front activity.
        Activity front = new AppStarter().start(null, null);
        assertNotNull("an activity is in front", front);
        assertEquals("com.tencent.mtt.MainActivity", front.getClass().getName());

        View window = front.getWindow().getDecorView();
        // findByClass also matches subclasses, so a view extending each named class passes the
        // check.
        assertFalse("home page", AppStarter.findByClass(window, "com.tencent.mtt.browser.page.HomePageView").isEmpty());
        assertFalse("start page", AppStarter.findByClass(window, "com.tencent.mtt.browser.home.StartPage").isEmpty());
        assertFalse("address bar", AppStarter.findByClass(window, "com.tencent.mtt.browser.addressbar.AddressBarView").isEmpty());
        assertFalse("toolbar", AppStarter.findByClass(window, "com.tencent.mtt.browser.toolbar.BrowserToolBar").isEmpty());
    }
}
