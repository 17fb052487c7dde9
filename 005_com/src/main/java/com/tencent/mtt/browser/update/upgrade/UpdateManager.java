/*
 * Tracks a self-update package download and records the installer path once the file's MD5 matches
 * the upgrade response. UpgradeTaskListener filters download events by comparing the task URL with
 * upgradeRsp.c and forwards them to UpdateHandler on the main looper. There, the handler verifies
 * the file and unregisters the listener. The settings object holds the saved path and download id
 * that clearUpdate, cancelNotification and installApk read or reset.
 */
package com.tencent.mtt.browser.update.upgrade;

import MTT.UpgradeRsp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;

import java.io.File;

public class UpdateManager {
	UpgradeRsp upgradeRsp;

	final int msgCompleted = 1000;
	final int msgFailed = 1002;
	final int msgShowDialog = 1003;

	UpgradeTaskListener taskListener = new UpgradeTaskListener();

	UpgradeNotifier updateState = new UpgradeNotifier();
	DownloadTask downloadTask = null;

	UpdateHandler handler;
	PublicSettings settings;
	UpdateDialog dialog;

	public UpdateManager() {
		handler = new UpdateHandler(Looper.getMainLooper());
		settings = BrowserEngineManager.getInstance().getAppConfig();
		dialog = new UpdateDialog();
	}

	static UpdateManager instance;

	/**
	 * Lazily creates the single instance on the first call.
	 */
	public static UpdateManager getInstance() {
		if (instance == null)
			instance = new UpdateManager();
		return instance;
	}

	/**
	 * Clearing the path keeps installApk from reusing the old package; the download is then
	 * cancelled and deleted.
	 */
	public void clearUpdate() {
		settings.setAutoUpdatePath("");

		cancelNotification();
	}

	void installApk() {
		String apkPath = settings.getAutoUpdatePath();
		FileUtils2.installApk(apkPath);
	}

	public void cancelNotification() {
		if (downloadTask != null)
			downloadTask.cancel();

		int autoupdateDownloadID = BrowserEngineManager.getInstance().getAppConfig().getAutoUpdateDownloadId();
		// -1 marks that no download id is stored; it is reset to -1 after deletion, so repeated
		// calls skip this step.
		if (autoupdateDownloadID != -1) {
			BrowserEngineManager.getInstance().getDownloadManager().deleteTaskAndFile(autoupdateDownloadID, true);
			BrowserEngineManager.getInstance().getAppConfig().setAutoUpdateDownloadId(-1);
		}
	}

	// 下载文件的MD5与升级信息一致时，记录安装包路径
	void verifyDownloadedFile(DownloadTask task) {
		// Any exception, such as a missing file, is swallowed and leaves the settings unchanged.
		try {
			String filename = task.getFileFolderPath() + File.separator + task.getFileName();
			File file = new File(filename);

			String md5 = Md5Utils.getMD5(file);
			
			// The comparison is exact and case-sensitive. On a match, the dialog count is reset to
			// 0 and upgradeRsp.q is stored.
			if (md5.equals(upgradeRsp.i)) {
				settings.setAutoUpdatePath(filename);

				settings.setLastLoginDate(upgradeRsp.q);
				settings.setAutoUpdateDialogCount(0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the main looper, so verification and listener removal happen there whichever thread
	 * reported the task event.
	 */
	class UpdateHandler extends Handler {

		public UpdateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case msgCompleted: {
				DownloadTask task = (DownloadTask) msg.obj;
				if (task != null)
					UpdateManager.this.verifyDownloadedFile(task);

				// The listener is removed after both completion and failure, so one download
				// produces a single outcome.
				BrowserEngineManager.getInstance().getDownloadManager().removeTaskListener(UpdateManager.this.upgradeRsp.c, UpdateManager.this.taskListener);
			}
				break;

			case msgFailed: {
				BrowserEngineManager.getInstance().getDownloadManager().removeTaskListener(UpdateManager.this.upgradeRsp.c, UpdateManager.this.taskListener);
			}
				break;
			case msgShowDialog: {
				// Uses upgradeRsp.r as the title and upgradeRsp.s as the message.
				dialog.showConfirm(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 100：确定按钮，101：取消按钮
						if (v.getId() == 100) {
							installApk();
						} else if (v.getId() == 101) {
							dialog.hide();
						}
					}
				}, upgradeRsp.r, upgradeRsp.s);
				break;
			}
			default:
				break;
			}
		}
	}

	class UpgradeTaskListener implements TaskListener {
		@Override
		public void onTaskCreated(BaseTask task) {
		}

		@Override
		public void onTaskStarted(BaseTask task) {

			if (task instanceof DownloadTask && ((DownloadTask) task).getTaskUrl().equals(UpdateManager.this.upgradeRsp.c)) {
			}
		}

		@Override
		public void onTaskProgress(BaseTask task) {
			if (((DownloadTask) task).getTaskUrl().equals(UpdateManager.this.upgradeRsp.c)) {
			}
		}

		@Override
		public void onTaskCompleted(BaseTask task) {

			if (task instanceof DownloadTask) {
				DownloadTask download = (DownloadTask) task;
				// Only the task whose URL equals upgradeRsp.c is forwarded, with the task as the
				// message object.
				if (download.getTaskUrl().equals(UpdateManager.this.upgradeRsp.c)) {
					handler.sendMessage(handler.obtainMessage(msgCompleted, download));
				}
			}

		}

		@Override
		public void onTaskFailed(BaseTask task) {
			if (task instanceof DownloadTask) {
				DownloadTask download = (DownloadTask) task;
				if (download.getTaskUrl().equals(UpdateManager.this.upgradeRsp.c)) {
					handler.sendMessage(handler.obtainMessage(msgFailed, download));
				}
			}

		}

		@Override
		public void onTaskExtEvent(BaseTask task) {
		}
	}
}
