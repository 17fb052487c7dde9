/*
 * Exposes the browser's download manager over Binder through the IDownloadService interface.
 * Queries look tasks up by id or url and copy them into DownloadTaskInfo via convertTask.
 * startDownloadTask fills a DownloadTaskInfo2 and asks the manager to create a task. Remote
 * observers are wrapped in TaskObserverAdapter instances registered as manager listeners. The
 * observers map keeps each observer's adapter, so removeTaskObserver can unregister that same
 * instance.
 */
package com.tencent.mtt.browser.download.task;

import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.download.IDownloadService;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTaskService extends IDownloadService.Stub {

	/**
	 * Taken from the engine in the constructor, so the engine must provide a download manager
	 * before this service is created.
	 */
	private DownloadManager2 taskManager = null;

	/**
	 * A concurrent map, since Binder calls may arrive on several threads; it holds one adapter per
	 * observer key.
	 */
	private Map<DownloadTaskObserver, TaskObserverAdapter> observers = null;

	public DownloadTaskService() {

		taskManager = BrowserEngineManager.getInstance().getDownloadManager();
		observers = new ConcurrentHashMap<DownloadTaskObserver, TaskObserverAdapter>();
	}

	/**
	 * Adding a known observer again first unregisters its old adapter, so the manager holds one
	 * adapter per key. A null observer is ignored.
	 */
	@Override
	public void addTaskObserver(DownloadTaskObserver observer)
			throws RemoteException {

		if (observer == null) {
			return;
		}

		TaskObserverAdapter taskObserverAdapter = new TaskObserverAdapter(
				observer);

		if (observers.containsKey(observer)) {

			removeTaskObserver(observer);

		}

		observers.put(observer, taskObserverAdapter);

		taskManager.addListener(taskObserverAdapter);
	}

	@Override
	public boolean cancelTaskByWonderPlayer(String url) throws RemoteException {
		return taskManager.resumeAllTasks(url);
	}

	/**
	 * Both lookups return null when the manager finds no matching task, because convertTask maps
	 * null to null.
	 */
	@Override
	public DownloadTaskInfo getTaskFromDatabaseById(int taskId)
			throws RemoteException {

		DownloadTask task = taskManager.getTaskById(taskId);

		return convertTask(task);
	}

	@Override
	public DownloadTaskInfo getTaskFromDatabaseByUrl(String url)
			throws RemoteException {
		DownloadTask task = taskManager.getTaskByUrl(url);

		return convertTask(task);
	}

	@Override
	public void removeTaskObserver(DownloadTaskObserver observer)
			throws RemoteException {

		// Null or unknown observers are ignored, so removing the same observer twice has no
		// effect.
		if (observer == null || !observers.containsKey(observer)) {
			return;
		}

		TaskObserverAdapter adapter = observers.get(observer);

		if (adapter != null) {
			taskManager.removeListener(adapter);
		}

		observers.remove(observer);
	}

	/**
	 * Copies the task's current field values into a new DownloadTaskInfo; later changes to the
	 * task do not appear in it. A null task gives null.
	 */
	DownloadTaskInfo convertTask(DownloadTask task) {

		if (task == null) {
			return null;
		}

		DownloadTaskInfo info = new DownloadTaskInfo();

		info.mDownloadSize = task.downloadedSize;
		info.mDownloadUrl = task.url;
		info.mErrorCode = task.errorCode;
		info.mFileName = task.fileName;
		info.mFilePath = task.filePath;
		info.mStatus = task.status;
		info.mTaskId = task.taskId;
		info.mFlag = task.flag;
		info.mProgress = task.getProgress();
		
		return info;
	}

	/**
	 * Creates a task and returns whether the manager produced one. The parameters map onto
	 * DownloadTaskInfo2 as follows: taskKey to originalUrl, sha1 to fileFolderPath, extraUrl to
	 * annotation and downloadMode to flags. The engine helper is prepared with the app context
	 * before creation.
	 */
	@Override
	public boolean startDownloadTask(String taskKey, String url,
			String extraUrl, String sha1, String fileName, int downloadMode,
			long fileSize, boolean wifiOnly) throws RemoteException {

		BrowserEngineManager.getInstance().getEngineHelper()
				.prepare(BrowserEngineManager.getInstance().getContext());

		DownloadTaskInfo2 info = new DownloadTaskInfo2();
		info.originalUrl = taskKey;
		info.url = url;
		info.fileFolderPath = sha1;
		info.annotation = extraUrl;
		info.flags = downloadMode;
		info.fileSize = fileSize;
		info.wifiOnly = wifiOnly;

		DownloadTask task = taskManager.createTask(info);
		boolean result = task != null ? true : false;
		// A non-empty fileName overrides the name set at creation; a null or empty one keeps it.
		if (task != null) {
			// fileName
			if (!TextUtils.isEmpty(fileName)) {
				task.setFileName(fileName);
			}

			// Bit 0x40000000 of downloadMode also sets setHasExternalTask on the app config; the
			// task is created either way.
			if ((downloadMode & 0x40000000) != 0) {
				BrowserEngineManager.getInstance().getAppConfig().setHasExternalTask(true);
			}
		}

		return result;
	}

	/**
	 * This method and getDownloadTaskPath return null for an empty url or when findTaskInLists
	 * finds nothing.
	 */
	@Override
	public String getDownloadTaskFileName(String downloadUrl)
			throws RemoteException {
		String ret = null;
		if (!TextUtils.isEmpty(downloadUrl)) {
			DownloadTask task = BrowserEngineManager.getInstance()
					.getDownloadManager().findTaskInLists(downloadUrl);
			if (task != null) {
				ret = task.getFileName();
			}
		}
		return ret;
	}

	@Override
	public String getDownloadTaskPath(String downloadUrl)
			throws RemoteException {
		String ret = null;
		if (!TextUtils.isEmpty(downloadUrl)) {
			DownloadTask task = BrowserEngineManager.getInstance()
					.getDownloadManager().findTaskInLists(downloadUrl);
			if (task != null) {
				ret = task.getFilePath();
			}
		}
		return ret;
	}

	/**
	 * This method and isOnGoing return false for an empty url without consulting the manager.
	 */
	@Override
	public boolean isCompletedTask(String url) throws RemoteException {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		return BrowserEngineManager.getInstance().getDownloadManager()
				.isTaskCompleted(url);
	}

	@Override
	public boolean isOnGoing(String url) throws RemoteException {

		if (TextUtils.isEmpty(url)) {
			return false;
		}

		return BrowserEngineManager.getInstance().getDownloadManager()
				.hasTaskForUrl(url);
	}

	/**
	 * Forwards each manager event to one remote observer as a DownloadTaskInfo. Events for tasks
	 * that are not DownloadTask instances are dropped. A RemoteException from the observer, such
	 * as one from a dead process, is swallowed, so the manager's dispatch carries on.
	 */
	private class TaskObserverAdapter implements TaskListener {

		private DownloadTaskObserver observer;

		public TaskObserverAdapter(DownloadTaskObserver observer) {
			this.observer = observer;
		}

		@Override
		public void onTaskCreated(BaseTask task) {

			// The same guard opens every callback below.
			if (task == null || !(task instanceof DownloadTask)
					|| observer == null) {
				return;
			}

			try {
				observer.onTaskCreated(convertTask((DownloadTask) task));
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onTaskStarted(BaseTask task) {
			if (task == null || !(task instanceof DownloadTask)
					|| observer == null) {
				return;
			}

			try {
				observer.onTaskStarted(convertTask((DownloadTask) task));
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onTaskProgress(BaseTask task) {

			if (task == null || !(task instanceof DownloadTask)
					|| observer == null) {
				return;
			}

			try {
				observer.onTaskProgress(convertTask((DownloadTask) task));
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onTaskCompleted(BaseTask task) {
			if (task == null || !(task instanceof DownloadTask)
					|| observer == null) {
				return;
			}

			try {
				observer.onTaskCompleted(convertTask((DownloadTask) task));
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onTaskFailed(BaseTask task) {
			if (task == null || !(task instanceof DownloadTask)
					|| observer == null) {
				return;
			}

			try {
				observer.onTaskFailed(convertTask((DownloadTask) task));
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onTaskExtEvent(BaseTask task) {

			if (task == null || !(task instanceof DownloadTask)
					|| observer == null) {
				return;
			}

			try {
				observer.onTaskExtEvent(convertTask((DownloadTask) task));
			} catch (RemoteException e) {
			}
		}

	};

}
