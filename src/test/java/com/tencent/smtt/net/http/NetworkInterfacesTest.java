/*
 * Checks that a socket opened by NetworkInterfaces.preConnect is reused by the next request to the
 * same address. A loopback ServerSocket on a free port counts accepted connections. Each accepted
 * socket gets its own thread running serve, which answers ok to every request and leaves the
 * socket open. The test preconnects, waits for exactly one accept, then queues a GET through a
 * RequestQueue. It expects status 200, the body ok, and still only one accepted connection. The
 * finally block closes the server, which ends the acceptor loop through the exception that close
 * causes in accept.
 */
package com.tencent.smtt.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.smtt.webkit.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

// Application stand-in: the queue needs only a context.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkInterfacesTest {

    @Test
    public void preconnectedSocketCarriesTheNextRequest() throws Exception {
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        final AtomicInteger accepted = new AtomicInteger();
        // Each connection is served on its own thread, so the acceptor keeps counting while
        // earlier sockets stay open.
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    final Socket s = server.accept();
                    accepted.incrementAndGet();
                    new Thread(() -> serve(s)).start();
                }
            } catch (Exception e) {
                // closed
            }
        });
        acceptor.start();
        try {
            ContextHolder.getInstance().setContext(RuntimeEnvironment.getApplication());
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            NetworkInterfaces.preConnect(false, url);
            // Polls up to 50 times at 100 ms, about 5 seconds, for the preconnect to arrive.
            for (int i = 0; i < 50 && accepted.get() == 0; i++) Thread.sleep(100);
            assertEquals(1, accepted.get());
            Thread.sleep(300); // the connect task hands the socket to the cache

            RequestQueue queue = new RequestQueue(RuntimeEnvironment.getApplication(), 1, false);
            // Recorder comes from RequestQueueTest; its latch, status and body are read below.
            RequestQueueTest.Recorder r = new RequestQueueTest.Recorder();
            queue.queueRequest(url, "GET", new HashMap<String, String>(), r, null, 0);
            assertTrue(r.done.await(10, TimeUnit.SECONDS));
            assertEquals(200, r.status);
            assertEquals("ok", r.body.toString("UTF-8"));
            // A second connection would have raised the count to 2, so 1 means the preconnected
            // socket carried the request.
            assertEquals(1, accepted.get()); // no new connection was opened
            queue.shutdown();
        } finally {
            server.close();
        }
    }

    /** Answers every request on the socket with "ok", keeping the socket open. */
    private static void serve(Socket s) {
        try {
            // Reads header lines as ISO-8859-1. An empty line ends a request's headers, and that
            // is when the fixed reply is written.
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty()) {
                    // Content-Length 2 matches the two bytes of ok, so the client can read the
                    // whole body and keep the connection for another request.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes("ISO-8859-1"));
                    out.flush();
                }
            }
        } catch (Exception e) {
            // peer gone
        }
    }
}
