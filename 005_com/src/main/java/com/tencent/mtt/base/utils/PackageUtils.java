package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Names of installed packages.
 */
public class PackageUtils {

    /** The label an installed app shows, or the package name when it cannot be read. */
    public static String getAppLabel(Context context, String packageName) {
        if (context == null || packageName == null) {
            return packageName;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(ai);
            return label == null ? packageName : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** The package of the default browser (statistic N73), "" when none is set. */
    public static String getN73Name() {
        return IntentUtils2.getDefaultBrowserPackage();
    }
}
