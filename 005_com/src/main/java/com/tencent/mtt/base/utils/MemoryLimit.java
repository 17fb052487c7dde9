package com.tencent.mtt.base.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.mtt.MttApplication;

/**
 * Memory figures of the device and the app's budget. Sizes are in kilobytes.
 */
public class MemoryLimit {
    private static MemoryLimit sInstance;

    public static synchronized MemoryLimit getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryLimit();
        }
        return sInstance;
    }

    private ActivityManager.MemoryInfo info() {
        Context c = MttApplication.sContext;
        ActivityManager am = c == null ? null : (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi;
    }

    /** Free memory of the device in KB, 0 when unknown. */
    public long getAvailableMemory() {
        ActivityManager.MemoryInfo mi = info();
        return mi == null ? 0 : mi.availMem / 1024;
    }

    public boolean isLowMemory() {
        ActivityManager.MemoryInfo mi = info();
        return mi != null && mi.lowMemory;
    }

    /** The app's memory class in KB: the PSS above which caches are released. */
    public long getLimit() {
        Context c = MttApplication.sContext;
        ActivityManager am = c == null ? null : (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null ? Long.MAX_VALUE : am.getMemoryClass() * 1024L;
    }
}
