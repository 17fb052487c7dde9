package com.tencent.mtt.video.browser.export.engine;

import android.os.Bundle;

import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IVideoManager;

import java.util.List;

/**
 * The browser's video manager: the players it made, their screen state, the video data and the
 * video cache.
 */
public interface IQbVideoManager extends IVideoManager
{
    List<IMTTVideoPlayer> getVideoPlayerList();

    /** The active player of the page (parent object), or null. */
    IMTTVideoPlayer getActiveVideoPlayer(String parentObj);

    boolean hasPlayerActive();

    boolean isVideoInFullScreen();

    void exitFullScreenPlayers(byte fullScreenMode);

    void destroyPlayers();

    /** The address of the video playing in the page at pageUrl, or null. */
    String getCurrentVideoUrl(String pageUrl);

    /** Duration of a local video file in milliseconds. */
    long getVideoTotalDuration(String filePath);

    /** A setting of the player by name (e.g. "getCurrentBarrageStatus": int "value"). */
    Bundle getSettingValues(String name);

    void onScreenChange(int screenMode, boolean multiWindowShown);

    void onApplicationStop();

    void onAppExit();

    void shutdown();

    IVideoDataManager getDataManager();

    IWonderCacheTaskMgr getWonderCacheMgr();

    /** Version of the native player, -1 when it is not installed. */
    int getWonderVersion();
}
