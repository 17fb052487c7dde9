package com.tencent.mtt.video.internal.media;

/**
 * Told when a player released during a player switch has finished releasing.
 */
public interface GlobalPlayerCallback {
    void onPlayerReleased();
}
