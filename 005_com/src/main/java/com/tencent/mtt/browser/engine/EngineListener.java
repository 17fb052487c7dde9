package com.tencent.mtt.browser.engine;

/**
 * The browser window's state listener held by BrowserEngineManager: the top offset of the
 * content (address bar backgrounds line up with it) and window state changes (8: the screen
 * orientation changed).
 */
public interface EngineListener {
    int getTopOffset();

    /** Height of the window's content area, below the status bar. */
    int getContentHeight();

    void onStateChanged(int state);
}
