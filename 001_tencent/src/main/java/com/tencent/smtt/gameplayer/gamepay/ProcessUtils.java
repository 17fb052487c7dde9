/*
 * Finds the name of the calling process by matching its pid against the activity manager's list of
 * running processes. It compares that name with a fixed main-process name to tell whether code
 * runs in that process.
 */
package com.tencent.smtt.gameplayer.gamepay;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.smtt.webkit.ContextHolder;

public class ProcessUtils {
	public final static String MTT_MAIN_PROCESS_NAME = "com.tencent.mtt.intl";

	// 当前运行的进程名称是否为主进程。
	public static boolean isMainProcess() {
		String processName = getCurrentProcessName(ContextHolder.getInstance()
				.getContext());
		// Case-insensitive match; an empty name from a null context, or from no matching pid,
		// gives false.
		return MTT_MAIN_PROCESS_NAME.equalsIgnoreCase(processName);
	}

	/**
	 * @return 当前的进程名
	 */
	public static String getCurrentProcessName(Context ctx) {
		if (ctx == null)
			return "";
		String processName = "";
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo process : am
					.getRunningAppProcesses()) {
				if (process.pid == pid) {
					processName = process.processName;
					break;
				}
			}
		}
		return processName;
	}
}
