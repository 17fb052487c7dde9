package com.tencent.mtt.browser.shortcut;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.base.stat.StatManager2;

/**
 * App messages (pushes of web apps) and their shortcuts: the click statistics, and the launcher
 * hooks that some launchers offer for shortcuts (none is known here, so the common way is used).
 */
public class AppMsgStatReporter {
    /** Counts a click on an app message of appId (with an optional extra key). */
    public static void report(int appId, String extra) {
        String item = "APPMSG_" + appId;
        if (extra != null) {
            item += "_" + extra;
        }
        StatManager2.getInstance().reportUserBehavior(item);
    }

    /** The favorites provider of a launcher with its own scheme; null for the common ones. */
    public static Uri queryFavoritesUri(Context context, String launcherPackage) {
        return null;
    }

    /** True when the launcher took the shortcut itself; false lets the caller send the broadcast. */
    public static boolean sendInstallShortcut(Context context, Intent installIntent, int appId) {
        return false;
    }
}
