/*
 * Checks that a visited page reaches the start page's frequent list and that the list sizes itself
 * as expected. The test opens a URL, plays the WebView callbacks of a finished load, and waits
 * until the history thread has written the visit. It then taps the toolbar's home button and looks
 * for the page title among the visible texts. Finally it measures the list under a height limit of
 * half its rows, first with its own layout manager and then with a plain LinearLayoutManager.
 */
package com.tencent.mtt.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.toolbar.ToolbarNavigationTest;
import com.tencent.mtt.uifw2.base.ui.recyclerview.LinearLayoutManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** Started on home, a page visited, the toolbar's home button shows the start page listing the visit. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class HomeButtonFrequentTest {

    @Test
    public void frequentListsTheVisitAfterHomeButton() throws Exception {
        Activity main = new AppStarter().start(null, null);
        View root = main.getWindow().getDecorView();
        String url = "http://example.com/otters";
        BrowserEngineManager.getInstance().openUrlSimple(url, (byte) 8, 33, false);
        // 600 ms of main-looper time lets the tab build its WebView before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        WebView web = (WebView) AppStarter.findByClass(root, WebView.class.getName()).get(0);
        ShadowWebView sw = shadowOf(web);
        // No page really loads under Robolectric, so the clients' callbacks are called by hand in
        // the order a load gives them: started, title, finished.
        sw.getWebViewClient().onPageStarted(web, url, null);
        sw.getWebChromeClient().onReceivedTitle(web, "Otter Facts");
        sw.getWebViewClient().onPageFinished(web, url);
        // Up to 50 rounds of 100 ms, about five seconds, until queryEntries(6, 1) returns
        // something.
        for (int i = 0; i < 50 && BrowserEngineManager.getInstance().getDataCache().queryEntries(6, 1).isEmpty(); i++) {
            Thread.sleep(100); // the visit is written on the history's own thread
        }
        ToolbarNavigationTest.tap(AppStarter.findByClass(root, BrowserToolBar.class.getName()).get(0).findViewById(102));
        boolean listed = false;
        // Each TextView under the first FrequentVisitView is checked. isShown also needs every
        // parent visible, so a title in a hidden part does not count.
        for (View t : AppStarter.findByClass(AppStarter.findByClass(root, FrequentVisitView.class.getName()).get(0), TextView.class.getName())) {
            listed |= t.isShown() && "Otter Facts".equals(((TextView) t).getText().toString());
        }
        assertTrue("frequent section lists the visited page", listed);
        // Asked for less than its rows, as a wrap-content parent asks, the list that cannot scroll
        // takes them all, so its last row is laid out; a list that scrolls keeps the limit.
        FrequentVisitView section = (FrequentVisitView) AppStarter.findByClass(root, FrequentVisitView.class.getName()).get(0);
        // all is the adapter's total row height, and the width is fixed at the current width so
        // that only the height limit varies. For example, 400 px of rows gives an AT_MOST limit of
        // 200.
        int all = section.adapter.getTotalHeight(), width = View.MeasureSpec.makeMeasureSpec(section.recycler.getWidth(), View.MeasureSpec.EXACTLY);
        section.recycler.measure(width, View.MeasureSpec.makeMeasureSpec(all / 2, View.MeasureSpec.AT_MOST));
        section.recycler.layout(0, 0, section.recycler.getMeasuredWidth(), section.recycler.getMeasuredHeight());
        // The list must have grown past the limit to hold every row, so the last row's bottom
        // equals the list's own height.
        assertEquals("last row inside the list", section.recycler.getHeight(), section.recycler.findViewHolderForPosition(section.adapter.getItemCount() - 1).getRowView().getBottom());
        // Swapping in a plain LinearLayoutManager gives the scrolling case, measured under the
        // same half-height limit.
        section.recycler.setLayoutManager(new LinearLayoutManager(main));
        section.recycler.measure(width, View.MeasureSpec.makeMeasureSpec(all / 2, View.MeasureSpec.AT_MOST));
        assertEquals("a scrolling list keeps the limit", all / 2, section.recycler.getMeasuredHeight());
    }
}
