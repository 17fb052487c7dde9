/*
 * Two tests of the plug-in service. The first serves a WUP answer holding one plug-in at position
 * 2 from a local HTTP server and points the app at it with a system property. It waits until the
 * service lists that entry, then checks that a download started from it uses the URL the list
 * gave. The second registers add-ons built as dynamic proxies, hides one and asks the rest to
 * stop. It then checks that a later screen-off reaches none of them and that the same names can be
 * registered again.
 */
package com.tencent.mtt.browser.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import MTT.PluginItem;
import MTT.UniPluginRsp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qq.jce.wup.UniPacket;
import com.sun.net.httpserver.HttpServer;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.plugin2.PluginManager2;
import com.tencent.mtt.plugin.IPluginAddon;
import com.tencent.mtt.plugin.IPluginBase;

import java.lang.reflect.Proxy;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(StartRunner.class)
public class PluginListTest {

    /**
     * The plugin list the WUP server answers is what the settings list (position 2) reads; a listed
     * plug-in's download, as the install prompt starts it, fetches the address the list gave.
     */
    @Test
    public void serverListReachesTheSettingsList() throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back; backlog 0 takes
        // the system default.
        HttpServer wup = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + wup.getAddress().getPort() + "/";
        PluginItem item = new PluginItem();
        item.packageName = "com.example.addon";
        item.title = "Example addon";
        item.version = "3";
        item.url = base + "plugins/addon.apk";
        // Position 2 is the one the test reads back with getPluginListByPos.
        item.pos = 2;
        UniPluginRsp rsp = new UniPluginRsp();
        rsp.listMd5 = "md5-1";
        rsp.vPluginList = new ArrayList<>();
        rsp.vPluginList.add(item);
        UniPacket answer = new UniPacket();
        answer.put("stRsp", rsp);
        // The packet is encoded once and sent as the body of every request outside /plugins/.
        byte[] body = answer.encode();
        wup.createContext("/", ex -> {
            // Drains the request body before answering, whatever was posted.
            ex.getRequestBody().readAllBytes();
            // Requests under /plugins/ get 1024 zero bytes as the file; all others get the encoded
            // plug-in list.
            byte[] out = ex.getRequestURI().getPath().startsWith("/plugins/") ? new byte[1024] : body;
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        wup.start();
        // Set before the start so the app sends its WUP requests to the local server; the finally
        // block clears it so later tests are not pointed at a stopped port.
        System.setProperty("mtt.wup.server", base);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the app a connected Wi-Fi network before it boots.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            new AppStarter().start(null, null);
            List<?> listed = PluginService.getInstance().getPluginListByPos(2);
            // Polls at most 250 times, about 5 s of 20 ms sleeps, and idles the main looper each
            // round so work posted there can run; it stops as soon as the list holds an entry.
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

            DownloadTask task = PluginService.getInstance().startDownload(info, info.mUrl, info.mPackageName, false, false);
            assertNotNull("download task created", task);
            // The task's URL must be the one item.url was given, the server address plus
            // plugins/addon.apk.
            assertEquals(item.url, task.getUrl());
        } finally {
            System.clearProperty("mtt.wup.server");
            wup.stop(0);
        }
    }

    /** A running add-on (none can load here): it writes its name on each screen-off it is told of. */
    static IPluginAddon addon(String pkg, StringBuilder told) {
        // The handler answers by method name, and Proxy also routes equals and hashCode here, so
        // they get identity semantics. Any method with a primitive return type must get a real
        // value, because a null from a proxy handler for such a method throws
        // NullPointerException.
        IPluginAddon p = (IPluginAddon) Proxy.newProxyInstance(IPluginAddon.class.getClassLoader(), new Class<?>[] {IPluginAddon.class},
                (self, m, args) -> {
                    switch (m.getName()) {
                        case "getPackageName": return pkg;
                        case "onHide": return false;
                        case "equals": return self == args[0];
                        case "hashCode": return System.identityHashCode(self);
                        // Each screen-off appends the package name and a semicolon, so the shared
                        // builder records which add-ons heard it and in what order.
                        case "onScreenOff": told.append(pkg).append(';'); return null;
                        default: return null;
                    }
                });
        // registerRunning is reached by reflection, and its boolean answer must be true; the
        // second test relies on this to show that a name is free again.
        assertTrue(pkg + " registers", ReflectionHelpers.<Boolean>callInstanceMethod(PluginManager2.getInstance(), "registerRunning",
                ClassParameter.from(String.class, pkg), ClassParameter.from(IPluginBase.class, p)));
        return p;
    }

    /**
     * A hidden add-on, and each add-on the stop request stops, is destroyed: it no longer hears the
     * browser's events, and it can run again.
     */
    @Test
    public void stoppedAddonsNoLongerRun() throws Exception {
        new AppStarter().start(null, null);
        StringBuilder told = new StringBuilder();
        addon("com.example.reader", told);
        // Hides reader while it is the only running add-on; hidePlugin must report true.
        assertTrue(PluginManager2.getInstance().hidePlugin("com.example.reader"));
        addon("com.example.maps", told);
        addon("com.example.notes", told);
        // The idle below runs the stop request's main-looper work before the screen-off is sent.
        PluginManager2.getInstance().requestStopPlugins();
        shadowOf(Looper.getMainLooper()).idle();
        PluginManager2.getInstance().notifyScreenOff();
        // An empty record means neither the hidden add-on nor the two stopped ones got
        // onScreenOff.
        assertEquals("", told.toString());
        // Registering the same names again must succeed, which the assertion inside addon checks.
        addon("com.example.reader", told);
        addon("com.example.maps", told);
    }
}
