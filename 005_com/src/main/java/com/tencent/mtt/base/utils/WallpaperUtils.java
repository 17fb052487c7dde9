package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.widget.Toast;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.ui.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sets a picture as the home screen wallpaper.
 */
public class WallpaperUtils {
    private static volatile boolean sLastOk = false;

    /** Sets the file as wallpaper; with showResult a toast says how it went. */
    public static void setWallpaper(final File file, final boolean showResult) {
        final Context c = MttApplication.sContext;
        if (c == null || file == null) {
            return;
        }
        new Thread("wallpaper") {
            @Override
            public void run() {
                InputStream in = null;
                boolean ok = false;
                try {
                    in = new FileInputStream(file);
                    WallpaperManager.getInstance(c).setStream(in);
                    ok = true;
                } catch (IOException e) {
                } catch (RuntimeException e) {
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                }
                sLastOk = ok;
                if (showResult) {
                    ToastUtils.show(ok ? "Wallpaper set" : "Wallpaper could not be set", Toast.LENGTH_SHORT);
                }
            }
        }.start();
    }

    /** After a wallpaper crop: closes the page that asked for it when the wallpaper was set. */
    public static void handleResult(Activity activity) {
        if (activity != null && sLastOk) {
            activity.finish();
        }
    }
}
