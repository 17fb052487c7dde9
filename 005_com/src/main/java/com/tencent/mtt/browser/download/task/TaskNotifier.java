/*
 * Turns download events into messages on a TaskHandler, each with its own what code and its data
 * in arg1, arg2 or obj. Every show or notify method does nothing when no handler was given.
 * showDownloadDialog builds a new DownloadTask and sends it with its listener and info.
 * setPendingTask saves an info that flushPendingTask later turns into a task and adds to the
 * store.
 */
package com.tencent.mtt.browser.download.task;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.notify.NotifyUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.intl.R;

public class TaskNotifier {

	static boolean enabled = true;
	/**
	 * Set by setPendingTask and cleared by flushPendingTask when consumed.
	 */
	DownloadTaskInfo2 pendingTask;
    private DownloadManager2 taskStore = null;
    private TaskHandler handler;

    /**
     * Carries the task, listener and info together as one Message obj, sent with what code 1.
     */
    static class PendingMessage {
        public DownloadTask task;
        public DownloadManager2.RequestCallback listener;
        public DownloadTaskInfo2 info;    
    }

    public boolean isDialogShowing() {
    	return handler != null ? handler.isAttached() : false;
    }

    public TaskNotifier(DownloadManager2 manager, TaskHandler th) {
        taskStore = manager;
        handler = th;
        // The store and this notifier are handed to the handler before any message is sent.
        if(handler != null) handler.attachStore(taskStore, this);    	
    }
        
    public void showDownloadDialog(int encrypt, String url, String fileName, long fileSize, String referrer
    		, DownloadManager2.RequestCallback listener, String title
    		, boolean paused, DownloadTaskInfo2 info) {
        if(handler != null) {
	        // The md5 is taken from info when info is present; a non-empty fileName becomes the
	        // task's description.
	        DownloadTask task = new DownloadTask(url, referrer, fileSize, info != null ? info.md5 : null);
	        if(TextUtils.isEmpty(fileName) == false) {
	            task.setDescription(fileName);
	        }
	        task.setAutoStart(paused);
	        Message msg = handler.obtainMessage(1);
	        // encrypt travels in arg2; arg1 is left unset.
	        msg.arg2 = encrypt;
	        PendingMessage p = new PendingMessage();
	        p.task = task;
	        p.listener = listener;
	        p.info = info;
	        msg.obj = p;
	        msg.sendToTarget();
        }
    }
    
    public void showImageDownloadDialog(String fileUrl, String referrer, String fileName, long fileSize,
    		com.tencent.mtt.base.task.DownloadExtraInfo extra){
    	if(handler != null) {
	    	Message msg = handler.obtainMessage(18);
	    	// Values travel in a Bundle as obj, under the keys url, fileName, fileSize and refer.
	    	Bundle data = new Bundle();
	    	data.putString("url", fileUrl);
	    	data.putString("fileName", fileName);
	    	data.putLong("fileSize", fileSize);
	    	data.putString("refer", referrer);
	    	msg.obj = data;
	    	msg.sendToTarget();
    	}
    }
    
    public void showNoSpaceDialog(DownloadTaskInfo2 info, boolean percent){
        if(handler != null) {
	        Message msg = handler.obtainMessage(26);
	        msg.obj = info;
	        // percent is sent as arg1: 1 for true, 0 for false.
	        msg.arg1 = percent ? 1 : 0;
	        msg.sendToTarget();
        }
    }

    public void showMobileNetworkConfirm(DownloadTaskInfo2 info){
        if(handler != null) {
	        Message msg = handler.obtainMessage(25);
	        msg.obj = info;
	        msg.sendToTarget();
        }
    }

    public void showTaskCompletedTip(int progress, int speed) {
        if(handler != null) {
	        Message msg = handler.obtainMessage(2);
	        msg.arg1 = progress;
	        msg.arg2 = speed;
	        msg.sendToTarget();
        }
    }

    public void showTaskRunningTip(int state) {
        if(handler != null) {
	        Message msg = handler.obtainMessage(4);
	        msg.arg1 = state;
	        msg.sendToTarget();
        }
    }
    
