/*
 * Checks that the view the web chrome client gets for full-screen video hangs directly off the
 * main activity's decor view while shown, and is detached again on hide. PageKit.open starts the
 * app and loads the address. The client under test is the one the app installed on the platform
 * web view.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A page's video going full screen: the renderer's view covers the window until it is hidden. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class FullScreenViewTest {

    @Test
    public void videoViewShownThenHidden() throws Exception {
        WebView web = PageKit.open("http://example.com/video");
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        View video = new FrameLayout(web.getContext());

        // The custom-view callback is a no-op lambda; the test only watches the view's parent.
        chrome.onShowCustomView(video, () -> { });
        // The parent is checked only after the main looper drains, so work posted by
        // onShowCustomView has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(), video.getParent());
        // No idle follows the hide, so the view must already be removed when onHideCustomView
        // returns.
        chrome.onHideCustomView();
        assertNull(video.getParent());
    }
}
