package com.tencent.mtt.base.utils;

import android.os.Build;

/**
 * Platform features the browser's own pages depend on.
 */
public class PlatformUtils {

    /** The system has a page for choosing the default apps (qb://ext/db), API 24 and later. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
