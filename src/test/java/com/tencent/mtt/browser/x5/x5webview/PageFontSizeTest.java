/*
 * Opens a page, long-presses it on no link or picture, and follows the menu to the large font
 * choice. It then checks that both the app config's font size and the web view's text zoom
 * changed. Each menu is found through ShadowDialog.getLatestDialog, so it must be the newest
 * dialog when read.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.popup.WebViewPopMenu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The font size picked in the page's long-press menu sets the page's text zoom. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PageFontSizeTest {

    @Test
    public void largeFontZoomsThePageText() throws Exception {
        WebView web = PageKit.open("http://example.com/text");
        // An UNKNOWN_TYPE hit with a null extra marks the press as landing on no link or picture.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        ShadowDialog.getLatestDialog().findViewById(305).performClick(); // font size
        shadowOf(Looper.getMainLooper()).idle();

        ((WebViewPopMenu) ShadowDialog.getLatestDialog()).findViewById(3002).performClick(); // large
        // idleFor moves the clock 500 ms so delayed work queued by the click also runs; a plain
        // idle would leave it waiting and the two checks would see the old values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, BrowserEngineManager.getInstance().getAppConfig().getFontSize());
        assertEquals(150, web.getSettings().getTextZoom());
    }
}
