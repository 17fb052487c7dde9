// Stands in for the web engine core's AIDL callback from the video service process to a page's
// video element (the generated binder code of the core can't be rebuilt): a local binder only.
package com.tencent.smtt.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IH5VideoProxyCallBack extends IInterface {
    void dispatchPause(int actionFrom) throws RemoteException;
    void dispatchPlay(int actionFrom) throws RemoteException;
    void dispatchSeek(int pos, int duration) throws RemoteException;
    void doExitPlay(boolean release) throws RemoteException;
    boolean canPagePlay() throws RemoteException;
    boolean isRenderRelease() throws RemoteException;
    String getSniffVideoRefer() throws RemoteException;
    int getSniffVideoID() throws RemoteException;
    boolean isInPrefetchPage() throws RemoteException;
    boolean isActive() throws RemoteException;
    boolean isVideoPlaying() throws RemoteException;
    int getScreenMode() throws RemoteException;
    void setScreenMode(int screenMode) throws RemoteException;
    int getProxyType() throws RemoteException;
    void onPrepared(int duration, int width, int height) throws RemoteException;
    void onSeekComplete(int pos) throws RemoteException;
    void onPaused() throws RemoteException;
    void onPlayed() throws RemoteException;
    void onError() throws RemoteException;
    void onTimeUpdated(int pos) throws RemoteException;
    void onCompletion() throws RemoteException;
    void onDestroy() throws RemoteException;

    /** Local binder side; calls within one process go straight to the object. */
    abstract class Stub extends Binder implements IH5VideoProxyCallBack {
        public IBinder asBinder() {
            return this;
        }
    }
}
