package com.tencent.mtt.base.utils;

import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;

/**
 * Where camera pictures taken for a page's file input go.
 */
public class CameraUtils {

    /** A new file in the camera folder, named after the current time. */
    public static File getCaptureFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".jpg";
        return new File(dir, name);
    }
}
