/*
 * Drives a download from a page call through to the downloads window on Wi-Fi with storage
 * mounted. After the app starts, a download start for a PDF is fired and the chooser's download
 * button is clicked. A click on the menu with id 105 must then start an activity whose intent
 * carries WindowID 102. That activity is built from the intent, and shows() polls it until the
 * file name appears. shows() is public and static, so other tests can use the same wait.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.menu.BrowserMenuView;
import com.tencent.mtt.browser.webkit.DownloadStartListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Menu > Downloads opens window 102, which lists the task a page's download added (once the user took it). */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class DownloadWindowTest {

    @Test
    public void pageDownloadIsListed() throws Exception {
        // On Wi-Fi: on mobile data the manager asks first (downloads limited to Wi-Fi by default).
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow network is a connected Wi-Fi network, set before the app starts so the start
        // already sees it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // External storage reads as mounted from before the app starts.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity main = new AppStarter().start(null, null);

        // Only the listing of the task is checked at the end, never the bytes of the file behind
        // this loopback URL.
        new DownloadStartListener(null, null).onDownloadStart("http://127.0.0.1:9/files/report.pdf", null,
                null, "application/pdf", 0);
        // Runs the main-looper work posted by the download start, so the chooser dialog exists
        // before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // the page's download asks first: the user takes the chooser's Download
        View chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Only a button whose text equals the label exactly is clicked; if none matches, nothing
        // is clicked and the final assertion is the one that fails.
        for (View b : AppStarter.findByClass(chooser, "com.tencent.mtt.uifw2.base.ui.widget.StyledButton")) {
            if ("Download original download".equals(String.valueOf(((android.widget.TextView) b).getText()))) {
                b.performClick();
            }
        }
        // A bare view with id 105 is handed to the menu's click handler, which is expected to
        // start window 102.
        View item = new View(main);
        item.setId(105);
        new BrowserMenuView(main).onClick(item);

        // Returns null if nothing was started, and the next line would then throw instead of
        // failing the assertion.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(102, started.getIntExtra("WindowID", -1));
        Activity window = Robolectric.buildActivity(MttFunctionActivity.class, started).setup().get();
        assertTrue(shows(window, "report.pdf"));
    }

    /** Runs the main looper until the window shows the text (loads finish on other threads). */
    public static boolean shows(Activity window, String text) throws InterruptedException {
        // At most 50 rounds, each advancing the looper clock 100 ms and sleeping 20 ms of real
        // time: about 5 s of looper time and 1 s of wall time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The dump is matched against the quoted form text="report.pdf", so a view whose text
            // only contains the name, like "report.pdf (1)", does not count.
            if (AppStarter.dumpViews(window.getWindow().getDecorView()).contains("text=\"" + text + "\"")) {
                return true;
            }
            // idleFor only moves the looper clock; the real sleep gives the loading threads time
            // to post their results.
            Thread.sleep(20);
        }
        // On failure the whole view tree is printed, to show what the window held instead.
        System.out.println(AppStarter.dumpViews(window.getWindow().getDecorView()));
        return false;
    }
}
