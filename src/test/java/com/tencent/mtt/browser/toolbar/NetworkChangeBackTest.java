/*
 * Opens two pages in the first tab's web view and then broadcasts a connectivity change through
 * the tab's context. After that it taps the toolbar's back button and checks that exactly one
 * goBack reaches the web view.
 */
package com.tencent.mtt.browser.toolbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A network change reloads the pages for the pictures setting; the toolbar's back still goes back. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class NetworkChangeBackTest {

    @Test
    public void backAfterNetworkChange() throws Exception {
        new AppStarter().start(null, null);
        View tab = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        // The back button (id 100) is found once, before any page is opened, and reused after the
        // broadcast.
        View back = AppStarter.findByClass(tab.getRootView(), BrowserToolBar.class.getName()).get(0).findViewById(100);
        // The web view is taken from the first tab only and not looked up again in the loop, so
        // the test expects the same view to render both pages.
        WebView web = (WebView) AppStarter.findByClass(tab, WebView.class.getName()).get(0);
        for (String url : new String[] {"http://example.com/one", "http://example.com/two"}) {
            BrowserEngineManager.getInstance().openUrlSimple(url, (byte) 8, 33, false);
            ToolbarNavigationTest.idle();
            ToolbarNavigationTest.render(web, url, true);
        }
        // Sent through the tab's context, so receivers registered by the app see a connectivity
        // change.
        tab.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ToolbarNavigationTest.idle();

        ToolbarNavigationTest.tap(back);
        // Exactly one: zero means the tap never reached goBack, and more means the back was
        // repeated.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
