/*
 * Lazily created singleton task listener that answers the current process name from WupNetworking
 * and the system info string from AppInfoUtils.
 */
package com.tencent.mtt.browser.push.notification;

import android.content.Context;

import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.wup.WupNetworking;

public class ServiceProcessManager extends TaskListenerAdapter {

	private final String tag = "ServiceProcessManager";
	private Context context = null;
	private WupNetworking wupRequest = WupNetworking.getInstance();
	private static ServiceProcessManager instance = null;
	public static final byte[] dataKey = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	static final byte[] dataSalt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Creates the instance on the first call and returns the same one after that.
	 */
	public static ServiceProcessManager getInstance() {

		if (instance == null) {
			instance = new ServiceProcessManager();
		}

		return instance;
	}

	public String getProcessName() {
		// Delegates to the shared WupNetworking instance taken when this object was built.
		return wupRequest.getProcessName();
	}



	public String getSystemInfo() {
		return AppInfoUtils.getSystemInfo();
	}

}
