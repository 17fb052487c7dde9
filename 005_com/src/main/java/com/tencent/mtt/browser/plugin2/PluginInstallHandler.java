/*
 * Drives the plugin download-and-install flow through dialogs. requestPluginInstall either asks
 * the user first or goes straight to showDownloadProgressDialog, which starts the download, parks
 * the caller's Bundle in pluginManager.pendingBundles and shows a progress dialog. As the
 * registered plugin listener, the handler feeds download callbacks into the shared progressBar and
 * percentText views and hands a finished download to installPluginAsync. A successful install
 * closes the dialog and opens the plugin with the parked Bundle. Listener registration goes
 * through pluginProxy, which is set only when the bind started in the constructor reports success,
 * so no listener is added before then.
 */
package com.tencent.mtt.browser.plugin2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.plugin.IPluginDownInstallCallback;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.DialogWrapper;
import com.tencent.mtt.base.ui.dialog.DialogWrapperBuilder;
import com.tencent.mtt.base.ui.dialog.ItemSelectListener;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableOverlayLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.io.File;

/**
 * One instance holds a single progress dialog and its views at a time, so every callback updates
 * whichever progress dialog was shown last.
 */
public class PluginInstallHandler
	implements DialogInterface.OnDismissListener, IPluginDownInstallCallback, QBPluginFactory.IBindPluginCallback
{

	/**
	 * Created once and then reused: each showDownloadProgressDialog call empties it, refills it
	 * and moves it from its previous parent into the new dialog.
	 */
	ThemeLinearLayout contentLayout = null;
	private StateTextView percentText = null;
	DrawableOverlayLayout progressBar = null;
	ConfigurableAlertDialog dialog = null;
	PluginManager2 pluginManager = null;
	/**
	 * Null until onBindPluginSuccess stores the bound proxy; every add or remove of a listener is
	 * skipped while it is null.
	 */
	QBPluginProxy pluginProxy = null;

	public PluginInstallHandler(PluginManager2 plugmanager) {
		pluginManager = plugmanager;
		// The outcome of the bind reaches this handler through onBindPluginSuccess or
		// onBindPluignFailed.
		BrowserEngineManager.getInstance().getPluginFactory()
				.setLocalPluginServiceImpl(PluginService.getInstance());
		BrowserEngineManager.getInstance().getPluginFactory().bindPluginService(this);
	}

	/**
	 * Returns false for an empty name, while a progress dialog is already showing, when the plugin
	 * info or its package name is missing, when no task is created or when the dialog can't be
	 * built. It returns true otherwise, including when a RemoteException is caught and swallowed.
	 */
	public boolean showDownloadProgressDialog(final String pkgName, Bundle param) {
		if (TextUtils.isEmpty(pkgName) || ((dialog != null) && dialog.isShowing()))
			return false;
		try {
			final QBPluginItemInfo info = PluginService.getInstance().getPluginInfo(pkgName);
			if ((info == null) || (TextUtils.isEmpty(info.mPackageName)))
				return false;
			// 添加plugin安装完成的回调
			if(pluginProxy != null)
				pluginProxy.addPluginListener(pkgName, this);

			final DownloadTask task = PluginService.getInstance().startDownload(info, info.mUrl,
					info.mPackageName, false, false);
			if (task != null) {

				task.setAutoStart(true);
				DialogBuilder builder = new DialogBuilder();
				builder.setTitle(null);
				// The Bundle, or an empty one if none was given, is stored per package so that
				// onPluginInstallSuccessed can pass it to showPlugin after installation.
				final Bundle bundle = param != null ? param : new Bundle();
				if (!TextUtils.isEmpty(pkgName)) {
					this.pluginManager.pendingBundles.put(pkgName, bundle);
				}

				builder.setNegativeButton(R.string.cancel, 1); // 100 确认,101 取消

				builder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Cancel disables the plugin, deletes the task together with its file,
						// closes the dialog and unregisters this handler for the package.
						switch (view.getId()) {
							case 101:
								if (info != null)
									PluginInstallHandler.this.pluginManager.disablePlugin(info.mPackageName);
								if (task != null) {
									BrowserEngineManager.getInstance().getDownloadManager()
											.deleteTaskAndFile(task.getTaskId(), true);
								}
								if (PluginInstallHandler.this.dialog != null) {
									PluginInstallHandler.this.dialog.dismiss();
								}

								// 取消plugin下载，移除listener
								if(pluginProxy != null)
									pluginProxy.removePluginListener(pkgName, PluginInstallHandler.this);
						}
					}
				});
				dialog = builder.create();
				if (dialog == null) {
					return false;
				}
				// Clicks don't close the dialog by themselves; the cancel branch dismisses it
				// explicitly after its cleanup.
				dialog.setDismissOnClick(false);

				if (contentLayout == null) {
					contentLayout = new ThemeLinearLayout(BrowserEngineManager.getInstance().getContext());
					contentLayout.setOrientation(LinearLayout.HORIZONTAL);
				}
				// contentLayout and percentText outlive each dialog, so the old children are
				// cleared first to keep rows from a previous dialog from piling up.
				contentLayout.removeAllViews();

				LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						SkinUtils.getDimensionPixelOffset2(R.dimen.dialog_content_line_height));
				int margine = SkinUtils.getDimensionPixelSize2(R.dimen.dialog_alert_plugin_download_margin);
				hlp.leftMargin = margine;
				hlp.rightMargin = margine;

				contentLayout.setLayoutParams(hlp);

				StateTextView mTextView = new StateTextView(BrowserEngineManager.getInstance().getContext());

				mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				int textSizePix = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_18);
				mTextView.setTextSize(textSizePix);
				mTextView.setPressedColorRes(com.tencent.mtt.R.color.theme_dialog_content_text);
				mTextView.setText(SkinUtils.getString2(R.string.loading) + info.mTitle);

				LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
				mTextView.setLayoutParams(tlp);
				contentLayout.addView(mTextView);

				// The starting percentage comes from the task itself. For example, a task already
				// at 40 shows "40%" before the first progress callback arrives.
				String progressText = task.getProgress() + "%";

				if (percentText == null) {
					percentText = new StateTextView(BrowserEngineManager.getInstance().getContext());
				}

				percentText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				percentText.setTextSize(textSizePix);
				percentText.setText(progressText);
				percentText.setPressedColorRes(com.tencent.mtt.R.color.theme_dialog_content_text);

				StringUtils.getStringWidth(progressText, textSizePix);

				LinearLayout.LayoutParams percentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				percentText.setLayoutParams(percentParams);
				contentLayout.addView(percentText);

				// A view can have only one parent, so the reused layout is detached from the
				// previous dialog's body before it is added to this one.
				if (contentLayout.getParent() != null) {
					((ViewGroup) contentLayout.getParent()).removeView(contentLayout);
				}
				dialog.addBodyView(contentLayout);
				// The progress bar gets the same side margins as the text row above it.
				progressBar = dialog.addProgressBar();
				if (progressBar != null) {
					((LinearLayout.LayoutParams) progressBar.getLayoutParams()).leftMargin = margine;
					((LinearLayout.LayoutParams) progressBar.getLayoutParams()).rightMargin = margine;
					progressBar.setProgress(task.getProgress());
				}

				dialog.show();
			} else {

				// 如果task创建失败，移除这个listener
				if(pluginProxy != null)
					pluginProxy.removePluginListener(pkgName, PluginInstallHandler.this);

				return false;
			}
		} catch (RemoteException e) {

		}
		return true;
	}

	/**
	 * 请求安装插件。
	 *
	 * @param pkgName -- 被安装的插件的包名。
	 * @param param   -- 插件安装成功后，需要给插件传递的参数。
	 * @param force   -- 为true时弹出三选项对话框，否则弹出安装确认对话框。
	 * @return 弹出了确认对话框时返回true，否则返回显示下载进度对话框的结果。
	 */
	public boolean requestPluginInstall(final String pkgName, final Bundle param, boolean force) {
		boolean ret = false;
		if (!TextUtils.isEmpty(pkgName)) {
			QBPluginItemInfo info = null;

			try {
				info = PluginService.getInstance().getPluginInfo(pkgName);

			} catch (RemoteException e) {

			}

			if ((info == null) || (info.mPackageName == null)) {
				return ret;
			}

			String downloadUrl = info.mUrl;
			
			DownloadTask task = null;
			// An existing task for this download URL skips the confirmation and goes straight to
			// the progress dialog.
			task = BrowserEngineManager.getInstance().getDownloadManager().getTask(downloadUrl);
			
			// The user is asked first only when no task exists and the device is not on Wi‑Fi. On
			// Wi‑Fi, or with an existing task, the progress dialog opens directly.
			if (task == null && 
				(!Apn.isWifiMode() ) ) 
			{
				// A missing or unparsable package size falls back to 0 for the size text.
				int size = StringUtils.parseInt(info.mPackageSize, 0);

				String message = SkinUtils.getString2(R.string.plugin_firstuse) + "“" + info.mTitle
						+ "”" + SkinUtils.getString2(R.string.plugin_needadd)
						+ StringUtils.getSizeString(size)
						+ SkinUtils.getString2(R.string.plugin_needadd_confirm);

				// Within this branch the device is off Wi‑Fi, so the not-on-Wi‑Fi note is added to
				// the message.
				if ((!Apn.isWifiMode()) && (message != null)) {
					message = message + SkinUtils.getString2(R.string.plugin_not_wifi);
				}

				if (!force) {
					DialogBuilder builder = new DialogBuilder();
					builder.setPositiveButton(SkinUtils.getString2(R.string.install), 1);
					builder.setNegativeButton(SkinUtils.getString2(R.string.cancel), 3);

					builder.setMessage(message);

					final ConfigurableAlertDialog alertDialog = builder.create();

					alertDialog.setClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
								case 100://安装
									alertDialog.dismiss();
									PluginInstallHandler.this.showDownloadProgressDialog(pkgName, param);

									// For one specific package, a user-behaviour statistic is also
									// reported.
									if ("com.xunlei.downloadplatforms.qqbrower".equalsIgnoreCase(pkgName)) {
										StatManager2.getInstance().reportUserBehavior("N326");
									}

									return;
								case 101://点击取消时
									alertDialog.dismiss();
							}
						}
					});
					alertDialog.show();
				} else {

					// The array order must match the indices handled below: 0 installs, 1 stores
					// false as the plugin's flag, and 2 cancels. Focus goes to the last item, and
					// item 0 gets its own colour.
					String[] items = SkinUtils.getStringArray2(R.array.plugin_aertDialog_three_options);

					DialogWrapperBuilder builder = new DialogWrapperBuilder();

					builder.setTitle(message);
					builder.setItems(items);
					builder.setFocusIndex(items.length - 1);

					final DialogWrapper threeOptionDialog = builder.build();

					threeOptionDialog.setItemTextColor(0,
							SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
					threeOptionDialog.setClickListener(new ItemSelectListener() {

						@Override
						public void onItemSelected(int index) {
							switch (index) {
								case 0: //安装
									threeOptionDialog.dismiss();
									PluginInstallHandler.this.showDownloadProgressDialog(pkgName, param);
									threeOptionDialog.dismiss();
									return;
								case 1: //永不安装
									// Stores false as the plugin's flag through PluginService,
									// then closes the dialog without downloading.
									PluginService.getInstance().updatePluginFlag(pkgName, false);
									threeOptionDialog.dismiss();
									break;
								case 2://点击取消时
									threeOptionDialog.dismiss();
							}
						}
					});
					threeOptionDialog.show();
				}
				ret = true;
			} else {

				ret = showDownloadProgressDialog(pkgName, param);
			}
		}

		return ret;
	}

	public void showUpdateDialog(final String pkgName, final Bundle param) {
		// Computed before the empty-name check, so getUpdateType receives pkgName even when it is
		// empty or null.
		boolean showAutoUpdateOption = this.pluginManager.getUpdateType(pkgName) > 0;

		if (TextUtils.isEmpty(pkgName)) {
			return;
		}

		QBPluginItemInfo info = null;

		try {
			info = PluginService.getInstance().getPluginInfo(pkgName);
		} catch (RemoteException e) {
			return;
		}

		// Without plugin info or a title, no dialog is shown.
		if ((info == null) || (TextUtils.isEmpty(info.mTitle))) {
			return;
		}
		// Both branches show the same update dialog with the plugin's detail summary. They differ
		// only on cancel, where the branch without an auto-update option also reopens the plugin
		// with param after marking the entry ignored.
		if (showAutoUpdateOption) {

			//create a dialog
			DialogBuilder builder = new DialogBuilder();
			builder.setPositiveButton(SkinUtils.getString2(R.string.update), 1);
			builder.setNegativeButton(SkinUtils.getString2(R.string.cancel), 3);

			final ConfigurableAlertDialog updateDialog = builder.create();

			updateDialog.addTextLine(PluginManager2.normalizeNewlines(info.mDetailSumary));

			updateDialog.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case 100://升级
							PluginInstallHandler.this.showDownloadProgressDialog(pkgName, param);
							updateDialog.dismiss();
							break;
						case 101://点击取消时
							PluginTaskInfo entry = PluginInstallHandler.this.pluginManager.getPluginEntry(pkgName);
							if (entry != null) {
								// Marks on pluginManager's entry that the user declined this
								// update.
								entry.ignored = true;
							}
							updateDialog.dismiss();
					}
				}
			});
			updateDialog.show();
		} else if (info != null) {
			
			//create a dialog
			DialogBuilder builder = new DialogBuilder();
			builder.setPositiveButton(SkinUtils.getString2(R.string.update), 1);
			builder.setNegativeButton(SkinUtils.getString2(R.string.cancel), 3);

			final ConfigurableAlertDialog updateDialog = builder.create();

			updateDialog.addTextLine(PluginManager2.normalizeNewlines(info.mDetailSumary));

			updateDialog.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case 100://升级
							PluginInstallHandler.this.showDownloadProgressDialog(pkgName, param);
							updateDialog.dismiss();
							break;
						case 101://点击取消时
							PluginTaskInfo entry = PluginInstallHandler.this.pluginManager.getPluginEntry(pkgName);
							if (entry != null) {
								entry.ignored = true;
								PluginInstallHandler.this.pluginManager.showPlugin(pkgName, param);
							}
							updateDialog.dismiss();
					}
				}
			});
			updateDialog.show();
		}
	}

	@Override
	public void onDismiss(DialogInterface dlginterface) {

	}

	@Override
	public void onGetPluginListSucc() {

	}

	@Override
	public void onGetPluginListFailed() {

	}

	@Override
	public void onPluginDownloadCreated(String pkgName, String url, int status) {

	}

	@Override
	public void onPluginDownloadStarted(String pkgName, String url, int totalSize, int progress, int flag) {
		// A callback for any package that PluginService knows updates the single shared bar,
		// whether or not it belongs to the dialog being shown.
		if (!TextUtils.isEmpty(pkgName)) {
			QBPluginItemInfo info = null;

			try {
				info = PluginService.getInstance().getPluginInfo(pkgName);

			} catch (RemoteException e) {

			}

			if ((info == null) || (TextUtils.isEmpty(info.mPackageName))) {
				return;
			}
			// progress is fed to the progress bar as the percentage.
			if (PluginInstallHandler.this.progressBar != null)
				progressBar.setProgress(progress);
		}
	}

	@Override
	public void onPluginDownloadProgress(String pkgName, String url, int totalSize, int progress, int flag) {
		if (!TextUtils.isEmpty(pkgName)) {
			QBPluginItemInfo info = null;

			try {
				info = PluginService.getInstance().getPluginInfo(pkgName);

			} catch (RemoteException e) {

			}

			if ((info == null) || (TextUtils.isEmpty(info.mPackageName))) {
				return;
			}

			// For example, progress 57 sets the bar to 57 and the label to "57%"; the label
			// changes only once contentLayout has been created.
			if (progressBar != null) {
				progressBar.setProgress(progress);
			}
			if ((percentText != null) && (contentLayout != null)) {
				String progressStr = progress + "%";
				percentText.setText(progressStr);
			}
		}
	
	}

	@Override
	public void onPluginDownloadSuccessed(String pkgName, String savePath, String file, String url, int totalSize, int taskId, int flag) {
		if (TextUtils.isEmpty(pkgName))
			return;

		QBPluginItemInfo info = null;

		try {
			info = PluginService.getInstance().getPluginInfo(pkgName);

		} catch (RemoteException e) {

		}

		if ((info == null) || (TextUtils.isEmpty(info.mPackageName))) {
			return;
		}

		// Joins directory and file name with the platform separator. For example, "dir" and
		// "p.apk" give "dir/p.apk" on a '/' system.
		String path = savePath + File.separatorChar + file;

		PluginManager2.getInstance().installPluginAsync(path, info.mPackageName);
		// The download task is deleted with false here, while the cancel path passes true; the
		// install above is already given the full path.
		BrowserEngineManager.getInstance().getDownloadManager().deleteTaskAndFile(taskId, false);
	
	}

	@Override
	public void onPluginDownloadFailed(String pkgName, String savePath, int flag, int errorCode) {
		if (TextUtils.isEmpty(pkgName))
			return;

		QBPluginItemInfo info = null;
		
		try {
			info = PluginService.getInstance().getPluginInfo(pkgName);
		} catch (RemoteException e) {
		}
		// The dialog is closed before the info check, so a failed download closes it even when the
		// info lookup fails. The plugin is disabled only when its info is found.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		} 
		if ((info == null) || (TextUtils.isEmpty(info.mPackageName))) {
			return;
		}
		PluginManager2.getInstance().disablePlugin(info.mPackageName);
	}

	@Override
	public void onPluginInstallSuccessed(final String pkgName, int type) {
		if (!TextUtils.isEmpty(pkgName)) {
			QBPluginItemInfo info = null;
			try {
				info = PluginService.getInstance().getPluginInfo(pkgName);

			} catch (RemoteException e) {

			}

			if ((info == null) || (TextUtils.isEmpty(info.mPackageName))) {
				return;
			}
				// Install success for a known package fills the bar to 100.
				if (progressBar != null)
					progressBar.setProgress(100);
				// The dialog is closed and the plugin opened only when the info has a download URL
				// and its package name matches pkgName ignoring case. The Bundle stored by
				// showDownloadProgressDialog for that package is passed on.
				if ((info != null) && (!TextUtils.isEmpty(info.mUrl)) && (info.mPackageName.equalsIgnoreCase(pkgName))) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}

					Bundle param = pluginManager.pendingBundles.get(info.mPackageName);						
					PluginInstallHandler.this.pluginManager.showPlugin(info.mPackageName, param);
				}
				//移除一个listener
				if(pluginProxy != null)
					pluginProxy.removePluginListener(pkgName, PluginInstallHandler.this);
		}
	}

	@Override
	public void onPluginInstallFailed(String pkgName, int errorCode) {
		if (!TextUtils.isEmpty(pkgName)) {
			QBPluginItemInfo info = null;
			try {
				info = PluginService.getInstance().getPluginInfo(pkgName);

			} catch (RemoteException e) {

			}

			if ((info == null) || (TextUtils.isEmpty(info.mPackageName))) {
				return;
			}
			// Install failure also fills the bar, closes and clears the dialog and unregisters the
			// listener; unlike a download failure, it doesn't disable the plugin.
			if (progressBar != null)
				progressBar.setProgress(100);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			//移除一个listener
			if(pluginProxy != null)
				pluginProxy.removePluginListener(pkgName, PluginInstallHandler.this);
		}
	}

	@Override
	public void onPackageAdd(String pkgName, int type) {
		
	}

	@Override
	public void onPackageRemove(String pkgName, int type) {
		
	}

	@Override
	public void onBindPluginSuccess(QBPluginProxy pluginProxy) {
		// Kept for later listener registration; dialogs opened before this point were shown
		// without one.
		this.pluginProxy = pluginProxy;
	}

	@Override
	public void onBindPluignFailed() {
		
	}
}
