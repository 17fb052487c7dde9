package com.tencent.mtt.browser.engine;

/**
 * Gets the volume keys (page turning by volume keys). True means the key was consumed.
 */
public interface VolumeKeyListener {
    boolean onVolumeUpKeyDown();

    boolean onVolumeDownKeyDown();
}
