package com.tencent.mtt.browser.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import MTT.PluginItem;
import MTT.UniPluginRsp;

import android.os.Looper;

import com.qq.jce.wup.UniPacket;
import com.sun.net.httpserver.HttpServer;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(StartRunner.class)
public class PluginListTest {

    /** The plugin list the WUP server answers is what the settings list (position 2) reads. */
    @Test
    public void serverListReachesTheSettingsList() throws Exception {
        PluginItem item = new PluginItem();
        item.packageName = "com.example.addon";
        item.title = "Example addon";
        item.version = "3";
        item.pos = 2;
        UniPluginRsp rsp = new UniPluginRsp();
        rsp.listMd5 = "md5-1";
        rsp.vPluginList = new ArrayList<>();
        rsp.vPluginList.add(item);
        UniPacket answer = new UniPacket();
        answer.put("stRsp", rsp);
        byte[] body = answer.encode();
        HttpServer wup = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        wup.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        wup.start();
        System.setProperty("mtt.wup.server", "http://127.0.0.1:" + wup.getAddress().getPort() + "/");
        try {
            new AppStarter().start(null, null);
            List<?> listed = PluginService.getInstance().getPluginListByPos(2);
            for (int i = 0; i < 250 && listed.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                listed = PluginService.getInstance().getPluginListByPos(2);
            }
            assertEquals(1, listed.size());
            QBPluginItemInfo info = (QBPluginItemInfo) listed.get(0);
            assertEquals("com.example.addon", info.mPackageName);
            assertEquals("Example addon", info.mTitle);
            assertEquals("3", info.mVersion);
        } finally {
            System.clearProperty("mtt.wup.server");
            wup.stop(0);
        }
    }
}
