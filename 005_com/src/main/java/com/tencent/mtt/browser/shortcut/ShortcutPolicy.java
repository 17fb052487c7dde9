package com.tencent.mtt.browser.shortcut;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.tencent.mtt.MttApplication;

/** Whether the launcher takes shortcuts from the app. */
public class ShortcutPolicy {
    /** True when the launcher cannot pin shortcuts. */
    public static boolean isDisabled() {
        Context context = MttApplication.sContext;
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        return manager == null || !manager.isRequestPinShortcutSupported();
    }
}
