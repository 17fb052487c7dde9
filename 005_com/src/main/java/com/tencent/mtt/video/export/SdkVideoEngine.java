package com.tencent.mtt.video.export;

import android.content.Context;

/**
 * The video engine as the web core uses it on its own (SDK mode).
 */
public class SdkVideoEngine extends VideoEngine
{
    private static SdkVideoEngine sInstance;

    public static synchronized SdkVideoEngine getInstance(Context context)
    {
        if (sInstance == null) {
            sInstance = new SdkVideoEngine();
        }
        return sInstance;
    }
}
