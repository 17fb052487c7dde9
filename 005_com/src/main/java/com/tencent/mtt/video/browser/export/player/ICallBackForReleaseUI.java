package com.tencent.mtt.video.browser.export.player;

/**
 * Told when a player of a type is released, so its view can go (release) or stay.
 */
public interface ICallBackForReleaseUI
{
    void releaseVideo(int playerType, boolean release);
}
