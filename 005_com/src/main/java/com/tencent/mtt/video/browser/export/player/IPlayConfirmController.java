package com.tencent.mtt.video.browser.export.player;

/**
 * Asks the viewer before playing (e.g. on a mobile network).
 */
public interface IPlayConfirmController
{
}
