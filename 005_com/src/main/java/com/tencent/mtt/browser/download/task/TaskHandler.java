/*
 * Handler on the main looper, so its messages are handled on the UI thread; attachStore keeps
 * nothing.
 */
package com.tencent.mtt.browser.download.task;

import android.os.Handler;
import android.os.Looper;

public class TaskHandler extends Handler {
	TaskHandler() {
		super(Looper.getMainLooper());
	}

	public void attachStore(DownloadManager2 manager, TaskNotifier notifier) {
	
	}
	
	/**
	 * Always false here, so TaskNotifier.isDialogShowing reports false.
	 */
	public boolean isAttached() {
		return false;
	}
}
