package com.tencent.smtt.util;

import android.os.Trace;

/** Trace sections of the core; {@code category} is a bit mask of what is traced (4 net, 16 frame, 32 load). */
public class MttTraceEvent {
    private static int sEnabledCategories = 0;

    public static void setEnabledCategories(int mask) {
        sEnabledCategories = mask;
    }

    public static void begin(int category, String name) {
        begin(category, name, null);
    }

    public static void begin(int category, String name, String arg) {
        if ((sEnabledCategories & category) != 0) Trace.beginSection(name);
    }

    public static void end(int category, String name) {
        if ((sEnabledCategories & category) != 0) Trace.endSection();
    }
}
