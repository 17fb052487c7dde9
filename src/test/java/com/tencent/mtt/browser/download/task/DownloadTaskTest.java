package com.tencent.mtt.browser.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A download fetches from a server on 127.0.0.1: file on disk, status, Range resume, errors. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private final byte[] body = new byte[20000];
    private final List<String> ranges = new ArrayList<>();
    private HttpServer server;
    private String base;
    private File dir;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file.bin", this::serveFile);
        server.createContext("/moved", ex -> {
            ex.getResponseHeaders().add("Location", "/file.bin");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/missing", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        dir = Files.createTempDirectory("dl").toFile();
    }

    private void serveFile(HttpExchange ex) throws java.io.IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ranges.add(range);
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        ex.getResponseHeaders().add("ETag", "\"v1\"");
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        if (from > 0) {
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        OutputStream out = ex.getResponseBody();
        out.write(body, from, body.length - from);
        out.close();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fetchesThroughRedirectAndResumesWithRange() throws Exception {
        DownloadTask task = new DownloadTask(base + "/moved", "a.bin", dir.getPath());
        task.run();
        assertEquals(3, task.getStatus());
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        assertEquals(body.length, task.getTotalSize());
        assertEquals(1, task.getRedirectCount());

        // a paused task with 5000 bytes on disk asks only for the rest
        FileOutputStream part = new FileOutputStream(new File(dir, "b.bin"));
        part.write(body, 0, 5000);
        part.close();
        DownloadTask resumed = new DownloadTask(7, base + "/file.bin", "b.bin", dir.getPath(), 5000L, body.length,
                true, null, 0, true);
        resumed.run();
        assertEquals("bytes=5000-", ranges.get(ranges.size() - 1));
        assertEquals(3, resumed.getStatus());
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "b.bin").toPath()));
    }

    @Test
    public void failsOnMissingFileAndStopsWhenPaused() {
        DownloadTask task = new DownloadTask(base + "/missing", "c.bin", dir.getPath());
        task.run();
        assertEquals(5, task.getStatus());
        assertEquals(404, task.errorCode);
        assertFalse(new File(dir, "c.bin").exists());

        DownloadTask paused = new DownloadTask(base + "/file.bin", "d.bin", dir.getPath());
        paused.stop();
        paused.run();
        assertEquals(6, paused.getStatus());
        assertFalse(new File(dir, "d.bin").exists());
    }
}
