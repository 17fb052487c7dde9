/*
 * The browser's player features are handed out per control bar through this interface. Getters
 * that take a media controller return features built on it: the two abstract classes here pass it
 * on to VideoMediaAbilityControllerBase, which keeps it in mediaController. The cp-info,
 * danmu-head and account getters take no controller.
 */
package com.tencent.mtt.video.browser.export.player.ui;

import com.tencent.mtt.video.browser.export.player.IPlayerAccountController;
import com.tencent.mtt.video.browser.export.player.IPlayerDanmuHeadController;

/**
 * Makes the browser's features for a player's controls.
 */
public interface IH5VideoQbAbilityControllerHolder
{
    /** Told of player errors that need the browser (e.g. no space for the cache). */
    interface IH5VideoErrorController
    {
        void onSdcardNoSpace(boolean directManager);
    }

    /** Caches (downloads) the playing video. */
    abstract class VideoMediaCacheAbilityController extends VideoMediaAbilityControllerBase
    {
        public VideoMediaCacheAbilityController(IH5VideoMediaController mediaController)
        {
            // The base keeps the controller in its final mediaController field, where request and
            // showDownloadController in subclasses reach the player's controls.
            super(mediaController);
        }

        public abstract void showDownloadController();
    }

    /** Plays the video on a DLNA device. */
    abstract class VideoMediaDlnaAbilityController extends VideoMediaAbilityControllerBase
    {
        public VideoMediaDlnaAbilityController(IH5VideoMediaController mediaController)
        {
            super(mediaController);
        }
    }

    VideoMediaCacheAbilityController getCacheVideoController(IH5VideoMediaController mediaController);

    /**
     * Collect, episode, live and share features come back as the plain base type, so callers can
     * only call request and destory on them.
     */
    VideoMediaAbilityControllerBase getCollectController(IH5VideoMediaController mediaController);

    VideoMediaDlnaAbilityController getDLNAController(IH5VideoMediaController mediaController);

    VideoMediaAbilityControllerBase getEpisodeController(IH5VideoMediaController mediaController);

    VideoMediaAbilityControllerBase getLiveController(IH5VideoMediaController mediaController);

    VideoMediaAbilityControllerBase getShareController(IH5VideoMediaController mediaController);

    IH5VideoErrorController getErrorController(IH5VideoMediaController mediaController);

    IVideoCpInfoController getVideoCpInfoController();

    IPlayerDanmuHeadController getPlayerDanmuHeadController();

    IPlayerAccountController getPlayerAccountController();
}
