package com.tencent.mtt.browser.home;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        WebView web = (WebView) AppStarter.findByClass(root, WebView.class.getName()).get(0);
        ShadowWebView sw = shadowOf(web);
        sw.getWebViewClient().onPageStarted(web, url, null);
        sw.getWebChromeClient().onReceivedTitle(web, "Otter Facts");
        sw.getWebViewClient().onPageFinished(web, url);
        for (int i = 0; i < 50 && BrowserEngineManager.getInstance().getDataCache().queryEntries(6, 1).isEmpty(); i++) {
            Thread.sleep(100); // the visit is written on the history's own thread
        }
        ToolbarNavigationTest.tap(AppStarter.findByClass(root, BrowserToolBar.class.getName()).get(0).findViewById(102));
        boolean listed = false;
        for (View t : AppStarter.findByClass(AppStarter.findByClass(root, FrequentVisitView.class.getName()).get(0), TextView.class.getName())) {
            listed |= t.isShown() && "Otter Facts".equals(((TextView) t).getText().toString());
        }
        assertTrue("frequent section lists the visited page", listed);
    }
}
