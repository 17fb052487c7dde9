package com.tencent.mtt.video.internal.engine;

import com.tencent.common.http.Apn;

/**
 * When the player may fetch its decoder libraries.
 */
public class VideoEngineSettings {
    private static VideoEngineSettings sInstance;

    public static synchronized VideoEngineSettings getInstance() {
        if (sInstance == null) {
            sInstance = new VideoEngineSettings();
        }
        return sInstance;
    }

    /** The decoder libraries are fetched on Wi-Fi only. */
    public boolean shouldPrepareSo() {
        return Apn.isWifiMode();
    }
}
