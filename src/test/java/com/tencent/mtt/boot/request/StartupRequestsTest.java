/*
 * Runs a local HTTP server in place of the WUP server, decodes each request's servant and function
 * name, and records them. It answers login.login with a chosen return code and GUID, and every
 * other call with an empty packet. Two runs check two things. A refused login leaves the core
 * without a GUID and asks no bind verification. An accepted login's GUID reaches the core as hex,
 * and later calls follow it.
 */
package com.tencent.mtt.boot.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qq.jce.wup.UniPacket;
import com.sun.net.httpserver.HttpServer;
import com.tencent.common.utils.ByteUtils;
import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(StartRunner.class)
public class StartupRequestsTest {
    /**
     * Written on the server's thread and read on the test thread, so a copy-on-write list is used.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    /**
     * Another app's VIEW starts the startup requests; the server answers login.login with this
     * code and GUID. Returns the GUID the core reads once the user opens the browser.
     */
    private String startAndLogin(int code, byte[] guid, String last) throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back for the server
        // property.
        HttpServer wup = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        wup.createContext("/", ex -> {
            UniPacket req = new UniPacket();
            req.decode(ex.getRequestBody().readAllBytes());
            String call = ReflectionHelpers.getField(req, "servantName") + "."
                    + ReflectionHelpers.getField(req, "funcName");
            UniPacket rsp = new UniPacket();
            if (call.equals("login.login")) {
                rsp.setReturnCode(code);
                rsp.put("guid", guid);
            }
            byte[] body = rsp.encode();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // Recorded only after the answer is sent, so once the test sees a call, that call's
            // answer is already out.
            asked.add(call);
        });
        wup.start();
        System.setProperty("mtt.wup.server", "http://127.0.0.1:" + wup.getAddress().getPort() + "/");
        try {
            new AppStarter().start(null, "qb://bookmark");
            // Waits up to 100 rounds of 50 ms, about 5 s, for the call named by last. Each round
            // idles the main looper so answers posted to it get handled.
            for (int i = 0; i < 100 && !asked.contains(last); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A plain second start stands for the user opening the browser; the core's GUID is
            // read after it.
            new AppStarter().start(null, null);
            return SmttServiceProxy.getInstance().getGUID();
        } finally {
            System.clearProperty("mtt.wup.server");
            wup.stop(0);
        }
    }

    /** The base-info answer leads to the login; a refused login gives no GUID, an accepted one does. */
    @Test
    public void baseInfoAnswerLeadsToLoginAndItsGuidReachesTheCore() throws Exception {
        String refused = startAndLogin(-3, new byte[] {1, 2, 3, 4}, "baseinfo.reportPhoneInfo");
        assertTrue(asked.toString(), asked.contains("login.login"));
        assertTrue(refused, refused == null || refused.isEmpty());
        assertTrue(asked.toString(), !asked.contains("account.verifyBind"));

        asked.clear();
        byte[] guid = {0x3a, 0x11, (byte) 0xc4, 0x07, 0x5e, 0x00, (byte) 0x9b, 0x21};
        assertEquals(ByteUtils.byteToHexString(guid), startAndLogin(0, guid, "account.verifyBind"));
        assertTrue(asked.toString(), asked.contains("hotword.getAssociationalWords"));

        // A setting written after the business batch is kept.
        PublicSettings config = BrowserEngineManager.getInstance().getAppConfig();
        config.setLastSkinName("night");
        assertEquals("night", config.getLastSkinName());
    }
}
