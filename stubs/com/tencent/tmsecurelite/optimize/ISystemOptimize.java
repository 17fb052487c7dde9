// Stand-in for the outside security app's lite SDK (tmsecurelite): the system optimize service.
package com.tencent.tmsecurelite.optimize;

import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.tmsecurelite.commom.ITmsCallback;

import java.util.ArrayList;

public interface ISystemOptimize extends IInterface {
    /** Running apps: records with "AppName", "PackageName", "RamSize". */
    void getAllRuningTaskAsync(boolean userOnly, ITmsCallback callback) throws RemoteException;

    void killTasksAsync(ArrayList<String> pkgs, ITmsCallback callback) throws RemoteException;

    /** Memory in use, percent, as "IntValue". */
    void getMemoryUsageAsync(ITmsCallback callback) throws RemoteException;

    void updateTmsConfigAsync(ITmsCallback callback) throws RemoteException;

    void startScanRubbish(IRubbishScanListener listener) throws RemoteException;

    void cancelScanRubbish() throws RemoteException;

    void cleanRubbishAsync(ITmsCallback callback, ArrayList<String> paths) throws RemoteException;
}
