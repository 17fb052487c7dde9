/*
 * Runs the playlist download task against a local JDK HttpServer and checks which responses end up
 * cached. startServer binds a free loopback port and registers three fixed bodies: a playlist
 * ending in #EXT-X-ENDLIST, the same playlist without it, and an HTML page. stopServer shuts the
 * server after each test. run starts a task and blocks on a latch released by either callback, so
 * the result is read only once the task has ended. cached rebuilds the expected cache file path
 * from the URL's MD5 and the cache manager's media directory.
 */
package com.tencent.mtt.video.internal.wondercache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class M3u8TaskTest {
    private HttpServer server;

    /**
     * Each context answers every request with status 200 and the exact byte length. The
     * try-with-resources closes the body so the exchange completes.
     */
    private void serve(String path, String body) {
        server.createContext(path, ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, so url() reads the real one back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/vod.m3u8", "#EXTM3U\n#EXTINF:10,\na.ts\n#EXT-X-ENDLIST\n");
        serve("/live.m3u8", "#EXTM3U\n#EXTINF:10,\na.ts\n");
        serve("/page.html", "<html><body>no playlist</body></html>");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static M3u8Task run(String url) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // Both callbacks count the latch down, so success and failure look alike here; they are
        // told apart only by getResult.
        M3u8Task task = new M3u8Task(url, "test-agent", false, null, new M3u8Callback() {
            @Override
            public void onTaskFinished(M3u8Task t) {
                done.countDown();
            }

            @Override
            public void onTaskError(M3u8Task t) {
                done.countDown();
            }
        });
        task.start();
        // The 10 second bound keeps a task that never calls back from hanging the test.
        assertTrue("task ended", done.await(10, TimeUnit.SECONDS));
        return task;
    }

    private static File cached(String url) {
        String md5 = Md5Utils.getMD5(url);
        // The expected file sits in a hidden folder named by a dot plus the URL's MD5, and the
        // file is that same MD5 plus .m3u8.
        return new File(VideoManager.getInstance().getWonderCacheManager().getMediaDirPath() + "/." + md5, md5 + ".m3u8");
    }

    /** Only a complete playlist (#EXT-X-ENDLIST) is cached; a live list fails and a page isn't a playlist. */
    @Test
    public void cachesCompletePlaylistsOnly() throws Exception {
        String vod = url("/vod.m3u8");
        // Expected results: 1 for the complete list, -1 for the live one and 0 for the page. The
        // cached file must also start with the playlist header.
        assertEquals(1, run(vod).getResult());
        assertTrue(cached(vod).isFile());
        assertTrue(new String(java.nio.file.Files.readAllBytes(cached(vod).toPath()), StandardCharsets.UTF_8).startsWith("#EXTM3U"));

        String live = url("/live.m3u8");
        assertEquals(-1, run(live).getResult());
        assertFalse(cached(live).exists());

        String page = url("/page.html");
        assertEquals(0, run(page).getResult());
        assertFalse(cached(page).exists());
    }
}
