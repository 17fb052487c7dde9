/*
 * Sends the core's debug and verbose lines to logcat only while the static switch set by
 * setEnableLog is on, while error lines always go out. Apart from that, it keeps a bounded
 * in-memory list of recent lines that getLiveLog joins into one text.
 */
package com.tencent.smtt.util;

import android.util.Log;

import java.util.LinkedList;

/** The core's log: debug lines go to logcat when logging is on; a short live log is kept for crash reports. */
public class MttLog {
    private static final String TAG = "MttLog";
    private static final int LIVE_LOG_LINES = 100;
    private static boolean sEnableLog = false;
    private static boolean sSaveHttpToFile = false;
    private static final LinkedList<String> sLiveLog = new LinkedList<String>();

    public static void setEnableLog(boolean enable) {
        sEnableLog = enable;
    }

    public static boolean isEnableLog() {
        return sEnableLog;
    }

    public static boolean isEnableSaveHttpToFile() {
        return sSaveHttpToFile;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", so Log.d always gets a non-null string.
        if (sEnableLog) Log.d(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        if (sEnableLog) Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (sEnableLog) Log.v(tag, String.valueOf(msg));
    }

    /**
     * Unlike d and v, errors ignore sEnableLog and are always written.
     */
    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void liveLog(String msg) {
        synchronized (sLiveLog) {
            sLiveLog.add(msg);
            // Once the list passes LIVE_LOG_LINES the oldest line goes, so at most 100 are held;
            // the 101st add removes the first.
            if (sLiveLog.size() > LIVE_LOG_LINES) sLiveLog.removeFirst();
        }
    }

    public static String getLiveLog() {
        // Holding the same lock as liveLog keeps the list from changing during the walk; each line
        // ends with a newline.
        synchronized (sLiveLog) {
            StringBuilder sb = new StringBuilder();
            for (String line : sLiveLog) sb.append(line).append('\n');
            return sb.toString();
        }
    }

    /** Logs go to logcat at once; nothing is buffered. */
    public static void flushLogs() {
    }
}
