/*
 * In landscape, checks that the address bar's view with id 104 opens the menu, both on the start
 * page and after a page has loaded. Between the two checks the menu is hidden, and the page load
 * is played by calling the WebView client's started and finished callbacks.
 */
package com.tencent.mtt.browser.menu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.addressbar.AddressBarView;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.toolbar.ToolbarNavigationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** In landscape the address bar has the menu button: a tap opens the menu, on the start page and on a page. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class AddressBarMenuTest {

    @Test
    public void menuButtonOpensTheMenu() throws Exception {
        Activity main = new AppStarter().start(null, null);
        View bar = AppStarter.findByClass(main.getWindow().getDecorView(), AddressBarView.class.getName()).get(0);
        // The button is found inside the address bar view, not the toolbar.
        ToolbarNavigationTest.tap(bar.findViewById(104));
        assertTrue("menu shown on the start page", BrowserMenu.isShowing());
        // Hiding here makes the second check start from a closed menu.
        BrowserMenu.getInstance().hide(false);

        String url = "http://example.com/";
        BrowserEngineManager.getInstance().openUrlSimple(url, (byte) 8, 33, false);
        // Idling lets the tab build its WebView before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) AppStarter.findByClass(main.getWindow().getDecorView(), WebView.class.getName()).get(0);
        // No page loads under Robolectric, so started and finished are called by hand.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        // The same bar view is tapped again, so it must survive the page load.
        ToolbarNavigationTest.tap(bar.findViewById(104));
        assertTrue("menu shown on a page", BrowserMenu.isShowing());
    }
}
