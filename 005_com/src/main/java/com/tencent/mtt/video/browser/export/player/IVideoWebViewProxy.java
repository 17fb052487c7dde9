package com.tencent.mtt.video.browser.export.player;

/**
 * The web view a video element lives in, as the player may ask it (e.g. to load an address).
 */
public interface IVideoWebViewProxy
{
}
