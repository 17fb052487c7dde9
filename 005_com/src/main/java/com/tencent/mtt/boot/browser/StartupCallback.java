/*
 * Declares one callback for when the application exits.
 */
package com.tencent.mtt.boot.browser;

/**
 * 启动流程回调
 */
public interface StartupCallback {
    public void onAppExit();
}
