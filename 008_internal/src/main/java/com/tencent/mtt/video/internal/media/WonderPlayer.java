package com.tencent.mtt.video.internal.media;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

/**
 * The native player (its decoder libraries come as a downloaded plugin). The libraries can't load
 * in this build, so no instance is made and no frame is grabbed; callers fall back to the system
 * player.
 */
public class WonderPlayer {

    /** A player for the two decode types, or null while the native libraries are missing. */
    public static IMediaPlayer newInstance(int outerDecodeType, int innerDecodeType) {
        return null;
    }

    /**
     * The frame of {@code path} at {@code timeUs} as pixels, its width and height in
     * {@code wh}; null while the native libraries are missing.
     */
    public static byte[] getFrameAtTime(Object context, String path, long timeUs, int[] wh) {
        return null;
    }
}
