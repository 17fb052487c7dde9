/*
 * Starts the browser once with no intent, then sends a second start with the notification's action
 * and a copied address. It then checks that the web view in the current tab last loaded that
 * address.
 */
package com.tencent.mtt.boot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The copied-address notification's intent, sent while the browser runs, opens the address in the tab. */
@RunWith(StartRunner.class)
public class OpenInValidWindowTest {

    @Test
    public void addressSentToRunningBrowserOpens() throws Exception {
        AppStarter starter = new AppStarter();
        starter.start(null, null);
        // This second start reaches a browser that is already running, which is the case under
        // test.
        starter.start("com.tencent.mtt.intl.action.VIEW_IN_VALID_WND", "http://127.0.0.1:9/copied-one.html");
        WebView web = (WebView) AppStarter.findByClass(BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow(),
                WebView.class.getName()).get(0);
        assertEquals("http://127.0.0.1:9/copied-one.html", shadowOf(web).getLastLoadedUrl());
    }
}
