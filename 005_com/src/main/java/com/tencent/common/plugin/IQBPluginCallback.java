/*
 * Carries the plugin service's events to a client; QBPluginProxy implements it, passing the list
 * events to every listener and the other events to the listeners of pkgName.
 */
package com.tencent.common.plugin;

import android.os.RemoteException;

/**
 * Events the plugin service sends to a bound client. The list events carry the bind object of
 * the request.
 */
public interface IQBPluginCallback {
    /**
     * QBPluginProxy ignores bindObject and tells all of its listeners.
     */
    void onGetPluginListSucc(String bindObject) throws RemoteException;

    void onGetPluginListFailed(String bindObject) throws RemoteException;

    /**
     * QBPluginProxy hands flag on as the status argument of
     * IPluginDownInstallCallback.onPluginDownloadCreated.
     */
    void onPluginDownloadCreated(String pkgName, String url, int flag) throws RemoteException;

    void onPluginDownloadStarted(String pkgName, String url, int totalSize, int progress, int flag)
            throws RemoteException;

    void onPluginDownloadProgress(String pkgName, String url, int totalSize, int progress, int flag)
            throws RemoteException;

    void onPluginDownloadSuccessed(String pkgName, String saveDir, String fileName, String url, int totalSize,
            int taskId, int flag) throws RemoteException;

    void onPluginDownloadFailed(String pkgName, String url, int flag, int errorCode) throws RemoteException;

    void onPluginInstallSuccessed(String pkgName, int type) throws RemoteException;

    void onPluginInstallFailed(String pkgName, int errorCode) throws RemoteException;

    void onPackageAdd(String pkgName, int type) throws RemoteException;

    void onPackageRemove(String pkgName, int type) throws RemoteException;
}
