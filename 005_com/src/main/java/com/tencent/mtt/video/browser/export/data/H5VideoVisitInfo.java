package com.tencent.mtt.video.browser.export.data;

/**
 * The last visit of a series (a row of video_drama_visit).
 */
public class H5VideoVisitInfo
{
    private final boolean favorite;

    public H5VideoVisitInfo(boolean favorite)
    {
        this.favorite = favorite;
    }

    /** The user keeps the series in the favourites. */
    public boolean isFavorite()
    {
        return favorite;
    }
}
