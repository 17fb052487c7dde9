/*
 * Serves a generated PNG from a local HTTP server, opens a page from the same server, and
 * long-presses a picture whose hit result points at the PNG's url. It then clicks menu item 600
 * and waits until the download manager has a task for that url at status 3. Finally it compares
 * the saved file's bytes with the served ones. Mounted external storage and registered disk stats
 * are set up first, so the download has a place to write. The download runs on other threads, so
 * waitFor polls rather than idling once.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.popup.WebViewPopMenu;
import com.tencent.mtt.external.imageviewer.RemoteImageViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** A long press on a page's picture: the menu's "save image" (600) saves the picture. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SaveImageTest {

    /**
     * Polls at most 100 times, draining the main looper and sleeping 50 ms between checks, about 5
     * seconds in all; the last line re-reads the condition, so the result is true as soon as it
     * held.
     */
    static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return cond.getAsBoolean();
    }

    @Test
    public void saveImageSavesThePicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 16x16 ARGB bitmap compressed to PNG gives the exact bytes the file on disk must match.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = RemoteImageViewTest.serve("/pic.png", png.toByteArray());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the external storage directory with 2,000,000 total blocks and 1,000,000 free
        // and available, so the free-space check sees room for a small file.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 1_000_000, 1_000_000);
        // The server bound to port 0, so the real port is read from its address for both the
        // picture and page urls.
        String pic = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
        WebView web = PageKit.open("http://127.0.0.1:" + server.getAddress().getPort() + "/page");
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, pic));
        // Cleared so the instanceof check in waitFor can only pass for a dialog the long press
        // opened.
        ShadowDialog.reset();
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        assertTrue("the menu shows", waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebViewPopMenu));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("save image is offered", menu.findViewById(600).isEnabled());

        menu.findViewById(600).performClick();
        BrowserEngineManager engine = BrowserEngineManager.getInstance();
        // The null check comes first because getTaskByUrlAny is called again to read the status.
        assertTrue(waitFor(() -> engine.getDownloadManager().getTaskByUrlAny(pic) != null
                && engine.getDownloadManager().getTaskByUrlAny(pic).getStatus() == 3));
        DownloadTask task = engine.getDownloadManager().getTaskByUrlAny(pic);
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(task.getFileFolderPath(), task.getFileName()).toPath()));
        server.stop(0);
    }
}
