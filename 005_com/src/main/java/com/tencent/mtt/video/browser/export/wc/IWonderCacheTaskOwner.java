package com.tencent.mtt.video.browser.export.wc;

/**
 * Something (a player) that uses a cache task; the task lives while it has owners.
 */
public interface IWonderCacheTaskOwner
{
}
