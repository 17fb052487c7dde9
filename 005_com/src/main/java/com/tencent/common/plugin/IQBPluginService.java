/*
 * Declares the plugin service as a binder interface, so a client can obtain it from an IBinder.
 * Stub registers itself under DESCRIPTOR, and asInterface answers only that local object, with no
 * proxy for a binder from elsewhere. QBPluginProxy forwards a subset of these calls and registers
 * itself once through setPluignCallback.
 */
package com.tencent.common.plugin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The plugin service: plugin list, download, install and launch. The service runs in the app's
 * process, so Stub hands out the local object and no calls cross a process.
 */
public interface IQBPluginService extends IInterface {
    /**
     * The key that attachInterface and queryLocalInterface match on; a stub and asInterface must
     * use the same string.
     */
    String DESCRIPTOR = "com.tencent.common.plugin.IQBPluginService";

    /** Base of the service implementation. */
    abstract class Stub extends Binder implements IQBPluginService {
        public Stub() {
            // Without this, queryLocalInterface would return null and asInterface would reject
            // this service.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service behind the binder, or null when the binder is not one. */
        public static IQBPluginService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder whose local interface is missing or of another type gives null.
            return local instanceof IQBPluginService ? (IQBPluginService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean checkLocalPlugin(String name, int type) throws RemoteException;

    boolean checkUpdate(String name, int type) throws RemoteException;

    void downloadPluginWithDialog(String name, int type) throws RemoteException;

    boolean downloadPlugin(String name, boolean silent) throws RemoteException;

    boolean stopDownloadPlugin(String name, boolean delete, IQBPluginCallback callback) throws RemoteException;

    String getPluginDownloadPath(String name) throws RemoteException;

    String getPluginPath(String name) throws RemoteException;

    boolean isPluginExist(String name, int type) throws RemoteException;

    boolean isPluginInstall(String name, int type) throws RemoteException;

    int getPluginSize(String name) throws RemoteException;

    boolean supportHW(String name) throws RemoteException;

    /**
     * The list is untyped; QBPluginProxy.getPluginListByPos keeps only its QBPluginItemInfo
     * elements.
     */
    List getPluginListByPos(int pos) throws RemoteException;

    boolean installPlugin(String name, String path, int type) throws RemoteException;

    boolean runPlugin(String name, Bundle params) throws RemoteException;

    List<QBPluginItemInfo> getPluginListByType(int pos) throws RemoteException;

    List<QBPluginItemInfo> getAllPluginList() throws RemoteException;

    QBPluginItemInfo getPluginInfo(String name) throws RemoteException;

    boolean refreshPluignListIfNeeded() throws RemoteException;

    boolean refreshPluignListIfNeededCallBack(String bindObject) throws RemoteException;

    void refreshPluginList(String bindObject) throws RemoteException;

    boolean runWidget(String pluginName, int shortCutId, String appSrc, String jForG) throws RemoteException;

    boolean runApk(String pluginName, String params) throws RemoteException;

    /**
     * QBPluginProxy sets itself here when it is built.
     */
    void setPluignCallback(IQBPluginCallback callback) throws RemoteException;

    boolean recoverLoaclPlugin(String pluginName, int type) throws RemoteException;
}
