package com.tencent.mtt.browser.plugin.local;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.mtt.browser.plugin.PluginInfoStore;
import com.tencent.mtt.browser.plugin2.PluginTaskInfo;

/**
 * Plugins that come as apps (type 1): a plugin is present when its package is installed.
 */
public class ApkPluginManager {
    private static ApkPluginManager sInstance;
    private Context context;

    public static synchronized ApkPluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApkPluginManager();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private PackageInfo installed(String name) {
        if (context == null || name == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean hasLocalPlugin(String name) {
        return installed(name) != null;
    }

    /**
     * The version code the plugin list offers when it is newer than the installed one (or the
     * plugin is not installed), else 0.
     */
    public int getUpdateVersionCode(String name) {
        if (context == null) {
            return 0;
        }
        QBPluginItemInfo info = PluginInfoStore.getInstance(context).getPluginInfo(name);
        int offered;
        try {
            offered = info == null ? 0 : Integer.parseInt(info.mVersion);
        } catch (NumberFormatException e) {
            return 0;
        }
        PackageInfo pi = installed(name);
        return pi == null || offered > pi.versionCode ? offered : 0;
    }

    /** The installed plugin as a task entry (its APK as save path), or null. */
    public PluginTaskInfo getPluginTaskInfo(String name) {
        PackageInfo pi = installed(name);
        if (pi == null || pi.applicationInfo == null) {
            return null;
        }
        PluginTaskInfo info = new PluginTaskInfo();
        info.packageName = pi.packageName;
        info.version = String.valueOf(pi.versionCode);
        info.savePath = pi.applicationInfo.sourceDir;
        return info;
    }

    /** Starts the installed plugin app again; false when it is not installed or has no launcher. */
    public boolean recoverPlugin(Context ctx, String name) {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(name);
        if (launch == null) {
            return false;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(launch);
        return true;
    }
}
