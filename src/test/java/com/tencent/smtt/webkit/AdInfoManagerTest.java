/*
 * Runs one ad-info round trip against a loopback HttpServer. Network fetches rules for a page URL
 * in direct mode, and the response lines end up in adInfoTable keyed by host. AdInfoManager then
 * decides per host whether to ask again. The fetch finishes off the test thread, so the test polls
 * the database before asserting.
 */
package com.tencent.smtt.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.util.MTTDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;

// Application stand-in: the core needs only a context and its database.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdInfoManagerTest {

    @Test
    public void directModeAdInfoIsFetchedStoredAndNotAskedAgain() throws Exception {
        // One-element array so the lambda, running on the server thread, can hand the query string
        // back out.
        final String[] asked = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/adinfo", ex -> {
            asked[0] = ex.getRequestURI().getQuery();
            // Two CRLF-separated key=value lines whose values the test later finds in the hidden
            // and filter columns.
            byte[] b = "hide=.banner\r\nfilter=||ads.example^".getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ContextHolder.getInstance().setContext(app);
            AdInfoManager.getInstance().init(app);
            // The address ends in url=, so the page URL is appended as that query value, which
            // asked[0] confirms.
            Network.sAdInfoServer = "http://127.0.0.1:" + server.getAddress().getPort() + "/adinfo?url=";

            Network.getInstance().requestAdInfoInDirectMode("http://news.example/a.html");

            String[] row = null;
            // Polls up to 100 times, 100 ms apart, about 10 seconds in all, because the fetch and
            // insert run off the test thread.
            for (int i = 0; i < 100 && row == null; i++) {
                Cursor c = MTTDBHelper.getInstance().rawQuery(
                        "SELECT hidden, filter FROM adInfoTable WHERE host = ?", new String[] {"news.example"});
                if (c.moveToFirst()) row = new String[] {c.getString(0), c.getString(1)};
                c.close();
                if (row == null) Thread.sleep(100);
            }
            assertEquals("url=http://news.example/a.html", asked[0]);
            assertEquals(".banner", row[0]);
            assertEquals("||ads.example^", row[1]);

            AdInfoManager manager = AdInfoManager.getInstance();
            assertFalse(manager.shallRequestAdblockInfo("news.example")); // fresh rules are kept
            assertTrue(manager.shallRequestAdblockInfo("other.example")); // unknown host: ask
            assertFalse(manager.shallRequestAdblockInfo("other.example")); // already asked
            // An empty host gets false.
            assertFalse(manager.shallRequestAdblockInfo(""));
        } finally {
            server.stop(0);
        }
    }
}
