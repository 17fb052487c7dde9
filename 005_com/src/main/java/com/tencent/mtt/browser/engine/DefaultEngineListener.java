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
    public int getContentHeight() {
        return com.tencent.mtt.base.utils.DeviceUtils.getScreenHeight() - com.tencent.mtt.base.utils.DeviceUtils.getStatusBarHeight();
    }

    @Override
    public void onStateChanged(int state) {
    }
}
