/*
 * Runs the HTTP RequestQueue against a real loopback HttpServer under Robolectric and checks what
 * reaches an EventHandler. Each test builds its own queue and queues requests with a Recorder as
 * handler. It then blocks on the recorder's latch until endData or error fires, and only then
 * asserts. The server starts before each test on a free port and stops after it. Its /chunked
 * handler stores the POST body in a volatile field, so the test thread can read what the server
 * thread wrote.
 */
package com.tencent.smtt.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.http.SslCertificate;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.webkit.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Application stand-in: the queue needs only a context.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestQueueTest {
    private HttpServer mServer;
    private String mBase;
    /**
     * Written on the server's handler thread and read on the test thread; volatile makes that
     * write visible across the two threads.
     */
    private volatile String mPostBody;

    /** Collects what the queue reports for one request. */
    static class Recorder implements EventHandler {
        /**
         * One count, released by endData or error, whichever comes first, so a test waits for a
         * single terminal callback per request.
         */
        final CountDownLatch done = new CountDownLatch(1);
        int status;
        Headers headers;
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        int error;

        public boolean handleSslErrorRequest(X5SslError sslError) { return false; }
        public void status(int major, int minor, int code, String reason) { status = code; }
        public void certificate(SslCertificate certificate) { }
        public void headers(Headers h) { headers = h; }
        /**
         * Copies only the first len bytes of the buffer the queue hands over.
         */
        public void data(byte[] data, int len) { body.write(data, 0, len); }
        public void endData() { done.countDown(); }
        /**
         * Records the error id and releases the latch, so a failed request ends the wait just as a
         * finished one does.
         */
        public void error(int id, String description) { error = id; done.countDown(); }
        public boolean privateBrowsingEnabled() { return false; }
        public void updateUploadProgress(int loaded, int total, String url) { }
        public void checkSecurityLevel(int securityLevel) { }
    }

    @Before
    public void startServer() throws Exception {
        ContextHolder.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Port 0 asks the system for a free port and backlog 0 takes the default; the real port is
        // read back into mBase after start.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/page", ex -> {
            byte[] b = "<html>hello</html>".getBytes("UTF-8");
            ex.getResponseHeaders().add("Content-Type", "text/html");
            ex.getResponseHeaders().add("X-Test", "yes");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        mServer.createContext("/chunked", ex -> {
            InputStream in = ex.getRequestBody();
            // Drains the whole request body before responding, so the form the queue uploads is
            // captured complete.
            mPostBody = new String(in.readAllBytes(), "UTF-8");
            ex.sendResponseHeaders(404, 0); // length 0: chunked
            ex.getResponseBody().write("not here".getBytes("UTF-8"));
            ex.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void fetchesPageFromLoopbackServer() throws Exception {
        RequestQueue queue = new RequestQueue(RuntimeEnvironment.getApplication(), 2, false);
        Recorder page = new Recorder();
        queue.queueRequest(mBase + "/page", "GET", new HashMap<String, String>(), page, null, 0);
        // Waits at most 10 seconds; false means neither endData nor error arrived.
        assertTrue(page.done.await(10, TimeUnit.SECONDS));
        assertEquals(200, page.status);
        assertEquals("yes", page.headers.getHeaderByName("X-Test"));
        // 18 is the UTF-8 byte length of "<html>hello</html>", sent as the fixed length in
        // sendResponseHeaders.
        assertEquals(18, page.headers.getContentLength());
        assertEquals("<html>hello</html>", page.body.toString("UTF-8"));

        // a POST body goes out and a chunked error page comes back whole, on the same queue
        Recorder post = new Recorder();
        byte[] form = "a=1&b=2".getBytes("UTF-8");
        // The upload is a stream plus its length, here form.length = 7 for "a=1&b=2".
        queue.queueRequest(mBase + "/chunked", "POST", new HashMap<String, String>(), post,
                new java.io.ByteArrayInputStream(form), form.length);
        assertTrue(post.done.await(10, TimeUnit.SECONDS));
        assertEquals(404, post.status);
        assertEquals("a=1&b=2", mPostBody);
        // The chunked framing is removed before data() is called, so only the 8 bytes of "not
        // here" land in the body.
        assertEquals("not here", post.body.toString("UTF-8"));
        queue.shutdown();
    }

    /** A system proxy with the usual wildcard exclusions: a page on an excluded host loads directly. */
    @Test
    public void excludedHostGoesAroundTheSystemProxy() throws Exception {
        // Binding to port 0 and closing at once yields a port with nothing listening, so any
        // attempt through the proxy is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int proxyPort = closed.getLocalPort();
        closed.close(); // nothing listens at the proxy's address
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        // Pipe-separated hosts that bypass the proxy; 127.* matches the loopback server at
        // 127.0.0.1.
        System.setProperty("http.nonProxyHosts", "localhost|127.*");
        try {
            RequestQueue queue = new RequestQueue(RuntimeEnvironment.getApplication(), 1, false);
            Recorder page = new Recorder();
            queue.queueRequest(mBase + "/page", "GET", new HashMap<String, String>(), page, null, 0);
            assertTrue(page.done.await(20, TimeUnit.SECONDS));
            assertEquals(200, page.status);
            queue.shutdown();
        } finally {
            // Cleared in finally so the proxy properties do not carry into later tests, even when
            // an assert fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    @Test
    public void refusedConnectionEndsInConnectError() throws Exception {
        int port = mServer.getAddress().getPort();
        // Stopping the server frees its port, so connecting to the saved port is refused.
        mServer.stop(0);
        RequestQueue queue = new RequestQueue(RuntimeEnvironment.getApplication(), 1, false);
        Recorder r = new Recorder();
        // Passes null for the headers map, unlike the other tests.
        queue.queueRequest("http://127.0.0.1:" + port + "/page", "GET", null, r, null, 0);
        assertTrue(r.done.await(20, TimeUnit.SECONDS));
        // The refusal has to arrive through error() with ERROR_CONNECT, not as a status.
        assertEquals(EventHandler.ERROR_CONNECT, r.error);
        queue.shutdown();
    }
}
