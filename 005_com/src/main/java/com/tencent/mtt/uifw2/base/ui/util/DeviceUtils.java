package com.tencent.mtt.uifw2.base.ui.util;

import android.os.Build;

/** Facts about the device that the UI framework widgets adapt to. */
public class DeviceUtils {
    /** Whether list and text backgrounds are drawn transparent (only very old systems need opaque ones). */
    public static boolean useTransparentBackground = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
