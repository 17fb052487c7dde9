package com.tencent.mtt.video.browser.export.player;

/**
 * Shares the video a player shows.
 */
public interface IPlayerShareController
{
}
