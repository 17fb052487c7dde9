/*
 * Gives a client one handle on an IQBPluginService. Most calls go straight through, a few reshape
 * the result, and the constructor registers the proxy as the service's event callback. Listeners
 * are kept per package name in a map whose own lock guards every read and write. Each event takes
 * a copy of the matching listeners under that lock and calls them outside it. List events reach
 * each distinct listener once, and the other events reach only the listeners of their pkgName.
 */
package com.tencent.common.plugin;

import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A client's handle on the plugin service. It forwards calls to the service and passes the
 * service's events on to the listeners added for each plugin.
 */
public class QBPluginProxy implements IQBPluginCallback {
    /**
     * Fixed for the proxy's life; QBPluginFactory builds a new proxy when the service is replaced.
     */
    private final IQBPluginService mService;
    /**
     * Listeners by package name; a list holds no duplicates and is never left empty in the map.
     */
    private final Map<String, List<IPluginDownInstallCallback>> mListeners =
            new HashMap<String, List<IPluginDownInstallCallback>>();

    /**
     * Package-private: QBPluginFactory creates it on the first bind after a service is set.
     */
    QBPluginProxy(IQBPluginService service) {
        mService = service;
        try {
            // A failed registration is ignored: calls still work, but the proxy hears no events.
            service.setPluignCallback(this);
        } catch (RemoteException e) {
        }
    }

    /** The device's main ABI, e.g. "armeabi-v7a", "arm64-v8a" or "x86_64". */
    public static String getCpuType() {
        // SUPPORTED_ABIS lists ABIs by preference, so the first is the main one; an empty string
        // means none were reported.
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return "";
    }

