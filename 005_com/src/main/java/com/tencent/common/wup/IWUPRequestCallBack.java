package com.tencent.common.wup;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears how a WUP request ended: with the server's answer, or failed (no network, server not
 * reachable, bad answer).
 */
public interface IWUPRequestCallBack extends IInterface {

    void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) throws RemoteException;

    void onWUPTaskFail(WUPRequestBase request) throws RemoteException;
}
