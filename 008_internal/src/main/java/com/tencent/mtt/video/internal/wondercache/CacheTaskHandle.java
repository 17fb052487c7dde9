package com.tencent.mtt.video.internal.wondercache;

import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;

/**
 * One owner's share of a cache task; several handles can share one task.
 */
public class CacheTaskHandle {
    private final IWonderCacheTaskOwner owner;

    public CacheTaskHandle(IWonderCacheTaskOwner owner) {
        this.owner = owner;
    }

    public IWonderCacheTaskOwner getTaskOwner() {
        return owner;
    }

    /** The media type of the task couldn't be told: this handle's caching is canceled. */
    public void onDetectTypeError() {
        CacheStateChecker.getInstance().cancel(this);
    }
}
