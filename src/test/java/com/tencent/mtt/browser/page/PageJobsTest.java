package com.tencent.mtt.browser.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Pages as the started program opens them: a typed URL in the current tab, qb://home back to the
 * start page, and a link in a new tab that is closed again. (One start per test class: the app
 * keeps its engine in static singletons.)
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PageJobsTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedUrlHomeAndNewTab() throws Exception {
        Activity front = new AppStarter().start(null, null);
        BrowserTabManager tabs = BrowserEngineManager.getInstance().getWindowManager();

        // The address bar's go button: the current tab loads the typed address.
        BrowserEngineManager.getInstance().openUrlSimple("http://example.com/typed", (byte) 8, 33, false);
        idle();
        WebPageContainer page = (WebPageContainer) tabs.getCurrentWindow().getContentView();
        assertEquals("http://example.com/typed", shadowOf((WebView) page.getWebView().getView()).getLastLoadedUrl());
        assertFalse("the web page replaced the start page", page.isHomePage());

        // qb://home brings the start page back in that tab.
        page.loadUrl("qb://home");
        assertTrue(page.isHomePage());
        assertFalse(AppStarter.findByClass(front.getWindow().getDecorView(),
                "com.tencent.mtt.browser.home.StartPage").isEmpty());

        // A link opened in a new tab adds a window; closing it leaves one again.
        int before = tabs.getWindowCount();
        int id = tabs.openUrlInNewWindow("http://example.com/new", (byte) 0, false, true);
        idle();
        assertEquals(before + 1, tabs.getWindowCount());
        tabs.closeWindow(id);
        idle();
        assertEquals(before, tabs.getWindowCount());
    }
}
