package com.tencent.mtt.base.utils.device;

/**
 * Home-screen shortcut features of the device, adjusted per model by DeviceConfigManager.
 */
public class FeatureFlags {
    /** Existing shortcuts may be looked up before adding one. */
    public static boolean isEnabled = true;
    /** The launcher's favourites can be read through launcherUri. */
    public static boolean launcherEnabled = false;
    public static String launcherUri = null;
    public static boolean lenovoEnabled = false;
    public static boolean samsungEnabled = true;
    public static boolean zteFlagEnabled = true;
}