    public void addPluginListener(String pkgName, IPluginDownInstallCallback listener) {
        // A null name or listener is ignored, so no null key ever enters the map.
        if (pkgName == null || listener == null) {
            return;
        }
        synchronized (mListeners) {
            List<IPluginDownInstallCallback> list = mListeners.get(pkgName);
            if (list == null) {
                list = new ArrayList<IPluginDownInstallCallback>();
                mListeners.put(pkgName, list);
            }
            // Adding the same listener twice for a package keeps one entry, so it hears each event
            // once.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removePluginListener(String pkgName, IPluginDownInstallCallback listener) {
        synchronized (mListeners) {
            List<IPluginDownInstallCallback> list = mListeners.get(pkgName);
            if (list != null) {
                list.remove(listener);
                // Dropping emptied lists keeps the map from holding packages that nobody listens
                // to.
                if (list.isEmpty()) {
                    mListeners.remove(pkgName);
                }
            }
        }
    }

    private List<IPluginDownInstallCallback> listenersOf(String pkgName) {
        synchronized (mListeners) {
            // A null or unknown package gives an empty list, so the event is dropped.
            List<IPluginDownInstallCallback> list = pkgName == null ? null : mListeners.get(pkgName);
            // Callers iterate a copy outside the lock, so a listener can add or remove listeners
            // during an event without a ConcurrentModificationException.
            return list == null ? new ArrayList<IPluginDownInstallCallback>()
                    : new ArrayList<IPluginDownInstallCallback>(list);
        }
    }

    private List<IPluginDownInstallCallback> allListeners() {
        synchronized (mListeners) {
            List<IPluginDownInstallCallback> all = new ArrayList<IPluginDownInstallCallback>();
            // A listener registered under several packages, e.g. the same one for "a" and "b", is
            // collected once and so hears a list event once.
            for (List<IPluginDownInstallCallback> list : mListeners.values()) {
                for (IPluginDownInstallCallback l : list) {
                    if (!all.contains(l)) {
                        all.add(l);
                    }
                }
            }
            return all;
        }
    }

    // ---- calls to the service ----

    public boolean refreshPluignListIfNeeded() throws RemoteException {
        // Forwards directly; a RemoteException from the service propagates to the caller.
        return mService.refreshPluignListIfNeeded();
    }

    /** 0 when a newer version of the plugin is available, 1 otherwise. */
    public int checkNeedUpdate(String name, int type) throws RemoteException {
        // Inverts the service's answer: true gives 0 and false gives 1.
        return mService.checkUpdate(name, type) ? 0 : 1;
    }

    public boolean startDownloadPlugin(String name, boolean silent) throws RemoteException {
        return mService.downloadPlugin(name, silent);
    }

    public boolean isPluginExist(String name, int type) throws RemoteException {
        return mService.isPluginExist(name, type);
    }

    public boolean installPlugin(String name, String path, int type) throws RemoteException {
        return mService.installPlugin(name, path, type);
    }

    public boolean runPlugin(String name, Bundle params) throws RemoteException {
        return mService.runPlugin(name, params);
    }

    public boolean runWidget(String pluginName, int shortCutId, String appSrc, String jForG) throws RemoteException {
        return mService.runWidget(pluginName, shortCutId, appSrc, jForG);
    }

    public boolean runApk(String url, String mimeType) throws RemoteException {
        return mService.runApk(url, mimeType);
    }

    public ArrayList<QBPluginItemInfo> getPluginListByPos(int pos) throws RemoteException {
        // A null list gives an empty result and elements of any other type are skipped, so the
        // answer is always a new, non-null list of QBPluginItemInfo.
        List list = mService.getPluginListByPos(pos);
        ArrayList<QBPluginItemInfo> result = new ArrayList<QBPluginItemInfo>();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof QBPluginItemInfo) {
                    result.add((QBPluginItemInfo) o);
                }
            }
        }
        return result;
    }

    // ---- events from the service ----

    @Override
    public void onGetPluginListSucc(String bindObject) {
        // bindObject is not passed on; every distinct listener hears the list result.
        for (IPluginDownInstallCallback l : allListeners()) {
            l.onGetPluginListSucc();
        }
    }

    @Override
    public void onGetPluginListFailed(String bindObject) {
        for (IPluginDownInstallCallback l : allListeners()) {
            l.onGetPluginListFailed();
        }
    }

    @Override
    public void onPluginDownloadCreated(String pkgName, String url, int flag) {
        // Each per-package event dispatches over a snapshot taken here, so a listener removed
        // during the loop still gets this event.
        for (IPluginDownInstallCallback l : listenersOf(pkgName)) {
            l.onPluginDownloadCreated(pkgName, url, flag);
        }
    }

    @Override
    public void onPluginDownloadStarted(String pkgName, String url, int totalSize, int progress, int flag) {
        for (IPluginDownInstallCallback l : listenersOf(pkgName)) {
            l.onPluginDownloadStarted(pkgName, url, totalSize, progress, flag);
        }
    }

    @Override
    public void onPluginDownloadProgress(String pkgName, String url, int totalSize, int progress, int flag) {
        for (IPluginDownInstallCallback l : listenersOf(pkgName)) {
            l.onPluginDownloadProgress(pkgName, url, totalSize, progress, flag);
        }
    }

    @Override
    public void onPluginDownloadSuccessed(String pkgName, String saveDir, String fileName, String url,
            int totalSize, int taskId, int flag) {
        for (IPluginDownInstallCallback l : listenersOf(pkgName)) {
            l.onPluginDownloadSuccessed(pkgName, saveDir, fileName, url, totalSize, taskId, flag);
        }
    }

    @Override
    public void onPluginDownloadFailed(String pkgName, String url, int flag, int errorCode) {
        for (IPluginDownInstallCallback l : listenersOf(pkgName)) {
            l.onPluginDownloadFailed(pkgName, url, flag, errorCode);
        }
    }

    @Override
    public void onPluginInstallSuccessed(String pkgName, int type) {
        for (IPluginDownInstallCallback l : listenersOf(pkgName)) {
            l.onPluginInstallSuccessed(pkgName, type);
        }
    }

    @Override
    public void onPluginInstallFailed(String pkgName, int errorCode) {
        for (IPluginDownInstallCallback l : listenersOf(pkgName)) {
            l.onPluginInstallFailed(pkgName, errorCode);
        }
    }

    @Override
    public void onPackageAdd(String pkgName, int type) {
        for (IPluginDownInstallCallback l : listenersOf(pkgName)) {
            l.onPackageAdd(pkgName, type);
        }
    }

    @Override
    public void onPackageRemove(String pkgName, int type) {
        for (IPluginDownInstallCallback l : listenersOf(pkgName)) {
            l.onPackageRemove(pkgName, type);
        }
    }
}
