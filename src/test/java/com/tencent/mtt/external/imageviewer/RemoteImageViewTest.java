/*
 * Starts the browser, serves a 64x48 PNG from a local HttpServer, and asks ImageViewerWindow to
 * open its url. Opening starts an activity by intent, and Robolectric does not launch it by
 * itself. So the loop takes each started intent, builds that activity with window focus, and
 * checks whether a RemoteImageView inside it holds a bitmap 64 pixels wide. serve is also used by
 * SaveImageTest to serve its own picture.
 */
package com.tencent.mtt.external.imageviewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.utils.permission.PermissionCallback;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class RemoteImageViewTest {

    /**
     * Searches every RemoteImageView for any ImageView whose drawable is a BitmapDrawable of the
     * given width. Width alone tells the served picture apart, 64 for the 64x48 image. A drawable
     * of another width, or one that is not a bitmap, does not count.
     */
    static boolean showsWidth(Activity a, int width) {
        for (View v : AppStarter.findByClass(a.getWindow().getDecorView(), RemoteImageView.class.getName())) {
            for (View i : AppStarter.findByClass(v, ImageView.class.getName())) {
                if (((ImageView) i).getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) ((ImageView) i).getDrawable()).getBitmap().getWidth() == width) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A server on 127.0.0.1 answering the path with the bytes. */
    public static HttpServer serve(String path, byte[] bytes) throws java.io.IOException {
        // Port 0 lets the system pick a free port, which callers read back from getAddress;
        // backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request under the path gets status 200 with the length set to the byte count, then
        // the body, and the exchange is closed after every answer.
        server.createContext(path, ex -> {
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    /** A page's image opened in the viewer (window 115) is downloaded and shown. */
    @Test
    public void networkImageIsShown() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = serve("/red.png", png.toByteArray());
        new AppStarter().start(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionCallback.create(4).getPermissions());

        ImageViewerWindow.openImage("http://127.0.0.1:" + server.getAddress().getPort() + "/red.png");
        Activity viewer = null;
        boolean shown = false;
        // Up to 200 rounds of idle plus a 20 ms sleep, about 4 seconds, since the download runs
        // off the main thread.
        for (int i = 0; i < 200 && !shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only a newly started intent builds an activity; later rounds keep checking the last
            // one built.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // The class named in the intent's component is loaded by name and built with setup
                // and then window focus, as in ImageViewerWindowTest.
                viewer = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().windowFocusChanged(true).get();
            }
            shown = viewer != null && showsWidth(viewer, 64);
            Thread.sleep(20);
        }
        // Stopped before the assertion, so the server is closed whether or not the image showed.
        server.stop(0);
        assertTrue("the viewer shows the 64x48 image", shown);
    }
}
