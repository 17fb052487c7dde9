/*
 * Keeps boot flag bits in one int that is loaded lazily from BrowserSettings' boot_flag and
 * written back there on each change. The public setters compare with the current bit first, so
 * unchanged values cause no write.
 */
package com.tencent.mtt.boot.browser;

/**
 * Boot flag bits, cached in memory and persisted as boot_flag: 1 splash enabled, 2 start page
 * snapshot saved, 4 (unused).
 */
public class BrowserFlags {

    /**
     * A value of -1 means not loaded yet. Any value of zero or more is the current bit set, and it
     * is written through on each change.
     */
    private static int cachedFlags = -1;

    private static void writeFlag(int val, boolean enable) {
        if (cachedFlags < 0) {
            cachedFlags = BrowserSettings.getInstance().getBootFlag();
        }

        if (enable) {
            cachedFlags |= val;
        } else {
            // Clears only the given bits. For example, flags 3 with val 1 gives 3 & ~1 = 2.
            cachedFlags &= ~val;
        }

        BrowserSettings.getInstance().setBootFlag(cachedFlags);
    }

    private static boolean readFlag(int f) {
        if (cachedFlags < 0) {
            cachedFlags = BrowserSettings.getInstance().getBootFlag();
        }
        // Returns true only when every bit of f is set, so passing several bits at once requires
        // all of them.
        return ((cachedFlags & f) == f);
    }

    public static void saveFlags() {
        // Does nothing before the first read or write, so it never overwrites the stored value
        // with the -1 sentinel.
        if (cachedFlags >= 0) {
            BrowserSettings.getInstance().setBootFlag(cachedFlags);
        }
    }

    public static void setSplashEnabled(boolean enable) {
        if (isSplashEnabled() != enable) {
            writeFlag(1, enable);
        }
    }

    public static boolean isSplashEnabled() {
        return readFlag(1);
    }

    public static void setSnapshotSaved(boolean enable) {
        if (isSnapshotSaved() != enable) {
            writeFlag(2, enable);
        }
    }

    public static boolean isSnapshotSaved() {
        return readFlag(2);
    }

    public static void setFlag4(boolean enable) {
        if (isFlag4() != enable) {
            writeFlag(4, enable);
        }
    }

    public static boolean isFlag4() {
        return readFlag(4);
    }
}
