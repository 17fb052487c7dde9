/*
 * Opens an address and calls the web view's start, title and finish callbacks by hand so the bar
 * shows the page title. It then clicks the toolbar's button with id 102 and expects the bar to
 * show the search-or-URL hint again.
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
import com.tencent.mtt.browser.toolbar.BrowserToolBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Back on the start page by the toolbar's home button, the bar shows its hint again. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class HomeHintAgainTest {

    @Test
    public void homeButtonBringsTheHintBack() throws Exception {
        Activity main = new AppStarter().start(null, null);
        View root = main.getWindow().getDecorView();
        TextView text = (TextView) AppStarter.findByClass(root, AddressBarContainer.class.getName()).get(0).findViewById(201);
        String url = "http://example.com/one";
        BrowserEngineManager.getInstance().openUrlSimple(url, (byte) 8, 33, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        WebView web = (WebView) AppStarter.findByClass(root, WebView.class.getName()).get(0);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // The title arrives between start and finish, and the bar must still show it after the
        // finish callback.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page One");
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Page One", text.getText().toString());

        AppStarter.findByClass(root, BrowserToolBar.class.getName()).get(0).findViewById(102).performClick();
        // Waits 800 ms, longer than the 600 ms used after page callbacks, for the return to the
        // start page to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(main.getString(com.tencent.mtt.R.string.search_or_input_url), text.getText().toString());
    }
}
