/*
 * Six callbacks from the download service, each handed a DownloadTaskInfo snapshot of the task.
 */
package com.tencent.common.download;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the events of the download service's tasks.
 */
public interface DownloadTaskObserver extends IInterface {
    /**
     * Each callback declares RemoteException, so code that notifies observers must handle it.
     */
    void onTaskCreated(DownloadTaskInfo info) throws RemoteException;

    void onTaskStarted(DownloadTaskInfo info) throws RemoteException;

    void onTaskProgress(DownloadTaskInfo info) throws RemoteException;

    void onTaskCompleted(DownloadTaskInfo info) throws RemoteException;

    void onTaskFailed(DownloadTaskInfo info) throws RemoteException;

    void onTaskExtEvent(DownloadTaskInfo info) throws RemoteException;
}
