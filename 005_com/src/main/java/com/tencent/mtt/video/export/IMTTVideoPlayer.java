package com.tencent.mtt.video.export;

/**
 * A player made by the browser's own video engine.
 */
public interface IMTTVideoPlayer extends IX5VideoPlayer
{
}
