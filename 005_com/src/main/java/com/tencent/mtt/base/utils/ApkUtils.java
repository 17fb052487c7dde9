package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Facts read from APK files.
 */
public class ApkUtils {

    /** The version name in an APK file, or null. */
    public static String getVersionName(Context context, String apkPath) {
        if (context == null || apkPath == null) {
            return null;
        }
        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return pi == null ? null : pi.versionName;
    }
}
