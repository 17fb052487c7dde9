package com.tencent.mtt.boot.browser;

/**
 * A module that PreloadQueue loads during startup.
 */
public interface Loadable {
    void load();
}
