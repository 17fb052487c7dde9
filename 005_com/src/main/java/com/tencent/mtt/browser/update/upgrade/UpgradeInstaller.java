/*
 * Verifies a downloaded core package by MD5 and loads it through X5CoreManager, reporting the
 * result to an optional InstallListener. setUpgradeInfo keeps the response in memory and also
 * caches its MD5 in the core directory, in a file named by the MD5 of the download URL. This lets
 * isMd5Match verify even when no response is held. On a mismatch, verifyAndInstall deletes the
 * download and shows a dialog; on a match, it calls install. install loads the core on a
 * background thread and guards re-entry with the installing flag. On success it updates settings,
 * deletes the pending file and has the main-thread handler refresh the reboot button; on failure
 * it posts a notification.
 */
package com.tencent.mtt.browser.update.upgrade;

import MTT.UpgradeRsp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.x5.engine.X5CoreManager;
import com.tencent.mtt.intl.R;

import java.io.File;

public class UpgradeInstaller {

	public interface InstallListener {
		public void onFileReady(String path);

		public void onInstallSuccess();

		public void onInstallFailed();
	}

	UpdateDialogHelper helper = new UpdateDialogHelper();

	String pendingPath;
	UpgradeRsp upgradeRsp = null;

	static UpgradeInstaller instance = null;

	public static UpgradeInstaller getInstance() {
		if (instance == null)
			instance = new UpgradeInstaller();
		return instance;
	}

	UpgradeInstaller() {
	}

	InstallListener installListener = null;

	public void setInstallListener(InstallListener l) {
		installListener = l;
	}

	/**
	 * The in-memory upgradeRsp.i takes priority over the cache. If either MD5 is empty, the result
	 * is false. The comparison ignores case, so an upper-case digest matches its lower-case form.
	 */
	public boolean isMd5Match(String url, File file) {
		String remoteMd5 = "";
		if (upgradeRsp != null) {
			remoteMd5 = upgradeRsp.i;
		} else {
			remoteMd5 = readCache(url);
		}

		boolean ret = false;
		String localMd5 = computeMd5(file);
		if (!StringUtils.isEmpty(remoteMd5) && !StringUtils.isEmpty(localMd5)) {
			ret = remoteMd5.equalsIgnoreCase(localMd5);
		}
		return ret;
	}

	String computeMd5(File file) {
		return Md5Utils.getMD5(file);
	}

