package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.popup.WebViewPopMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * A long press on a link of the current page shows the link menu; "open in new tab" opens the
 * link (a phone that has started reuses its current window, see BrowserTabManager).
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ContextMenuTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressLinkMenuOpensLink() throws Exception {
        new AppStarter().start(null, null);
        BrowserTabManager tabs = BrowserEngineManager.getInstance().getWindowManager();
        BrowserEngineManager.getInstance().openUrlSimple("http://example.com/page", (byte) 8, 33, false);
        idle();
        WebPageContainer page = (WebPageContainer) tabs.getCurrentWindow().getContentView();
        WebView web = (WebView) page.getWebView().getView();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/link"));

        // The page's long-click listener, as the view calls it (the shadow web view has no engine
        // to pass performLongClick on).
        assertTrue("the long press is taken", shadowOf(web).getOnLongClickListener().onLongClick(web));
        WebViewPopMenu menu = (WebViewPopMenu) ShadowDialog.getLatestDialog();
        assertNotNull("a menu shows", menu);
        assertTrue(menu.isShowing());
        assertNotNull("open in new tab", menu.findViewById(501));
        assertNotNull("copy link", menu.findViewById(503));

        menu.findViewById(501).performClick(); // open in new tab
        idle();
        assertFalse("the menu closed", menu.isShowing());
        WebPageContainer opened = (WebPageContainer) tabs.getCurrentWindow().getContentView();
        assertEquals("http://example.com/link", shadowOf((WebView) opened.getWebView().getView()).getLastLoadedUrl());
    }
}
