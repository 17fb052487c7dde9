package com.tencent.mtt.video.browser.export.player.ui;

/**
 * Told when the viewer changes the player's alert settings.
 */
public interface IAlertSettingListener
{
}
