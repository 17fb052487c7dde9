/*
 * Three tests of the upgrade flow in settings. Two start a local HTTP server that decodes each
 * request as a UniPacket and answers with a fixed upgrade response, pointing the app at it with a
 * system property. They open the About page, click the version row, and poll the texts of the
 * showing dialogs for the expected note or dialog. The third test calls UpgradeDialogs directly to
 * show, cancel and show again. The After method stops any server and clears the property.
 */
package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.qq.jce.wup.UniPacket;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.functionwindow.WindowHands;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.browser.update.upgrade.UpgradeDialogs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Settings > About > the version row asks the upgrade server (on 127.0.0.1) and shows its answer. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CheckUpdateTest {
    /**
     * Drives the app's windows; start, menu, tap, root and settle are all used through it.
     */
    final WindowHands h = new WindowHands();
    /**
     * Only serve sets it, so it stays null in the test that makes no server, and stop must check
     * for that.
     */
    HttpServer wup;

    @After
    public void stop() {
        if (wup != null) {
            wup.stop(0);
        }
        System.clearProperty("mtt.wup.server");
    }

    /** Texts the shown dialogs show. */
    static String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        // getShownDialogs also returns dialogs that have since closed, so only those still showing
        // are dumped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                sb.append(AppStarter.dumpViews(d.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    /** The upgrade server on this machine: it reads each request and gives this answer. */
    void serve(MTT.UpgradeRsp answer) throws Exception {
        wup = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        wup.createContext("/", ex -> {
            // The body is read in full and decoded before the answer goes out; the decoded request
            // is not inspected.
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                in.transferTo(b);
                UniPacket req = new UniPacket();
                req.decode(b.toByteArray());
                UniPacket rsp = new UniPacket();
                // Every request gets this same packet, with servant and function both "upgrade"
                // and the response under "upgradeRsp".
                rsp.setServantName("upgrade");
                rsp.setFuncName("upgrade");
                rsp.put("upgradeRsp", answer);
                byte[] out = rsp.encode();
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(out);
                }
            }
        });
        wup.start();
        // Points the app's WUP requests at this server; stop clears it after each test.
        System.setProperty("mtt.wup.server", "http://127.0.0.1:" + wup.getAddress().getPort() + "/");
    }

    @Test
    public void versionRowChecksAndShowsTheAnswer() throws Exception {
        MTT.UpgradeRsp none = new MTT.UpgradeRsp();
        none.result = 0; // nothing newer
        serve(none);
        h.start(null);
        h.menu(104);
        h.tap(h.root().findViewById(10)); // About
        View version = h.root().findViewById(1000);
        // The row keeps its texts in a drawn content object rather than in child views, so the
        // subtitle is read by reflection.
        Object drawn = ReflectionHelpers.getField(version, "content"); // the row draws its texts
        assertEquals(AppInfoUtils.getVersionName(), ReflectionHelpers.getField(drawn, "subtitle"));
        Thread.sleep(400); // the page ignores taps within 300 ms of the last
        version.performClick();
        // The click shows the checking note at once, before any answer comes back.
        assertTrue(dialogTexts().contains("text=\"Checking update now more\""));
        // Polls up to 100 rounds, each a 30 ms sleep plus 100 ms of main-looper time, until the
        // latest-version note appears.
        for (int i = 0; i < 100 && !dialogTexts().contains("Browser update already latest"); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(dialogTexts().contains("text=\"Browser update already latest\""));
        h.settle();
        // After settle no dialog is showing, so the dump is empty.
        assertEquals("", dialogTexts()); // the note closes by itself
    }

    /** Once the upgrade dialog is closed (here by back), a later answer shows it again. */
    @Test
    public void upgradeDialogShowsAgainAfterItClosed() throws Exception {
        h.start(null);
        h.menu(104);
        UpgradeDialogs ui = new UpgradeDialogs();
        MTT.UpgradeRsp first = new MTT.UpgradeRsp();
        first.c = "New version";
        first.d = "First answer";
        // This test starts no server; showUpgrade is called here and settle lets the dialog
        // appear.
        ui.showUpgrade(first, null, false);
        h.settle();
        assertTrue(dialogTexts().contains("First answer"));
        // Cancelling the latest dialog has the same effect as the back key.
        ShadowDialog.getLatestDialog().cancel();
        h.settle();

        MTT.UpgradeRsp second = new MTT.UpgradeRsp();
        second.c = "New version";
        second.d = "Second answer";
        ui.showUpgrade(second, null, false);
        h.settle();
        // The dump is passed as the failure message, so a failing run shows what was on screen.
        assertTrue(dialogTexts(), dialogTexts().contains("Second answer"));
    }

    /** A forced update: the dialog shows the new version and what it brings. */
    @Test
    public void forcedUpdateShowsVersionAndDetails() throws Exception {
        MTT.UpgradeRsp forced = new MTT.UpgradeRsp();
        forced.result = 2;
        forced.h = "9.9.9";
        forced.d = "Faster pages";
        serve(forced);
        h.start(null);
        h.menu(104);
        h.tap(h.root().findViewById(10)); // About
        Thread.sleep(400); // the page ignores taps within 300 ms of the last
        h.root().findViewById(1000).performClick();
        // Waits for the download button text as the sign that the forced-update dialog is up.
        for (int i = 0; i < 100 && !dialogTexts().contains("Download now"); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String shown = dialogTexts();
        assertTrue(shown, shown.contains("text=\"9.9.9\""));
        assertTrue(shown, shown.contains("text=\"Faster pages\""));
    }
}
