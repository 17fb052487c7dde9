/*
 * Serves a fixed, generated body over HTTP on a loopback port chosen by the system, under /files/
 * and for any file name. Each request is handled on the server's thread, which appends to the
 * public lists the test thread reads afterwards. The volatile flags are also set from the test
 * thread: missing turns every answer into a 404, and chunkDelayMs slows streaming.
 */
package com.tencent.mtt.browser.download;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The download tests' server on 127.0.0.1: serves {@link #body} under /files/, answering a Range request with its rest (206). */
public class RangedFileServer {
    public final byte[] body;
    public final List<String> agents = new ArrayList<>();
    public final List<String> ranges = new ArrayList<>();
    public volatile int chunkDelayMs = 0;
    public volatile boolean missing = false;
    public final HttpServer server;

    public RangedFileServer(int size) throws IOException {
        body = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte is i*31 cut to 8 bits, e.g. i=9 gives 279, stored as 23, so misplaced
            // bytes show up in a comparison.
            body[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port; url() reads the port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/", ex -> {
            // The User-Agent is recorded before the missing check, so 404 requests are counted
            // too, while ranges are not.
            agents.add(ex.getRequestHeaders().getFirst("User-Agent"));
            if (missing) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // "bytes=5000-" yields 5000 and no header yields 0; any end in the range is ignored
            // and the body is always sent to its end.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            ex.getResponseHeaders().add("ETag", "\"v1\"");
            ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            if (from > 0) {
                // For 5000 of a 20000-byte body this is "bytes 5000-19999/20000".
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // The declared length is what is left, e.g. 15000 for a start at 5000.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // A 20000-byte body from 0 goes out as 8192, 8192 and 3616 bytes.
                for (int pos = from; pos < body.length; pos += 8192) {
                    out.write(body, pos, Math.min(8192, body.length - pos));
                    out.flush();
                    if (chunkDelayMs > 0) {
                        Thread.sleep(chunkDelayMs);
                    }
                }
            } catch (Exception e) {
                // the client stopped reading (paused)
            }
            ex.close();
        });
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }
}
