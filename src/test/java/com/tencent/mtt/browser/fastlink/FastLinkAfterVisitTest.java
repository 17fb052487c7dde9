/*
 * Offline, the app is started on a page and a history entry for that page is added. The test waits
 * until the history query returns an entry and goes back home through the toolbar. A tap on the
 * second fast link cell must then load that link's URL in the current window.
 */
package com.tencent.mtt.browser.fastlink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.toolbar.ToolbarNavigationTest;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Back home after a visit, the frequent section lies below the links: a tap on a link opens it. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class FastLinkAfterVisitTest {

    @Test
    public void linkTappableAfterVisit() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity main = new AppStarter().start(Intent.ACTION_VIEW, "http://127.0.0.1:9/visited.html");
        BrowserEngineManager.getInstance().getDataCache().addHistory("Visited", "http://127.0.0.1:9/visited.html");
        // Up to 50 waits of 100 ms, about 5 s, ending early as soon as the query returns an entry.
        for (int i = 0; i < 50 && BrowserEngineManager.getInstance().getDataCache().queryEntries(6, 1).isEmpty(); i++) {
            Thread.sleep(100); // the visit is written on the history's own thread
        }
        View toolbar = AppStarter.findByClass(main.getWindow().getDecorView(), BrowserToolBar.class.getName()).get(0);
        // Taps the toolbar's view with id 102, which in this test brings the home page back.
        ToolbarNavigationTest.tap(toolbar.findViewById(102));
        // grid waits until cells exist; index 1 is the second cell.
        ToolbarNavigationTest.tap(FastLinkOfflineStartTest.grid(main).getChildAt(1));
        WebPageContainer page = (WebPageContainer) BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().getContentView();
        // The URL the second cell is expected to open.
        assertEquals("https://www.wikipedia.org/", shadowOf((WebView) page.getWebView().getView()).getLastLoadedUrl());
    }
}
