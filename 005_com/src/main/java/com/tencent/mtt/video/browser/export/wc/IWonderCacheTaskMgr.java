package com.tencent.mtt.video.browser.export.wc;

/**
 * The cache of streamed videos.
 */
public interface IWonderCacheTaskMgr
{
    /** Deletes the cached files (the user cleared the cache). */
    void userDeleteCacheFile();

    /** Size of the video a cache file stands for; cache files may be sparse. */
    long getRealFileSize(String path);
}
