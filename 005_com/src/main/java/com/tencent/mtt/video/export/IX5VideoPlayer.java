package com.tencent.mtt.video.export;

/**
 * A player the web core (X5) holds for a video element.
 */
public interface IX5VideoPlayer extends IH5VideoPlayer
{
}
