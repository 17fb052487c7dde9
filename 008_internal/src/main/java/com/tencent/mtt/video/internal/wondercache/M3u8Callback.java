package com.tencent.mtt.video.internal.wondercache;

/**
 * End of an {@link M3u8Task}: finished (see getResult) or failed.
 */
public interface M3u8Callback {
    void onTaskFinished(M3u8Task task);

    void onTaskError(M3u8Task task);
}
