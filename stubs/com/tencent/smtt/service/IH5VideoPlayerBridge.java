// Stands in for the web engine core's AIDL interface of the video service (the generated binder
// code of the core can't be rebuilt): only a binder living in this process can be used.
package com.tencent.smtt.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IH5VideoPlayerBridge extends IInterface {
    void active() throws RemoteException;
    void deactive() throws RemoteException;
    boolean handlePluginTag(String url, String mimeType, boolean isClick, String outHTML) throws RemoteException;
    void reqSwitchScreen(int screenMode) throws RemoteException;
    boolean isVideoPlaying() throws RemoteException;
    void seek(int position) throws RemoteException;
    void pause(int actionFrom) throws RemoteException;
    int getScreenMode() throws RemoteException;
    void setCallBack(IH5VideoProxyCallBack callBack, int type) throws RemoteException;
    boolean renderRelease() throws RemoteException;
    void unmountProxy() throws RemoteException;

    abstract class Stub extends Binder implements IH5VideoPlayerBridge {
        public IBinder asBinder() {
            return this;
        }

        /** The bridge behind the binder, or null when it lives in another process. */
        public static IH5VideoPlayerBridge asInterface(IBinder binder) {
            return binder instanceof IH5VideoPlayerBridge ? (IH5VideoPlayerBridge) binder : null;
        }
    }
}
