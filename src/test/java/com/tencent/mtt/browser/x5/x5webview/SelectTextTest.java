package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * "Select / copy" in the long-press menu starts a text selection, its handle at the pressed point, and
 * leaves the pictures setting alone; the first BACK ends the selection and its handle, the next goes back.
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SelectTextTest {

    @Test
    public void selectCopyStartsSelection() throws Exception {
        WebView web = PageKit.open("http://example.com/text");
        WebPageContainer page = PageKit.page();
        boolean images = BrowserEngineManager.getInstance().getAppConfig().isLoadImage();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        shadowOf(web).getOnLongClickListener().onLongClick(web);

        ShadowDialog.getLatestDialog().findViewById(700).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.getSelectionView().getVisibility());
        int[] w = new int[2];
        int[] s = new int[2];
        web.getLocationInWindow(w);
        page.getSelectionView().getLocationInWindow(s);
        assertEquals(w[0] + 200, s[0]);
        assertEquals(w[1] + 300, s[1]);
        assertEquals(images, BrowserEngineManager.getInstance().getAppConfig().isLoadImage());
    }

    @Test
    public void backEndsSelection() throws Exception {
        WebView web = PageKit.open("http://example.com/one");
        shadowOf(web).pushEntryToHistory("http://example.com/one"); // (the renderer commits each started page)
        BrowserEngineManager.getInstance().openUrlSimple("http://example.com/two", (byte) 8, 33, false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(web).pushEntryToHistory("http://example.com/two");
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        ShadowDialog.getLatestDialog().findViewById(700).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View root = web.getRootView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, PageKit.page().getSelectionView().getVisibility());
        assertEquals("http://example.com/two", web.getUrl());
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.com/one", web.getUrl());
    }
}
