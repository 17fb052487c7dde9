// Stands in for the web engine core's cookie sync manager (part of the native renderer, which
// can't be rebuilt): the platform cookie store writes to storage by itself.
package com.tencent.smtt.webkit;

import android.content.Context;

public class CookieSyncManager {
    private static CookieSyncManager sInstance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) sInstance = new CookieSyncManager();
        return sInstance;
    }
}
