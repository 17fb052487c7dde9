/*
 * Checks that a WEB_SEARCH intent from another app ends in a search. The browser starts first, the
 * splash activity gets the intent and forwards it to the main activity, and the test hands that
 * forwarded intent back as a new intent. The current tab's web view must then have loaded an http
 * address that carries the query.
 */
package com.tencent.mtt.boot.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Words another app asks the browser to search (WEB_SEARCH) are searched with the chosen engine. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SearchIntentTest {

    @Test
    public void webSearchFromAnotherAppIsSearched() throws Exception {
        // The main activity must exist before the search arrives, so the forwarded intent goes to
        // onNewIntent and not to a fresh start.
        Activity main = new AppStarter().start(null, null);
        Intent search = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "ocean tides");
        Robolectric.buildActivity(SplashActivity.class, search).setup();
        // Idle 500 ms so the splash activity's forwarding has run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mtt.MainActivity", forwarded.getComponent().getClassName());
        // MainActivity runs (singleTask): Android hands it the intent
        ((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry").getMethod("getInstrumentation")
                .invoke(null)).callActivityOnNewIntent(main, forwarded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        View tab = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        String url = shadowOf((WebView) AppStarter.findByClass(tab, WebView.class.getName()).get(0)).getLastLoadedUrl();
        // The space in "ocean tides" must appear encoded as a plus, as q=ocean+tides.
        assertTrue(url, url != null && url.startsWith("http") && url.contains("q=ocean+tides"));
    }
}
