package com.tencent.mtt.base.memory;

import com.tencent.mtt.base.drawable.BitmapCache;

/**
 * Frees what can be rebuilt when memory runs low.
 */
public class MemoryManager {
    private static MemoryManager sInstance;

    public static synchronized MemoryManager getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryManager();
        }
        return sInstance;
    }

    /** Empties the skin bitmap caches and asks the runtime to collect. */
    public void releaseCaches() {
        synchronized (BitmapCache.strongBitmaps) {
            BitmapCache.strongBitmaps.clear();
        }
        synchronized (BitmapCache.weakBitmaps) {
            BitmapCache.weakBitmaps.clear();
        }
        System.gc();
    }
}
