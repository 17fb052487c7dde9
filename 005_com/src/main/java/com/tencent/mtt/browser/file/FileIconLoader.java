/*
 * Makes a bitmap of an exact size that stands for a file. For an APK it is the app icon stored in
 * the archive, drawn onto a new bitmap; for anything else it is the file decoded as an image and
 * scaled. Any failure inside the work, or a file that is not an image, gives null.
 */
package com.tencent.mtt.browser.file;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.uifw2.base.ui.widget.IntPair;

/** Icons of files on disk: the app icon of an APK, a small copy of a picture. */
public class FileIconLoader {
    /** The icon of the file at path drawn at size, or null for other files or unreadable ones. */
    public static Bitmap loadIcon(String path, IntPair size) {
        // This runs before the try, so path must not be null.
        String lower = path.toLowerCase();
        try {
            if (lower.endsWith(".apk")) {
                PackageManager pm = BrowserEngineManager.getInstance().getContext().getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(path, 0);
                if (info == null || info.applicationInfo == null) {
                    return null;
                }
                ApplicationInfo app = info.applicationInfo;
                // Pointing both source paths at the archive lets loadIcon read the icon from the
                // APK itself.
                app.sourceDir = path;
                app.publicSourceDir = path;
                Drawable icon = app.loadIcon(pm);
                Bitmap bmp = Bitmap.createBitmap(size.first, size.second, Bitmap.Config.ARGB_8888);
                icon.setBounds(0, 0, size.first, size.second);
                icon.draw(new Canvas(bmp));
                return bmp;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // The sample is the largest power of two that keeps both sides at or above the target
            // size: 4000×3000 for 100×100 stops at 16, decoding about 250×187.
            while (opts.outWidth / (sample * 2) >= size.first && opts.outHeight / (sample * 2) >= size.second) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bmp = BitmapFactory.decodeFile(path, opts);
            // The final scale ignores the aspect ratio.
            return bmp == null ? null : Bitmap.createScaledBitmap(bmp, size.first, size.second, true);
        } catch (Exception e) {
            return null;
        }
    }
}
