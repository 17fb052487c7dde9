package com.tencent.smtt.util;

import android.os.SystemClock;

/** Time helpers of the core. */
public class Utilities {
    /** Milliseconds since boot (monotonic), for measuring intervals. */
    public static long getMilliTimeTicks() {
        return SystemClock.elapsedRealtime();
    }
}
