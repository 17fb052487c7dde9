package com.tencent.mtt.video.browser.export.player;

/**
 * The episodes of the series a player plays, to go to the next one.
 */
public interface IH5VideoEpisoder
{
}
