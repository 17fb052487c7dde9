package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

/**
 * Access checks of the app's content providers.
 */
public class ProviderPermissionUtils {
    /** The permission other apps need to read the bookmarks. */
    public static final String READ_PERMISSION = "com.tencent.mtt.intl.permission.READ_BOOKMARKS";

    /** The caller is this app itself or holds READ_PERMISSION. */
    public static boolean hasPermission(Context context) {
        if (Binder.getCallingUid() == Process.myUid()) {
            return true;
        }
        return context != null && context.checkCallingOrSelfPermission(READ_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }
}
