/*
 * Sends debug messages to android.util.Log, logging a null message as the text "null".
 */
package com.tencent.common.utils;

import android.util.Log;

/**
 * Debug logging through android.util.Log.
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