	public void verifyAndInstall(final DownloadTask task) {
		if (task != null) {
			File file = new File(task.getFileFolderPath(), task.getFileName());
			boolean ret = isMd5Match(task.getTaskUrl(), file);
			if (ret) {
				install();
			} else {
				// Deletion runs off the calling thread while the dialog is shown.
				new Thread(new Runnable() {
					@Override
					public void run() {
						AppFileHelper.deleteDownloadFiles(task.getFileFolderPath(), task.getFileName());
					}
				}).start();

				DialogBuilder builder = new DialogBuilder();
				builder.setTitle("提示");
				builder.setPositiveButton(SkinUtils.getString2(R.string.ok), 1);
				builder.setNegativeButton(SkinUtils.getString2(R.string.cancel), 3);
				final ConfigurableAlertDialog dialog = builder.create();
				dialog.addTextLine(SkinUtils.getString2(R.string.core_update_md5_failed));
				dialog.setClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// 确定按钮
						case 100:
							// upgradeRsp.b picks the action. 2 starts a fresh download through the
							// update manager and 1 restarts the existing task; any other value or
							// a null response only dismisses the dialog.
							if (upgradeRsp != null) {
								if (upgradeRsp.b == 2)
									BrowserEngineManager.getInstance().getUpdateManager().startDownloadTask(upgradeRsp);
								else if (upgradeRsp.b == 1)
									BrowserEngineManager.getInstance().getDownloadManager().restartTask(task.getTaskId());
							}
							dialog.dismiss();
							break;
						// 取消按钮
						case 101:
							// On this button, b of 2 also starts a fresh download, while b of 1
							// deletes the task and its file.
							if (upgradeRsp != null) {
								if (upgradeRsp.b == 2)
									BrowserEngineManager.getInstance().getUpdateManager().startDownloadTask(upgradeRsp);
								else if (upgradeRsp.b == 1)
									BrowserEngineManager.getInstance().getDownloadManager().deleteTaskAndFile(task.getTaskId(), true);
							}
							dialog.dismiss();
							break;
						}
					}
				});
				dialog.show();
			}
		}
	}

	boolean installing = false;

	public void install() {
		// A second call while loading only shows a toast.
		if (installing) {
			ToastUtils.show(SkinUtils.getString2(R.string.core_update_installing), Toast.LENGTH_SHORT);
			return;
		}
		// The dialog appears before loading starts, so it is visible during the background work.
		helper.showStartCoreDialog();

		installing = true;

		// loadCore is called on a new thread. Both onLoaded and onFailed reset installing, so a
		// later call can start again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				X5CoreManager.getInstance(BrowserEngineManager.getInstance().getContext()).loadCore(new X5CoreManager.LoadCallback() {
					@Override
					public void onLoaded() {
						installing = false;

						if (installListener != null) {
							installListener.onInstallSuccess();
							// Cleared after success so the listener is told at most once. onFailed
							// notifies it and keeps it, so a retry's success still reaches it.
							installListener = null;
						}

						// Sets the newly-enabled flag only when X5 was off before this load.
						if (!EngineConfig.getInstance().isX5Enabled()) {
							BrowserSettings.getInstance().setX5NewlyEnabled(true);
						}

						BrowserSettings.getInstance().setX5UpdatePending(false);

						UpdateManager.getInstance().cancelNotification();
						BrowserEngineManager.getInstance().getAppConfig().setNewCore(false);

						// The pending file is deleted on its own thread, and only if it exists.
						if (AppFileHelper.fileExists(pendingPath)) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									deleteFile(pendingPath);
								}
							}).start();
						}

						// Posts to the main-looper handler so the reboot button is updated on the
						// UI thread.
						handler.sendEmptyMessage(MSG_INSTALLED);
					}

					@Override
					public void onFailed() {
						installing = false;

						if (installListener != null) {
							installListener.onInstallFailed();
						}

						Context context = BrowserEngineManager.getInstance().getContext();
						String msg = SkinUtils.getString2(R.string.core_update_failed);
						NotificationBuilder builder = new NotificationBuilder(context);
						builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_error);
						builder.setLargeIcon(SkinUtils.getBitmap(com.tencent.mtt.R.drawable.filesystem_icon_core));
						builder.setTicker(msg);

						builder.setWhen(System.currentTimeMillis());
						builder.setAutoCancel(true);
						builder.setOngoing(false);
						builder.setContentTitle(msg);
						Intent intent = new Intent();
						// 下载任务仍在时，点击直接进入任务中心
						if (upgradeRsp != null) {
							DownloadTask task = BrowserEngineManager.getInstance().getDownloadManager().getTask(upgradeRsp.c);
							if (task != null) {
								builder.setContentText(SkinUtils.getString2(R.string.qqmarket_notifi_faild_content));
								intent.setAction("com.tencent.mtt.intl.action.SHOWDOWNLOAD");
							} else {
								builder.setContentText(SkinUtils.getString2(R.string.core_update));
							}
						} else {
							builder.setContentText(SkinUtils.getString2(R.string.core_update));
						}
						// When no download task is found, the intent carries no action.
						builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
						NotificationHelper.showNotification(context, builder.build(), 109997, false);
					}

				});
			}
		}).start();
	}

	/**
	 * Missing files are skipped, and deleteQuietly suppresses deletion errors.
	 */
	void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			FileUtils.deleteQuietly(file);
		}
	}

	final int MSG_INSTALLED = 100;
	final int MSG_REINSTALL = 101;

	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INSTALLED: {
				helper.updateRebootButton();
			}
				break;

			default:
				break;
			}
		}
	};

	public void setUpgradeInfo(UpgradeRsp rsp) {
		// Set before the thread starts, so isMd5Match sees the new response at once; the thread
		// reads the field when it runs.
		upgradeRsp = rsp;
		new Thread(new Runnable() {
			@Override
			public void run() {
				saveCache(upgradeRsp.c, upgradeRsp.i);
			}
		}).start();
	}

	// 以下载地址的MD5为文件名，缓存升级包的MD5
	void saveCache(String url, String md5) {
		// Nothing is saved when the URL or MD5 is empty, so readCache later returns an empty
		// string and verification fails.
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(md5)) {
			return;
		}
		File file = AppFileHelper.getCoreDir();
		File saveFile = new File(file, Md5Utils.getMD5(url));
		// Stored with the default charset, which readCache uses again when rebuilding the string.
		FileUtils.save(saveFile, md5.getBytes());
	}

	String readCache(String url) {
		// Returns an empty string for an empty URL, or when the read yields null; isMd5Match then
		// returns false.
		if (StringUtils.isEmpty(url)) {
			return "";
		}
		File file = AppFileHelper.getCoreDir();
		File saveFile = new File(file, Md5Utils.getMD5(url));
		byte[] data = FileUtils.read(saveFile);
		String cached = "";
		if (data != null) {
			cached = new String(data);
		}
		return cached;
	}
}
