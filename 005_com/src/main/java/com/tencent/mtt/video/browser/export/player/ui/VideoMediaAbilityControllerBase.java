package com.tencent.mtt.video.browser.export.player.ui;

import android.os.Bundle;

/**
 * A feature added to a player's controls (episodes, live, collect, cache, share, ...), bound to
 * one media controller.
 */
public abstract class VideoMediaAbilityControllerBase
{
    protected final IH5VideoMediaController mediaController;

    public VideoMediaAbilityControllerBase(IH5VideoMediaController mediaController)
    {
        this.mediaController = mediaController;
    }

    /** Runs the feature (params may be null). */
    public abstract void request(Bundle params);

    /** Releases what the feature holds; the player is going away. */
    public void destory()
    {
    }
}
