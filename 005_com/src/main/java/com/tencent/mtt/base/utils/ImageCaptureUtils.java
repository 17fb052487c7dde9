/*
 * Starts a camera app to save a photo under a timestamp name in the directory from
 * FileUtils.getSDcardDir, keeping that name in static lastImageName. getImageFile rebuilds the
 * path from that field, so it is meaningful only after startImageCapture; before any capture the
 * path ends in "/null".
 */
package com.tencent.mtt.base.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.permission.PermissionCallback;
import com.tencent.mtt.base.utils.permission.PermissionUtils;

import java.io.File;

/**
 * 照相机拍照工具类
 */
public class ImageCaptureUtils {

    public static final String sdcardDir = (FileUtils.getSDcardDir()).getAbsolutePath();
    public static String lastImageName;

    /**
     * The capture starts whether granted is true or false; the runnable runs only on cancel.
     */
    public static void runWithStoragePermission(final Runnable runnable) {
        PermissionUtils.requestPermission(PermissionCallback.create(16), new PermissionCallback.PermissionCheckListener() {
            @Override
            public void onResult(boolean granted) {
                startImageCapture();
            }

            @Override
            public void onCancel() {
                runnable.run();
            }
        },false);
    }

    public static boolean startImageCapture() {
        lastImageName = DateFormat.format("yyyy-MM-dd_kk.mm.ss",
                System.currentTimeMillis()).toString()
                + ".jpg";
        File saveFile = new File(sdcardDir + "/" + lastImageName);
        Uri fileUri = Uri.fromFile(saveFile);

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // From API 24 the grant flags also apply to the content URI put in the clip data, while
        // EXTRA_OUTPUT keeps the file URI on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setClipData(ClipData.newRawUri(null, FileUriUtils.getContentUri(saveFile)));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        boolean ret = false;
        try {
            // The result returns under request code 0x67; true means only that an activity was
            // launched, not that a photo was saved.
            FunctionWindowManager.getInstance().startActivityForResult(
                    intent, 0x67);
            ret = true;
        } catch (ActivityNotFoundException e) {
            ret = false;
        }

        return ret;
    }

    public static File getImageFile() {
        return new File(sdcardDir + "/" + lastImageName);
    }
}
