package com.tencent.common.utils;

/**
 * The package name of the running app, set once at start-up.
 */
public class PkgInfoUtils {
    private static String sPackageName = PkgInfo.sPkgName;

    public static void setPackageName(String packageName) {
        if (packageName != null) {
            sPackageName = packageName;
        }
    }
}
