/*
 * Returns a fixed version string for the built-in module.
 */
package com.tencent.mtt.browser.module.defaultmodule;

public class InstalledModuleInfo {

    // 内置模块版本
    public static String getVersion() {
        return "20161228_214149";
    }
}
