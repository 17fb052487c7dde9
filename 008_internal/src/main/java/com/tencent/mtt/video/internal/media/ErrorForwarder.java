package com.tencent.mtt.video.internal.media;

import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

/**
 * Error listener that the wrapper sets on its inner player. A failing WonderPlayer is first
 * switched to the system player, a failing hardware system player to the WonderPlayer; other
 * errors go to the listener the caller set on the wrapper.
 */
class ErrorForwarder implements IMediaPlayer.OnErrorListener {
    private final HybridMediaPlayer mHybrid;

    ErrorForwarder(HybridMediaPlayer hybrid) {
        mHybrid = hybrid;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (mHybrid.getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER) {
            if (mHybrid.switchToSystemPlayer(what)) {
                return true;
            }
        } else if (mHybrid.switchToWonderPlayer(mp, QBZipPluginSessionManager.DecodeType.SOFTWARE, what, extra)) {
            return true;
        }
        IMediaPlayer.OnErrorListener listener = mHybrid.errorListener;
        return listener != null && listener.onError(mHybrid, what, extra);
    }
}
