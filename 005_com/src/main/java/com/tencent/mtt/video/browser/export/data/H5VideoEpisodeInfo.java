package com.tencent.mtt.video.browser.export.data;

/**
 * One episode of a series (a row of video_episode): where it is shown and where it plays from.
 */
public class H5VideoEpisodeInfo
{
    public int mVideoId;
    public String mTitle;
    public String mWebUrl;
    public String mVideoUrl;
    /** The kind of series; 6 is played by the qvod plug-in. */
    public int mDramaType;
}
