package com.tencent.mtt.video.export;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;

/**
 * The page side of a video element, as the player sees it: the player reports to it and attaches
 * its view through it.
 */
public interface IH5VideoProxy
{
    /** The networkState of an HTML media element; the web core reads the ordinal. */
    enum NetworkState
    {
        NETWORK_EMPTY, NETWORK_IDLE, NETWORK_LOADING, NETWORK_NO_SOURCE
    }

    Context getContext();

    /** 1: the element lives in a page of the web core. */
    int getProxyType();

    int getScreenMode();

    boolean isVideoPlaying();

    boolean isActive();

    void active();

    void deactive();

    void setVideoInfo(H5VideoInfo videoInfo);

    int videoCountOnThePage();

    void onAttachVideoView(View view, int toScreenMode, int fromScreenMode);

    void onAttachSurfaceTexture(Object surfaceTexture, int textureId, View videoView);

    void onFrameAvailable();

    void onBufferingUpdate(int percent);

    void onNetworkStateChanged(NetworkState newState);

    void release(boolean removedFromScene);

    void onAppExit();

    IVideoWebViewProxy getH5VideoWebViewProxy();
}