    public void showTaskWaitingTip(int errCode){
    	if(handler != null) {
	    	Message msg = handler.obtainMessage(17);
	    	msg.arg1 = errCode;
	    	msg.sendToTarget();
    	}
    }

    public void onTaskNameChanged(String msg){
    	if(handler != null) {
	    	Message message = handler.obtainMessage(16);
	    	message.obj = msg;
	    	message.sendToTarget();
    	}
    }

    public void showTaskPausedTip(DownloadTask task) {
        if(handler != null) {
	        Message msg = handler.obtainMessage(5);
	        msg.obj = task;
	        msg.sendToTarget();
        }
    }
    
    public void showStorageUnavailableDialog(){
    	if(handler != null) {
	    	Message msg = handler.obtainMessage(6);
	    	msg.sendToTarget();
    	}
    }
    
    public void showResumeConfirm(int count){
    	if(handler != null) {
	    	Message msg = handler.obtainMessage(8);
	    	msg.arg1 = count;
	    	msg.sendToTarget();
    	}
    }

    public void showCompleteNotification(DownloadTask t){
    	if(handler != null) {
	    	Message msg = handler.obtainMessage(11);
	    	msg.obj = t;
	    	msg.sendToTarget();
    	}
    }

    public void updateNotification(DownloadTask t){
        if(handler != null) {
	        byte bt = t.getType();
	        // Only tasks of type 1 or 2 post an update; other types send nothing.
	        if(bt == 2 || bt == 1) {
	            Message msg = handler.obtainMessage(9);
	            msg.obj = t;
	            msg.sendToTarget();
	        }
        }
    }

    public void cancelNotification(DownloadTask task) {
        if(handler != null) {
	        Message message = handler.obtainMessage(10);
	        message.obj = task;
	        message.sendToTarget();
        }
    }
    
    public void showFailedNotification(int progress, int speed, DownloadTask task) {
        if(handler != null) {
	        Message message = handler.obtainMessage(21);
	        message.arg1 = progress;
	        message.arg2 = speed;
	        message.obj = task;
	        message.sendToTarget();
        }
    }
    
    public void setPendingTask(DownloadTaskInfo2 info){
    	this.pendingTask = info;
    }
    
    public void flushPendingTask(){
    	// pendingTask is cleared before use, so each saved info is flushed once and a second call
    	// returns at once.
    	if(this.pendingTask == null)
    		return;
    	DownloadTaskInfo2 info = this.pendingTask;
    	this.pendingTask = null;
    	
    	// The info is marked as no longer needing confirmation before its task is built.
    	info.confirmRequired = false;
    	String url = info.url;
        DownloadTask task = new DownloadTask(info.url,
           info.fileName, null, info.fileSize, info.md5);
        String description = info.displayName;
        if(TextUtils.isEmpty(description) == false) {
            task.setDescription(description);
        }           
        task.setSourceUrl(info.sourceUrl);
        // With 0x20000 in info.flags, all info flags are merged into the task's own, and the task
        // is hidden and given info.title.
        if((info.flags & 0x20000) > 0 ) {
            task.setFlags(task.getFlags() | info.flags);
            task.setHidden(true);
            task.setTitle(info.title);
        }

        // Checked before the insert, which adds this url's task.
        boolean known = taskStore.hasTaskForUrl(info.url);
        taskStore.addTask(task, false);
        StatManager2.getInstance().reportDownload(url, false);
        
        // The toast shows only when the store had no task for this url before the insert;
        // info.paused is passed to it as an option.
        if(!known)
        	NotifyUtils.postToastWithOptions(SkinUtils.getString2(R.string.notify_add_to_task_list),
        			SkinUtils.getString2(R.string.notify_check_img), info.paused);
    }
    
    public static void showTaskFile(DownloadTask task) {
    	// Opens the task's file from its directory and file name, passing the task id as text.
    	FileUtils2.openFile(task.getDirectory(), task.getFileName(), task.getTaskId() + "", 4, null);
    }
}
