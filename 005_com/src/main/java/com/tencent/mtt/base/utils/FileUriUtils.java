package com.tencent.mtt.base.utils;

import android.net.Uri;

import java.io.File;

/**
 * Addresses of files handed to other apps (e.g. the camera's output file).
 */
public class FileUriUtils {

    /**
     * The address of a file for another app. Without a FileProvider in this build it is the
     * file address; the caller grants access through the intent's flags.
     */
    public static Uri getContentUri(File file) {
        return file == null ? null : Uri.fromFile(file);
    }
}
