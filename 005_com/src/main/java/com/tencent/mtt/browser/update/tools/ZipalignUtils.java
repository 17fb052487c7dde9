package com.tencent.mtt.browser.update.tools;

/**
 * Aligns the entries of an APK with the native library "zipalign". Where the library cannot be
 * loaded, process fails, and the updater falls back to the full package.
 */
public class ZipalignUtils {
    public static boolean nativeLoadFailed = false;

    static {
        try {
            System.loadLibrary("zipalign");
        } catch (Throwable e) {
            nativeLoadFailed = true;
        }
    }

    private native int nativeProcess(String srcPath, String destPath);

    /** Writes the aligned copy of srcPath to destPath; 0 on success, -1 without the library. */
    public int process(String srcPath, String destPath) {
        if (nativeLoadFailed) {
            return -1;
        }
        return nativeProcess(srcPath, destPath);
    }
}
