package com.tencent.mtt.video.browser.export.player;

/**
 * Signs the viewer in for players that need an account (e.g. to post comments).
 */
public interface IPlayerAccountController
{
}
