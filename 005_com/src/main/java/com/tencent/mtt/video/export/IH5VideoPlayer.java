package com.tencent.mtt.video.export;

/**
 * A video player as the page's video element drives it. Screen modes: 100 inline, 101 lite
 * window, 102 full screen.
 */
public interface IH5VideoPlayer
{
    void play(H5VideoInfo info, int actionFrom);

    void preload(String url, int position, boolean privateBrowsingEnabled);

    void pause(int actionFrom);

    void seek(int position);

    void switchScreen(int screenMode);

    int getScreenMode();

    boolean isVideoPlaying();

    void active();

    void deactive();

    /** Handles an embed/object tag of a video plug-in; true when the player takes it. */
    boolean handlePluginTag(String url, String mimeType, boolean isClick, String outHTML);

    void onCustomViewHidden();

    void doExitPlay(boolean release);

    /** Drops the page's proxy (the page is gone). */
    void unmountProxy();

    void onAppExit();
}
