// Stand-in for the outside security app's lite SDK (tmsecurelite): result callback of an async call.
package com.tencent.tmsecurelite.commom;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface ITmsCallback extends IInterface {
    void onResultGot(int errorCode, DataEntity result) throws RemoteException;

    void onArrayResultGot(int errorCode, ArrayList<DataEntity> results) throws RemoteException;
}
