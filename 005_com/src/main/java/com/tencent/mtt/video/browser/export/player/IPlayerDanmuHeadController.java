package com.tencent.mtt.video.browser.export.player;

/**
 * Shows the header of the comment (danmu) layer over a playing video.
 */
public interface IPlayerDanmuHeadController
{
}
