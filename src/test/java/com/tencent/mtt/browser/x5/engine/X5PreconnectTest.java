package com.tencent.mtt.browser.x5.engine;

import static org.junit.Assert.assertEquals;


import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

/** An address the user is about to open (recordUrl, as Go in the address bar calls it) gets its connection made ahead by the core. */
@RunWith(StartRunner.class)
public class X5PreconnectTest {

    /** A loopback server that counts the sockets it accepts. */
    public static ServerSocket countAccepts(AtomicInteger accepted) throws Exception {
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                while (true) {
                    server.accept();
                    accepted.incrementAndGet();
                }
            } catch (Exception e) {
                // closed
            }
        }).start();
        return server;
    }

    @Test
    public void recordedUrlIsConnectedAhead() throws Exception {
        final AtomicInteger accepted = new AtomicInteger();
        final ServerSocket server = countAccepts(accepted);
        try {
            new AppStarter().start(null, null);
            X5CoreEngine.getInstance().recordUrl("http://127.0.0.1:" + server.getLocalPort() + "/news.html");
            for (int i = 0; i < 50 && accepted.get() == 0; i++) Thread.sleep(100);
            assertEquals(1, accepted.get());
        } finally {
            server.close();
        }
    }
}
