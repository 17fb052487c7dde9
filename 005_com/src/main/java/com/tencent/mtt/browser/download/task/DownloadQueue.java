/*
 * Keeps download tasks sorted by ascending task id and runs each started task on its own
 * background thread, with a limit on how many run at once. addTask inserts a task and calls
 * scheduleTasks. scheduleTasks first starts a queued task whose url has an active video player. It
 * then counts the tasks held by workers and starts at most one idle normal, one flagged (0x40000)
 * and one failed task, each while under its limit. taskIds and taskMap are guarded by the taskIds
 * lock, and workers by its own lock.
 */
package com.tencent.mtt.browser.download.task;

import android.os.Process;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class DownloadQueue {
	private DownloadManager2 taskStore = null;
	/**
	 * Threads made by startWorker; a worker leaves this list through cancelIfMatches or
	 * completeTask.
	 */
	List<DownloadWorker> workers;
	private int maxNormalTasks;
	private int maxFlaggedTasks;
	private int pendingCount = 0;
	private int pendingFlaggedCount = 0;
	private int failedCount = 0;
	private int completedCount = 0;
	private DownloadTask firstNormalTask = null;
	private DownloadTask firstFlaggedTask = null;
	private DownloadTask firstFailedTask = null;
	/**
	 * Successful completed task remembered by countTasks or classifyTasks; completeTask clears it
	 * when that same task completes.
	 */
	private DownloadTask finishedTask = null;
	private boolean autoDownloadEnabled = true;
	/**
	 * Ids in ascending order; taskMap maps the same ids to their tasks, and both change together
	 * under the taskIds lock.
	 */
	private List<Integer> taskIds;
	private HashMap<Integer, DownloadTask> taskMap;
	
	public DownloadQueue(DownloadManager2 ws) {
		this.taskStore = ws;
		this.taskIds = new LinkedList<Integer>();
		this.taskMap = new LinkedHashMap<Integer, DownloadTask>();
		this.workers = new LinkedList<DownloadWorker>();
		this.maxNormalTasks = 2;
		this.maxFlaggedTasks = 2;
	}
	
	public void addTask(DownloadTask downloadTask){
		if(downloadTask == null)
			return;
		synchronized(this.taskIds) {
			int taskId = downloadTask.getTaskId();
			if (this.taskIds.contains(taskId))
				return;
			// Find the first id greater than the new one: with ids [3, 7] and new id 5, the loop
			// stops at i = 1, giving [3, 5, 7].
			int size = this.taskIds.size();
			int i = 0;
			while (i < size) {
				int curId = this.taskIds.get(i).intValue();
				if (taskId >= curId) {
					i++;
				} else {
					break;
				}
			}
			this.taskIds.add(i, Integer.valueOf(taskId));
			this.taskMap.put(taskId, downloadTask);
			// queued again (resumed, retried): idle until a worker takes it
			downloadTask.workState = 0;
		}
		
		downloadTask.onQueued();
		scheduleTasks();
	}
	
	/**
	 * Removes the task from the queue, then stops it through the worker that holds it, which also
	 * drops that worker, or directly if no worker holds it; null if the id was not queued.
	 */
	public DownloadTask detachTask(int taskId) {
		DownloadTask task = removeTaskById(taskId);
		
		if(task == null)
			return null;
		DownloadWorker choice = null;
		synchronized(this.workers){
			for(DownloadWorker it : this.workers){
				if(it.matchesTask(task)){
					choice = it;
					break;
				}
			}
		}
		
		boolean worked = choice != null ? choice.cancelIfMatches(task) : false; 
		if (!worked) {
			task.stop();
		}
		return task;
	}
	
	/**
	 * Gives the first idle, uncompleted task in id order whose url has an active player, or null;
	 * the player manager is locked before the queue.
	 */
	private DownloadTask findStartableTask(){
		VideoPlayerManager vpm = VideoPlayerManager.getInstance();
		synchronized(vpm) {
			synchronized(this.taskIds) {
				int size = this.taskIds.size();
				for(int i = 0;i < size;i++) {
					DownloadTask task = this.taskMap.get(this.taskIds.get(i));
					if(!task.isCompleted() &&  task.workState == 0) {
						if(vpm.getActivePlayer(task.getUrl()) != null)
							return task;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Counts flagged, uncompleted tasks in workState 1 or 2 that come before the task with id
	 * startIndex. With limit 2 and two such tasks ahead, it returns true; if startIndex is not
	 * queued, false.
	 */
	public boolean isFlaggedSlotFull(int startIndex) {
		synchronized(this.taskIds) {
			int pendingCount = 0;
			int size = this.taskIds.size();
			boolean isFull = false;
			for(int i = 0;i < size;i++) {
				if(this.taskIds.get(i).intValue() == startIndex) {
					isFull = pendingCount >= this.maxFlaggedTasks;
					return isFull;
				}
				DownloadTask task = this.taskMap.get(this.taskIds.get(i));
				if(!task.isCompleted() && (task.hasFlag(0x40000)) && (task.workState == 1 || task.workState == 2))
					pendingCount++;
			}
			return isFull;
		}
	}
	
	private DownloadTask removeTaskById(int taskId) {
		synchronized(this.taskIds) {
			this.taskIds.remove(Integer.valueOf(taskId));
			return this.taskMap.remove(Integer.valueOf(taskId));
		}
	}
	
	/**
	 * Counts come from tasks held by workers, not from the queue. finishedTask ends as the last
	 * successful one in worker order.
	 */
	private void countTasks() {
		this.pendingCount = 0;
		this.pendingFlaggedCount = 0;
		this.failedCount = 0;
		this.completedCount = 0;
		
		synchronized(this.workers) {
			for(DownloadWorker thread : this.workers) {
				DownloadTask task = thread.getTask();
				if(task != null) {
					if(!task.isCompleted()) {
						if(!task.hasFlag(0x40000))
							this.pendingCount++;
						else if(task.hasFlag(0x40000))
							this.pendingFlaggedCount++;
					}else if(!task.isSuccessful()){
						this.failedCount++;
					}else {
						this.completedCount++;
						this.finishedTask = task;
					}
				}
			}
		}
	}
	
	/**
	 * True only when auto download is on, finishedTask is set and the store returns a removed
	 * task; any throwable gives false.
	 */
	public boolean restoreFinishedTask(){
		try {
			return this.autoDownloadEnabled && this.finishedTask != null ? 
					this.taskStore.removeTask(this.finishedTask.getTaskId()) != null : false;
		}catch(Throwable e) {
			return false;
		}
	}
	
	public boolean autoDownloadFinished(){
		try {
			if (this.autoDownloadEnabled && this.finishedTask != null && Apn.isWifiMode() && this.workers.isEmpty()) {
				this.taskStore.startTask(this.finishedTask);
				return true;
			}
			return false;
		}catch(Throwable e) {
			return false;
		}
	}
	
	/**
	 * Finds the first idle normal, flagged and failed task in id order; finishedTask is not reset,
	 * so it is set here only while still null.
	 */
	private void classifyTasks() {
		this.firstNormalTask = null;
		this.firstFlaggedTask = null;
		this.firstFailedTask = null;
		
		synchronized(this.taskIds) {
			int size = this.taskIds.size();
			for(int i = 0;i < size;i++) {
				DownloadTask task = this.taskMap.get(this.taskIds.get(i));
				if(!task.isCompleted() && task.workState == 0) {
					if(task.hasFlag(0x40000) && this.firstFlaggedTask == null)
						this.firstFlaggedTask = task;
					if(!task.hasFlag(0x40000) && this.firstNormalTask == null)
						this.firstNormalTask = task;
				}
				if(task.isCompleted() && task.workState == 0) {
					if(task.isSuccessful()) {
						try {
							if(this.finishedTask != null) {
								continue;
							}
							this.finishedTask = task;							
						}catch(Throwable e) {
							
						}
					}else if(this.firstFailedTask == null){
						this.firstFailedTask = task;
					}
				}
			}
		}
	}
	
	
	public synchronized void scheduleTasks() {
		boolean flag;
		// Started before counting so countTasks sees its worker and classifyTasks skips it, its
		// workState now being 1.
		DownloadTask active = findStartableTask();
		if(active != null){
			startWorker(active);
		}
		
		countTasks();
		classifyTasks();
		
		flag = false;
		// With maxNormalTasks 2 and one normal task running, the first idle normal task starts and
		// pendingCount becomes 2.
		if(this.pendingCount < this.maxNormalTasks && this.firstNormalTask != null){
			startWorker(firstNormalTask);
			this.pendingCount++;
			flag = true;
		}
		
		if(this.pendingFlaggedCount < this.maxFlaggedTasks && this.firstFlaggedTask != null) {
			startWorker(this.firstFlaggedTask);
			this.pendingFlaggedCount++;
			flag = true;
		}
		
		if(this.failedCount < this.maxNormalTasks && this.firstFailedTask != null) {
			startWorker(this.firstFailedTask);
			this.failedCount++;
			flag = true;
		}
		
		// With no task held by any worker, the finished task restarts on wifi: through the store
		// if resumable, else on a new worker.
		if ((this.pendingCount == 0)
				&& (this.pendingFlaggedCount == 0)
				&& (this.failedCount == 0)
				&& (this.completedCount == 0)) {
			try {
				if (this.finishedTask != null && Apn.isWifiMode()) {
					if(this.finishedTask.isResumable())
						this.taskStore.startTask(this.finishedTask);
					else {
						startWorker(this.finishedTask);
					}
					this.completedCount += 1;
				}
			} catch (Throwable e) {
			}
		}

		if ((flag) && (this.finishedTask != null)) {
			restoreFinishedTask();
		}
	}
	
	/**
	 * workState is set before the thread starts, so later scans treat the task as taken.
	 */
	private void startWorker(DownloadTask task){
		if (task != null) {
			task.workState = 1;
			DownloadWorker worker = new DownloadWorker(task);
			worker.setName("download_task");
			synchronized(this.workers) {
				this.workers.add(worker);
			}
			worker.start();
		}
	}
	
	/** Stops every running worker; the tasks stay queued and paused. */
	public void stopAll() {
		synchronized(this.workers) {
			// Iterates a copy because cancelIfMatches removes the worker from this list, taking
			// the same reentrant lock.
			for(DownloadWorker worker : new LinkedList<DownloadWorker>(this.workers)) {
				worker.cancelIfMatches(worker.getTask());
			}
		}
	}
	
	public void setMaxNormalTasks(int maxNormalTasks) {
		this.maxNormalTasks = maxNormalTasks;
	}
	
	public DownloadTask getTask(int taskId) {
		synchronized(this.taskIds){
			return this.taskMap.get(Integer.valueOf(taskId));
		}
	}
	
	public boolean hasTasks() {
		synchronized(this.taskIds){
			return this.taskMap.size() > 0;
		}
	}
	
	/**
	 * Resumable tasks return true at once and stay queued. Otherwise the worker and queue entry
	 * are removed first, so a false return from the rename check comes after those removals.
	 */
	public boolean completeTask(DownloadTask task, boolean flag) {
		if(task.isResumable())
			return true;
		
		DownloadWorker tar = null;
		synchronized(this.workers) {
			for(DownloadWorker worker : workers)
				if(worker.getTask() == task) {
					tar = worker;
					break;
				}
			workers.remove(tar);
			this.removeTaskById(task.getTaskId());
			if(finishedTask != null) {
				if (task.getTaskId() != finishedTask.getTaskId()) {
					this.autoDownloadFinished();
				}
				else {
					finishedTask = null;
				}
			}
			
			if ((flag) && (task.isRenameRequired())) {
				String fullName = task.getDirectory() + "/" + task.getFileName();
				if(TextUtils.isEmpty(fullName)) {
					return false;
				}
				String saveName = "";
				try {
					saveName = IntentUtils2.computeHash(fullName);
				}catch(Exception e) {
					return false;
				}
				String savedFullName = task.getSaveName();
				// The stored save name must equal the hash of directory/fileName, or the rename is
				// refused.
				if(TextUtils.isEmpty(savedFullName) || !savedFullName.equals(saveName)) {
					return false;
				}else {
					if(task.isSuccessful() && task.isCompleted()) {
						// Deleting any file at the save name lets the download be renamed onto it;
						// the description then holds the hash, CRLF and the file's modification
						// time.
						File file = new File(task.getDirectory(), savedFullName);
						if(file.exists()) {
							file.delete();
						}
						File downloadedFile = new File(task.getDirectory(), task.getFileName());
						FileUtils.renameTo(downloadedFile, file);
						task.setSaveName(savedFullName);
						task.setDescription(saveName + "\r\n" + file.lastModified());
					}
				}
			}
		}
		
		return true;
	}
	
	
	class DownloadWorker extends Thread {
		DownloadTask task;
		
		public DownloadWorker(DownloadTask task) {
			this.task = task;
		}
		
		public DownloadTask getTask(){
			return task;
		}
		
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			this.task.run();
		}

		public boolean matchesTask(DownloadTask other){
			return this.task != null ? this.task.equals(other) : false;
		}
		
		/**
		 * Stops the task and drops this worker only when its task equals other; returns whether it
		 * did.
		 */
		public boolean cancelIfMatches(DownloadTask other) {
			if((this.task != null) && this.task.equals(other)) {
				this.task.stop();
				synchronized(workers){
					workers.remove(this);
				}
				return true;
			}
			return false;
		}
	}
}
