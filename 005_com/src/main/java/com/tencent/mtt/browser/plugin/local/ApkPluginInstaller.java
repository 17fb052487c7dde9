package com.tencent.mtt.browser.plugin.local;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Installs a downloaded app plugin through the system package installer.
 */
public class ApkPluginInstaller {

    /**
     * Opens the installer for the APK at path. newTask starts it in its own task; replace allows
     * replacing an installed version; verCode is the expected version (-1 unknown). False when
     * the file is missing or no installer answers.
     */
    public static boolean install(Context context, String path, String name, boolean newTask, boolean replace,
            int verCode) {
        File apk = path == null ? null : new File(path);
        if (apk == null || !apk.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        intent.putExtra("android.intent.extra.ALLOW_REPLACE", replace);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
