package com.tencent.mtt.browser.module;

/**
 * Entry object of a module the browser loads on demand.
 */
public interface IModuleImpl {
    /** Build stamp of the module. */
    String getVersion();
}
