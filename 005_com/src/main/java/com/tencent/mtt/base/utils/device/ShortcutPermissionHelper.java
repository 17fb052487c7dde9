/*
 * Tells whether a pinned home-screen shortcut of this app has a given title, using the platform
 * ShortcutManager; one lazily made shared instance serves all callers.
 */
package com.tencent.mtt.base.utils.device;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

/**
 * Looks for the app's shortcuts on the home screen.
 */
public class ShortcutPermissionHelper {
    private static ShortcutPermissionHelper sInstance;

    public static synchronized ShortcutPermissionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ShortcutPermissionHelper();
        }
        return sInstance;
    }

    /** A pinned shortcut of this app has the title. */
    public boolean hasShortcut(Context context, String title) {
        // Pinned shortcuts can only be listed from API 25 on, so older devices, a null context or
        // an empty title always give false.
        if (context == null || TextUtils.isEmpty(title) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        if (sm == null) {
            return false;
        }
        List<ShortcutInfo> list = sm.getPinnedShortcuts();
        for (ShortcutInfo si : list) {
            CharSequence label = si.getShortLabel();
            // This is an exact, case-sensitive match on the short label; a shortcut with no short
            // label never matches.
            if (label != null && title.equals(label.toString())) {
                return true;
            }
        }
        return false;
    }
}
