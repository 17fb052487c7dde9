/*
 * Checks end to end that a page opened once is later offered, with its reported title, when part
 * of its address is typed. The test starts the app and opens a url through the engine manager.
 * Because no real page loads, it then plays the page's lifecycle by calling the WebView's clients
 * directly through Robolectric shadows. After the history settles, it opens the address input,
 * types a prefix of the url, and scans the visible suggestion rows for one whose url and title
 * both match.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.addressbar.AddressBarContainer;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** A page visited before is suggested under the title the renderer reported for it. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class VisitedTitleSuggestTest {

    /**
     * Sleeps on the test thread so the background history writer can finish, then advances the
     * main looper's clock so posted UI work runs.
     */
    static void idle() throws InterruptedException {
        Thread.sleep(200); // the history is written on a thread of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void visitedPageSuggestedWithItsTitle() throws Exception {
        Activity main = new AppStarter().start(null, null);
        View root = main.getWindow().getDecorView();
        Thread.sleep(3500); // the start's background thread, which records the visits, rests 3 s after the engine core
        String url = "http://example.com/whales";
        BrowserEngineManager.getInstance().openUrlSimple(url, (byte) 8, 33, false);
        idle();
        WebView web = (WebView) AppStarter.findByClass(root, WebView.class.getName()).get(0);
        ShadowWebView sw = shadowOf(web);
        // The started, title and finished callbacks go in the order a real load would deliver
        // them.
        sw.getWebViewClient().onPageStarted(web, url, null);
        sw.getWebChromeClient().onReceivedTitle(web, "All About Whales");
        sw.getWebViewClient().onPageFinished(web, url);
        idle();

        AppStarter.findByClass(root, AddressBarContainer.class.getName()).get(0).findViewById(201).performClick();
        idle();
        View input = AppStarter.findByClass(root, SearchInputView.class.getName()).get(0);
        ((EditText) AppStarter.findByClass(input, EditText.class.getName()).get(0)).setText("http://example.com/wh");
        idle();
        boolean titled = false;
        for (View v : AppStarter.findByClass(input, SuggestItemView.class.getName())) {
            SearchItem item = ((SuggestItemView) v).item;
            // Ors the result across every row, so one visible row with the exact url and title is
            // enough to pass.
            titled |= v.isShown() && item != null && url.equals(item.url) && "All About Whales".equals(item.title);
        }
        assertTrue("visited page suggested with its title", titled);
    }
}
