/*
 * Follows one tab's page state through the renderer callbacks a real load would fire, calling them
 * by hand on the clients the app installed. The tab is captured before the address is opened, so
 * the checks tie the load to the window current after boot. The main looper is drained after each
 * group of callbacks. The menu key then opens the browser menu, and its item 100 must be enabled
 * on the loaded page.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.menu.BrowserMenuView;
import com.tencent.mtt.browser.page.WebPageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * A typed address on the page the boot makes: the tab shows the url when the renderer starts the
 * page, then its title; the menu's add-bookmark item is enabled on the loaded page.
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PageStateTest {
    /**
     * Runs only tasks due now; delayed ones stay queued until an idleFor moves the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabFollowsUrlThenTitle() throws Exception {
        Activity main = new AppStarter().start(null, null);
        WebPageView tab = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        BrowserEngineManager.getInstance().openUrlSimple("http://example.com/typed", (byte) 8, 33, false);
        idle();
        // The web view is taken from the tab captured before the load, so every later check is
        // about that tab's page.
        WebView web = (WebView) ((WebPageContainer) tab.getContentView()).getWebView().getView();
        ShadowWebView renderer = shadowOf(web);

        renderer.getWebViewClient().onPageStarted(web, "http://example.com/typed", null);
        idle();
        // Before any title arrives, the state shows the url both as url and as title.
        assertEquals("http://example.com/typed", tab.getPageState().url);
        assertEquals("http://example.com/typed", tab.getPageState().title);

        renderer.getWebChromeClient().onReceivedTitle(web, "Typed page");
        // The title and finish callbacks share one idle, and the assertion expects the received
        // title to survive onPageFinished.
        renderer.getWebViewClient().onPageFinished(web, "http://example.com/typed");
        idle();
        assertEquals("Typed page", tab.getPageState().title);

        // Both halves of the key press are sent to the activity, as a device would send them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The clock moves 800 ms so delayed work in opening the menu runs before the view tree is
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // get(0) takes the first BrowserMenuView in the decor tree and throws if none was added.
        View menu = AppStarter.findByClass(main.getWindow().getDecorView(), BrowserMenuView.class.getName()).get(0);
        assertTrue("add bookmark enabled", menu.findViewById(100).isEnabled());
    }
}
