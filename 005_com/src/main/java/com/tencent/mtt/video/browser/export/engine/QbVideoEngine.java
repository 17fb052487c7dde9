package com.tencent.mtt.video.browser.export.engine;

import android.content.Context;

import com.tencent.mtt.video.export.VideoEngine;

/**
 * The video engine as the browser uses it: its manager also keeps the video data, the cache and
 * the app-wide player state.
 */
public class QbVideoEngine extends VideoEngine
{
    private static QbVideoEngine sInstance;

    public static synchronized QbVideoEngine getInstance(Context context)
    {
        if (sInstance == null) {
            sInstance = new QbVideoEngine();
        }
        return sInstance;
    }

    /** null while the player implementation is not there. */
    public IQbVideoManager getQbVideoManager()
    {
        Object m = getManager();
        return m instanceof IQbVideoManager ? (IQbVideoManager) m : null;
    }
}
