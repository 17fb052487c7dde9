/*
 * Checks DeeplinkManager's install query end to end against a loopback HttpServer that decrypts
 * the request and encrypts its reply with DeeplinkEncryption's AES cipher. The reply's status
 * values 1 and 0 come back as NOTINSTALLED and NOPERMISSION for the two packages, in the order the
 * callback lists them. The answer is cached per domain and package. Once the server stops, an
 * unanswered query still reaches its callback. The private mDeeplinkUri is set by reflection, and
 * query blocks on a latch until the callback fires.
 */
package com.tencent.smtt.webkit.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.net.WebAddress;
import com.tencent.smtt.webkit.ContextHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Application stand-in: the deeplink client needs only a context.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeeplinkManagerTest {

    @Test
    public void installQueryGoesToServerAndAnswersTheCallback() throws Exception {
        // seen[0] holds the request URI and seen[1] the decrypted body; the array lets the server
        // lambda pass both out.
        final String[] seen = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            DeeplinkAESCipher cipher = DeeplinkEncryption.getInstance().getAESCipher();
            seen[0] = ex.getRequestURI().toString();
            // Decrypts the whole body, so the request has to be sealed with the same key the
            // server fetches here.
            seen[1] = new String(cipher.Decrypt(ex.getRequestBody().readAllBytes()), "UTF-8");
            byte[] reply = cipher.Encrypt(
                    "{\"cache_time\":600,\"code\":0,\"msg\":\"ok\",\"status\":[1,0]}".getBytes("UTF-8"));
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        // the key is made on the first call and made again on the second; from then on it holds
        // for a minute, so the server below shares the request's key
        DeeplinkEncryption.getInstance().getAESCipher();
        DeeplinkEncryption.getInstance().getAESCipher();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ContextHolder.getInstance().setContext(app);
            DeeplinkManager manager = DeeplinkManager.getInstance();
            manager.setContext(app);
            // the deeplink server is a placeholder host: point it at the loopback server
            Field uri = DeeplinkManager.class.getDeclaredField("mDeeplinkUri");
            uri.setAccessible(true);
            uri.set(manager, new WebAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/"));

            String result = query(manager, "page.example");

            // The URI itself is the failure message, so a wrong path shows up in the report.
            assertTrue(seen[0], seen[0].startsWith("/auth?key="));
            JSONObject asked = new JSONObject(seen[1]);
            assertEquals("query_install", asked.getString("action"));
            assertEquals("page.example", asked.getString("domain"));
            // Each package keeps its place from the callback's list, paired with the status at the
            // same index.
            assertEquals("{\"status\":[{\"com.example.one\":\"NOTINSTALLED\"},{\"com.example.two\":\"NOPERMISSION\"}]}",
                    result);
            // the answer is cached per domain and package
            assertNotNull(DeeplinkCacheHolder.getInstance().GetCache(
                    DeeplinkCacheObjectInstall.GetCacheKey("page.example", "com.example.one")));

            // with the server gone, a query that the cache can't answer still gets its callback
            server.stop(0);
            // The answer given when no reply can be read.
            assertEquals("{\"error\":\"Null response\"}", query(manager, "other.example"));
        } finally {
            // Stopping again in finally covers a failure before the stop inside the try.
            server.stop(0);
        }
    }

    /**
     * Runs one queryInstallation for host with two fixed packages and waits up to 30 seconds for
     * the callback, returning the string it was given.
     */
    private static String query(DeeplinkManager manager, final String host) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] result = new String[1];
        manager.queryInstallation(new IX5WebView.IsInstalledCallback() {
            public void callback(String r) { result[0] = r; done.countDown(); }
            public String getHost() { return host; }
            // Packages go as a JSON object with an apps array.
            public String getPackages() { return "{\"apps\":[\"com.example.one\",\"com.example.two\"]}"; }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result[0];
    }
}
