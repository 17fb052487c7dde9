/*
 * Checks one download task against a local server: a full fetch through a redirect, a resume from
 * a partial file, a 404 and a stop before run. It also checks a cut-off answer whose declared
 * length passes the int range. Each test gets a fresh 20000-byte RangedFileServer with an added
 * /moved redirect, plus a new temp directory. The server is stopped after each test.
 */
package com.tencent.mtt.browser.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tencent.mtt.browser.download.RangedFileServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A download fetches from a server on 127.0.0.1: file on disk, status, Range resume, errors. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private RangedFileServer files;
    private byte[] body;
    private String base;
    private File dir;

    @Before
    public void startServer() throws Exception {
        files = new RangedFileServer(20000);
        body = files.body;
        // Answers 302 with a relative Location, so a fetch of /moved reaches /files/file.bin after
        // exactly one redirect.
        files.server.createContext("/moved", ex -> {
            ex.getResponseHeaders().add("Location", "/files/file.bin");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        // Built from the port the server actually bound.
        base = "http://127.0.0.1:" + files.server.getAddress().getPort();
        dir = Files.createTempDirectory("dl").toFile();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges to finish.
        files.server.stop(0);
    }

    @Test
    public void fetchesThroughRedirectAndResumesWithRange() throws Exception {
        // Three arguments: the URL, the file name and the directory it is saved in.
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
        // The 5000 already downloaded and the 20000 total match the part file written just above.
        DownloadTask resumed = new DownloadTask(7, files.url("file.bin"), "b.bin", dir.getPath(), 5000L, body.length,
                true, null, 0, true);
        resumed.run();
        // The last recorded header shows the request started at byte 5000; the server answers 206
        // with the other 15000 bytes.
        assertEquals("bytes=5000-", files.ranges.get(files.ranges.size() - 1));
        assertEquals(3, resumed.getStatus());
        // The file only equals the whole body if the 15000 bytes were appended after the 5000
        // already on disk.
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "b.bin").toPath()));
    }

    @Test
    public void failsOnMissingFileAndStopsWhenPaused() {
        // From here every request to /files/ gets a 404.
        files.missing = true;
        DownloadTask task = new DownloadTask(files.url("c.bin"), "c.bin", dir.getPath());
        task.run();
        assertEquals(5, task.getStatus());
        // The HTTP status of the failed answer is kept in errorCode.
        assertEquals(404, task.errorCode);
        assertFalse(new File(dir, "c.bin").exists());

        files.missing = false;
        DownloadTask paused = new DownloadTask(files.url("file.bin"), "d.bin", dir.getPath());
        // Stopped before run, the task ends with status 6 and never creates its file.
        paused.stop();
        paused.run();
        assertEquals(6, paused.getStatus());
        assertFalse(new File(dir, "d.bin").exists());
    }

    @Test
    public void cutOffDownloadPast2GbFails() throws Exception {
        // the answer gives a length past 2 GB, but the connection ends after its first bytes
        ServerSocket huge = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = huge.accept()) {
                // Reads and discards up to 4096 bytes of the request before answering.
                s.getInputStream().read(new byte[4096]);
                OutputStream out = s.getOutputStream();
                // 3000000000 is above the int maximum of 2147483647, so the size only survives as
                // a long.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 3000000000\r\nConnection: close\r\n\r\n".getBytes());
                // Only 1000 bytes follow, and closing the socket at the end of the try ends the
                // body early.
                out.write(body, 0, 1000);
                out.flush();
            } catch (Exception e) {
            }
        }).start();
        DownloadTask task = new DownloadTask("http://127.0.0.1:" + huge.getLocalPort() + "/e.bin", "e.bin", dir.getPath());
        task.run();
        huge.close();
        // The declared length is still reported as the total size, without being cut to an int.
        assertEquals(3000000000L, task.getTotalSize());
        assertEquals(5, task.getStatus());
    }
}
