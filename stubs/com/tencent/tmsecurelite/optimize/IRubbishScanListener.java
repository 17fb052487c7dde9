// Stand-in for the outside security app's lite SDK (tmsecurelite): rubbish scan events.
package com.tencent.tmsecurelite.optimize;

import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.tmsecurelite.commom.DataEntity;

public interface IRubbishScanListener extends IInterface {
    void onScanStarted() throws RemoteException;

    void onScanProgressChanged(int percent) throws RemoteException;

    /** {@code type}: 1 app cache, 2 APK, 3 uninstall remains, 4 trash. */
    void onRubbishFound(int type, DataEntity result) throws RemoteException;

    void onScanFinished() throws RemoteException;

    void onScanCanceled() throws RemoteException;
}
