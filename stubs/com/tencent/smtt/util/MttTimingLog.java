// Stands in for the web engine core's timing log (kept by the native renderer, which can't be
// rebuilt): no renderer runs, so there is nothing to time and every summary is empty.
package com.tencent.smtt.util;

public class MttTimingLog {
    public static void perfLog(String msg) {
    }

    public static void endPerfLog() {
    }

    public static String getPerformanceSummery() {
        return "";
    }

    public static String getUserActionsSummary() {
        return "";
    }

    /** The renderer's own crash notes; none without it. */
    public static String nativeGetCrashExtraMessage() {
        return "";
    }
}
