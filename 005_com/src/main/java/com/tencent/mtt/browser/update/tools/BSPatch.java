package com.tencent.mtt.browser.update.tools;

/**
 * Applies a binary diff (bsdiff format) with the native library "bspatch". Where the library
 * cannot be loaded, every patch fails, and the updater falls back to the full package.
 */
public class BSPatch {
    public static boolean nativeLoadFailed = false;

    static {
        try {
            System.loadLibrary("bspatch");
        } catch (Throwable e) {
            nativeLoadFailed = true;
        }
    }

    private static native int nativePatch(String oldPath, String newPath, String patchPath);

    /** Writes newPath from oldPath and the diff; 0 on success, -1 without the native library. */
    public static int patch(String oldPath, String newPath, String patchPath) {
        if (nativeLoadFailed) {
            return -1;
        }
        return nativePatch(oldPath, newPath, patchPath);
    }
}
