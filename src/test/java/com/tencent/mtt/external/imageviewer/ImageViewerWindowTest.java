/*
 * Writes a 4x4 PNG to the app cache and opens it in ThirdCallImageReaderActivity with an
 * ACTION_VIEW file intent, as another app would. The activity is set up and then given window
 * focus, which starts the window, and the main looper is drained before the view tree is searched.
 * find walks that tree to pick out the pager and the local image page. The pager must be on
 * position 0, and the page must hold the written file's path.
 */
package com.tencent.mtt.external.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.utils.permission.PermissionCallback;
import com.tencent.mtt.external.reader.thirdcall.ThirdCallImageReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerWindowTest {

    /**
     * Depth-first and pre-order: a matching view is returned before its children are seen, the
     * first match in child order wins, and null comes back when nothing in the subtree is an
     * instance of cls.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** An image another app opens with the browser shows in the image viewer window (115). */
    @Test
    public void imageFromOtherAppOpensViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the callback built with 4 lists, so the check run on focus finds
        // them already held.
        shadowOf(app).grantPermissions(PermissionCallback.create(4).getPermissions());
        File png = new File(app.getCacheDir(), "photo.png");
        // try-with-resources closes the stream, so the PNG is complete on disk before the activity
        // reads it.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(png));
        // The permission check (and so the window) starts when the window gets focus.
        Activity activity = Robolectric.buildActivity(ThirdCallImageReaderActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        ImageViewerPager pager = find(root, ImageViewerPager.class);
        assertNotNull("image viewer pager", pager);
        // With one image in the intent, the pager must be on the first position.
        assertEquals(0, pager.getCurrentPosition());
        LocalImageView image = find(root, LocalImageView.class);
        assertNotNull("the image page", image);
        assertEquals(png.getAbsolutePath(), image.getImagePath());
    }
}
