package com.tencent.mtt.video.browser.export.player;

/**
 * Told of the viewer's answer to the play confirmation.
 */
public interface OnPlayConfirmListener
{
}
