package com.tencent.mtt.browser.security;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.tmsecurelite.commom.ServiceManager;

import java.io.File;

/**
 * State of the outside security app, its download and install, and jumps into it. Download type 1
 * is the package offered by rubbish clean, 2 the one offered by app close.
 */
public class SafetyPerceptionUtils {

    public enum QQSecureStatus {
        /** Not installed. */
        UNINSTALL,
        /** Installed and enabled. */
        INSTALL_ON,
        /** Installed but disabled. */
        INSTALL_OFF,
        /** The package manager could not tell. */
        INSTALL_UNKNOWN
    }

    /** Download address of type 1 and 2 (the same the download panel looks up). */
    static String getDownloadUrl(byte type) {
        if (type == 1) {
            return "http://dl.example/s?aid=index&g_f=492";
        }
        if (type == 2) {
            return "http://dl.example/s?aid=index&g_f=493";
        }
        return null;
    }

    public static QQSecureStatus getQQSecureStatus() {
        try {
            PackageInfo pi = MttApplication.sContext.getPackageManager().getPackageInfo(ServiceManager.PACKAGE, 0);
            return pi.applicationInfo == null || pi.applicationInfo.enabled
                    ? QQSecureStatus.INSTALL_ON : QQSecureStatus.INSTALL_OFF;
        } catch (PackageManager.NameNotFoundException e) {
            return QQSecureStatus.UNINSTALL;
        } catch (RuntimeException e) {
            return QQSecureStatus.INSTALL_UNKNOWN;
        }
    }

    /** The downloaded package of {@code type}, or null if it isn't on disk. */
    public static File getQQSecureApk(byte type) {
        String url = getDownloadUrl(type);
        if (url == null) {
            return null;
        }
        DownloadTask task = BrowserEngineManager.getInstance().getDownloadManager().getTaskByUrlAny(url);
        if (task == null || !task.isCompleted()) {
            return null;
        }
        File f = new File(task.getFullFilePath());
        return f.isFile() ? f : null;
    }

    /** Whether {@code task} downloads the package of {@code type}. */
    public static boolean isQQSecureDlTask(BaseTask task, byte type) {
        String url = getDownloadUrl(type);
        return url != null && task != null && url.equals(task.getUrl());
    }

    /** Installs the downloaded package of {@code type}, or starts its download. */
    public static void dlOrInstQQSecure(byte type) {
        File apk = getQQSecureApk(type);
        if (apk != null) {
            FileUtils2.installApk(apk.getAbsolutePath());
            return;
        }
        String url = getDownloadUrl(type);
        if (url != null) {
            DownloadManager2 dm = BrowserEngineManager.getInstance().getDownloadManager();
            dm.addTask(new DownloadTask(url), true);
        }
    }

    /** Opens the outside app on the screen {@code enterType} names. */
    public static void jumpToQQSecureView(Context context, int enterType) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(ServiceManager.PACKAGE);
        if (intent == null) {
            return;
        }
        intent.putExtra("platform_Id", "mtt");
        intent.putExtra("dest_view", enterType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
