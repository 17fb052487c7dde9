/*
 * Long-presses a link on an opened page and clicks the menu item with id 503. It checks that the
 * link address is on the clipboard and that the menu is still the latest dialog, so no new dialog,
 * such as a download prompt, was opened.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.popup.WebViewPopMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** "Copy link" on a link to a page copies the address and starts no download. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CopyLinkTest {

    @Test
    public void copyLinkCopiesOnly() throws Exception {
        WebView web = PageKit.open("http://example.com/page");
        // The hit test reports an anchor with this address, which the long-click listener reads to
        // build the link menu.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/article"));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        WebViewPopMenu menu = (WebViewPopMenu) ShadowDialog.getLatestDialog();

        menu.findViewById(503).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.com/article", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // assertSame on the dialog object, so any dialog shown after the click, the menu included
        // if it were reopened, fails the test.
        assertSame("no download dialog", menu, ShadowDialog.getLatestDialog());
    }
}
