package com.tencent.mtt.video.browser.export.player.ui;

/**
 * Shows the hint of the player's alert settings.
 */
public interface IAlertWndHinter
{
}
