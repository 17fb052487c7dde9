/*
 * Covers a selection started from the long-press menu and how BACK and HOME end it. selectWord
 * sends a touch at 200,300 and a long press on no link or picture, then clicks item 700. The
 * selection view's window position can then be checked against the web view's position plus that
 * offset. The history tests push each url into the shadow web view's history themselves after a
 * load. The order of those pushes decides where BACK lands, which is checked through getUrl.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.toolbar.ToolbarNavigationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * "Select / copy" in the long-press menu starts a text selection, its handle at the pressed point, and
 * leaves the pictures setting alone; the first BACK ends the selection and its handle, the next goes back;
 * HOME ends it too, and BACK on the start page then leaves it.
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SelectTextTest {

    /** Long-press the word at 200,300 and take "Select / copy". */
    private static void selectWord(WebView web) {
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // The down event records the pressed point before the long press, with down and event time
        // 0 and meta state 0; the handle is later expected at that point.
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        ShadowDialog.getLatestDialog().findViewById(700).performClick();
        // Drains the looper so the selection view is shown before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A full press goes to the root view so the whole hierarchy's key handling sees it, and the
     * queue is drained before the caller checks.
     */
    private static void back(View root) {
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectCopyStartsSelection() throws Exception {
        WebView web = PageKit.open("http://example.com/text");
        WebPageContainer page = PageKit.page();
        // Read before selecting and compared after, so starting a selection must leave the
        // pictures setting as it was.
        boolean images = BrowserEngineManager.getInstance().getAppConfig().isLoadImage();
        selectWord(web);
        assertEquals(View.VISIBLE, page.getSelectionView().getVisibility());
        // Both positions are window coordinates: if the web view sits at 0,100 in the window, a
        // press at 200,300 puts the handle at 200,400.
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
        // The shadow history gets each url after its load, so BACK has a page to return to.
        shadowOf(web).pushEntryToHistory("http://example.com/one"); // (the renderer commits each started page)
        // The second address loads into the same web view, as later getUrl reads on web show.
        BrowserEngineManager.getInstance().openUrlSimple("http://example.com/two", (byte) 8, 33, false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(web).pushEntryToHistory("http://example.com/two");
        selectWord(web);

        View root = web.getRootView();
        // The first BACK must only hide the selection; the url staying on two shows the key was
        // used up there.
        back(root);
        assertEquals(View.GONE, PageKit.page().getSelectionView().getVisibility());
        assertEquals("http://example.com/two", web.getUrl());
        // With the selection gone, the second BACK reaches page navigation and returns to one.
        back(root);
        assertEquals("http://example.com/one", web.getUrl());
    }

    @Test
    public void homeEndsSelection() throws Exception {
        WebView web = PageKit.open("http://example.com/one");
        shadowOf(web).pushEntryToHistory("http://example.com/one");
        selectWord(web);

        View root = web.getRootView();
        // Toolbar item 102 is tapped through the navigation test's tap helper; the start page must
        // then be shown and the selection gone.
        ToolbarNavigationTest.tap(AppStarter.findByClass(root, BrowserToolBar.class.getName()).get(0).findViewById(102));
        View start = AppStarter.findByClass(root, "com.tencent.mtt.browser.home.StartPage").get(0);
        assertTrue(start.isShown());
        assertEquals(View.GONE, PageKit.page().getSelectionView().getVisibility());
        String asked = shadowOf(web).getLastLoadedUrl(); // the renderer starts and commits the web view's load
        // The home tap asked the web view to load something; the test fires onPageStarted for that
        // url and pushes it into history, so BACK has an entry to leave.
        shadowOf(web).getWebViewClient().onPageStarted(web, asked, null);
        shadowOf(web).pushEntryToHistory(asked);
        // BACK on the start page hides it and leaves the web view on one again.
        back(root);
        assertFalse(start.isShown());
        assertEquals("http://example.com/one", web.getUrl());
    }
}
