// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal.wonderplayer;

import android.content.Context;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;

/** The browser's video player factory that the core asks for a page's <video> player. */
public interface IH5VideoPlayerManager {
    IH5VideoPlayer getVideoPlayer(Context context, IH5VideoProxy videoProxy, H5VideoInfo videoInfo);

    /** A player asks to become the one playing. */
    void requestActive(IH5VideoPlayer player);
}
