/*
 * Starts the app cold with the intent a notification tap sends to the main activity. It then
 * checks that the main activity is in front and that the web view in the current window last
 * loaded the intent's address.
 */
package com.tencent.mtt.browser.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A notification's tap starts the main activity directly, the browser never opened: it boots and opens the address. */
@RunWith(StartRunner.class)
public class PushTapFromColdTest {

    @Test
    public void tapFromColdOpensTheAddress() throws Exception {
        // NEW_TASK is the flag needed for an activity started from outside an activity; fromWhere
        // is put as a byte.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("http://127.0.0.1:9/pushed.html")).putExtra("fromWhere", (byte) 32)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity front = new AppStarter().start(tap);
        assertEquals(MainActivity.class, front.getClass());
        // The first web view found under the current window is taken as the page that opened the
        // address.
        WebView web = (WebView) AppStarter.findByClass(BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow(),
                WebView.class.getName()).get(0);
        assertEquals("http://127.0.0.1:9/pushed.html", shadowOf(web).getLastLoadedUrl());
    }
}
