// Stands in for the web engine core's timing checker (a debug aid of the core, which can't be
// rebuilt): logs slow steps when core logging is on.
package com.tencent.smtt.webkit;

import com.tencent.smtt.util.MttLog;

public class PerfChecker {
    private static final long SLOW_MS = 500;
    private final long mStart = System.currentTimeMillis();

    /** Logs what when more than half a second passed since this checker was made. */
    public void responseAlert(String what) {
        long cost = System.currentTimeMillis() - mStart;
        if (cost > SLOW_MS && MttLog.isEnableLog()) MttLog.d("PerfChecker", what + " took " + cost + "ms");
    }
}
