/*
 * Drives a page's file input through the web chrome client's onShowFileChooser. A shared callback
 * records each value the page gets as text. An image picker is shown twice: once it returns a
 * picked file and once it is cancelled, which should deliver that file and then null. A camera
 * input is then shown, and the camera's returned photo should be delivered.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** A page's file input: the picker opens, the picked file goes back to the page; a cancel gives null; a camera's photo goes back too. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class FileUploadTest {
    /**
     * Shared by every callback in the class; it is cleared before the camera step so that only the
     * camera's value is checked there.
     */
    static final List<String> delivered = new ArrayList<>();

    /** What a page's file input asks for: its accepted types and whether it asks for the camera. */
    static class Params extends WebChromeClient.FileChooserParams {
        final String accept;
        final boolean capture;

        Params(String accept, boolean capture) {
            this.accept = accept;
            this.capture = capture;
        }

        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[] {accept};
        }

        public boolean isCaptureEnabled() {
            return capture;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return null;
        }
    }

    /**
     * A plain image input with no camera capture, used by choose.
     */
    static final WebChromeClient.FileChooserParams IMAGES = new Params("image/*", false);

    private static void choose(Activity main, WebView web, Intent picked) {
        // The callback stores the first URI as text, or "null" for a null array; onShowFileChooser
        // must return true, meaning the request is handled.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web,
                value -> delivered.add(value == null ? "null" : value[0].toString()), IMAGES));
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The image picker is expected under request code 107, and the camera under 104 further
        // down.
        assertEquals(107, picker.requestCode);
        // A picked intent gives RESULT_OK with that data; null gives RESULT_CANCELED with no data,
        // which the page should see as null.
        shadowOf(main).receiveResult(picker.intent, picked != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedFileReachesThePage() throws Exception {
        // External storage is set as mounted before start-up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = new AppStarter().start(null, null);
        BrowserEngineManager.getInstance().openUrlSimple("http://example.com/form", (byte) 8, 33, false);
        shadowOf(Looper.getMainLooper()).idle();
        WebPageContainer page = (WebPageContainer) BrowserEngineManager.getInstance().getWindowManager()
                .getCurrentWindow().getContentView();
        WebView web = (WebView) page.getWebView().getView();

        choose(main, web, new Intent().setData(Uri.parse("file:///sdcard/photo.png")));
        choose(main, web, null);
        // Order matters: the picked file comes from the first call and the null from the cancel.
        assertEquals("[file:///sdcard/photo.png, null]", delivered.toString());

        // a camera input: the photo that the camera app hands back in its result's data goes to the page
        delivered.clear();
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web,
                value -> delivered.add(value == null ? "null" : value[0].toString()), new Params("image/*;capture=camera", true)));
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(104, camera.requestCode);
        // The photo arrives in the result's data, and that URI is what should reach the page.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/shot.jpg")));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the camera's photo, since the list was cleared before this step.
        assertEquals("[file:///sdcard/DCIM/shot.jpg]", delivered.toString());
    }
}
