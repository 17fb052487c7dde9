package com.tencent.mtt.browser.engine;

/**
 * The listener in place until the UI sets its own: content starts at the top and state changes
 * need no work.
 */
public class DefaultEngineListener implements EngineListener {
    @Override
    public int getTopOffset() {
        return 0;
    }

    @Override
    public void onStateChanged(int state) {
    }
}
