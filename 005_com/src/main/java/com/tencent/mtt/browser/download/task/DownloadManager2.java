/*
 * Manages download tasks for the app through one shared instance built by create. Unfinished rows
 * loaded from DownloadTaskDao live in mAllTasks, tasks that have reported a start live in
 * mRunningTasks, and tasks allowed to run are handed to the DownloadQueue mTaskCache. The manager
 * registers itself as TaskListener on every task it queues, so each task callback comes back here,
 * is written to the database and is passed on to mListeners and the per-id mTaskListeners. A
 * one-second Timer schedules the queue and refreshes progress and notifications, while a worker
 * thread writes buffered chunks to disk; the timer stops once nothing is left to run. Broadcasts
 * drive the rest: network changes pause or resume tasks, and package changes mark APK tasks
 * installed or removed. startTask and removeTask do nothing until loadTasks has set mDbLoaded.
 */
package com.tencent.mtt.browser.download.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.http.Apn;
import com.tencent.common.http.Requester;
import com.tencent.common.plugin.IQBPluginService;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.request.MttRequest;
import com.tencent.mtt.base.request.RequesterFactory;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.notify.NotifyUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.smtt.util.ReflectionUtils;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.StartupCallback;
import com.tencent.mtt.browser.BrowserFlags;
import com.tencent.mtt.browser.appdownload.AppDownloadHelper;
import com.tencent.mtt.browser.download.app.AppDownloadListener;
import com.tencent.mtt.browser.appdownload.DownloadStatManager;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineHelper;
import com.tencent.mtt.browser.plugin.PluginHelper;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.shutdown.ShutdownHandler;
import com.tencent.mtt.browser.update.upgrade.IncrementalUpdateManager;
import com.tencent.mtt.browser.update.upgrade.UpdateManager2;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;
import com.tencent.mtt.external.imageviewer.ImageViewerWindow;
import com.tencent.mtt.external.a.MarketConfig;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.xunleiplug.downloadplatforms.TorrentSeedInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadManager2 implements TaskListener, StartupCallback,
		BroadcastListener {
	/**
	 * Single instance, set only inside the synchronized create.
	 */
	private static DownloadManager2 sInstance = null;
	private static boolean sLoaded = false;
	/**
	 * Listener keyed by task id; every task callback below looks it up after the global listeners
	 * have run. removeTaskListener takes entries out of this map.
	 */
	private Map<Integer, TaskListener> mTaskListeners;
	/**
	 * Global task listeners, guarded by mListenerLock; the constructor installs three of them
	 * before any task exists. addListener ignores duplicates.
	 */
	private List<TaskListener> mListeners;
	/**
	 * Daemon timer behind the one-second update loop; created lazily by startUpdateTimer and
	 * cancelled by stopTimerIfIdle, both under mTimerLock, so at most one runs at a time.
	 */
	private Timer mTimer;
	private final Object mTimerLock = new Object();
	private final Object mListenerLock = new Object();
	/**
	 * Handed out by getSyncLock for callers to synchronize on; nothing in this class locks it.
	 */
	private final Object mSyncLock = new Object();
	/**
	 * Guards mDbLoaded so that two threads calling loadTasks cannot both read the table into
	 * mAllTasks.
	 */
	private final Object mDbLock = new Object();
	/**
	 * One-shot switch: startInfoTask copies its xNotify argument here, and the next completion
	 * read in onTaskCompleted or handleTaskStatus sets it back to true, so false silences only one
	 * completion notice.
	 */
	private boolean mNotifyEnabled = true;
	/**
	 * Copied into each task by addTask and into every listed task by setWifiMode.
	 */
	private boolean mWifiOnly = false;
	private boolean mDbLoaded = false;
	/**
	 * Gates the mobile-network confirmation in createTask and the mobile toast in startTask; this
	 * class never changes it.
	 */
	private boolean mConfirmOnApn = true;
	/**
	 * Becomes true on the first connectivity broadcast; reportTaskStat sends it as field A46 ("0"
	 * once set, "1" before).
	 */
	private boolean mAutoDownload = false;
	/**
	 * Limit compared against the total of pending write buffers in isTaskLimitReached.
	 */
	private int mMaxActiveCount = 128;
	private EngineHelper mHost = null;
	/**
	 * Queue of tasks allowed to run. Several methods treat "getTask(id) != null" as "still
	 * queued", and detaching from it is how a task is paused.
	 */
	DownloadQueue mTaskCache;
	DownloadTaskDao mDbHelper;
	private QBPluginFactory mPluginFactory = null;
	private IQBPluginService mPluginService = null;
	/**
	 * Tasks that have called onTaskStarted; the timer only refreshes these. Each access
	 * synchronizes on the list itself.
	 */
	List<DownloadTask> mRunningTasks;
	/**
	 * Every unfinished task known in memory, kept sorted by task id by addTask. Access
	 * synchronizes on the list; completed tasks are dropped from it in onTaskCompleted.
	 */
	List<DownloadTask> mAllTasks;
	private Context mContext = null;
	/**
	 * Mirrors the preference "key_apk_has_downloaded" so onTaskCreated writes that preference only
	 * once.
	 */
	private boolean mApkDownloaded = false;
	/**
	 * Makes onStartupComplete do its work at most once, even though loadTasks calls it on every
	 * call.
	 */
	private boolean mStartupHandled = false;
	/**
	 * Request waiting for a package to be installed; PACKAGE_ADDED for the matching package
	 * dispatches it.
	 */
	private DownloadTaskInfo2 mPendingRequest = null;

	/**
	 * Background looper for database work: the initial reload, message 1 (update one row), message
	 * 2 (addTaskIfAbsent) and the follow-up request check after a completion.
	 */
	private HandlerThread mDbThread = null;
	private Handler mDbHandler = null;

	TaskNotifier mNotifier;

	/**
	 * Builds the collections first, then registers for broadcasts and adds the three default
	 * listeners, and finally starts the database thread. The full reload is posted to that thread
	 * instead of run here, so construction does not wait on the database.
	 */
	@SuppressLint("UseSparseArrays")
	private DownloadManager2(EngineHelper xEngine,
			QBPluginFactory xPluginFactory,
			IQBPluginService xQBPluginService, TaskHandler xHandler, Context xContext) {

		BrowserEngineManager.getInstance().getSettingsStore();
		mHost = xEngine;
		mPluginFactory = xPluginFactory;
		mPluginService = xQBPluginService;
		mContext = xContext.getApplicationContext();
		// Cached in a static flag; createTask, removeAndDeleteTask and onTaskCompleted read it
		// instead of asking the config again.
		BrowserFlags.sXunleiEnabled = BrowserEngineManager.getInstance().getAppConfigFor(
				mContext).isXunleiPluginEnable();

		mTaskCache = new DownloadQueue(this);
		mRunningTasks = new LinkedList<DownloadTask>();
		mDbHelper = new DownloadTaskDao();
		mNotifier = new TaskNotifier(this, xHandler);
		mListeners = new LinkedList<TaskListener>();
		mTaskListeners = new HashMap<Integer, TaskListener>();
		mTaskObservers = new LinkedList<TaskObserver>();
		mAllTasks = new LinkedList<DownloadTask>();
		mHost.addBroadcastListener(this);
		addListener(new AppDownloadHelper());
		addListener(DownloadStatManager.getInstance());
		addListener(new AppDownloadListener(this));
		mIs3GMode = Apn.is3GOr2GMode();

		if (mDbThread == null) {
			mDbThread = new HandlerThread("download_dbthread");
			mDbThread.start();
		}

		if (mDbHandler == null) {
			// Message 1 writes the task's row while holding the task's monitor, the same lock
			// updateTaskInDb takes, so a write never interleaves with another writer holding that
			// task. Message 2 runs addTaskIfAbsent with a bubble notice. A message without a task
			// object is ignored, and returning false lets Handler.handleMessage run as well.
			mDbHandler = new Handler(mDbThread.getLooper(), new Handler.Callback() {

				public boolean handleMessage(Message msg) {
					DownloadTask task = (DownloadTask) msg.obj;
					if (task != null) {
						switch (msg.what) {
						case 1:
							synchronized (task) {
								mDbHelper.update(task);
							}
							break;
						case 2:
							addTaskIfAbsent(task, false, true);
							break;
						}
					}
					return false;
				}
			});
		}

		mDbHandler.post(new Runnable() {

			public void run() {
				DownloadManager2.this.mDbHelper.reloadAll();
			}
		});
	}

	/**
	 * Only the first call's arguments are used; later calls return the existing instance
	 * unchanged, whatever they pass.
	 */
	public static synchronized DownloadManager2 create(EngineHelper xEngine,
			QBPluginFactory xPluginFactory,
			IQBPluginService xQBPluginService, TaskHandler xHandler, Context xContext) {
		if (sInstance == null) {
			sInstance = new DownloadManager2(xEngine, xPluginFactory,
					xQBPluginService, xHandler, xContext);
		}
		return sInstance;
	}


	public Context getContext() {
		return mContext;
	}

	public TaskNotifier getNotifier() {
		return mNotifier;
	}

	public DownloadTaskDao getDbHelper() {
		return mDbHelper;
	}

	/**
	 * Reads the unfinished rows once, under mDbLock, into mAllTasks. A second call only reruns
	 * onStartupComplete, and mStartupHandled makes that a no-op after the first run. An exception
	 * while reading is swallowed and mDbLoaded is still set, so a read that fails midway leaves
	 * only the rows read before it. The download service is registered only on the first, loading
	 * call, because the early return skips it.
	 */
	public void loadTasks() {
		mApkDownloaded = BrowserEngineManager.getInstance().getAppConfig()
				.getPrefs().getBoolean("key_apk_has_downloaded", false);
		synchronized (mDbLock) {
			if (mDbLoaded) {
				onStartupComplete();
				return;
			}

			mDbHelper.ensureTable();
			Cursor c = null;
			try {
				c = mDbHelper.queryUnfinished();
				if (c != null) {
					while (c.moveToNext()) {
						DownloadTask task = buildTaskFromCursor(c);
						// A row saved with status 7 comes back as 6. startTask only restarts tasks
						// in 6, 5 or 4, so the remap makes such a task restartable after a
						// relaunch.
						if (task.status == 7) {
							task.status = 6;
						}
						mAllTasks.add(task);
					}
				}
			} catch (Exception e) {

			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
			mDbLoaded = true;
			onStartupComplete();
		}
		DownloadServiceProxy.getInstance(
				BrowserEngineManager.getInstance().getContext())
				.setDownloadService(new DownloadTaskService());
	}

	public boolean isLoaded() {
		synchronized (mDbLock) {
			return mDbLoaded;
		}
	}

	public Object getSyncLock() {
		return mSyncLock;
	}

	/**
	 * The id comes from the first database row for the url; an unknown url gives -1 and nothing is
	 * removed.
	 */
	public void removeTaskListener(String xUrl, TaskListener xListener) {
		int tid = queryTaskId(xUrl);
		if (tid != -1) {
			synchronized (mTaskObservers) {
				if (mTaskListeners.containsKey(tid)) {
					mTaskListeners.remove(Integer.valueOf(tid));
				}
			}
		}
	}

	/**
	 * Observers told about deleted tasks and length updates; addTaskObserver skips duplicates.
	 */
	List<TaskObserver> mTaskObservers;

	public void addTaskObserver(TaskObserver xObserver) {
		synchronized (mTaskObservers) {
			if (!mTaskObservers.contains(xObserver)) {
				mTaskObservers.add(xObserver);
			}
		}
	}

	/**
	 * Observers are called while the observer list is locked, so an observer that blocks holds up
	 * deletes, which notify under the same lock.
	 */
	public void notifyTaskLength(DownloadTask xTask, long xLength, long xTotal) {
		synchronized (mTaskObservers) {
			for (TaskObserver mObserver : mTaskObservers)
				mObserver.notifyTaskLength(xTask, xLength, xTotal);
		}
	}

	public void addListener(TaskListener xListener) {
		synchronized (mListenerLock) {
			if (!mListeners.contains(xListener))
				mListeners.add(xListener);
		}
	}

	public void removeListener(TaskListener xListener) {
		synchronized (mListenerLock) {
			mListeners.remove(xListener);
		}
	}

	/**
	 * Looks for the first running task whose url equals xUrl exactly, skipping null entries, tasks
	 * with flag 0x20 and linked tasks. It requeues that task only if the queue still holds it: the
	 * task is pulled out, published once with status 6, then set to 0, saved and queued again. The
	 * result is true only in that case; no match, or a match no longer queued, gives false.
	 */
	public boolean resumeAllTasks(String xUrl) {
		DownloadTask dt = null;
		synchronized (mRunningTasks) {
			for (DownloadTask task : mRunningTasks) {
				if ((task == null) || ((task.getFlags() & 0x20) == 32)
						|| (task.isLinkedTask())) {
					continue;
				}
				if ((task.getUrl() == null) || (!task.getUrl().equals(xUrl)))
					continue;
				dt = task;
				break;
			}
		}

		if (dt != null) {
			boolean resumed = false;
			if ((mTaskCache != null) && (mTaskCache.getTask(dt.getTaskId()) != null)) {
				removeTask(dt.getTaskId());
				dt.status = 6;
				notifyTaskExtEvent(dt);
				dt.status = 0;

				dt.addListener(this);
				mDbHelper.update(dt);
				mTaskCache.addTask(dt);
				resumed = true;
			}
			return resumed;
		}
		return false;
	}

	/**
	 * Adds up the total size of tasks in status 0 whose size is known. For example, tasks of 10
	 * 000 and 4 000 bytes plus one of unknown size (0 or less) give 14 000.
	 */
	public long getUnfinishedSize() {
		synchronized (mAllTasks) {
			long size = 0;
			for (DownloadTask task : mAllTasks) {
				if ((task != null) && (task.getStatus() == 0)
						&& (task.getTotalSize() > 0L)) {
					size += task.getTotalSize();
				}
			}
			return size;
		}
	}

	/**
	 * A size of zero or less means unknown and always passes. Example: 100 000 bytes free and 30
	 * 000 still owed to unfinished tasks leaves 67 952 after the reserve, so a request of 60 000
	 * passes and one of 70 000 fails.
	 */
	public boolean hasEnoughSpace(long xSize) {
		if (xSize > 0L) {
			long size = getUnfinishedSize();
			// keeps a reserve of 2048 on top of the space unfinished tasks still need
			if ((xSize <= 0L)
					|| (AppFileHelper.getSdcardFreeSpaceFor(null) - size
							- 2048L <= xSize)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Entry point for new downloads. It loads the table if needed and rejects a request with
	 * neither url nor originalUrl with a toast. Otherwise it either creates the task at once or
	 * shows a confirmation and returns null; request.listener hears onTaskCreated only on the
	 * create path, possibly with null if createDownloadTask declined.
	 */
	public DownloadTask createTask(DownloadTaskInfo2 request) {
		if (!isLoaded())
			loadTasks();
		if ((request != null)
				&& ((!TextUtils.isEmpty(request.url)) || (!TextUtils
						.isEmpty(request.originalUrl)))) {
			DownloadTask job = null;

			// When BrowserFlags.sXunleiEnabled is off, urls matched by UrlUtils2.isXunleiUrl are
			// refused. A dialog goes up on the main thread 200 ms later and no task is made. Its
			// message depends on whether the plugin directory exists.
			if ((!BrowserFlags.sXunleiEnabled)
					&& UrlUtils2.isXunleiUrl(request.url)) {
				final String pluginPath = PluginHelper.getPluginDir(getContext())
						+ File.separator + "com.xunlei.downloadplatforms.qqbrower"
						+ File.separator;

				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					public void run() {
						String message = "";

						if (TextUtils.isEmpty(pluginPath))
							message = SkinUtils
									.getString2(R.string.xunlei_plugin_stop_new);
						else if (new File(pluginPath).exists()) {
							message = SkinUtils
									.getString2(R.string.xunlei_plugin_stop_old);
						} else {
							message = SkinUtils
									.getString2(R.string.xunlei_plugin_stop_new);
						}

						DialogBuilder builder = new DialogBuilder();
						builder.setPositiveButton(SkinUtils.getString2(R.string.ok),
								1);
						builder.setMessage(message);
						final ConfigurableAlertDialog dialog = builder.create();
						dialog.setClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								int id = v.getId();
								switch (id) {
								case 100:
									dialog.dismiss();
								}
							}
						});
						dialog.show();
					}
				}
				, 200L);

				return null;
			}

			BrowserPrefs settings = BrowserEngineManager.getInstance()
					.getPrefsStore();

			// On a 2G or 3G network with the non-Wi-Fi limit on, requests from sources 1, 3 and 6
			// are checked here. Source 3 starts with only a warning toast; sources 1 and 6 get the
			// mobile-network confirmation instead of a task.
			if (mConfirmOnApn
					&& (settings.isDownloadLimitNonwifi())
					&& (Apn.is3GOr2GMode())
					&& ((request.source == 1)
							|| (request.source == 3) || (request.source == 6))) {
				if (request.source == 3) {
					ToastUtils.show(
							R.string.download_apn_changed_note, Toast.LENGTH_LONG);
					job = createDownloadTask(request);
					if (request.listener != null)
						request.listener.onTaskCreated(job);
				} else {
					getNotifier().showMobileNetworkConfirm(request);
				}

			} else {
				// For other sources, the confirmation is shown only for requests that will be
				// added as tasks and that are not already marked confirmRequired, not
				// startDirectly and without flag 0x20. Any of those skips the dialog and creates
				// the task.
				boolean apnConfirm = (mConfirmOnApn)
						&& (settings.isDownloadLimitNonwifi())
						&& (Apn.is3GOr2GMode());

				if (apnConfirm) {
					apnConfirm = request.addAsTask;

					if (request.confirmRequired) {
						apnConfirm = false;
					}

					if (request.startDirectly) {
						apnConfirm = false;
					}

					if ((request.flags & 0x20) != 0)
						apnConfirm = false;
				}

				if (apnConfirm) {
					getNotifier().showMobileNetworkConfirm(request);
				} else {
					job = createDownloadTask(request);
					if (request.listener != null) {
						request.listener.onTaskCreated(job);
					}
				}
			}

			return job;
		}
		ToastUtils.show(
				SkinUtils.getString2(R.string.download_address_empty), Toast.LENGTH_SHORT);
		return null;
	}

	/**
	 * Applies the per-request tweaks and the free-space checks, then picks one of four paths. A
	 * request not added as a task gets an info task; startDirectly runs createAndStartTask;
	 * confirmRequired goes to the dialog route; anything else becomes a queued task. Every
	 * free-space refusal calls request.listener.onTaskCancelled and returns null.
	 */
	DownloadTask createDownloadTask(DownloadTaskInfo2 request) {
		DownloadTask job = null;

		if (request != null) {
			if (request.silent) {
				// Marks silent requests with flag 16777216 before the task is built, so the flag
				// is carried into the stored row.
				request.flags |= 16777216;
			}

			// On Wi-Fi, a referer containing this exact page string clears confirmRequired, so the
			// request skips the confirmation path below.
			if ((!TextUtils.isEmpty(request.referer))
					&& (Apn.isWifiMode())) {
				String referer = request.referer;

				if (referer
						.contains("http://video.example/d/downapp.html?ptag=87&islogo=1")) {
					request.confirmRequired = false;
				}

			}

			// Plugin files on a supported CPU over Wi-Fi prepare plugin session 1 now; the
			// download itself still goes through the normal path below.
			if ((FileUtils2.isPluginFile(request.fileName, null))
					&& (CpuInfoUtils.isSupportedCPU())
					&& (Apn.isWifiMode())) {
				QBZipPluginSessionManager QBZipPluginManager = QBZipPluginSessionManager
						.getInstance(BrowserEngineManager.getInstance().getContext());
				QBZipPluginManager.getPluginSession(1, null).prepare();
			}

			// Space is checked only for requests that need no confirmation and are not plugin
			// files; confirmed requests are checked later, when they come back through this
			// method.
			if ((!request.confirmRequired)
					&& (!FileUtils2.isPluginFile(request.fileName, request.mimeType))) {
				// With a second storage present, lack of space shows the no-space dialog. On
				// KitKat and later, a pending storage-switch notice for storage types 1 or 2 also
				// cancels this request. That notice is cleared before the listener is told, so it
				// appears once.
				if (StorageUtils.hasMultipleStorages()
						&& (StorageUtils.getSecondaryStorageDir() != null)) {
					BrowserPrefs settings = BrowserEngineManager
							.getInstance().getPrefsStore();
					if (!hasEnoughSpace(request.fileSize)) {
						getNotifier().showNoSpaceDialog(request, false);
						if (request.listener != null) {
							request.listener.onTaskCancelled(request);
						}
						return null;
					}
					if ((DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT)
							&& (settings.isSdcardSwitchNotifyNeeded())
							&& ((settings.getDownloadStorageType() == 1) || (settings
									.getDownloadStorageType() == 2))) {
						getNotifier().showNoSpaceDialog(request, true);
						settings.setSdcardSwitchNotifyNeeded(false);
						if (request.listener != null) {
							request.listener.onTaskCancelled(request);
						}
						return null;
					}

				} else if (!hasEnoughSpace(request.fileSize)) {
					ToastUtils.show(
							SkinUtils
									.getString2(R.string.error_code_no_space),
							Toast.LENGTH_SHORT);
					if (request.listener != null) {
						request.listener.onTaskCancelled(request);
					}
					return null;
				}

			}

			// The info task is neither saved nor queued; startInfoTask runs it on its own thread.
			if (!request.addAsTask) {
				job = startInfoTask(request.url, null, request.fileFolderPath, request.fileName,
						request.notifyEnabled);
			} else if ((request.startDirectly)) {
				job = createAndStartTask(request);
			} else if (request.confirmRequired) {
				dispatchRequestInternal(request, request.requestCallback);
			} else {
				// Flag 1073741824 turns off the "added to list" toast.
				if ((request.flags & 1073741824) != 0) {
					request.showNotice = false;
				}

				if ((!UrlUtils2.isXunleiUrl(request.url))
						&& (request.showNotice)) {
					// The sign bit (-2147483648) picks the Wi-Fi-task toast. Otherwise the normal
					// toast appears only when bit 32 is clear, since a masked positive bit is
					// either 0 or 32.
					if ((request.flags & -2147483648) != 0) {
						NotifyUtils
								.postToastWithOptions(SkinUtils
										.getString2(R.string.notify_wifitask_add_to_task_list),
										"",
										request.noticeFlag);
					} else if ((request.flags & 32) <= 0) {
						NotifyUtils
								.postToastWithOptions(SkinUtils
										.getFormattedString(
												R.string.notify_add_to_task_list,
												new Object[] { Boolean
														.valueOf(request.noticeFlag) }),
										SkinUtils
												.getString2(R.string.notify_check_img),
										request.noticeFlag);
					}

				}

				DownloadTask task = buildTaskFromRequest(request);

				// An earlier row for the same url is deleted along with its file when it cannot
				// resume or the request forces a restart, so the new task starts from byte zero.
				DownloadTask old_task = getTaskByUrlAny(request.url);
				if ((old_task != null)
						&& ((!old_task.supportsResume()) || (request.forceRestart))) {
					deleteTaskAndFile(old_task.getTaskId(), true);
				}

				String newName = request.title;
				if (!TextUtils.isEmpty(newName)) {
					task.setAnnotation(newName);
				}

				// addNewTask gives null for tasks routed to addTaskIfAbsent, and then job stays
				// null.
				DownloadTask added = addNewTask(task);
				if (added != null) {
					// an older task with the same url was returned instead of the new one
					if (added != task) {
						// For an existing task in status 1, 2, 6, 5 or 4, the task is restarted
						// unless it must wait for Wi-Fi and Wi-Fi is off, in which case it is only
						// flagged as paused for the network. A task in status 7 is resumed and the
						// caller gets null.
						byte state = added.status;
						if ((state == 1) || (state == 2) || (state == 6)
								|| (state == 5) || (state == 4)) {
							if ((!added.isWifiOnly()) && (!added.isWaitingForWifi())
									|| (Apn.isWifiMode()))
								startTask(added);
							else {
								added.setPausedForNetwork(true);
							}

							BrowserEngineManager.getInstance()
									.getSecurityManager()
									.check(request.url, request.fileName, 1, null, false);

							return added;
						}
						if (state == 7) {
							added.resume();
							return null;
						}
					}
					// A task that may only use Wi-Fi is taken back out of the queue when Wi-Fi is
					// off, and held in status 6 until resumeWifiTasks starts it.
					if ((added.isWifiOnly()) || (added.isWaitingForWifi())) {
						if (!Apn.isWifiMode()) {
							removeTask(added.getTaskId());
							added.status = 6;
							added.setPausedForNetwork(true);
						}
					}
					job = added;
				}
			}
		}

		return job;
	}

	/**
	 * Maps one database row to a DownloadTask without moving the cursor. getColumnIndexOrThrow
	 * throws IllegalArgumentException for a missing column, and every caller catches Exception
	 * around it. Mapping goes by column name: "versionname" feeds setVersionName, "extend_7" feeds
	 * extraInfo and "extend_8" feeds setQua. "extend_1" is the constructor's last argument.
	 */
	public static DownloadTask buildTaskFromCursor(Cursor xCursor) {
		DownloadTask task = null;
		if (xCursor == null) {
			return null;
		}
		int columnId_id = xCursor.getColumnIndexOrThrow("id");
		int columnId_status = xCursor.getColumnIndexOrThrow("status");
		int columnId_url = xCursor.getColumnIndexOrThrow("url");
		int columnId_filename = xCursor.getColumnIndexOrThrow("filename");
		int columnId_filefolderpath = xCursor
				.getColumnIndexOrThrow("filefolderpath");
		int columnId_downloadsize = xCursor
				.getColumnIndexOrThrow("downloadsize");
		int columnId_totalsize = xCursor.getColumnIndexOrThrow("totalsize");
		int columnId_supportresume = xCursor
				.getColumnIndexOrThrow("supportresume");
		int columnId_referer = xCursor.getColumnIndexOrThrow("referer");
		int columnId_flag = xCursor.getColumnIndexOrThrow("flag");
		int columnId_costtime = xCursor.getColumnIndexOrThrow("costtime");
		int columnId_createdate = xCursor.getColumnIndexOrThrow("createdate");
		int columnId_donedate = xCursor.getColumnIndexOrThrow("donedate");
		int columnId_etag = xCursor.getColumnIndexOrThrow("etag");
		int columnId_threadnum = xCursor.getColumnIndexOrThrow("threadnum");
		int columnId_annotation = xCursor.getColumnIndexOrThrow("annotation");
		int columnId_annotationext = xCursor
				.getColumnIndexOrThrow("annotationext");
		int columnId_extend1 = xCursor.getColumnIndexOrThrow("extend_1");
		int columnId_extend2 = xCursor.getColumnIndexOrThrow("extend_2");
		int columnId_extend3 = xCursor.getColumnIndexOrThrow("extend_3");
		int columnId_extend4 = xCursor.getColumnIndexOrThrow("extend_4");
		int columnId_extend5 = xCursor.getColumnIndexOrThrow("extend_5");
		int columnId_extend6 = xCursor.getColumnIndexOrThrow("extend_6");
		int columnId_extend7 = xCursor.getColumnIndexOrThrow("versionname");
		int columnId_extend8 = xCursor.getColumnIndexOrThrow("extend_7");

		Long costtime = Long.valueOf(xCursor.getLong(columnId_costtime));
		task = new DownloadTask(xCursor.getInt(columnId_id),
				(byte) xCursor.getInt(columnId_status),
				xCursor.getString(columnId_url),
				xCursor.getString(columnId_filename),
				xCursor.getString(columnId_filefolderpath),
				xCursor.getLong(columnId_downloadsize),
				xCursor.getLong(columnId_totalsize),
				xCursor.getInt(columnId_supportresume) == 1,
				xCursor.getString(columnId_referer),
				xCursor.getInt(columnId_flag), true,
				costtime.longValue(), xCursor.getString(columnId_extend1));

		String qua = xCursor.getString(xCursor.getColumnIndexOrThrow("extend_8"));
		task.setQua(qua);

		Long create_date = Long
				.valueOf(xCursor.getLong(columnId_createdate));
		task.setCreateTime(create_date.longValue());

		Long done_date = Long.valueOf(xCursor.getLong(columnId_donedate));
		task.setDoneTime(done_date.longValue());

		String etag = xCursor.getString(columnId_etag);
		task.setEtag(etag);

		int threadNum = xCursor.getInt(columnId_threadnum);
		task.setThreadNum(threadNum);

		String annotation = xCursor.getString(columnId_annotation);
		task.setAnnotation(annotation);

		String annotationExt = xCursor.getString(columnId_annotationext);
		task.setAnnotationExt(annotationExt);

		long extend_2 = xCursor.getLong(columnId_extend2);
		task.setExtendSize(extend_2);

		String extend_3 = xCursor.getString(columnId_extend3);
		task.setUrlBeforeRedirect(extend_3);

		String extend_4 = xCursor.getString(columnId_extend4);
		task.setPostData(extend_4);

		String extend_7 = xCursor.getString(columnId_extend7);
		task.setVersionName(extend_7);

		String extend_8 = xCursor.getString(columnId_extend8);
		task.extraInfo = extend_8;

		task.onLoaded();

		return task;
	}

	/**
	 * Creates the timer only if none exists, under mTimerLock; the first tick comes after one
	 * second and then one every second. Each tick schedules the queue, copies mRunningTasks so row
	 * writes happen outside the list lock, refreshes speed and progress and saves each task.
	 * Notifications are updated only for visible, still-queued tasks in status 1 or 2. If any task
	 * is running the tick makes sure the writer thread is alive, and it ends with stopTimerIfIdle.
	 * Throwables from setting this up are swallowed.
	 */
	private void startUpdateTimer() {
		try {
			synchronized (mTimerLock) {
				if (mTimer == null) {
					mTimer = new Timer("DownloadManager", true);
					mTimer.schedule(new TimerTask() {
						public void run() {
							mTaskCache.scheduleTasks();

							List<DownloadTask> cacheTasks = null;
							synchronized (mRunningTasks) {
								cacheTasks = new LinkedList<DownloadTask>(
										mRunningTasks);
							}

							for (DownloadTask task : cacheTasks) {
								task.updateSpeed();
								task.syncProgress();

								mDbHelper.update(task);
								boolean inCache = mTaskCache.getTask(task.getTaskId()) == null ? false : true;

								if ((!task.isHidden())
										&& (inCache)
										&& ((task.status == 1)
												|| (task.status == 2))) {
									mNotifier.updateNotification(task);
								}
							}

							if (cacheTasks.size() > 0) {
								startTaskUpdateThread();
							}
							stopTimerIfIdle();
						}
					}, 1000L, 1000L);
				}
			}
		} catch (Throwable e) {
		}
	}

	Thread mWorkerThread;

	/**
	 * Starts a writer only when none is alive. Each pass copies mAllTasks and takes at most one
	 * chunk per task: a written chunk goes back to BufferPool, a failed one is pushed back for a
	 * later pass. When the queue is empty it also syncs progress and saves the row, since the
	 * timer that normally does that may be stopping. The thread exits after the first pass that
	 * found no chunk anywhere. A chunk that keeps failing is pushed back each pass and counts as
	 * data, so the loop continues.
	 */
	public void startTaskUpdateThread() {
		try {
			if ((mWorkerThread == null) || (!mWorkerThread.isAlive())) {
				mWorkerThread = new Thread() {
					public void run() {
						while (true) {
							boolean done = false;
							List<DownloadTask> cacheTasks = null;
							synchronized (mAllTasks) {
								cacheTasks = new LinkedList<DownloadTask>(
										mAllTasks);
							}
							if (cacheTasks.size() > 0) {
								boolean hasData = false;
								for (DownloadTask task : cacheTasks) {
									if (task == null) {
										continue;
									}
									BufferPool.Chunk chunk = task.pollBuffer();
									if (chunk != null) {
										if (task.writeChunk(chunk))
											BufferPool.recycle(chunk);
										else {
											task.pushBackChunk(chunk);
										}
										if (!mTaskCache.hasTasks()) {
											task.syncProgress();
											mDbHelper.update(task);
										}

										hasData = true;
									}
								}

								if (hasData)
									continue;
								done = true;
							} else {
								done = true;
							}

							if (done)
								break;
						}
						mWorkerThread = null;
					}
				};
				if (mWorkerThread != null)
					mWorkerThread.start();
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Holds the task's monitor during the write, matching message 1 on the database thread.
	 */
	public void updateTaskInDb(DownloadTask xTask) {
		if (mDbHelper != null)
			synchronized (xTask) {
				mDbHelper.update(xTask);
			}
	}

	/**
	 * Runs only when the queue is empty. Hidden auto-start tasks in status 0, 6, 7, 1 or 2 are
	 * passed to startTask and counted, even though startTask changes only 6, 5 and 4. Any counted
	 * task keeps the timer alive. Example: one hidden auto-start task in status 0 gives a count of
	 * 1, so the timer keeps ticking.
	 */
	void stopTimerIfIdle() {
		if (!mTaskCache.hasTasks()) {
			int count = 0;
			List<DownloadTask> tasks = getTasksByState(true);
			for (DownloadTask task : tasks) {
				if (((task.status == 0) || (task.status == 6)
						|| (task.status == 7) || (task.status == 1) || (task.status == 2))
						&& (task.isHidden()) && (task.isAutoStart())) {
					startTask(task);
					++count;
				}

			}

			if (count == 0)
				synchronized (mTimerLock) {
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
				}
		}
	}

	/**
	 * Stores the mode for future tasks as well as applying it to every listed task.
	 */
	public void setWifiMode(boolean xEnable) {
		mWifiOnly = xEnable;
		synchronized (mAllTasks) {
			for (DownloadTask task : mAllTasks)
				task.setWifiOnlyMode(xEnable);
		}
	}

	/**
	 * Two copies are updated. The first in-memory task whose url matches ignoring case stops being
	 * temporary and has its final status shown if visible. Then the first database row for the
	 * exact url is read: a temporary row is made permanent and saved. If the request does not
	 * continue downloading, a hidden row is made visible and saved.
	 */
	public void refreshTask(DownloadTaskInfo2 xRequest) {
		String url = xRequest.url;
		if (!TextUtils.isEmpty(url)) {
			synchronized (mAllTasks) {
				for (DownloadTask t : mAllTasks) {
					if (!url.equalsIgnoreCase(t.getUrl())) {
						continue;
					}
					t.setTemporary(false);
					if ((!t.isSilent()) && (!t.isHidden()))
						handleTaskStatus(t);

					break;
				}

			}

			DownloadTask task = getTaskByUrl(url);
			if ((task != null) && (task.isTemporary())) {
				task.setTemporary(false);
				updateTaskInDb(task);
				if ((!task.isSilent()) && (!task.isHidden()))
					handleTaskStatus(task);
			}

			if ((task != null) && (!xRequest.continueDownload)
					&& (!task.isTemporary()) && (task.isHidden())) {
				task.setHidden(false);
				updateTaskInDb(task);
			}
		}
	}

	/**
	 * Marks the task both in memory (url compared ignoring case) and in its saved row as hidden
	 * and auto-start. stopTimerIfIdle and onStartupComplete then pick it up; nothing is started
	 * here.
	 */
	public void resumeTask(String xUrl) {
		if (!TextUtils.isEmpty(xUrl)) {
			synchronized (mAllTasks) {
				for (DownloadTask t : mAllTasks) {
					if (!xUrl.equalsIgnoreCase(t.getUrl())) {
						continue;
					}
					t.setAutoStart(true);
					t.setHidden(true);

					break;
				}
			}

			DownloadTask task = getTaskByUrl(xUrl);
			if (task != null) {
				task.setAutoStart(true);
				task.setHidden(true);
				updateTaskInDb(task);
			}
		}
	}

	/**
	 * Status 3 cancels the progress notification and may show the completion notice, reading and
	 * resetting mNotifyEnabled. Status 5 cancels the notification and, when enabled, shows the
	 * summary from notifyFinishedTasks. Hidden tasks and other statuses get nothing.
	 */
	private void handleTaskStatus(DownloadTask task) {
		byte state = task.getStatus();
		if (state == 3) {
			if (!task.isHidden()) {
				mNotifier.cancelNotification(task);

				boolean notify = mNotifyEnabled;
				mNotifyEnabled = true;
				if ((notify) && (task.shouldNotifyComplete()))
					mNotifier.showCompleteNotification(task);
			}
		} else if (state == 5) {
			if (!task.isHidden()) {
				mNotifier.cancelNotification(task);
				if (mNotifyEnabled)
					notifyFinishedTasks(task);
			}
		}
	}

	/**
	 * Counts visible tasks in status 5, splitting them by flag 262144. Example: three such tasks,
	 * one carrying the flag, give a success count of 1 and a failed count of 2. No notification
	 * appears when both counts are zero.
	 */
	private void notifyFinishedTasks(DownloadTask xTask) {
		List<DownloadTask> list = getTasksByState(false);
		if ((list != null) && (!list.isEmpty())) {
			int success_count = 0, hasFailed_count = 0;

			for (DownloadTask dt : list)
				if ((dt != null) && (!dt.isHidden())
						&& (dt.getStatus() == 5)) {
					if (dt.hasFlag(262144))
						++success_count;
					else {
						++hasFailed_count;
					}
				}
			if (success_count + hasFailed_count != 0)
				mNotifier.showFailedNotification(hasFailed_count, success_count, xTask);
		}
	}

	/** Gives the download code the database it shares with the app; set once by the application. */
	public static interface DatabaseProvider {
		SQLiteDatabase getDatabase();
	}

	static Context sAppContext;
	static DatabaseProvider sDatabaseProvider;

	/** Called by the application before any download work: its context and database. */
	public static void init(Context context, DatabaseProvider provider) {
		sAppContext = context;
		sDatabaseProvider = provider;
	}

	/**
	 * Both methods are called on the deleting thread, never on the main thread.
	 */
	public static abstract interface FileDeleteCallback {
		public abstract void onDeleteSucceeded(File file);

		public abstract void onDeleteFailed(File file);
	}

	/**
	 * Removes the download files and then the related files. The reported success depends only on
	 * AppFileHelper.deleteDownloadFiles; a null file ends the thread without calling back.
	 */
	private class DeleteFileThread extends Thread {
		File file = null;
		DownloadManager2.FileDeleteCallback callback = null;

		public DeleteFileThread(File file,
				DownloadManager2.FileDeleteCallback callback) {
			setName("DeleteFileThread");
			this.file = file;
			this.callback = callback;
		}

		public void run() {
			if (file == null) {
				return;
			}
			String path = file.getParent();
			String filename = file.getName();
			boolean ret = AppFileHelper.deleteDownloadFiles(path, filename);
			AppFileHelper.deleteRelatedFiles(filename, path);
			if (callback != null)
				if (ret) {
					callback.onDeleteSucceeded(file);
				} else
					callback.onDeleteFailed(file);
		}
	}

	/**
	 * Deletes a list of files with a bounded number of threads. start launches up to maxConcurrent
	 * threads, and each callback launches the next file, so no more than maxConcurrent deletions
	 * run at once. Example: 12 files with a limit of 5 start 5 threads, leaving 7 to follow one
	 * per finished callback. Removing the parent folder forces a limit of 1.
	 */
	private class FileDeleteQueue implements
			DownloadManager2.FileDeleteCallback {
		private ArrayList<File> files = null;
		private DownloadManager2.FileDeleteCallback callback;
		private int maxConcurrent = 5;
		private boolean deleteParentIfEmpty = false;

		public FileDeleteQueue(ArrayList<File> files,
				DownloadManager2.FileDeleteCallback callback, boolean removeParentIfEmpty) {
			this.files = files;
			this.callback = callback;
			deleteParentIfEmpty = removeParentIfEmpty;
			if (removeParentIfEmpty)
				maxConcurrent = 1;
			else
				maxConcurrent = 5;
		}

		public FileDeleteQueue(ArrayList<File> files,
				DownloadManager2.FileDeleteCallback callback) {
			this(files, callback, false);
		}

		public void start() {
			if (files == null) {
				return;
			}

			// Files are removed from the shared list as they are launched, so deleteNext never
			// hands out the same file twice.
			synchronized (files) {
				int index = 0;
				for (Iterator<File> iterator = files.iterator(); iterator
						.hasNext();) {
					File f = iterator.next();
					iterator.remove();
					new DownloadManager2.DeleteFileThread(f, this).start();
					++index;
					if (index >= maxConcurrent) {
						break;
					}
				}
			}
		}

		public void onDeleteFailed(File file) {
			if (callback != null) {
				callback.onDeleteFailed(file);
			}
			deleteNext();
		}

		public void onDeleteSucceeded(File file) {
			if (callback != null) {
				callback.onDeleteSucceeded(file);
			}

			// The parent folder goes only after the list is already empty, and only if the folder
			// has no children left.
			if ((deleteParentIfEmpty) && (files != null)
					&& (files.size() <= 0)) {
				File parent = file.getParentFile();
				if (parent.isDirectory()) {
					File[] children = parent.listFiles();
					if ((children == null) || (children.length <= 0))
						parent.delete();
				}
			}
			deleteNext();
		}

		/**
		 * A thread that cannot be created because of OutOfMemoryError is skipped, and the chain of
		 * deletions stops there.
		 */
		private void deleteNext() {
			File f = null;
			if (files != null) {
				synchronized (files) {
					if (!files.isEmpty()) {
						f = files.remove(0);
					}
				}
			}
			if (f != null)
				try {
					new DownloadManager2.DeleteFileThread(f, this).start();
				} catch (OutOfMemoryError e) {
				}
		}
	}

	/**
	 * On the caller's thread the tasks are pulled from both lists and the queue, marked deleted
	 * and have their notifications cancelled, so the UI stops seeing them at once. A background
	 * thread then stops them, chooses files, deletes the rows in one transaction, syncs video
	 * data, drops url records, reports statistics and tells observers with state 8. With f set,
	 * only preDeleteFiles are deleted. Otherwise the file of every task whose saved status is not
	 * 3 is deleted.
	 */
	public void deleteTasks(final ArrayList<Integer> taskIds, final boolean f,
			final FileDeleteCallback callback, final ArrayList<File> preDeleteFiles,
			final ArrayList<String> xUrls) {
		final ArrayList<File> files = new ArrayList<File>();
		final HashMap<Integer, DownloadTaskInfo2> stats = new HashMap<Integer, DownloadTaskInfo2>();

		final ArrayList<DownloadTask> extractedTasks;
		synchronized (mAllTasks) {
			extractedTasks = extractTasks(taskIds, mAllTasks);
		}

		final ArrayList<DownloadTask> extractedRunningTasks;
		synchronized (mRunningTasks) {
			extractedRunningTasks = extractTasks(taskIds, mRunningTasks);
		}

		detachTasks(extractedTasks);
		detachTasks(extractedRunningTasks);

		new Thread(new Runnable() {
			public void run() {
				stopTasks(extractedTasks);
				stopTasks(extractedRunningTasks);

				for (Iterator<Integer> i = taskIds.iterator(); i.hasNext(); ) {
					int id = i.next();
					DownloadTask task = getTaskById(id);
					if (task == null) {
						continue;
					}
				}

				SQLiteDatabase db = mDbHelper.getDatabase();
				if (db != null) {
					try {
						db.beginTransaction();
						File file;
						if (f) {
							if (preDeleteFiles != null) {
								files.addAll(preDeleteFiles);
							}
							for (Iterator<Integer> i = taskIds.iterator(); i.hasNext();) {
								int id = i.next();
								DownloadTask task = getTaskById(id);
								if (task == null)
									continue;
							}
							new DownloadManager2.FileDeleteQueue(files,
									callback).start();
						} else {
							// Files are looked up from rows before the delete loop below, inside
							// the same transaction, so the rows still exist here.
							for (Iterator<Integer> i = taskIds.iterator(); i.hasNext();) {
								int id = i.next();
								DownloadTask task = getTaskById(id);
								if (task != null) {
									task.getUrl();
									if (task.getStatus() != 3) {
										file = DownloadManager2.getTaskFile(task);
										files.add(file);
									}
								}
							}
							if ((files != null) && (files.size() > 0)) {
								new DownloadManager2.FileDeleteQueue(files,
										callback).start();
							}
						}

						for (Iterator<Integer> i = taskIds.iterator(); i.hasNext();) {
							int id = i.next();
							mDbHelper.delete(id);
						}

						db.setTransactionSuccessful();
					} catch (Exception e) {

					} finally {
						// If ending the transaction fails, the thread returns before the video
						// sync, statistics and observer calls.
						try {
							if (db != null)
								db.endTransaction();
						} catch (Exception e) {
							return;
						}
					}
					IVideoDataManager VDManager = BrowserEngineManager
							.getInstance().getVideoDataManager();
					if (VDManager != null) {
						VDManager.syncDownloadTaskStatus(taskIds);
					}
					BrowserEngineManager.getInstance().getSecurityManager().getUrlRecorder()
							.removeUrls(xUrls);

					// extractTasks already removed these ids from mAllTasks, so this loop matches
					// only tasks added back meanwhile. Ids with no entry get a bare request with
					// completed set in the observer loop below.
					synchronized (mAllTasks) {
						for (DownloadTask task : mAllTasks) {
							if ((task != null) && (taskIds.contains(task.getTaskId()))) {
								Integer id = task.getTaskId();
								DownloadTaskInfo2 request = new DownloadTaskInfo2();
								request.taskId = id;
								request.url = task.getUrl();
								request.annotation = task.getAnnotation();
								request.flags = task.getFlags();
								request.createTime = task.getCreateTime();
								stats.put(id, request);
								final DownloadTask dc = new DownloadTask(task);
								RoutineDaemon.getInstance().post(new Runnable() {
									public void run() {
										DownloadManager2.this.reportTaskStat(dc,
												-1, true, false, true, -1, -1, -1L, -1L);
									}
								});
							}
						}
					}

					synchronized (mTaskObservers) {
						for (Iterator<Integer> i = taskIds.iterator(); i.hasNext();) {
							Integer id = i.next();
							DownloadTaskInfo2 request = stats.get(id);
							if (request == null) {
								request = new DownloadTaskInfo2();
								request.taskId = id;
								request.completed = true;
							}
							request.setState(8);

							for (DownloadManager2.TaskObserver o : mTaskObservers)
								o.notifyTaskDeleted(request);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Does nothing before loadTasks. For any status other than 3 the in-memory instance with that
	 * id is used instead of the argument, so copies read from the database still drive the live
	 * task; an id not in memory does nothing. Only status 6, 5 or 4 is restarted, as status 0 with
	 * this manager listening, the row saved, the task queued and the timer running. Example: a
	 * task already in status 1 is left alone.
	 */
	public void startTask(DownloadTask xTask) {
		if ((xTask != null) && (mDbLoaded)) {
			DownloadTask task = xTask;
			byte state = task.getStatus();
			if (state != 3) {
				task = getTaskFromMemory(xTask.getTaskId());
			}

			if ((task != null)
					&& ((task.status == 6) || (task.status == 5) || (task.status == 4))) {
				task.setPausedForNetwork(false);
				task.status = 0;

				task.addListener(this);
				mDbHelper.update(task);
				mTaskCache.addTask(task);
				startUpdateTimer();
				BrowserPrefs settings = BrowserEngineManager.getInstance()
						.getPrefsStore();

				if ((!task.isHidden()) && (mConfirmOnApn)
						&& (settings.isDownloadLimitNonwifi()) && (Apn.is3GOr2GMode()))
					ToastUtils.show(
							R.string.download_apn_changed_note, Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Pauses a task without deleting it. The task leaves the queue and the running list, this
	 * manager stops listening, and its row and notification are refreshed. A non-temporary task is
	 * reported as automatic. Returns the detached task, or null when it was not queued or the
	 * table is not loaded.
	 */
	public DownloadTask removeTask(int taskId) {
		if (!mDbLoaded)
			return null;
		DownloadTask task = mTaskCache.detachTask(taskId);
		if (task != null) {
			synchronized (mRunningTasks) {
				mRunningTasks.remove(task);
			}
			synchronized (task) {
				task.removeListener(this);
			}
			mDbHelper.update(task);
			mNotifier.cancelNotification(task);
			if (!task.isTemporary()) {
				final DownloadTask dc = task;
				RoutineDaemon.getInstance().post(new Runnable() {
					public void run() {
						DownloadTask task = new DownloadTask(dc);
						DownloadManager2.this.reportTaskStat(task, -1, true,
								true, false, -1, -1, -1L, -1L);
					}

				});
			}
		}
		return task;
	}

	/**
	 * Same detach steps as removeTask, except that the statistic, sent only when asked, is
	 * reported as a cancel, and it works before loadTasks.
	 */
	private DownloadTask detachTask(int taskId, boolean xReportStat) {
		final DownloadTask task = mTaskCache.detachTask(taskId);
		if (task != null) {
			synchronized (mRunningTasks) {
				mRunningTasks.remove(task);
			}
			synchronized (task) {
				task.removeListener(this);
			}
			mDbHelper.update(task);
			mNotifier.cancelNotification(task);
			if ((!task.isTemporary()) && (xReportStat)) {
				RoutineDaemon.getInstance().post(new Runnable() {
					public void run() {
						DownloadTask copy = new DownloadTask(task);
						DownloadManager2.this.reportTaskStat(copy, -1, true,
								false, true, -1, -1, -1L, -1L);
					}
				});
			}
		}
		return task;
	}

	/**
	 * Restarts a task from scratch under a new id. A completed audio or video file that is playing
	 * is refused with a toast. Otherwise the task is detached, its row re-read into a copy with id
	 * -1 and no downloaded bytes, and its files deleted unless it is linked. When
	 * BrowserFlags.sXunleiEnabled is off and the task is one of those tasks, only a dialog is
	 * shown and null returned; else the old row and list entries go and the copy is added back.
	 */
	public DownloadTask removeAndDeleteTask(int taskId) {
		if (!mDbLoaded) {
			return null;
		}
		DownloadTask task = getTaskById(taskId);
		if ((task != null) && ((task.isVideoFile()) || (task.isAudioFile()))
				&& (task.getStatus() == 3)
				&& (VideoPlayerManager.getInstance().getActivePlayer(task.getUrl()) != null)) {
			ToastUtils.show(
					SkinUtils
							.getFormattedString(R.string.dl_del_playing_video,
									new Object[] { task.getFileName() }),
					Toast.LENGTH_LONG);
			return null;
		}

		detachTask(taskId, false);
		task = null;

		String dir = null;
		String file = null;

		int status = -1;
		Cursor c = null;
		try {
			c = mDbHelper.queryById(taskId);
			if (c != null) {
				if (c.moveToFirst()) {
					file = c.getString(c.getColumnIndexOrThrow("filename"));
					dir = c.getString(c.getColumnIndexOrThrow("filefolderpath"));

					int columnId_etag = c.getColumnIndexOrThrow("etag");
					int columnId_threadnum = c.getColumnIndexOrThrow("threadnum");
					int columnId_annotation = c.getColumnIndexOrThrow("annotation");
					int columnId_annotationext = c.getColumnIndexOrThrow("annotationext");
					int columnId_extend1 = c.getColumnIndexOrThrow("extend_1");
					int columnId_extend2 = c.getColumnIndexOrThrow("extend_2");
					int columnId_extend3 = c.getColumnIndexOrThrow("extend_3");
					int columnId_flag = c.getColumnIndexOrThrow("flag");
					int columnId_createdate = c.getColumnIndexOrThrow("createdate");
					int columnId_status = c.getColumnIndexOrThrow("status");
					int columnId_extend4 = c.getColumnIndexOrThrow("extend_4");
					int columnId_extend5 = c.getColumnIndexOrThrow("extend_5");
					int columnId_extend6 = c.getColumnIndexOrThrow("extend_6");
					int columnId_extend7 = c.getColumnIndexOrThrow("versionname");
					int columnId_extend8 = c.getColumnIndexOrThrow("extend_7");

					task = new DownloadTask(-1,
							c.getString(c.getColumnIndexOrThrow("url")),
							file,
							dir,
							0L,
							c.getLong(c.getColumnIndexOrThrow("totalsize")),
							c.getInt(c.getColumnIndexOrThrow("supportresume")) == 1,
							c.getString(c.getColumnIndexOrThrow("referer")),
							c.getInt(c.getColumnIndexOrThrow("flag")), false);

					String etag = c.getString(columnId_etag);
					task.setEtag(etag);

					int i = c.getInt(columnId_threadnum);
					task.setThreadNum(i);

					task.setQua(c.getString(c.getColumnIndexOrThrow("extend_8")));

					String annotation = c
							.getString(columnId_annotation);
					task.setAnnotation(annotation);

					String annotationext = c
							.getString(columnId_annotationext);
					task.setAnnotationExt(annotationext);

					String extend_1 = c.getString(columnId_extend1);
					task.setPackageName(extend_1);

					long extend_2 = c.getLong(columnId_extend2);
					task.setExtendSize(extend_2);

					long create_date = c.getLong(columnId_createdate);
					task.setCreateTime(create_date);

					String extend_3 = c.getString(columnId_extend3);
					task.setUrlBeforeRedirect(extend_3);

					String postData = c.getString(columnId_extend4);
					task.setPostData(postData);

					String versionName = c.getString(columnId_extend7);
					task.setVersionName(versionName);

					String extend_8 = c.getString(columnId_extend8);
					task.extraInfo = extend_8;

					task.onLoaded();

					if ((task != null) && (!task.isLinkedTask())) {
						AppFileHelper.deleteDownloadFiles(dir, file);
					}
					status = c.getInt(columnId_status);
				}
			}
		} catch (Exception e) {
			status = -1;
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		if (task != null) {
			// A row that was not in status 3 is reported as a cancelled download.
			if (status != 3) {
				final DownloadTask dc = new DownloadTask(task);
				RoutineDaemon.getInstance().post(new Runnable() {
					public void run() {
						DownloadManager2.this.reportTaskStat(dc, -1, true,
								false, true, -1, -1, -1L, -1L);
					}
				});
			}

			if ((task != null) && (task.isXunleiTask()) && (!BrowserFlags.sXunleiEnabled)) {
				showXunleiStopDialog(task.getUrl());
				task = null;
			} else {
				mDbHelper.delete(taskId);
				mNotifier.cancelNotification(task);

				int i = 0;
				synchronized (mAllTasks) {
					int count = mAllTasks.size();
					for (i = 0; i < count; i++)
						if (mAllTasks.get(i).getTaskId() == taskId) {
							mAllTasks.remove(i);
							break;
						}
				}

				synchronized (mRunningTasks) {
					int count = mRunningTasks.size();
					for (i = 0; i < count; i++) {
						if (mRunningTasks.get(i).getTaskId() == taskId) {
							mRunningTasks.remove(i);
							break;
						}
					}
				}

				// the task is added back under a new id
				addTask(task, true);
			}
		}

		return task;
	}

	/**
	 * Deletes a task's row, takes it out of both lists and tells observers with state 8. Files are
	 * deleted when deleteFile is set or when the task was still queued; with deleteFile false and
	 * a task not in the queue, only the row goes. stop runs on its own thread, so this call
	 * returns without waiting for it. The result is whether the download files were deleted;
	 * linked tasks keep their files and give false.
	 */
	public boolean deleteTaskAndFile(int taskId, boolean deleteFile) {

		DownloadTask myTask = null;
		synchronized (mAllTasks) {
			Iterator<DownloadTask> iterator = mAllTasks.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					break;
				}
				DownloadTask task = iterator.next();
				if (task.getTaskId() != taskId)
					continue;
				myTask = task;
				break;
			}
		}

		// The observer request is filled from the in-memory task if there is one, otherwise from
		// the saved row.
		final DownloadTaskInfo2 request = new DownloadTaskInfo2();
		request.taskId = taskId;
		request.setState(8);

		if (myTask != null) {
			request.completed = (myTask.getStatus() == 3);
			myTask.setDeleted(true);

			final DownloadTask stopTask = myTask;
			new Thread() {
				public void run() {
					stopTask.stop();
				}
			}
			.start();

			request.flags = myTask.getFlags();
			request.annotation = myTask.getAnnotation();
			request.fileFolderPath = myTask.getFileFolderPath();
			request.fileName = myTask.getFileName();
			request.url = myTask.getUrl();
			request.createTime = myTask.getCreateTime();
		} else {
			myTask = getTaskById(taskId);
			if (myTask != null) {
				request.url = myTask.getUrl();
				request.urlBeforeRedirect = myTask.getUrlBeforeRedirect();
			}
		}

		myTask = detachTask(taskId, true);

		String dir = null;
		String file = null;

		boolean deleted = false;

		if ((deleteFile) || (myTask != null)) {
			if (myTask != null) {
				dir = myTask.getFileFolderPath();
				file = myTask.getFileName();
				myTask.getUrl();

				AppFileHelper.deleteRelatedFiles(file, dir);

				deleted = (myTask != null) && (!myTask.isLinkedTask()) && AppFileHelper.deleteDownloadFiles(dir, file);
			} else {
				Cursor c = null;
				try {
					c = mDbHelper.queryById(taskId);
					if (c != null) {
						if (c.moveToFirst()) {
							c.getInt(c.getColumnIndexOrThrow("flag"));
							dir = c.getString(c
									.getColumnIndexOrThrow("filefolderpath"));
							file = c.getString(c
									.getColumnIndexOrThrow("filename"));
							c.getString(c
									.getColumnIndexOrThrow("url"));

							buildTaskFromCursor(c);

							deleted = AppFileHelper.deleteDownloadFiles(dir, file);
						}
					}
				} catch (Exception e) {
					deleted = false;
				} finally {
					if (c != null) {
						c.close();
						c = null;
					}
				}
			}

		}

		mDbHelper.delete(taskId);

		IVideoDataManager VDManager = BrowserEngineManager
				.getInstance().getVideoDataManager();
		if (VDManager != null) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			list.add(Integer.valueOf(taskId));
			VDManager.syncDownloadTaskStatus(list);
		}

		synchronized (mAllTasks) {
			int i = 0;
			int count = mAllTasks.size();
			for (i = 0; i < count; i++)
				if (mAllTasks.get(i).getTaskId() == taskId) {
					mAllTasks.remove(i);
					break;
				}
		}
		synchronized (mRunningTasks) {
			int i = 0;
			int count = mRunningTasks.size();
			for (i = 0; i < count; i++) {
				if (mRunningTasks.get(i).getTaskId() == taskId) {
					mRunningTasks.remove(i);
					break;
				}
			}
		}

		if (request != null) {
			synchronized (mTaskObservers) {
				for (TaskObserver o : mTaskObservers) {
					o.notifyTaskDeleted(request);
				}
			}
		}
		if (myTask != null) {
			dir = myTask.getFileFolderPath();
			file = myTask.getFileName();
			AppFileHelper.deleteRelatedFiles(file, dir);
		}

		return deleted;
	}

	/**
	 * Returns null unless both folder and file name are non-empty.
	 */
	public static File getTaskFile(DownloadTask xTask) {
		File file = null;
		if (xTask != null) {
			String dir = xTask.getFileFolderPath();
			String filename = xTask.getFileName();
			if ((!TextUtils.isEmpty(dir))
					&& (!TextUtils.isEmpty(filename))) {
				file = new File(dir, filename);
			}
		}
		return file;
	}

	/**
	 * Saves and lists a task that has no id yet (-1); a task with an id gives null. If
	 * findExistingTask finds a match, that task is returned and nothing is inserted. A task that
	 * may only use Wi-Fi is saved in status 6, paused for the network, while Wi-Fi is off. When
	 * xReportTaskStat is set the create time already on the task is kept, which is how
	 * removeAndDeleteTask carries the old date over. An SQLiteException on insert returns null and
	 * the task is not listed.
	 */
	public DownloadTask addTask(DownloadTask xTask, boolean xReportTaskStat) {
		if ((xTask != null) && (xTask.getTaskId() == -1)) {
			DownloadTask task = findExistingTask(xTask);
			if (task != null)
				return task;

			DownloadTask job = xTask;

			xTask.addListener(this);
			if ((job.isWifiOnly()) || (job.isWaitingForWifi()))
				if (!Apn.isWifiMode()) {
					job.setPausedForNetwork(true);
					job.status = 6;
				}

			try {
				if (!xReportTaskStat)
					job.setCreateTime(System.currentTimeMillis());
				mDbHelper.insert(job);
			} catch (SQLiteException e) {
				return null;
			}

			// Only tasks allowed on the current network are queued. A fresh APK with no bytes yet
			// logs action "2", with type "3" when waiting for Wi-Fi and "1" otherwise.
			if (((!job.isWifiOnly()) && (!job.isWaitingForWifi())) || (Apn.isWifiMode())) {
				mTaskCache.addTask(job);
				if ((job.isApk()) && (job.getDownloadedSize() == 0L)) {
					DownloadStatManager.StatEntry entry = new DownloadStatManager.StatEntry();
					entry.action = "2";
					if (job.isWaitingForWifi())
						entry.taskType = "3";
					else {
						entry.taskType = "1";
					}
					entry.appId = job.getAppId();
					entry.url = job.getUrl();
					entry.source = DownloadStatManager.getTaskSource(job);
					DownloadStatManager.getInstance().addStat(entry);
				}
			}
			job.setWifiOnlyMode(mWifiOnly);
			// The id is read after mDbHelper.insert, so the sorted position uses whatever id the
			// insert left on the task. Example: ids [3, 7, 9] and a new id 8 stop at index 2,
			// giving [3, 7, 8, 9].
			int taskId = job.getTaskId();
			// keeps the list ordered by task id
			synchronized (mAllTasks) {
				int sizeAll = mAllTasks.size();
				int i = 0;
				for (i = 0; i < sizeAll; i++) {
					if (mAllTasks.get(i).getTaskId() > taskId) {
						break;
					}
				}
				mAllTasks.add(i, job);
			}
			startUpdateTimer();
			return job;
		}
		return null;
	}

	/**
	 * POST tasks and empty urls never match. Only the first row for the url is checked. The
	 * in-memory task for the url is preferred; otherwise the row's copy is returned, unless the
	 * new task is linked and the row's task is not, which counts as no match.
	 */
	private DownloadTask findExistingTask(DownloadTask xTask) {
		if (!xTask.isPost()) {
			String url = xTask.getUrl();
			DownloadTask task = null;
			Cursor c = null;
			try {
				if (TextUtils.isEmpty(url))
					return null;
				c = mDbHelper.queryByUrl(url);
				if ((c != null) && (c.moveToNext())) {
					task = findTaskInLists(url);
					if (task != null) {
						return task;
					}
					task = buildTaskFromCursor(c);
					if ((!xTask.isLinkedTask()) || (task.isLinkedTask())) {
						return task;
					}
					task = null;
				}
			} catch (Exception e) {
				if (c != null) {
					c.close();
					c = null;
				}
				return task;
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
		}
		return null;
	}

	/**
	 * Removes the matching tasks from xTasks in place through its iterator and returns them. The
	 * caller must hold xTasks' lock.
	 */
	private ArrayList<DownloadTask> extractTasks(ArrayList<Integer> xIds, List<DownloadTask> xTasks) {
		ArrayList<DownloadTask> result = new ArrayList<DownloadTask>();
		Iterator<DownloadTask> iterator = xTasks.iterator();
		while (iterator.hasNext()) {
			DownloadTask task = iterator.next();
			if (xIds.contains(task.getTaskId())) {
				iterator.remove();
				result.add(task);
			}
		}
		return result;
	}

	/**
	 * Marks each task deleted after detaching it, so a task that is still stopping can see it was
	 * removed.
	 */
	private void detachTasks(ArrayList<DownloadTask> xTasks) {
		if ((xTasks != null) && (xTasks.size() >= 1)) {
			for (DownloadTask task : xTasks) {
				mTaskCache.detachTask(task.getTaskId());
				synchronized (task) {
					task.removeListener(this);
				}
				task.setDeleted(true);
				mNotifier.cancelNotification(task);
			}
		}
	}

	void stopTasks(ArrayList<DownloadTask> xTasks) {
		if ((xTasks != null) && (xTasks.size() >= 1)) {
			for (DownloadTask task : xTasks) {
				task.stop();
			}
		}
	}

	/**
	 * Runs a task that is never saved or queued on its own thread at priority 1, the lowest Java
	 * thread priority. The task's own notification is off, and xNotify only sets mNotifyEnabled
	 * for the next completion. xListener may be null.
	 */
	private DownloadTask startInfoTask(String xUrl, TaskListener xListener, String xFolder,
			String xFileName, boolean xNotify) {
		mNotifyEnabled = xNotify;
		DownloadTask task = new DownloadTask(xUrl, xFolder);
		synchronized (task) {
			task.addListener(xListener);
			task.addListener(this);
		}
		task.setNotifyEnabled(false);
		task.setFileName(xFileName);
		Thread thread = new Thread(task, "download_startTask2");
		thread.setPriority(1);
		thread.start();
		startUpdateTimer();
		return task;
	}

	boolean mIs3GMode = false;

	/**
	 * PACKAGE_ADDED dispatches the pending request when its package matches, then marks matching
	 * APK tasks installed. PACKAGE_REMOVED marks the first task saved with that package as not
	 * installed. A connectivity change does its work on a new thread under mNetworkLock, so two
	 * quick changes are handled one after the other.
	 */
	@Override
	public void onBroadcastReceiver(final Intent intent) {
		if (intent != null) {
			if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
				String taskidStr = getInstallerPackage(intent);
				String pkgName = getPackageNameFromIntent(intent);

				if ((getPendingRequest() != null)
						&& (!TextUtils.isEmpty(pkgName))
						&& (pkgName
								.equalsIgnoreCase(AppDownloadHelper
										.getDispatchPackage()))) {
					AppDownloadHelper.dispatchDownloadIntent(getPendingRequest());

					StatManager2.getInstance().reportUserBehavior("ARNX19_" + pkgName);
				}

				// The installer package string is parsed as a task id. A non-numeric or
				// non-positive value falls back to matching every saved task by package name.
				if (!TextUtils.isEmpty(taskidStr)) {
					int taskId = -1;
					try {
						taskId = Integer.valueOf(taskidStr).intValue();
					} catch (NumberFormatException e) {
					}

					if (taskId > 0) {
						DownloadTask task = getTaskById(taskId);
						if (task != null) {
							task.setInstalled(true);
							notifyTaskExtEvent(task);
						}
					} else {
						markTasksByPackage(intent);
					}
				} else {
					markTasksByPackage(intent);
				}
			} else if ("android.intent.action.PACKAGE_REMOVED".equals(intent
					.getAction())) {
				String packageName = getPackageNameFromIntent(intent);
				if (!TextUtils.isEmpty(packageName)) {
					Cursor c = null;
					try {
						c = getDbHelper().queryByExtend1(packageName);
						if (c != null)
							if (c.moveToNext()) {
								DownloadTask task = buildTaskFromCursor(c);
								if (task != null) {
									task.setInstalled(false);
									notifyTaskExtEvent(task);
								}
							}
					} catch (Exception e) {
						return;
					} finally {
						if (c != null) {
							c.close();
							c = null;
						}
					}
				}
			} else if ("android.net.conn.CONNECTIVITY_CHANGE"
					.equals(intent.getAction())) {
				mAutoDownload = true;
				try {
					new Thread() {
						public void run() {
							synchronized (DownloadManager2.this.mNetworkLock) {
								// On mobile data, or with no network at all, every queued task is
								// stopped before the branch-specific handling below.
								if ((intent != null)
										&& ((Apn.is3GOr2GMode()) || (!Apn.isNetworkAvailable()))) {
									DownloadManager2.this.mTaskCache.stopAll();
								}
								if (intent == null) {
									return;
								}
								if (!Apn.isNetworkAvailable()) {
									if (DownloadManager2.this.hasActiveDownloads()) {
										DownloadManager2.this.pauseNonWifiTasks();
										ToastUtils.show(
												SkinUtils
														.getString2(R.string.download_network_unavailable_pause_task),
												Toast.LENGTH_SHORT);
									}
								} else if (Apn.is3GOr2GMode()) {
									// cached DNS entries may point to the previous network
									try {
										// Tries InetAddress.clearDnsCache by reflection and, if
										// that fails, clears the map inside the static
										// addressCache field. Every failure is ignored.
										ReflectionUtils.invokeStatic("java.net.InetAddress",
												"clearDnsCache");
									} catch (Throwable e) {
										try {
											Object o = ReflectionUtils.getStaticField(
													"java.net.InetAddress",
													"addressCache");
											if (o != null) {
												Object map = ReflectionUtils.getInstanceField(o,
														"map");
												if (map != null) {
													ReflectionUtils.invokeInstance(map, "clear");
												}
											}
										} catch (Throwable ignored) {
										}
									}
									// hasPausableDownloads is read before pauseNonWifiTasks,
									// because pausing takes tasks out of mRunningTasks and the
									// check would then see nothing. In the foreground a dialog
									// offers to continue; in the background a notification is
									// posted.
									if (DownloadManager2.this.hasActiveDownloads()) {
										boolean pausable = DownloadManager2.this
												.hasPausableDownloads();
										DownloadManager2.this.pauseNonWifiTasks();
										if (pausable) {
											if (!IntentUtils2.isInBackground())
												new Handler(
														Looper.getMainLooper())
														.post(new Runnable() {
															public void run() {
																DownloadManager2.this
																		.showContinueDownloadDialog();
															}
														});
											else
												DownloadNotifier.showWifiToMobileNotification();
										}
									}
								} else if (Apn.isWifiMode()) {
									// Clears the DNS cache the same way as the mobile branch, then
									// restarts tasks that were paused for the network and closes
									// any open continue dialog.
									try {
										ReflectionUtils.invokeStatic("java.net.InetAddress",
												"clearDnsCache");
									} catch (Throwable e) {
										try {
											Object o = ReflectionUtils.getStaticField(
													"java.net.InetAddress",
													"addressCache");
											if (o != null) {
												Object map = ReflectionUtils.getInstanceField(o,
														"map");
												if (map != null) {
													ReflectionUtils.invokeInstance(map, "clear");
												}
											}
										} catch (Throwable ignored) {
										}
									}
									DownloadManager2.this.resumeWifiTasks();

									new Handler(Looper.getMainLooper())
											.post(new Runnable() {
												public void run() {
													if ((DownloadManager2.this.mWifiDialog != null)
															&& (DownloadManager2.this.mWifiDialog
																	.isShowing()))
														DownloadManager2.this.mWifiDialog
																.dismiss();
												}
											});
								}
							}

						}
					}
					.start();
				} catch (OutOfMemoryError e) {
				}
			}
		}
	}



	/**
	 * Receives deletions with a request in state 8, and length updates from notifyTaskLength.
	 */
	public static abstract interface TaskObserver {

		public abstract void notifyTaskDeleted(DownloadTaskInfo2 xRequest);

		public abstract void notifyTaskLength(DownloadTask xTask,
				long xDownloadSize, long xTotalSize);
	}

	public static abstract interface RequestCallback {
		public abstract void onResult(int result);
	}

	/**
	 * Shorthand for dispatchRequest with asTask false, which shows the download dialog.
	 */
	public void addRequest(DownloadTaskInfo2 request, RequestCallback callback) {
		dispatchRequest(request, false, callback);
	}

	/**
	 * Checks only the first row for the url. Returns a bare task carrying just the file name and
	 * folder when that row has status 3, otherwise null.
	 */
	public DownloadTask getCompletedTaskByUrl(String xUrl) {
		boolean bFinish = false;
		DownloadTask task = new DownloadTask(xUrl);
		Cursor c = null;
		try {
			c = mDbHelper.queryByUrl(xUrl);
			if (c != null) {
				if (c.moveToFirst()) {
					int columnId_status = c.getColumnIndexOrThrow("status");
					int status = c.getInt(columnId_status);
					if (status == 3) {
						task.setFileName(c.getString(c
								.getColumnIndexOrThrow("filename")));
						task.setFileFolderPath(c.getString(c
								.getColumnIndexOrThrow("filefolderpath")));
						bFinish = true;
					}
				}
			}
		} catch (Exception e) {
			bFinish = false;
			if (c != null) {
				c.close();
				c = null;
			}
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		if (bFinish) {
			return task;
		}
		return null;
	}

	/**
	 * Renames when the name differs ignoring case and FileUtils.isSameFileName does not match.
	 * FileUtils.renameFileIfExist picks a name not yet used in the folder, and that name (held in
	 * oldFilename) is applied and saved. Returns true only when a rename happened.
	 */
	public boolean renameTask(String xUrl, String xNewFileName) {
		boolean ret = false;
		DownloadTask task = getTaskByUrlAny(xUrl);
		if (task == null)
			task = findTaskInLists(xUrl);
		if (task != null) {
			String oldFilename = task.getFileName();
			if ((oldFilename != null)
					&& (!oldFilename.equalsIgnoreCase(xNewFileName))
					&& (!FileUtils.isSameFileName(oldFilename, xNewFileName))) {
				String folder = task.getFileFolderPath();
				oldFilename = FileUtils.renameFileIfExist(folder, xNewFileName);
				task.renameTo(oldFilename);
				updateTaskInDb(task);
				ret = true;
			}

		}

		return ret;
	}

	/**
	 * Gives the task an unused file name in its folder first. Linked tasks, and tasks that are not
	 * of that plugin kind, go through addTask and are returned. Others go through addTaskIfAbsent
	 * and return null.
	 */
	public DownloadTask addNewTask(DownloadTask job) {
		String oldname = job.getFileName();
		String oldFilename = FileUtils.renameFileIfExist(job.getFileFolderPath(), oldname);
		job.setFileName(oldFilename);
		if ((job.isLinkedTask()) || (!job.isXunleiTask())) {
			return addTask(job, false);
		}
		addTaskIfAbsent(job, false, true);
		return null;
	}

	public boolean addTaskWithNotice(DownloadTask xTask,
			boolean isMultiTaskAndroid) {
		return addTaskIfAbsent(xTask, isMultiTaskAndroid, true);
	}

	public boolean isTaskCompleted(String xUrl) {
		DownloadTask task = getTaskByUrlAny(xUrl);
		return (task != null) && (task.isCompleted());
	}

	/**
	 * Compares the task against the first saved row for its url; for POST tasks, rows are searched
	 * until the post data matches ignoring case. Status is taken from the in-memory task when one
	 * exists, and a tip or notice is shown for it. Returns true only when the matching row is
	 * complete, its file exists and isMultioadingAndroid is set. With no match, a visible task
	 * shows the "added" toast.
	 */
	protected boolean addTaskIfAbsent(DownloadTask xTask, boolean isMultioadingAndroid,
			boolean xBubbleNotice) {
		boolean isRest = false;
		DownloadTask xOldTask = null;
		int haveData = 0;

		String fileName = xTask.getFileName();
		String folder = xTask.getFileFolderPath();
		String oldFilename = FileUtils.renameFileIfExist(folder, fileName);
		xTask.setFileName(oldFilename);

		String url = xTask.getUrl();

		Cursor c = null;
		try {
			if (url != null) {
				c = mDbHelper.queryByUrl(url);
			}
			if ((c != null) && (c.moveToFirst())) {
				haveData = 1;

				String cursorData = c.getString(c
						.getColumnIndexOrThrow("extend_4"));
				String requestData = xTask.getPostData();
				// post requests only match a row with the same post data
				if ((xTask.isPost()) && (!TextUtils.isEmpty(requestData))) {
					while (!requestData.equalsIgnoreCase(cursorData)) {
						if (!c.moveToNext()) {
							haveData = 0;
							break;
						}
						cursorData = c.getString(c
								.getColumnIndexOrThrow("extend_4"));
					}
				}

				if (haveData != 0) {
					int status = c.getInt(c.getColumnIndexOrThrow("status"));
					int id = c.getInt(c.getColumnIndexOrThrow("id"));
					int flag = c.getInt(c.getColumnIndexOrThrow("flag"));

					xOldTask = null;
					synchronized (mAllTasks) {
						for (DownloadTask task : mAllTasks) {
							if (task.getTaskId() == id) {
								xOldTask = task;
								break;
							}
						}
					}

					if (xOldTask != null) {
						status = xOldTask.getStatus();
					}

					// Statuses 5, 6 and 4 show the paused tip, 7 the waiting tip, 0 to 2 the
					// running tip. In each of those the new task is still passed to addTask below,
					// which returns the existing task instead of inserting a second row.
					switch (status) {
					case 5:
					case 6:
					case 4:
						if (xOldTask == null) {
							int columnId_etag = c.getColumnIndexOrThrow("etag");
							int columnId_threadnum = c.getColumnIndexOrThrow("threadnum");
							int columnId_annotation = c.getColumnIndexOrThrow("annotation");
							int columnId_annotationext = c.getColumnIndexOrThrow("annotationext");
							int columnId_extend1 = c.getColumnIndexOrThrow("extend_1");
							int columnId_extend2 = c.getColumnIndexOrThrow("extend_2");
							int columnId_extend3 = c.getColumnIndexOrThrow("extend_3");
							int columnId_flag = c.getColumnIndexOrThrow("flag");
							int columnId_extend4 = c.getColumnIndexOrThrow("extend_4");
							int columnId_extend5 = c.getColumnIndexOrThrow("extend_5");
							int columnId_extend6 = c.getColumnIndexOrThrow("extend_6");
							int columnId_extend7 = c.getColumnIndexOrThrow("versionname");
							int columnId_extend8 = c.getColumnIndexOrThrow("extend_7");
							xOldTask = new DownloadTask(
									-1,
									c.getString(c.getColumnIndexOrThrow("url")),
									c.getString(c.getColumnIndexOrThrow("filename")),
									c.getString(c
											.getColumnIndexOrThrow("filefolderpath")),
									c.getLong(c.getColumnIndexOrThrow("downloadsize")),
									c.getLong(c.getColumnIndexOrThrow("totalsize")),
									c.getInt(c.getColumnIndexOrThrow("supportresume")) == 1,
									c.getString(c.getColumnIndexOrThrow("referer")),
									c.getInt(c.getColumnIndexOrThrow("flag")), true);

							String etag = c.getString(columnId_etag);
							xOldTask.setEtag(etag);

							int i = c.getInt(columnId_threadnum);
							xOldTask.setThreadNum(i);

							String annotation = c
									.getString(columnId_annotation);
							xOldTask.setAnnotation(annotation);

							String annotationext = c
									.getString(columnId_annotationext);
							xOldTask.setAnnotationExt(annotationext);

							String extend_1 = c.getString(columnId_extend1);
							xOldTask.setPackageName(extend_1);

							long extend_2 = c.getLong(columnId_extend2);
							xOldTask.setExtendSize(extend_2);

							String extend_3 = c.getString(columnId_extend3);
							xOldTask.setUrlBeforeRedirect(extend_3);

							String postData = c.getString(columnId_extend4);
							xOldTask.setPostData(postData);

							String versionName = c.getString(columnId_extend7);
							xOldTask.setVersionName(versionName);

							String extend_8 = c.getString(columnId_extend8);
							xOldTask.extraInfo = extend_8;

							xOldTask.onLoaded();
						}

						mNotifier.showTaskPausedTip(xOldTask);
						isRest = false;
						break;
					case 3:
						File f = new File(
								c.getString(c.getColumnIndexOrThrow("filefolderpath")),
								c.getString(c.getColumnIndexOrThrow("filename")));
						if (f.exists()) {
							if (isMultioadingAndroid) {
								isRest = true;
							} else if ((flag & 0x20) == 32) {
								DownloadTask task = getTaskByUrlAny(xTask
										.getUrl());
								if (task != null) {
									fileName = task.getFileName();
									if ((!TextUtils.isEmpty(fileName))
											&& (fileName.startsWith("."))) {
										fileName = FileUtils
												.renameFileIfExist(
														xTask.getFileFolderPath(),
														fileName.substring(1));
										task.renameTo(fileName);
									}
									task.setHidden(false);
									mDbHelper.update(task);
									mNotifier.showCompleteNotification(task);
								}
								isRest = false;
							} else {
								mNotifier.showTaskCompletedTip(id, flag);
								isRest = false;
							}
						} else {

							// The completed row's file is gone: the new task takes that id and is
							// saved over the row, and removeAndDeleteTask then re-reads it and
							// adds it back as a fresh task.
							xTask.setTaskId(id);
							mDbHelper.update(xTask);
							removeAndDeleteTask(id);
							if (!xTask.isHidden()) {
								if ((xTask.getFlags() & 0x80000000) != 0)
									NotifyUtils
											.postToastWithAction(SkinUtils
													.getString2(R.string.notify_wifitask_add_to_task_list),
													"");
								else {
									NotifyUtils
											.postToastWithAction(SkinUtils
													.getString2(R.string.notify_add_to_task_list),
													SkinUtils
															.getString2(R.string.notify_check_img));
								}

							}
							isRest = false;
						}

						break;
					case 7:
						mNotifier.showTaskWaitingTip(id);
						isRest = false;
						break;
					case 0:
					case 1:
					case 2:
						isRest = false;

						mNotifier.showTaskRunningTip(id);
						break;
					default:
						isRest = false;
					}

				}

			}

		} catch (Exception e) {
			isRest = false;
			if (c != null) {
				c.close();
				c = null;
			}
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		if ((haveData == 0) && (xBubbleNotice) && (!xTask.isHidden())) {
			if ((xTask.getFlags() & 0x80000000) != 0)
				NotifyUtils
						.postToastWithAction(SkinUtils
								.getString2(R.string.notify_wifitask_add_to_task_list),
								"");
			else {
				NotifyUtils
						.postToastWithAction(SkinUtils
								.getString2(R.string.notify_add_to_task_list),
								SkinUtils
										.getString2(R.string.notify_check_img));
			}

		}

		// Non-POST tasks are always passed on, so a paused or running match is returned by
		// findExistingTask; POST tasks are added only when no row had the same post data.
		if (!xTask.isPost()) {
			addTask(xTask, false);
		} else if ((xTask.isPost()) && (haveData == 0)) {
			addTask(xTask, false);
		}
		return isRest;
	}

	/**
	 * Nothing happens while a notifier dialog is open. Non-plugin files without an SD card get the
	 * storage dialog. asTask downloads the url at once. Otherwise the download dialog opens,
	 * filled from the existing row when the request has no name or size. continueDownload is true
	 * only when auto-start isn't skipped, Wi-Fi is on and no row exists; example: on Wi-Fi with an
	 * existing row it is false.
	 */
	public void dispatchRequest(DownloadTaskInfo2 request, boolean asTask,
			RequestCallback callback) {
		if (mNotifier.isDialogShowing())
			return;
		if ((!FileUtils2.isPluginFile(request.fileName, request.mimeType))
				&& (!StorageUtils.hasSdcard()))
			mNotifier.showStorageUnavailableDialog();
		else if (asTask)
			startApkDownload(request.url);
		else {
			DownloadTask oldTask = getTaskByUrl(request.url);

			boolean continueDownload = false;
			if (!request.skipAutoStart) {
				continueDownload = true;
				continueDownload = (continueDownload)
						&& (Apn.isWifiMode()) && (oldTask == null);
			}
			if (oldTask != null) {
				if (TextUtils.isEmpty(request.fileName)) {
					request.fileName = oldTask.getFileName();
				}
				if (request.fileSize <= 0L) {
					request.fileSize = oldTask.getTotalSize();
				}
			}
			request.continueDownload = continueDownload;
			mNotifier.showDownloadDialog(request.requestType, request.url, request.fileName,
					request.fileSize, request.referer, callback, request.title, continueDownload,
					request);
		}
	}

	private void startApkDownload(String url) {
		if ((!TextUtils.isEmpty(url)) && (url.startsWith("http://"))) {
			DownloadTask task = new DownloadTask(url);
			task.setFlags(1);

			if (addTaskWithNotice(task, url.contains(".apk"))) {
				DownloadTask nTask = getCompletedTaskByUrl(url);
				if (nTask != null) {
					FileUtils2.openFile(nTask.getFileFolderPath(),
							nTask.getFileName(), 4);
				}
			}
		}
	}

	/**
	 * Id -1 lets addTask insert it; resume support starts as true and no bytes count as downloaded
	 * yet.
	 */
	private DownloadTask buildTaskFromRequest(DownloadTaskInfo2 request) {
		DownloadTask task = null;
		if (request == null) {
			return null;
		}
		task = new DownloadTask(-1, request.url, request.fileName, request.fileFolderPath,
				0L, request.fileSize, true, request.referer, request.flags, false);

		if (!TextUtils.isEmpty(request.packageName))
			task.setPackageName(request.packageName);
		task.setThreadNum(request.threadNum);
		task.setAnnotation(request.annotation);
		task.setAnnotationExt(request.annotationExt);
		task.setExtendSize(request.extendSize);
		task.setHidden(request.hidden);
		return task;
	}

	/**
	 * Goes through the shared manager from BrowserEngineManager rather than this instance. Request
	 * types 0 and 1 go through createTask, with the root download folder as default, and return
	 * null. Other types build a temporary task, POST when flag 0x20000 is set, and add it with no
	 * bubble notice.
	 */
	public DownloadTask createTaskFromRequest(DownloadTaskInfo2 request) {
		request.continueDownload = true;

		DownloadManager2 dm = BrowserEngineManager.getInstance()
				.getDownloadManager();
		DownloadTask task = null;
		if ((request.requestType == 0) || (request.requestType == 1)) {
			if (TextUtils.isEmpty(request.fileFolderPath)) {
				request.fileFolderPath = AppFileHelper
						.getDownloadRootDir().getAbsolutePath();
			}
			dm.createTask(request);
			task = null;
		} else {
			task = new DownloadTask(request.url, request.fileName, request.fileFolderPath,
					request.fileSize, request.referer);
			if (!TextUtils.isEmpty(request.title)) {
				task.setAnnotation(request.title);
			}
			task.setPostData(request.postData);
			task.setUrlBeforeRedirect(request.urlBeforeRedirect);
			task.setTemporary(true);
			task.setHidden(request.hidden);
			task.setFlags(task.getFlags() | request.flags);
			if ((request.flags & 0x20000) > 0) {
				task.setPost(true);
			}
			dm.addTaskIfAbsent(task, false, false);
		}
		return task;
	}

	/**
	 * True when no task has buffered chunks waiting to be written.
	 */
	public boolean isIdle() {
		List<DownloadTask> cacheTasks = null;
		synchronized (mAllTasks) {
			cacheTasks = new LinkedList<DownloadTask>(mAllTasks);
		}
		int count = 0;
		for (DownloadTask task : cacheTasks) {
			if (task == null) {
				continue;
			}
			count += task.getPendingBufferCount();
		}

		if (count == 0)
			return true;
		return false;
	}

	/**
	 * Forwards to the listeners under mListenerLock, so none of them can be added or removed
	 * mid-dispatch. Visible tasks that are queued, or that lack flag 2, get a progress
	 * notification. The first visible APK file name writes the preference once.
	 */
	@Override
	public void onTaskCreated(BaseTask base) {
		synchronized (mListenerLock) {
			for (TaskListener listener : mListeners) {
				listener.onTaskCreated(base);
			}
			TaskListener l = mTaskListeners.get(((DownloadTask) base).getTaskId());

			if (l != null)
				l.onTaskCreated(base);
		}
		DownloadTask task = (DownloadTask) base;
		boolean inCache = mTaskCache.getTask(task.getTaskId()) == null ? false : true;
		if ((!task.isHidden())
				&& ((inCache) || ((task.getFlags() & 2) == 0))) {
			mNotifier.updateNotification(task);
		}
		if ((!mApkDownloaded && !task.isHidden() && !TextUtils.isEmpty(task.getFileName()))
				&& (AppFileHelper.isApkType(task.getFileName()))) {
			BrowserEngineManager.getInstance().getAppConfig().getEditor()
					.putBoolean("key_apk_has_downloaded", true).commit();
			this.mApkDownloaded = true;
		}
	}

	@Override
	public void onTaskStarted(BaseTask base) {
		DownloadTask task = (DownloadTask) base;
		// The row is saved before the task joins mRunningTasks, whose entries the timer then
		// refreshes every second.
		mDbHelper.update(task);

		synchronized (mListenerLock) {
			for (TaskListener listener : mListeners)
				listener.onTaskStarted(base);
			TaskListener l = mTaskListeners.get(((DownloadTask) base).getTaskId());

			if (l != null)
				l.onTaskStarted(base);
		}
		synchronized (mRunningTasks) {
			mRunningTasks.add(task);
		}
	}

	@Override
	public void onTaskProgress(BaseTask base) {
		synchronized (mListenerLock) {
			for (TaskListener listener : mListeners) {
				listener.onTaskProgress(base);
			}
			TaskListener l = mTaskListeners.get(((DownloadTask) base).getTaskId());

			if (l != null)
				l.onTaskProgress(base);
		}
	}

	@Override
	public void onTaskCompleted(BaseTask base) {
		final DownloadTask task = (DownloadTask) base;
		if (!mTaskCache.completeTask(task, true)) {
			removeTask(task.getTaskId());
			task.setNeedsRetry(true);
		} else {
			mDbHandler.post(new Runnable() {
				public void run() {
					if ((task.getNextRequest() != null)
							&& ((getTaskByUrlAny(task.getNextRequest().url) == null) ||
							(findTaskInLists(task.getNextRequest().url) != null))) {
						createTask(task.getNextRequest());
					}
				}
			});
			task.setDoneTime(System.currentTimeMillis());
			mDbHelper.update(task);

			synchronized (mAllTasks) {
				mAllTasks.remove(task);
			}
			synchronized (mRunningTasks) {
				mRunningTasks.remove(task);
			}
			synchronized (mListenerLock) {
				for (TaskListener listener : mListeners) {
					listener.onTaskCompleted(task);
				}
				TaskListener l = mTaskListeners.get(((DownloadTask) base)
						.getTaskId());

				if (l != null) {
					l.onTaskCompleted(base);
				}
			}
			// For APK files the package name is read from the archive (flag 1 of
			// getPackageArchiveInfo) and sent with the url as "ZZH1"; a missing name or url is
			// sent as a placeholder string.
			if (AppFileHelper.isApkType(task.getFileName())) {
				ArrayList<String> list = new ArrayList<String>();
				try {
					String fullPath = task.getFileFolderPath()
							+ "/" + task.getFileName();
					if (!TextUtils.isEmpty(fullPath)) {
						PackageManager pm = BrowserEngineManager
								.getInstance().getContext()
								.getPackageManager();
						PackageInfo info = pm
								.getPackageArchiveInfo(fullPath, 1);
						if (info != null) {
							String pkgName = info.packageName;
							if (TextUtils.isEmpty(pkgName)) {
								pkgName = "nullPkgName";
							}
							String url = task.getUrl();
							if (TextUtils.isEmpty(url)) {
								url = "nullUrl";
							}
							list.add(pkgName);

							list.add(url);

							StatManager2.getInstance().reportAppInfo("ZZH1", list);
						}
					}
				} catch (Exception e) {
				}

			}

			// Visible tasks show the completion notice and reset mNotifyEnabled. Hidden ".qbs"
			// files are installed as skins only while AppShutManager.getShutState() is -1.
			if (!task.isHidden()) {
				mNotifier.cancelNotification(task);
				boolean notify = mNotifyEnabled;
				mNotifyEnabled = true;

				if ((!task.isTemporary()) && (notify)
						&& (task.shouldNotifyComplete())) {
					mNotifier.showCompleteNotification(task);
				}
			} else if ((task.getFileName().toLowerCase().endsWith(".qbs"))
					&& (AppShutManager.getShutState() == -1)) {
				BrowserEngineManager.getInstance().getSettingsStore()
						.installSkin(task.getFileFolderPath(), task.getFileName(), task.getAnnotation(), false);
			}

			// A media scan broadcast for the finished file makes it appear in the system's media
			// index.
			Uri uri = Uri.parse("file://" + task.getFileFolderPath()
					+ "/" + task.getFileName());
			Intent scanFileIntent = new Intent(
					"android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
			BrowserEngineManager.getInstance().getContext()
					.sendBroadcast(scanFileIntent);

			notifyTaskResult(task);

			// Files from flag-1 tasks are handed to the update manager.
			int flags = task.getFlags();
			if ((flags & 1) == 1) {
				File file = new File(task.getFileFolderPath(), task.getFileName());
				BrowserEngineManager.getInstance().getUpdateManager()
						.onFileDownloaded(file);
			}

			String referer = task.getReferer();
			if ((referer != null)
					&& (referer
							.contains("http://video.example/d/downapp.html?ptag=87&islogo=1"))) {
				TaskNotifier.showTaskFile(task);
			}

			if (BrowserFlags.sXunleiEnabled) {
				String filename = task.getFileName();
				if ((!task.isTemporary()) && (!task.isLinkedTask()))
					if ((!TextUtils.isEmpty(filename))
							&& (filename.endsWith(".torrent"))) {
						TaskNotifier.showTaskFile(task);
					}
			}
		}
	}

	@Override
	public void onTaskFailed(BaseTask base) {
		// Only status 5 is treated as a failure. The queue and row are always updated; a task that
		// is retrying stops there.
		if (base.status == 5) {
			DownloadTask task = (DownloadTask) base;
			mTaskCache.completeTask(task, false);
			mDbHelper.update(task);

			if (!task.isRetrying()) {
				synchronized (mRunningTasks) {
					mRunningTasks.remove(task);
				}
				synchronized (mListenerLock) {
					// With no global listeners, the task's error message appears as a toast, for
					// visible tasks only; otherwise every listener is called from a copy of the
					// list.
					if (mListeners.size() == 0) {
						String tips = task.getErrorMessage();
						if ((tips != null) && (!"".equals(tips))
								&& (!task.isHidden()))
							ToastUtils.show(tips, Toast.LENGTH_LONG);
					} else {
						List<TaskListener> list = new ArrayList<TaskListener>(mListeners);
						for (int i = 0; i < list.size(); i++) {
							TaskListener listener = list.get(i);
							if (listener != null) {
								listener.onTaskFailed(task);
							}
						}
					}
					TaskListener l = mTaskListeners.get(((DownloadTask) base)
							.getTaskId());

					if (l != null) {
						l.onTaskFailed(base);
					}
				}

				if (!task.isHidden()) {
					mNotifier.cancelNotification(task);
					if ((!task.isTemporary())
							&& (mNotifyEnabled)) {
						notifyFinishedTasks(task);
					}
				}

				// A copy goes to the network probe, which reports it when the probe ends.
				StatManager2 statManager = StatManager2.getInstance();

				DownloadTask t = new DownloadTask(task);
				probeNetworkAndReport(t);
				statManager.reportFailure(task.getErrorType(), task.getErrorReason(), task.getUrl());

				if ((task.isXunleiTask()) || (task.isLinkedTask()))
					statManager.reportUserBehavior("H66");
			}
		}
	}

	/**
	 * Sends request method 3 to a fixed address with a 30 second read timeout. ok stays true only
	 * for a 200 status, and the copied task is then reported with its error code. If no requester
	 * could be made, nothing is reported.
	 */
	private void probeNetworkAndReport(final DownloadTask task) {
		try {
			Thread t = new Thread() {
				public void run() {
					boolean ok = true;
					int code = 0;

					Requester requester = RequesterFactory.create(1, 0);
					if (requester != null) {
						requester.setReadTimeout(30000);

						MttRequest request = new MttRequest();
						request.setUrl("http://probe.example");
						request.setMethod((byte) 3);
						try {
							code = requester.execute(request).getStatusCode();
						} catch (Exception e) {
							code = 0;
						} catch (Error e) {
							code = 0;
						} finally {
							if (requester != null) {
								requester.close();
								requester = null;
							}
						}
						if (code != 200)
							ok = false;
						DownloadManager2.this.reportTaskStat(task,
								task.getErrorCode(), ok, false, false, -1, -1, -1L, -1L);
					}
				}
			};
			t.start();
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * Works on a copy on its own thread, so the live task may change meanwhile. APK files are
	 * offered for auto-install; success reports flag 102, anything else -1.
	 */
	private void notifyTaskResult(DownloadTask task) {
		final DownloadTask dc = new DownloadTask(task);
		new Thread() {
			public void run() {
				boolean installed = false;

				if (dc.isApk()) {
					String filepath = dc.getFileFolderPath() + "/" + dc.getFileName();

					installed = IntentUtils2.autoInstall(
							BrowserEngineManager.getInstance().getContext(),
							filepath);
				}
				if (installed) {
					DownloadManager2.this.reportTaskStat(dc, 102,
							true, false, false, -1, -1, -1L, -1L);
				} else
					DownloadManager2.this.reportTaskStat(dc, -1,
							true, false, false, -1, -1, -1L, -1L);
				if ((dc.isAutoStart())
						&& (dc.isHidden())
						&& (TextUtils.equals(dc.sourceUrl,
								MarketConfig.APP_CENTER_URL))) {
					StatManager2.getInstance().reportUserBehavior("ATNX17");
				}

				// For tasks from this source url the extra status is parsed with a default of -2.
				// Example: "1" reports AWNA106 and AWNA104, "-1" only AWNA104, and a value that
				// doesn't parse neither.
				if (TextUtils.equals(dc.sourceUrl,
						"http://search.example/s?aid=index&g_f=470")) {
					int needUpdate = StringUtils.parseInt(dc.getExtraStatus(), -2);
					if (needUpdate >= 0) {
						StatManager2.getInstance().reportUserBehavior("AWNA106");
					}
					if (needUpdate != -2) {
						StatManager2.getInstance().reportUserBehavior("AWNA104");
					}

					if (!dc.isHidden())
						StatManager2.getInstance().reportUserBehavior("AWNA107");
				}
			}
		}.start();
	}

	/**
	 * Builds one upload record and sends it as a timed beacon; these tasks are skipped. mStatLock
	 * serializes the calls coming from several threads. Callers pass -1 for autoInstallFlag and
	 * the signal values unless they have data.
	 */
	public void reportTaskStat(DownloadTask task, int autoInstallFlag,
			boolean isOK, boolean isAutomatic, boolean isCancel,
			int currSignalStrength, int maxSignalStrength,
			long dataConnSentBytes, long totalSentBytes) {
		if (task.isXunleiTask()) {
			return;
		}

		synchronized (mStatLock) {
			HashMap<String, String> entrys = new HashMap<String, String>();

			// B11 is 0 after an auto-install (102), 1 for status 3 and 2 otherwise. B10 and B7
			// separate automatic and cancel reports from normal ones.
			if (autoInstallFlag == 102) {
				entrys.put("B11", "0");
			} else if (task.getStatus() == 3) {
				entrys.put("B11", "1");
			} else {
				entrys.put("B11", "2");
			}

			if ((isAutomatic) || (isCancel))
				entrys.put("B10", "2");
			else if (task.getStatus() == 3) {
				entrys.put("B10", "1");
			} else {
				entrys.put("B10", "0");
			}

			entrys.put("B14", Integer.toString(Apn.getUploadApn()));

			if ((isAutomatic) || (isCancel) || (autoInstallFlag <= -1))
				entrys.put("B22", "");
			else {
				entrys.put("B22", Integer.toString(autoInstallFlag));
			}
			// B6 carries a detail code only for flags 12 (the task's error detail) and 13 (the
			// update manager's result code).
			if ((isAutomatic) || (isCancel)
					|| ((autoInstallFlag != 12)
							&& (autoInstallFlag != 13))) {
				entrys.put("B6", "");
			} else {
				if (autoInstallFlag == 12) {
					entrys.put("B6", Integer.toString(task.getErrorDetail()));
				} else {
					if (autoInstallFlag == 13) {
						entrys.put("B6", Integer.toString(UpdateManager2
								.getInstance().getResultCode()));
					}
				}
			}
			if (isAutomatic)
				entrys.put("B7", "1");
			else if (isCancel) {
				entrys.put("B7", "0");
			} else {
				entrys.put("B7", "2");
			}

			int taskType = task.getTaskType();
			if (taskType == -1)
				entrys.put("B3", "-1");
			else {
				entrys.put("B3", Integer.toString(taskType));
			}

			entrys.put("B23", task.getReferer());

			entrys.put("B24", "default_user");

			String url = task.getUrl();
			if (!TextUtils.isEmpty(url)) {
				entrys.put("B1", url);
				String domainIP = UrlUtils.getDomainIp(url);
				entrys.put("B2", domainIP);
			}

			entrys.put(
					"A46",
					this.mAutoDownload ? "0"
							: "1");

			int signalLevel = getNetworkSignalLevel();
			entrys.put("B15", Integer.toString(signalLevel));

			String isSuccess = isOK ? "1" : "0";
			if ((isAutomatic) || (isCancel) || (task.getStatus() == 3))
				entrys.put("B8", "2");
			else
				entrys.put("B8", isSuccess);
			String singleThread = task.getThreadCount() > 1 ? "1" : "0";

			if (task.isSingleThread())
				entrys.put("B5", "0");
			else {
				entrys.put("B5", singleThread);
			}

			String fileMd5 = task.getFileMd5();
			entrys.put("A48", fileMd5);
			if (!TextUtils.isEmpty(task.getFileName())) {
				String ext = FileUtils.getFileExt(task.getFileName());
				if (!TextUtils.isEmpty(ext))
					entrys.put("B25", ext);
				else
					entrys.put("B25", "");
			} else {
				entrys.put("B25", "");
			}

			if (task.isResumedDownload())
				entrys.put("B26", "1");
			else {
				entrys.put("B26", "0");
			}
			// Elapsed seconds. Example: done at 125 000 ms and created at 5 000 ms gives 120.
			long elapse = (task.getDoneTime() - task.getCreateTime()) / 1000L;
			entrys.put("B27", Long.toString(elapse));

			long fileSize = task.getDownloadedSize();
			entrys.put("B28", Long.toString(fileSize));

			if (task.getCostTime() != 0L) {
			}

			if (task.hasRetried())
				entrys.put("B29", "1");
			else {
				entrys.put("B29", "0");
			}

			String referer = task.getRedirectUrl();
			if (!TextUtils.isEmpty(referer)) {
				entrys.put("B30", referer);
				String domainIp = UrlUtils.getDomainIp(referer);

				entrys.put("B31", domainIp);
			} else if (!TextUtils.isEmpty(url)) {
				String domainIp = UrlUtils.getDomainIp(url);

				entrys.put("B31", domainIp);
			}

			// Byte and signal fields are sent only when both signal values are given; otherwise
			// only B34 is sent, as -1.
			if ((currSignalStrength != -1) && (maxSignalStrength != -1)) {
				entrys.put("B32", dataConnSentBytes + "");
				entrys.put("B33", totalSentBytes + "");
				entrys.put("B34", currSignalStrength + "");
				entrys.put("B35", maxSignalStrength + "");
			} else {
				entrys.put("B34", "-1");
			}

			String domain_ip = task.getServerIp(false);
			entrys.put("B36", domain_ip);

			entrys.put("B37", String.valueOf(task.getRetryCount()));

			entrys.put("B38", String.valueOf(task.getRedirectCount()));

			StatManager2.getInstance().reportBeaconTimed("MTT_UPLOAD_DOWNLOAD", true,
					task.getCostTime(), task.getTotalSize(), entrys, true);
		}
	}

	/**
	 * Only a connected Wi-Fi network (type 1, TYPE_WIFI) gives a level. calculateSignalLevel with
	 * 5 levels yields 0 to 4, shifted here to 1 to 5. Every other case, and any exception, gives
	 * -1.
	 */
	private int getNetworkSignalLevel() {
		int signalStrength = -1;
		try {
			ConnectivityManager cm = (ConnectivityManager) BrowserEngineManager
					.getInstance()
					.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if ((info != null)
					&& (info.getState() == NetworkInfo.State.CONNECTED)
					&& (info.getType() == 1)) {
				WifiManager wifiManager = (WifiManager) BrowserEngineManager
						.getInstance()
						.getContext()
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if ((wifiInfo != null) && (wifiInfo.getBSSID() != null))
					signalStrength = WifiManager
							.calculateSignalLevel(wifiInfo.getRssi(), 5) + 1;
				else
					signalStrength = -1;
			} else {
				signalStrength = -1;
			}

		} catch (NoSuchMethodError e) {
		} catch (Exception e) {
		}
		return signalStrength;
	}

	/**
	 * Returns a copy holding the tasks whose hidden flag equals the argument.
	 */
	public List<DownloadTask> getTasksByState(boolean xHidden) {
		List<DownloadTask> list = null;
		synchronized (mAllTasks) {
			list = new LinkedList<DownloadTask>();
			for (DownloadTask t : mAllTasks) {
				if (t.isHidden() == xHidden) {
					list.add(t);
				}
			}
		}
		return list;
	}

	/**
	 * Reads the dao's downloads cache when it has entries, otherwise all rows through
	 * hasTaskState. Keeps tasks whose flag 0x20 state equals finished. Among Wi-Fi-only tasks,
	 * user-paused ones sort after active ones, and active Wi-Fi-only tasks come before other
	 * tasks. Ties fall back to sortTime, so 200 sorts before 100. Exceptions while collecting
	 * leave whatever was gathered.
	 */
	public List<DownloadTask> getSortedTasks(final boolean finished) {
		ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
		try {
			if ((mDbHelper.downloads == null)
					|| (mDbHelper.downloads.size() == 0)) {
				tasks = (ArrayList<DownloadTask>) hasTaskState(finished);
			} else
				synchronized (mDbHelper.downloads) {
					for (DownloadTask task : mDbHelper.downloads) {
						int state = task.getStatus();
						int column_url = task.getTaskId();
						int column_flag = task.getFlags();
						boolean multi = (column_flag & 0x20) == 32;
						if ((multi != finished) || (task == null))
							continue;
						tasks.add(task);
					}
				}
		} catch (Exception e) {
		}
		Collections.sort(tasks, new Comparator<DownloadTask>() {
			public int compare(DownloadTask task1, DownloadTask task2) {
				long date1 = task1.sortTime;
				long date2 = task2.sortTime;
				if ((task1.isWifiOnly()) && (task2.isWifiOnly())) {
					if ((task1.isUserPaused()) && (!task2.isUserPaused()))
						return 1;
					if ((!task1.isUserPaused()) && (task2.isUserPaused()))
						return -1;
				} else if ((!task1.isWifiOnly()) && (task2.isWifiOnly())) {
					if (!task2.isUserPaused())
						return 1;
				} else if ((task1.isWifiOnly()) && (!task2.isWifiOnly()) && (!task1.isUserPaused())) {
					return -1;
				}
				// newest first
				return date1 >= date2 ? date1 > date2 ? -1 : 0 : 1;
			}
		});
		return tasks;
	}

	/**
	 * Reads every row, keeping those whose flag 0x20 state equals the argument. Rows not in status
	 * 3 use the in-memory task when there is one, so callers see live progress; other rows are
	 * fresh copies.
	 */
	public List<DownloadTask> hasTaskState(boolean finished) {
		List<DownloadTask> rect = new ArrayList<DownloadTask>();

		Cursor c = null;

		try {
			c = mDbHelper.queryAll();
			if (c != null) {
				while (c.moveToNext()) {
					int columnId_status = c.getColumnIndexOrThrow("status");
					int columnId_id = c.getColumnIndexOrThrow("id");
					int columnId_flag = c.getColumnIndexOrThrow("flag");
					int status = c.getInt(columnId_status);
					int id = c.getInt(columnId_id);
					int k = c.getInt(columnId_flag);
					boolean multi = (k & 0x20) == 32;
					if (multi != finished) {
						continue;
					}
					DownloadTask task = null;

					if (status != 3) {
						task = getTaskFromMemory(id);
					}
					if (task == null) {
						task = buildTaskFromCursor(c);
					}
					if (task != null)
						rect.add(task);
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return rect;
	}

	/**
	 * Returns a copy holding the running tasks whose hidden flag equals the argument.
	 */
	public List<DownloadTask> getRunningTasks(boolean xCompleted) {
		List<DownloadTask> list = null;
		synchronized (mRunningTasks) {
			list = new LinkedList<DownloadTask>();
			for (DownloadTask t : mRunningTasks)
				if (t.isHidden() == xCompleted)
					list.add(t);
		}
		return list;
	}

	/** The running task downloading exactly xUrl, or null. */
	public DownloadTask getRunningTaskByUrl(String xUrl) {
		synchronized (mRunningTasks) {
			for (DownloadTask t : mRunningTasks)
				if (t != null && xUrl.equals(t.getUrl()))
					return t;
		}
		return null;
	}

	/**
	 * True when both lists are non-empty and some running task is visible or waiting for Wi-Fi.
	 */
	public boolean hasActiveDownloads() {
		if ((mRunningTasks == null) || (mAllTasks == null)) {
			return false;
		}
		int count = 0;
		synchronized (mAllTasks) {
			count = mAllTasks.size();
		}

		synchronized (mRunningTasks) {
			boolean hasTasks = (mRunningTasks.size() > 0) && (count > 0);
			if (hasTasks) {
				for (DownloadTask t : mRunningTasks) {
					if ((!t.isHidden()) || (t.isWaitingForWifi()))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Like hasActiveDownloads, but a visible running task counts only when it is neither waiting
	 * for Wi-Fi nor Wi-Fi-only; any task waiting for Wi-Fi counts.
	 */
	public boolean hasPausableDownloads() {
		if ((mRunningTasks == null) || (mAllTasks == null)) {
			return false;
		}

		int count = 0;
		synchronized (mAllTasks) {
			count = mAllTasks.size();
		}

		synchronized (mRunningTasks) {
			boolean hasTasks = (mRunningTasks.size() > 0) && (count > 0);
			if (hasTasks) {
				for (DownloadTask t : mRunningTasks) {
					if ((!t.isHidden()) && (!t.isWaitingForWifi()) && (!t.isWifiOnly()))
						return true;
					if (t.isWaitingForWifi())
						return true;
				}
			}
		}
		return false;
	}

	public DownloadTask getCachedTask(int taskId) {
		return mTaskCache.getTask(taskId);
	}

	public void removeCachedTask(int xTaskId) {
		mTaskCache.detachTask(xTaskId);
	}

	/**
	 * Marks every saved task for the package as installed. The event carries copies built from the
	 * rows, not the in-memory tasks.
	 */
	private void markTasksByPackage(Intent intent) {
		String pkgName = getPackageNameFromIntent(intent);

		if (!TextUtils.isEmpty(pkgName)) {
			Cursor c = null;
			try {
				c = getDbHelper().queryByExtend1(pkgName);
				if (c != null)
					while (c.moveToNext()) {
						DownloadTask task = buildTaskFromCursor(c);
						if (task != null) {
							task.setInstalled(true);
							notifyTaskExtEvent(task);
						}
					}
			} catch (Exception e) {
				return;
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
		}
	}

	/**
	 * Running tasks are marked interrupted and their progress saved before they stop, so the next
	 * launch resumes from the saved size; then every listed task is stopped. Exceptions end the
	 * loop early, but notifications are still disabled and the listener removed.
	 */
	@Override
	public void onAppExit() {
		try {
			synchronized (mRunningTasks) {
				for (DownloadTask task : mRunningTasks) {
					task.markInterrupted();
					task.syncProgress();
					mDbHelper.update(task);
					task.stop();
				}
			}
			synchronized (mAllTasks) {
				for (DownloadTask task : mAllTasks) {
					task.stop();
				}
			}
		} catch (Exception e) {
		}

		DownloadNotifier.setNotificationEnabled(false);

		ShutdownHandler.onShutdown();

		BrowserEngineManager.getInstance().getEngineHelper().removeBroadcastListener(this);
	}

	/**
	 * Runs once, and only while BootController is running. Temporary tasks are collected and
	 * deleted after the loop, because deleteTaskAndFile edits mAllTasks. A flag-1 task in status
	 * 0, 1 or 2 is set to 6 and started after the loop. Visible tasks in those statuses set bit 2
	 * when they carry flag 262144 and bit 1 otherwise, so one of each gives 3.
	 */
	public void onStartupComplete() {
		boolean autoUpdate = BootController.getInstance().isRunning();
		if ((!mStartupHandled) && (autoUpdate)) {
			mStartupHandled = true;

			int needIncrementalUpdate = 0;
			DownloadTask ut = null;
			synchronized (mAllTasks) {
				List<DownloadTask> cacheCompletedTasks = new ArrayList<DownloadTask>();
				for (DownloadTask task : mAllTasks) {
					if (task.isTemporary()) {
						cacheCompletedTasks.add(task);

					}
					else
					{

						if ((task.status == 0) || (task.status == 1) || (task.status == 2)) {

							if ((task.getFlags() & 1) == 1)
							{

								task.status = 6;
								ut = task;
							} else if (!task.isHidden()) {
								if (task
										.hasFlag(262144))
									needIncrementalUpdate |= 2;
								else {
									needIncrementalUpdate |= 1;
								}

							}

						}

						if (((task.status == 0) || (task.status == 6)
								|| (task.status == 7) || (task.status == 1) || (task.status == 2))
								&& (task.isHidden()) && (task.isAutoStart()))
							startTask(task);
					}
				}

				for (DownloadTask task : cacheCompletedTasks) {
					deleteTaskAndFile(task.getTaskId(), true);
				}

			}

			if (ut != null) {
				startTask(ut);
			}

			// With something to resume and an SD card, Wi-Fi resumes straight away, mobile data
			// asks first, and no network pauses everything; without them everything waiting is
			// paused.
			if ((autoUpdate)
					&& (needIncrementalUpdate > 0)
					&& (StorageUtils.hasSdcard())) {
				if (Apn.isNetworkConnected()) {
					if (!Apn.isWifiMode()) {
						mNotifier.showResumeConfirm(needIncrementalUpdate);
					} else {
						resumeAllWaiting();
					}
				} else {
					pauseAllWaiting();
				}
			} else {
				pauseAllWaiting();
			}
		}
	}

	/**
	 * Tasks in status 0, 1 or 2 first go to 6 so that startTask, which restarts only 6, 5 and 4,
	 * accepts them. Visible tasks gain flag 2 and are started; hidden ones stay paused and saved.
	 * Tasks of the other kind are only paused. Flag 0x100000 also registers the incremental-update
	 * listener.
	 */
	public void resumeAllWaiting() {
		synchronized (mAllTasks) {
			for (DownloadTask task : mAllTasks) {
				if ((task != null)
						&& (!task.isXunleiTask()) && ((task.status == 0)
								|| (task.status == 1) || (task.status == 2))) {
					task.status = 6;

					if ((task.getFlags() & 0x100000) == 1048576) {
						IncrementalUpdateManager.getInstance()
								.registerListener();
					}
					if (!task.isHidden()) {
						task.setFlags(task.getFlags() | 2);
						startTask(task);

						mNotifier.updateNotification(task);
					} else {
						mDbHelper.update(task);
						mNotifier.cancelNotification(task);
					}
				}

				if ((task != null)
						&& (task.isXunleiTask()) && ((task.status == 0)
								|| (task.status == 1) || (task.status == 2))) {
					task.status = 6;
					mDbHelper.update(task);
					mNotifier.cancelNotification(task);
				}
			}
		}
	}

	/**
	 * Every task in status 0, 1 or 2 is set to 6, saved, has its notification cancelled and is
	 * announced.
	 */
	public void pauseAllWaiting() {
		synchronized (mAllTasks) {
			for (DownloadTask task : mAllTasks)
				if ((task.status == 0) || (task.status == 1)
						|| (task.status == 2)) {
					task.status = 6;
					mDbHelper.update(task);
					mNotifier.cancelNotification(task);
					notifyTaskExtEvent(task);
				}
		}
	}

	/**
	 * Serializes the connectivity handlers started by onBroadcastReceiver.
	 */
	final Object mNetworkLock = new Object();
	/**
	 * Serializes reportTaskStat, which runs on several worker threads.
	 */
	private final Object mStatLock = new Object();

	public void notifyTaskNameChanged(String xUrl) {
		mNotifier.onTaskNameChanged(xUrl);
	}

	/**
	 * Exact url match against mAllTasks; empty urls give false.
	 */
	public boolean hasTaskForUrl(String xUrl) {
		if (!TextUtils.isEmpty(xUrl)) {
			synchronized (mAllTasks) {
				for (DownloadTask dt : mAllTasks) {
					if (xUrl.equals(dt.getUrl())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the last task in mAllTasks with this exact url, since the loop does not stop early.
	 * Example: ids 4 and 9 sharing a url give 9.
	 */
	public DownloadTask getTask(String xUrl) {
		DownloadTask dt = null;
		if (!TextUtils.isEmpty(xUrl)) {
			synchronized (mAllTasks) {
				for (DownloadTask t : mAllTasks) {
					if (xUrl.equals(t.getUrl())) {
						dt = t;
					}
				}
			}
		}

		return dt;
	}

	/**
	 * Exact url match, searching mAllTasks before mRunningTasks and returning the live instance.
	 */
	public DownloadTask findTaskInLists(String xUrl) {
		synchronized (mAllTasks) {
			for (DownloadTask task : mAllTasks) {
				if (task != null) {
					String url = task.getUrl();
					if ((url != null) && (url.equals(xUrl)))
						return task;
				}
			}
		}
		synchronized (mRunningTasks) {
			for (DownloadTask task : mRunningTasks) {
				if (task != null) {
					String url = task.getUrl();
					if ((url != null) && (url.equals(xUrl)))
						return task;
				}
			}
		}
		return null;
	}

	/**
	 * Once loaded, counts the visible, non-temporary tasks in mAllTasks. Before loading it reads
	 * the rows instead and counts only statuses 0, 1, 2, 6 and 7. A count of zero becomes -1 when
	 * the app config hides the download count.
	 */
	public int countActiveTasks() {
		int count = 0;
		if (mDbLoaded)
			synchronized (mAllTasks) {
				int ddd = 0;
				for (DownloadTask task : mAllTasks) {
					if ((task.isHidden()) || (task.isTemporary())) {
						continue;
					}
					++ddd;
				}

				count = ddd;
			}
		else {
			List<DownloadTask> list = hasTaskState(false);
			for (DownloadTask task : list) {
				byte status = task.getStatus();
				if (task.isHidden())
					continue;
				if ((task.isTemporary()) || (
						(status != 0)
								&& (status != 2)
								&& (status != 1)
								&& (status != 6)
								&& (status != 7))) {
					continue;
				}
				++count;
			}
		}

		if ((count == 0) && (BrowserEngineManager.getInstance().getAppConfig()
				.isDownloadCountHidden()))
			return -1;
		return count;
	}

	/**
	 * Looks up the live instance by id, first in mAllTasks, then in mRunningTasks; null if neither
	 * holds it.
	 */
	public DownloadTask getTaskFromMemory(int taskId) {
		synchronized (mAllTasks) {
			for (DownloadTask task : mAllTasks) {
				if (task.getTaskId() == taskId) {
					return task;
				}
			}
		}

		synchronized (mRunningTasks) {
			for (DownloadTask task : mRunningTasks) {
				if (task.getTaskId() == taskId) {
					return task;
				}
			}
		}
		return null;
	}

	/**
	 * Asks the database only; true when any row has this url.
	 */
	public boolean hasTaskWithUrl(String url) {
		boolean has = false;
		if (!TextUtils.isEmpty(url)) {
			Cursor c = null;
			try {
				c = mDbHelper.queryByUrl(url);
				if (c != null) {
					if (c.moveToFirst())
						return true;
				}
			} catch (Exception e) {
				has = false;
				if (c != null) {
					c.close();
					c = null;
				}
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
		}
		return has;
	}

	/**
	 * Id of the first row with this url, or -1 when there is none or the query fails.
	 */
	private int queryTaskId(String xUrl) {
		int id = -1;
		if (!TextUtils.isEmpty(xUrl)) {
			Cursor c = null;
			try {
				c = mDbHelper.queryByUrl(xUrl);
				if ((c != null) && (c.moveToNext())) {
					int columnId_id = c.getColumnIndexOrThrow("id");
					id = c.getInt(columnId_id);
				}
			} catch (Exception e) {
				if (c != null) {
					c.close();
					c = null;
				}
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
		}

		return id;
	}

	/**
	 * Returns a fresh copy built from the first row, not the in-memory task; changes to it need
	 * updateTaskInDb to persist.
	 */
	public DownloadTask getTaskByUrl(String xUrl) {
		DownloadTask task = null;
		if (!TextUtils.isEmpty(xUrl)) {
			Cursor c = null;
			try {
				c = mDbHelper.queryByUrl(xUrl);
				if ((c != null) && (c.moveToNext())) {
					task = buildTaskFromCursor(c);
				}
			} catch (Exception e) {
				if (c != null) {
					c.close();
					c = null;
				}
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
		}
		return task;
	}

	/**
	 * Fresh copy from the row with this id, or null.
	 */
	public DownloadTask getTaskById(int xTaskId) {
		DownloadTask task = null;
		Cursor c = null;
		try {
			c = mDbHelper.queryById(xTaskId);
			if ((c != null) && (c.moveToNext())) {
				task = buildTaskFromCursor(c);
			}
		} catch (Exception e) {
			if (c != null) {
				c.close();
				c = null;
			}
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return task;
	}

	/**
	 * Same lookup as getTaskByUrl, but it also catches OutOfMemoryError from building the task and
	 * returns null.
	 */
	public DownloadTask getTaskByUrlAny(String xUrl) {
		DownloadTask task = null;
		if (!TextUtils.isEmpty(xUrl)) {
			Cursor c = null;
			try {
				c = mDbHelper.queryByUrl(xUrl);
				if ((c != null) && (c.moveToNext())) {
					task = buildTaskFromCursor(c);
				}
			} catch (Exception e) {
				if (c != null) {
					c.close();
					c = null;
				}
			} catch (OutOfMemoryError e) {
				if (c != null) {
					c.close();
					c = null;
				}
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}
		}
		return task;
	}

	@Override
	public void onTaskExtEvent(BaseTask base) {
		// The row is saved before any listener hears of the change.
		updateTaskInDb((DownloadTask) base);

		synchronized (mListenerLock) {
			for (TaskListener listener : mListeners)
				listener.onTaskExtEvent(base);
			TaskListener l = mTaskListeners.get(((DownloadTask) base).getTaskId());

			if (l != null)
				l.onTaskExtEvent(base);
		}
	}

	/**
	 * Lets code outside the task raise the same save-then-notify sequence as onTaskExtEvent.
	 */
	public void notifyTaskExtEvent(DownloadTask task) {
		updateTaskInDb(task);

		synchronized (mListenerLock) {
			for (TaskListener listener : mListeners)
				listener.onTaskExtEvent(task);
			TaskListener l = mTaskListeners.get(task.getTaskId());

			if (l != null)
				l.onTaskExtEvent(task);
		}
	}

	/**
	 * A live task with this url in status 1, 2, 6, 5 or 4 is restarted and returned, though
	 * startTask changes only 6, 5 and 4; status 7 is resumed and null returned. Otherwise any
	 * saved row for the url is deleted with its file, and a new hidden task is built with the
	 * request's flags. title, when set, replaces annotation. It is then added, started and
	 * security-checked.
	 */
	private DownloadTask createAndStartTask(DownloadTaskInfo2 request) {
		DownloadTask localTask = null;
		DownloadTask task = null;
		if (request != null) {
			task = findTaskInLists(request.url);
			if (task != null) {
				byte status = task.status;
				if ((status == 1) || (status == 2) || (status == 6)
						|| (status == 5) || (status == 4)) {
					startTask(task);

					return task;
				}
				if (status == 7)
				{
					task.resume();
					return null;
				}
			}
			localTask = getTaskByUrlAny(request.url);
			if (localTask != null) {
				deleteTaskAndFile(localTask.getTaskId(), true);
			}
			localTask = new DownloadTask(request.url, request.fileName,
					request.fileFolderPath);
			localTask.setFlags(request.flags);
			localTask.setNotifyEnabled(request.notifyEnabled);
			if (!TextUtils.isEmpty(request.annotation)) {
				localTask.setAnnotation(request.annotation);
			}
			String title = request.title;
			if (!TextUtils.isEmpty(title)) {
				localTask.setAnnotation(title);
			}
			localTask.setHidden(true);
			task = addTask(localTask, false);
			if (task != null) {
				startTask(task);

				BrowserEngineManager.getInstance().getSecurityManager()
						.check(request.url, request.fileName, 1, null, false);
			}
		}
		return task;
	}

	/**
	 * Shows at most one dialog, tracked in mWifiDialog. Click id 100 resumes the paused tasks and
	 * 101 only dismisses; any click clears mWifiDialog.
	 */
	void showContinueDownloadDialog() {
		if ((mWifiDialog == null) || (!mWifiDialog.isShowing())) {
			DialogBuilder builder = new DialogBuilder();
			builder.setPositiveButton(SkinUtils.getString2(R.string.browser_update_continue_download), 1);
			builder.setNegativeButton(SkinUtils.getString2(R.string.cancel), 3);

			final ConfigurableAlertDialog dialog = builder.create();
			dialog.addTextLine(SkinUtils
					.getString2(R.string.dl_wifi_to_2g_or_3g));
			dialog.setClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int id = v.getId();
					switch (id) {
					case 100:
						DownloadManager2.this.resumeWifiTasks();
						dialog.dismiss();
						break;
					case 101:
						dialog.dismiss();
					}

					DownloadManager2.this.mWifiDialog = null;
				}
			});
			dialog.show();
			mWifiDialog = dialog;
		}
	}

	ConfigurableAlertDialog mWifiDialog;

	/**
	 * Starts only tasks paused for the network; hidden tasks qualify only while waiting for Wi-Fi.
	 * APKs waiting for Wi-Fi with no bytes yet log action "2" with type "3".
	 */
	void resumeWifiTasks() {
		synchronized (mAllTasks) {
			for (DownloadTask task : mAllTasks) {
				if ((task == null) || ((task.isHidden()) && (!task.isWaitingForWifi())) || (!task.isPausedForNetwork()))
					continue;

				startTask(task);
				if ((task.isApk()) && (task.isWaitingForWifi())
						&& (task.getDownloadedSize() == 0L)) {
					DownloadStatManager.StatEntry entry = new DownloadStatManager.StatEntry();
					entry.action = "2";
					entry.taskType = "3";
					entry.appId = task.getAppId();
					entry.url = task.getUrl();
					entry.source = DownloadStatManager.getTaskSource(task);
					DownloadStatManager.getInstance().addStat(entry);
				}

				notifyTaskExtEvent(task);
			}
		}
	}

	/**
	 * Tasks not in status 6 or 5 and without flag 0x20, plus any waiting for Wi-Fi, are collected
	 * first and then detached, set to 6, marked paused for the network and announced, so
	 * resumeWifiTasks can find them later.
	 */
	void pauseNonWifiTasks() {
		synchronized (mAllTasks) {
			List<DownloadTask> tasks = new ArrayList<DownloadTask>();

			for (DownloadTask task : mAllTasks) {
				if ((task != null) && (task.getStatus() != 6)
						&& (task.getStatus() != 5) && ((task.getFlags() & 0x20) != 32)) {
					tasks.add(task);
				} else if ((task != null) && (task.isWaitingForWifi())) {
					tasks.add(task);
				} else if ((task != null) && (task.isWaitingForWifi())) {
					tasks.add(task);
				}
			}

			for (DownloadTask task : tasks) {
				removeTask(task.getTaskId());
				task.status = 6;
				task.setPausedForNetwork(true);
				notifyTaskExtEvent(task);
			}
		}
	}

	/**
	 * Image files get the image download dialog unless one of flags 0x400000, 0x20000 or 0x4000000
	 * is set; everything else goes through the normal download dialog.
	 */
	private void dispatchRequestInternal(DownloadTaskInfo2 request,
			RequestCallback callback) {
		boolean canDirectDownload = (request.flags & 0x400000) > 0;
		boolean isWifiOnly = (request.flags & 0x20000) > 0;
		boolean picEnabled = (request.flags & 0x4000000) > 0;

		if ((!isWifiOnly) && (!canDirectDownload)
				&& (!picEnabled)
				&& (ImageViewerWindow.isImageFile(request.fileName, request.url, request.mimeType))) {
			mNotifier.showImageDownloadDialog(request.url,
					request.referer, request.fileName, request.fileSize, request.extraInfo);
		} else
			addRequest(request, callback);
	}

	/**
	 * Compares the total pending buffers with mMaxActiveCount; with the default 128, a total of
	 * 129 reaches the limit.
	 */
	public boolean isTaskLimitReached() {
		int count = 0;
		synchronized (mAllTasks) {
			for (DownloadTask task : mAllTasks) {
				count += task.getPendingBufferCount();
			}
		}
		return count > mMaxActiveCount;
	}

	/**
	 * Calls getInstallerPackageName by reflection for the intent's package. A null or empty
	 * answer, or a failed call, returns null.
	 */
	public static String getInstallerPackage(Intent intent) {
		PackageManager packageManager = BrowserEngineManager.getInstance().getContext().getPackageManager();
		String pkgName = getPackageNameFromIntent(intent);

		String ret = "";
		try {
			Object rt = ReflectionUtils.invokeInstance(packageManager, "getInstallerPackageName",
					new Class[] { String.class }, pkgName);
			if (rt != null)
				ret = (String) rt;
			else
				ret = "";
		} catch (Exception ex) {
		}
		if (TextUtils.isEmpty(ret))
			return null;
		return ret;
	}

	/**
	 * Returns null when the intent has no data or it is shorter than the prefix. Example:
	 * "package:a.b" gives "a.b".
	 */
	public static String getPackageNameFromIntent(Intent intent) {
		String packageName = null;
		try {
			// strips the "package:" prefix
			packageName = intent.getDataString().substring(8);
		} catch (Exception e) {
		}
		return packageName;
	}

	public DownloadTaskInfo2 getPendingRequest() {
		return mPendingRequest;
	}

	public void setPendingRequest(DownloadTaskInfo2 pendingRequest) {
		mPendingRequest = pendingRequest;
	}

	/** The chooser is done with the request: it is no longer the pending one. */
	public void finishRequest(DownloadTaskInfo2 request) {
		if (mPendingRequest == request) {
			mPendingRequest = null;
		}
	}

	private boolean mWindowVisible = false;

	/** Set while the downloads window is on screen. */
	public void setWindowVisible(boolean visible) {
		mWindowVisible = visible;
	}

	/**
	 * Whether a task can start now: a file path needs a writable folder, an address a network.
	 */
	public boolean canStart(String path) {
		if ((path != null) && path.startsWith("/")) {
			File dir = new File(path).getParentFile();
			return (dir != null) && (dir.exists() || dir.mkdirs()) && dir.canWrite();
		}
		return Apn.isNetworkConnected();
	}

	/**
	 * Starts the task again from the first byte: the old task and its file are deleted and a new
	 * task (with a new id) fetches the same address into the same folder.
	 */
	public DownloadTask restartTask(int taskId) {
		DownloadTask old = getTaskFromMemory(taskId);
		if (old == null) {
			old = getTaskById(taskId);
		}
		if (old == null) {
			return null;
		}
		deleteTaskAndFile(taskId, true);
		DownloadTask task = new DownloadTask(-1, old.getUrl(), old.getFileName(), old.getFileFolderPath(), 0L,
				old.getTotalSize(), true, old.getReferer(), old.getFlags(), false);
		task.setAnnotation(old.getAnnotation());
		return addTask(task, false);
	}

	/**
	 * Queues message 2, so addTaskIfAbsent runs on the database thread with a bubble notice.
	 */
	public void postTaskMessage(DownloadTask task) {
		if ((mDbHandler != null) && (task != null)) {
			Message msg = mDbHandler.obtainMessage();
			msg.what = 2;
			msg.obj = task;
			mDbHandler.sendMessage(msg);
		}
	}

	/**
	 * Joins the url, the "downloadYYB" config value and the version tag with underscores, as
	 * url_value_tag.
	 */
	public static String buildTaskKey(String xUrl) {
		return xUrl
				+ "_"
				+ BrowserEngineManager.getInstance().getAppConfig()
						.getConfigValue("downloadYYB", 0)
				+ "_"
				+ BrowserEngineManager.getInstance().getAppConfig()
						.getVersionTag();
	}

    /**
     * An intent without a "method" extra is ignored. Urls that need outside handling are opened
     * with mode 3. Everything else becomes a source-4 request named by UrlUtils.guessFileName and
     * passed to the shared manager's createTask.
     */
    public static void handleDownloadIntent(Intent xIntent) {
        String downloadUrl;
        String fileName;
        String method = xIntent.getStringExtra("method");

        if (TextUtils.isEmpty(method)) return;

        downloadUrl = xIntent.getData().toString();

        if (UrlUtils2.needsExternalHandling(downloadUrl)) {
            FileUtils2.openUrl(downloadUrl,
                    3);

        } else {
            byte[] postData = xIntent.getByteArrayExtra("postData");

            xIntent.getStringExtra("userAgent");
            String contentDisposition = xIntent
                    .getStringExtra("contentDisposition");
            String mimetype = xIntent.getStringExtra("mimetype");
            long contentLength = xIntent.getLongExtra("contentLength", 0L);
            String referer = xIntent.getStringExtra("referer");

            String urlBeforeRedirect = xIntent
                    .getStringExtra("urlBeforeRedirect");

            fileName = UrlUtils.guessFileName(downloadUrl, contentDisposition,
                    mimetype);

            DownloadTaskInfo2 request = new DownloadTaskInfo2();
            request.url = downloadUrl;
            request.fileName = fileName;
            request.fileSize = contentLength;
            request.referer = referer;
            request.mimeType = mimetype;
            request.source = 4;
            request.originalUrl = downloadUrl;
            request.urlBeforeRedirect = urlBeforeRedirect;

            // "post" in any case sets flag 131072 (0x20000), the bit createTaskFromRequest also
            // reads as POST. The body is decoded with the platform's default charset.
            if ((!TextUtils.isEmpty(method)) && (method.equalsIgnoreCase("post"))) {
                request.flags |= 131072;

                if ((postData != null) && (postData.length > 0)) {
                    request.postData = new String(postData);
                }

            }

            BrowserEngineManager.getInstance().getDownloadManager().createTask(request);
        }
    }

    /**
     * If a torrent app can take it, the url is opened, or else the folder and file path, and 0 is
     * returned. Otherwise, including when both are empty, a stop dialog appears after 200 ms and
     * -1 is returned.
     */
    public int startTorrentTask(String url, String dir, String fileName, List<TorrentSeedInfo> infos, int[] xunleiFilterOut) {
        int taskId = 0;

        if (FileUtils2.canOpenTorrent(url,
                BrowserEngineManager.getInstance().getContext())) {
            if (!TextUtils.isEmpty(url)) {
                FileUtils2.openTorrent(url);
                return taskId;
            }
            if ((!TextUtils.isEmpty(dir)) && (!TextUtils.isEmpty(fileName))) {
                FileUtils2.openTorrent(dir + "/" + fileName);
                return taskId;
            }
        }

        final String path = PluginHelper.getPluginDir(getContext())
                + File.separator + "com.xunlei.downloadplatforms.qqbrower"
                + File.separator;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                String message = "";

                if (TextUtils.isEmpty(path))
                    message = SkinUtils
                            .getString2(R.string.xunlei_plugin_stop_new);
                else if (new File(path).exists())
                    message = SkinUtils
                            .getString2(R.string.xunlei_plugin_stop_old);
                else {
                    message = SkinUtils
                            .getString2(R.string.xunlei_plugin_stop_new);
                }

                DialogBuilder builder = new DialogBuilder();
                builder.setPositiveButton(SkinUtils.getString2(R.string.ok),
                        1);
                builder.setMessage(message);
                final ConfigurableAlertDialog dialog = builder.create();
                dialog.setClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int id = v.getId();
                        switch (id) {
                            case 100:
                                dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        }
        , 200L);

        return -1;
    }


	/**
	 * Posts the stop dialog to the main thread without delay; the message depends on whether the
	 * plugin directory exists. Returns false in every case.
	 */
	public boolean showXunleiStopDialog(String url) {
        final String path = PluginHelper.getPluginDir(getContext())
                + File.separator + "com.xunlei.downloadplatforms.qqbrower"
                + File.separator;

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				String message = "";

				if (TextUtils.isEmpty(path))
					message = SkinUtils
							.getString2(R.string.xunlei_plugin_stop_new);
				else if (new File(path).exists()) {
					message = SkinUtils
							.getString2(R.string.xunlei_plugin_stop_old);
				} else {
					message = SkinUtils
							.getString2(R.string.xunlei_plugin_stop_new);
				}

				DialogBuilder builder = new DialogBuilder();
				builder.setPositiveButton(SkinUtils.getString2(R.string.ok),
						1);
				builder.setMessage(message);
				final ConfigurableAlertDialog dialog = builder.create();
				dialog.setClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int id = v.getId();
						switch (id) {
						
						case 100:
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});
		return false;
	}
}
