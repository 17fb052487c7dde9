package com.tencent.mtt.boot.startup2;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Start times of named startup steps, in elapsed-realtime milliseconds.
 */
public class StartupTimer {
    private static final Map<String, Long> sStarts = new HashMap<String, Long>();

    public static synchronized void recordStart(String step) {
        sStarts.put(step, SystemClock.elapsedRealtime());
    }

    /** Milliseconds since recordStart(step), or -1 if the step was never started. */
    public static synchronized long elapsed(String step) {
        Long start = sStarts.get(step);
        return start == null ? -1 : SystemClock.elapsedRealtime() - start;
    }
}
