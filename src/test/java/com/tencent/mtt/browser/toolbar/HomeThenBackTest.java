package com.tencent.mtt.browser.toolbar;

import static com.tencent.mtt.browser.toolbar.ToolbarNavigationTest.idle;
import static com.tencent.mtt.browser.toolbar.ToolbarNavigationTest.render;
import static com.tencent.mtt.browser.toolbar.ToolbarNavigationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The toolbar's home button gives the web view an entry for the start page, so BACK returns to the page left. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class HomeThenBackTest {

    @Test
    public void homeThenBackShowsThePageLeft() throws Exception {
        View root = new AppStarter().start(null, null).getWindow().getDecorView();
        WebView web = null;
        for (String url : new String[] {"http://example.com/p", "http://example.com/q"}) {
            BrowserEngineManager.getInstance().openUrlSimple(url, (byte) 8, 33, false);
            idle();
            View tab = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
            web = (WebView) AppStarter.findByClass(tab, WebView.class.getName()).get(0);
            render(web, url, true);
        }
        tap(AppStarter.findByClass(root, BrowserToolBar.class.getName()).get(0).findViewById(102));
        String asked = shadowOf(web).getLastLoadedUrl();
        assertTrue("the web view is asked for the start page's entry", asked.startsWith("qb://home"));
        // isNew is true, so this address becomes a history entry after /q, and BACK has /q behind
        // it.
        render(web, asked, true);
        View start = AppStarter.findByClass(root, "com.tencent.mtt.browser.home.StartPage").get(0);
        assertTrue(start.isShown());

        // A down and an up event together form one full key press, as the root view would get it
        // from the window.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // isNew is false: going back moves within the existing history and must not push another
        // entry.
        render(web, web.getUrl(), false);
        assertEquals("BACK returns to the page left", "http://example.com/q", web.getUrl());
        assertTrue(web.isShown());
        assertFalse(start.isShown());
    }
}
