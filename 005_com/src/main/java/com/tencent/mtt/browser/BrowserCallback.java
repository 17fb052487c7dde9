package com.tencent.mtt.browser;

import com.tencent.mtt.boot.browser.PreloadQueue;

/**
 * A module that hears each startup task that PreloadQueue loads (BrowserEngineManager.startupCheck
 * hands the WUP config to the queue as one).
 */
public interface BrowserCallback extends PreloadQueue.Listener {
}
