package com.tencent.common.utils;

/**
 * File tools in the native library "LinuxToolsJni". gJniloaded tells whether the library loaded;
 * when it didn't, callers skip the native calls.
 */
public class LinuxToolsJni {
    public static boolean gJniloaded = false;

    static {
        try {
            System.loadLibrary("LinuxToolsJni");
            gJniloaded = true;
        } catch (Throwable e) {
            gJniloaded = false;
        }
    }

    /** chmod with an octal mode text such as "755"; 0 on success. */
    public native int Chmod(String path, String mode);
}
