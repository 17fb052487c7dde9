package com.tencent.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Which process this is: the browser's main process or one of its service processes.
 */
public class ThreadUtils {
    private static volatile boolean sIsMainProcess = false;

    /** Set by the main activities, which only run in the main process. */
    public static void setIsMainProcess(boolean isMain) {
        sIsMainProcess = isMain;
    }

    /** True in the main process: the one whose name is the package name. */
    public static boolean isQQBrowserProcess(Context context) {
        if (sIsMainProcess) {
            return true;
        }
        if (context == null) {
            return false;
        }
        String name = getProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }

    private static String getProcessName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
            if (list != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
