package com.tencent.mtt.video.browser.export.player;

/**
 * Told of the videos found in a page.
 */
public interface ISnifferObserver
{
}
