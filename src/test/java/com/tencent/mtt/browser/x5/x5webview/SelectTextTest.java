package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** "Select / copy" in the long-press menu starts a text selection and leaves the pictures setting alone. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SelectTextTest {

    @Test
    public void selectCopyStartsSelection() throws Exception {
        WebView web = PageKit.open("http://example.com/text");
        WebPageContainer page = PageKit.page();
        boolean images = BrowserEngineManager.getInstance().getAppConfig().isLoadImage();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        shadowOf(web).getOnLongClickListener().onLongClick(web);

        ShadowDialog.getLatestDialog().findViewById(700).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.getSelectionView().getVisibility());
        assertEquals(images, BrowserEngineManager.getInstance().getAppConfig().isLoadImage());
    }
}
