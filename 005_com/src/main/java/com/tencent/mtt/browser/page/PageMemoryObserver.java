package com.tencent.mtt.browser.page;

/** A page that frees memory when the system runs low, and drops its cache on request. */
public interface PageMemoryObserver {
    void onLowMemory(boolean lowMemoryMode);

    void onTrimMemory(boolean uiHidden, int level);

    void onClearCache(boolean clearCache);
}
