/*
 * Holds the back and forward test and the helpers other toolbar tests import: idle advances the
 * main looper, tap sends a touch through the window, and render plays a page load on the shadow
 * web view. The test gives the start page its history entry, opens two pages and checks the button
 * states. It then goes back twice, to the first page and then to the start page, and forward once.
 * Each shadow navigation only counts the call, so render must follow to report the page shown.
 */
package com.tencent.mtt.browser.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The toolbar's back and forward buttons follow the page's history and move through it: back from
 * the first page shows the start page again, forward from it the web page.
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ToolbarNavigationTest {

    /**
     * Runs tasks due within the next 600 ms of looper time, not just those already due.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A finger down and up at the view's centre, through the window. */
    public static void tap(View v) {
        // Window coordinates are used because the events are sent to the root view, which expects
        // positions in its own space.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // The centre point: a view at (10, 20) that is 100 wide and 40 high is tapped at (60, 40).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // Sending the event to the root lets the normal hit-testing route it, so a hidden or
        // covered view does not get the tap.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same point, 50 ms later, so down and up form a click on v.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The renderer shows the page: it starts, enters the history (when new) and finishes. */
    static void render(WebView web, String url, boolean isNew) {
        ShadowWebView sw = shadowOf(web);
        // The order started, history push, finished matches a real load, so listeners that read
        // history on finish see the new entry.
        sw.getWebViewClient().onPageStarted(web, url, null);
        if (isNew) {
            // Back and forward pass false, because their page is already in the history and
            // pushing it again would add a duplicate.
            sw.pushEntryToHistory(url);
        }
        sw.getWebViewClient().onPageFinished(web, url);
        idle();
    }

    @Test
    public void backAndForwardAfterTwoPages() throws Exception {
        Activity main = new AppStarter().start(null, null);
        View bar = AppStarter.findByClass(main.getWindow().getDecorView(), BrowserToolBar.class.getName()).get(0);
        View back = bar.findViewById(100);
        View forward = bar.findViewById(101);

        View start = AppStarter.findByClass(main.getWindow().getDecorView(),
                "com.tencent.mtt.browser.home.StartPage").get(0);
        View tab0 = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        WebView web = (WebView) AppStarter.findByClass(tab0, WebView.class.getName()).get(0);
        render(web, shadowOf(web).getLastLoadedUrl(), true); // the start page's own qb://home entry

        String[] pages = {"http://example.com/one", "http://example.com/two"};
        for (String url : pages) {
            BrowserEngineManager.getInstance().openUrlSimple(url, (byte) 8, 33, false);
            idle();
            View tab = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
            // The current tab may change with each open, so the web view is looked up again and
            // web ends on the view showing page two.
            web = (WebView) AppStarter.findByClass(tab, WebView.class.getName()).get(0);
            render(web, url, true);
        }
        assertTrue("back enabled after two pages", back.isEnabled());
        assertFalse("nothing ahead yet", forward.isEnabled());

        tap(back);
        // The tap only records goBack on the shadow; the render below reports the page that back
        // leads to.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        render(web, pages[0], false);
        assertTrue("forward enabled after going back", forward.isEnabled());

        tap(back);
        // Renders whatever URL the web view now reports, with no new entry; the assertions expect
        // the start page to be shown again.
        render(web, web.getUrl(), false);
        assertTrue("the start page shows again", start.isShown());
        assertFalse(web.isShown());

        tap(forward);
        // One forward call since the test began, which brings the web view back into view over the
        // start page.
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertTrue("forward shows the web page again", web.isShown());
        assertFalse(start.isShown());
    }
}
