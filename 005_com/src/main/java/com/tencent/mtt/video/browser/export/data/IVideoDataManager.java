package com.tencent.mtt.video.browser.export.data;

import java.util.ArrayList;

/**
 * The video data the player keeps: series, episodes, visits and the downloads of episodes.
 */
public interface IVideoDataManager
{
    H5VideoEpisodeInfo getEpisodeInfo(int videoId);

    H5VideoVisitInfo getVideoVisitInfo(int videoId);

    /** Links the episode to the download task that fetches it. */
    void syncDownloadTaskStatus(int videoId, int taskId);

    /** Forgets the downloads of these task ids (they were deleted). */
    void syncDownloadTaskStatus(ArrayList<Integer> taskIds);

    /** Clears the watch history. */
    void clearHistroy();
}
