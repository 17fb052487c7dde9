package com.tencent.mtt.video.internal.engine;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.video.browser.export.engine.QbVideoEngine;
import com.tencent.mtt.video.export.VideoHost;
import com.tencent.mtt.video.internal.wondercache.WonderCacheManager;

/**
 * The player implementation's hub: the host it plays for and its media cache.
 */
public class VideoManager {
    private static VideoManager sInstance;

    private WonderCacheManager wonderCacheManager;

    public static synchronized VideoManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoManager();
        }
        return sInstance;
    }

    /** The host the browser set on the video engine (VideoPlayerManager does it). */
    public VideoHost getVideoHost() {
        return QbVideoEngine.getInstance(MttApplication.sContext).getVideoEngineProxy();
    }

    public synchronized WonderCacheManager getWonderCacheManager() {
        if (wonderCacheManager == null) {
            wonderCacheManager = new WonderCacheManager(MttApplication.sContext);
        }
        return wonderCacheManager;
    }
}
