package com.tencent.mtt.boot.browser;

/**
 * Caches a bit set that is loaded lazily from BrowserSettings and written back to it.
 * BootController reads bit 4 to detect a first launch and sets that bit after boot.
 */
public class StartupFlags {

    private static int flags = -1;
    private static boolean locked = false;

    public static boolean hasFlag(int flag) {
        if (flags < 0) {
            flags = BrowserSettings.getInstance().getFirstLaunchBuild();
        }
        // True when the bit is clear: a stored 0 makes hasFlag(4) true until addFlag(4) sets it.
        return (flags & flag) == 0;
    }

    public static void addFlag(int flag) {
        if (flags < 0) {
            flags = BrowserSettings.getInstance().getFirstLaunchBuild();
        }
        flags |= flag;
        if (!locked) {
            BrowserSettings.getInstance().updateBuildVersion(flags);
        }
    }

    public static void setLocked(boolean lock) {
        locked = lock;
    }

    public static void resetFlags() {
        setLocked(false);
        BrowserSettings.getInstance().updateBuildVersion(flags);
    }
}
