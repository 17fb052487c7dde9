package com.tencent.mtt.browser.plugin2;

/**
 * Told when a plugin stops or changes.
 */
public interface PluginListener {
    void onPluginChanged(String packageName);
}
