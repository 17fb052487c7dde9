// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal.utils;

/**
 * Says whether the core runs on its Chromium network stack. This stand-in renders through the
 * platform web view and has no such stack.
 */
public class ChromiumUtil {
    private ChromiumUtil() {
    }

    /** True when the Chromium stack was built into the core. */
    public static boolean isChromiumBuiltIn() {
        return false;
    }

    /** True when pages load through the Chromium stack. */
    public static boolean getIsUseChromium() {
        return false;
    }
}
