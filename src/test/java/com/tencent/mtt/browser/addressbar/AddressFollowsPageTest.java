/*
 * Starts the browser and checks that the bar shows the search-or-URL hint. For each of two
 * addresses it opens the address, calls the page-started and page-finished callbacks by hand on
 * the current tab's web view client, and expects the bar text to equal that address. At the end a
 * received title must replace the address.
 */
package com.tencent.mtt.browser.addressbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The address bar follows the page on screen: the start page shows the bar's hint, each page the
 * renderer reports shows its address, then its title once that comes.
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AddressFollowsPageTest {

    @Test
    public void barShowsEachLoadedPage() throws Exception {
        Activity main = new AppStarter().start(null, null);
        TextView text = (TextView) AppStarter.findByClass(main.getWindow().getDecorView(), AddressBarContainer.class.getName())
                .get(0).findViewById(201);
        assertEquals(main.getString(com.tencent.mtt.R.string.search_or_input_url), text.getText().toString());
        for (String url : new String[] {"http://example.com/one", "http://example.com/two"}) {
            BrowserEngineManager.getInstance().openUrlSimple(url, (byte) 8, 33, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            View tab = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
            WebView web = (WebView) AppStarter.findByClass(tab, WebView.class.getName()).get(0);
            ShadowWebView sw = shadowOf(web);
            // The shadow web view records loads but does not call its clients, so the test sends
            // the start and finish callbacks itself.
            sw.getWebViewClient().onPageStarted(web, url, null);
            sw.getWebViewClient().onPageFinished(web, url);
            // Idle again so any updates posted by the callbacks reach the bar before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(url, text.getText().toString());
        }
        WebView web = (WebView) AppStarter.findByClass(main.getWindow().getDecorView(), WebView.class.getName()).get(0);
        // The title goes through the chrome client of the first web view under the window root,
        // and no page callbacks follow it.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page Two");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Page Two", text.getText().toString());
    }
}
