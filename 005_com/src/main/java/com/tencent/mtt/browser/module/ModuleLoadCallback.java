package com.tencent.mtt.browser.module;

/**
 * Result of {@link ModuleProxy#accessInterfaceAsync}.
 */
public interface ModuleLoadCallback<T> {
    void onLoaded(T module);

    void onFailed();
}
