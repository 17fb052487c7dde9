/*
 * Uses TypedHistorySuggestTest's helpers to visit an address and finish its load by hand, then
 * opens the empty input so its history panel lists rows. It clicks the panel's clear button (id
 * 2001) twice. Answering Cancel must keep every row, and answering with the clear button must
 * leave none.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The address input's history header clears the rows listed under it, after asking. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SearchHistoryClearTest {

    /** The clear button asks first: Cancel keeps the rows, the clear button empties them. */
    @Test
    public void cancelKeepsAndClearEmpties() throws Exception {
        // Only the helper object's root field and its type and idle helpers are used; none of that
        // class's tests run here.
        TypedHistorySuggestTest user = new TypedHistorySuggestTest();
        Activity main = new AppStarter().start(null, null);
        user.root = main.getWindow().getDecorView();
        Thread.sleep(3500); // the start's background thread, which records the visits, rests 3 s after the engine core
        TypedHistorySuggestTest.idle();
        String url = "http://example.org/kept";
        user.type(url, true);
        WebView web = (WebView) AppStarter.findByClass(user.root, WebView.class.getName()).get(0);
        ShadowWebView sw = shadowOf(web);
        sw.getWebViewClient().onPageStarted(web, url, null);
        sw.getWebChromeClient().onProgressChanged(web, 100);
        sw.getWebViewClient().onPageFinished(web, url);
        TypedHistorySuggestTest.idle();
        // Typing nothing brings up the history panel, whose rows are then counted.
        SearchHistoryPanel panel = user.type("", false).hintView;
        int rows = panel.adapter.items.size();
        assertTrue("history rows listed", rows > 0);
        String[] answers = {"Cancel", "Search history clear"};
        // Expected row counts, one per answer: every row after Cancel, zero after confirming.
        int[] left = {rows, 0};
        for (int i = 0; i < answers.length; i++) {
            panel.findViewById(2001).performClick();
            TypedHistorySuggestTest.idle();
            Dialog ask = ShadowDialog.getLatestDialog();
            // Clicks each styled button in the dialog whose text matches this round's answer.
            for (View b : AppStarter.findByClass(ask.getWindow().getDecorView(), StyledButton.class.getName())) {
                if (answers[i].equals(((StyledButton) b).getText().toString())) {
                    b.performClick();
                }
            }
            TypedHistorySuggestTest.idle();
            // The answer text labels the check, so a failure names the answer that broke it.
            assertEquals(answers[i], left[i], panel.adapter.items.size());
        }
    }
}
