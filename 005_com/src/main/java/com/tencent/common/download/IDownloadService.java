package com.tencent.common.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The download service offered to other parts of the app (players, game engine). It runs in the
 * app's process, so Stub hands out the local object and no calls cross a process.
 */
public interface IDownloadService extends IInterface {
    String DESCRIPTOR = "com.tencent.common.download.IDownloadService";

    /** Base of the service implementation. */
    abstract class Stub extends Binder implements IDownloadService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service behind the binder, or null when the binder is not one. */
        public static IDownloadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDownloadService ? (IDownloadService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void addTaskObserver(DownloadTaskObserver observer) throws RemoteException;

    void removeTaskObserver(DownloadTaskObserver observer) throws RemoteException;

    boolean cancelTaskByWonderPlayer(String url) throws RemoteException;

    DownloadTaskInfo getTaskFromDatabaseById(int taskId) throws RemoteException;

    DownloadTaskInfo getTaskFromDatabaseByUrl(String url) throws RemoteException;

    boolean startDownloadTask(String taskKey, String url, String extraUrl, String sha1, String fileName,
            int downloadMode, long fileSize, boolean wifiOnly) throws RemoteException;

    String getDownloadTaskFileName(String downloadUrl) throws RemoteException;

    String getDownloadTaskPath(String downloadUrl) throws RemoteException;

    boolean isCompletedTask(String url) throws RemoteException;

    boolean isOnGoing(String url) throws RemoteException;
}
