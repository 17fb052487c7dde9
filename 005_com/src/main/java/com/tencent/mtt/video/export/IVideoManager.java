/*
 * Makes a player for a page's video element from its proxy, video info, allowed features and host.
 */
package com.tencent.mtt.video.export;

import android.content.Context;

/**
 * Makes players for video elements.
 */
public interface IVideoManager
{
    IH5VideoPlayer createVideoPlayer(Context context, IH5VideoProxy proxy, H5VideoInfo info,
            FeatureSupport featureSupport, PlayerEnv env);
}
