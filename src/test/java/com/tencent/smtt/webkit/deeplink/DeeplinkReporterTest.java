/*
 * Seeds the deeplink call cache with an entry for a host, href and app link, then checks that
 * tryMakingCall returns false. The first test registers a reporter through a SystemX5WebView and
 * reads the result and package_name fields of the report it receives. The second sets the reporter
 * to null and checks only the return value.
 */
package com.tencent.smtt.webkit.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.tencent.smtt.export.internal.SystemX5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The reporter the shell gives a web view receives the core's report of each app call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the core needs none of MttApplication
public class DeeplinkReporterTest {
    @Test
    public void aRefusedAppCallIsReportedThroughTheWebViewsReporter() {
        Application app = RuntimeEnvironment.getApplication();
        final Map<String, String> seen = new HashMap<String, String>();
        // The lambda copies every param of each report into seen.
        new SystemX5WebView(app).setStatusReporter((event, params) -> seen.putAll(params));
        DeeplinkManager.getInstance().setContext(app);
        String href = "http://news.example.org/m";
        String applink = "mapapp://www.example.org/here";
        // The key is built from the page host and the same href and applink passed to
        // tryMakingCall below, with the package org.example.mapapp.
        DeeplinkCacheHolder.getInstance().SetCache(DeeplinkCacheObjectCall.GetCacheKey("news.example.org", href, applink),
                new DeeplinkCacheObjectCall("org.example.mapapp", 0, 600));

        assertFalse(DeeplinkManager.getInstance().tryMakingCall("http://news.example.org/a.html", href, applink));
        assertEquals("fail", seen.get("result"));
        assertEquals("org.example.mapapp", seen.get("package_name"));
    }

    /** Without a reporter (none given to a web view yet) a refused app call is still answered. */
    @Test
    public void aRefusedAppCallWithoutReporterIsAnswered() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the static reporter, so none left by another test receives the report.
        DeeplinkReporter.setReporter(null);
        DeeplinkManager.getInstance().setContext(app);
        String href = "http://news.example.org/m";
        // A different applink from the first test gives a separate cache key.
        String applink = "mapapp://www.example.org/there";
        DeeplinkCacheHolder.getInstance().SetCache(DeeplinkCacheObjectCall.GetCacheKey("news.example.org", href, applink),
                new DeeplinkCacheObjectCall("org.example.mapapp", 0, 600));

        assertFalse(DeeplinkManager.getInstance().tryMakingCall("http://news.example.org/b.html", href, applink));
    }
}
