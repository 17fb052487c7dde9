// Stand-in for the remote push server: a small HTTP server on this machine. Each GET answers the
// next queued message (a JCE-encoded MTT.TipsMsg) with 200, or 204 when none is queued. Point the
// app at it with the "push_server" setting of the "push_settings" preferences (see url()).
package com.tencent.mtt.browser.push.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PushServerStandIn implements Runnable {
    private final ServerSocket socket;
    private final ConcurrentLinkedQueue<byte[]> queue = new ConcurrentLinkedQueue<byte[]>();

    public PushServerStandIn() throws IOException {
        socket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this, "push-server");
        t.setDaemon(true);
        t.start();
    }

    /** The address to store in the "push_server" setting. */
    public String url() {
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/push";
    }

    public void enqueue(byte[] message) {
        queue.add(message);
    }

    public void close() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket s = socket.accept()) {
                InputStream in = s.getInputStream();
                int last = 0;
                for (int c; (c = in.read()) != -1; ) {
                    last = (last << 8 | c) & 0xffffffff;
                    if (last == 0x0d0a0d0a) {
                        break;
                    }
                }
                byte[] body = queue.poll();
                OutputStream out = s.getOutputStream();
                String head = body == null ? "HTTP/1.0 204 No Content\r\nContent-Length: 0\r\n\r\n"
                        : "HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                                + body.length + "\r\n\r\n";
                out.write(head.getBytes("ISO-8859-1"));
                if (body != null) {
                    out.write(body);
                }
                out.flush();
            } catch (IOException e) {
                // closed or a broken request: keep serving until closed
            }
        }
    }
}
