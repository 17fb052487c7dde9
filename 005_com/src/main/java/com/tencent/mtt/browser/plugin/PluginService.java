/*
 * Serves plugin queries and commands through a binder stub. Type 1 plugins are handled by
 * ApkPluginManager and ApkPluginInstaller, type 2 plugins by PluginManager2, and list metadata is
 * kept in PluginInfoStore. A plugin-list fetch goes out as a WUP request whose result arrives in
 * onWUPTaskSuccess or onWUPTaskFail, and download events arrive through the TaskListener methods.
 * Each of these reports to clients by posting a Message to PluginHandler, which runs on the main
 * looper and passes each event to every registered IQBPluginCallback. requestState keeps list
 * requests from overlapping, and the download listener is attached the first time a download call
 * needs the download manager.
 */
package com.tencent.mtt.browser.plugin;

import MTT.UniPluginReq;
import MTT.UniPluginRsp;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;

import com.tencent.common.plugin.IQBPluginCallback;
import com.tencent.common.plugin.IQBPluginService;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.utils.JarCertUtils;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupManager;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.plugin3.PluginEngine;
import com.tencent.mtt.browser.plugin.local.ApkPluginInstaller;
import com.tencent.mtt.browser.plugin.local.ApkPluginManager;
import com.tencent.mtt.browser.plugin2.PluginManager2;
import com.tencent.mtt.browser.plugin2.PluginTaskInfo;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PluginService extends IQBPluginService.Stub implements IWUPRequestCallBack, TaskListener {
    /**
     * These are the Message.what values that the listener callbacks post and PluginHandler
     * dispatches on. They are non-final statics, so the handler tests them with an if/else chain
     * instead of switch cases.
     */
    public static int MSG_GET_LIST_OK = 0;
    public static int MSG_GET_LIST_FAILED = 1;
    public static int MSG_DOWNLOAD_CREATED = 2;
    public static int MSG_DOWNLOAD_STARTED = 3;
    public static int MSG_DOWNLOAD_SUCCESS = 4;
    public static int MSG_DOWNLOAD_FAILED = 5;
    public static int MSG_DOWNLOAD_PROGRESS = 6;
    public static int MSG_INSTALL_SUCCESS = 11;
    public static int MSG_RESERVED_12 = 12;
    public static int MSG_INSTALL_FAILED = 13;
    public static int MSG_PACKAGE_ADD = 14;
    public static int MSG_PACKAGE_REMOVE = 15;
    public static int MSG_STOP_DOWNLOAD = 16;
    public static int MSG_RESERVED_17 = 17;
    public static int MSG_RESERVED_18 = 18;
    public static int MSG_RESERVED_19 = 19;

    /**
     * This is the single shared instance, created on the first getInstance call and reused after
     * that.
     */
    private static PluginService sInstance = null;
    /**
     * Every list request is tagged with this type (100). onWUPTaskSuccess treats a response to a
     * request of any other type as a failure.
     */
    private final byte wupPluginType;
    /**
     * The states are 0 (nothing sent yet), 1 (request in flight), 2 (server replied) and 3
     * (request failed). requestPluginList sends nothing while the state is 1.
     */
    private int requestState;
    private PluginHandler handler;
    /**
     * It holds the URLs of downloads whose task and file are deleted by the handler once they
     * succeed or fail. It is a concurrent queue because binder threads add to it while the
     * main-thread handler removes from it.
     */
    private ConcurrentLinkedQueue<String> pendingDownloads;
    /**
     * When this is false, the next download-related call fetches the download manager from
     * BrowserEngineManager and registers this object as its listener, which happens only once.
     */
    private boolean downloadListenerAdded;
    private Context context;
    private DownloadManager2 downloadManager;
    private PluginManager2 pluginManager;
    private ApkPluginManager pluginLoader;
    /**
     * Access goes through its own monitor, in setPluignCallback and in the handler. Entries are
     * removed only when a call into them throws DeadObjectException.
     */
    ArrayList<IQBPluginCallback> callbacks;
    /**
     * It holds the names with an install in progress. installPlugin adds a name, and the handler
     * removes it on MSG_INSTALL_SUCCESS or MSG_INSTALL_FAILED, so a repeated request in between is
     * ignored.
     */
    List<String> installingList;

    /**
     * It holds byte totals summed over one or more paths by getStorageInfoForPaths, and both
     * totals are zero when nothing could be measured.
     */
    public static class StorageInfo {
        public long freeSpace;
        public long totalSpace;

        public StorageInfo() {
            this.freeSpace = 0;
            this.totalSpace = 0;
        }
    }

    /**
     * It fans events out to clients on the main thread, whichever thread posted them.
     */
    public class PluginHandler extends Handler {
        public PluginHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // This outer catch takes any RemoteException other than DeadObjectException that a
            // callback throws. Such an exception ends the whole dispatch, so callbacks later in
            // the list miss that event.
            try {
                // The list monitor is held for the whole dispatch, so setPluignCallback cannot add
                // entries while the iterator is walking the list.
                synchronized (PluginService.this.callbacks) {
                    Iterator<IQBPluginCallback> iter = PluginService.this.callbacks.iterator();
                    IQBPluginCallback callback;
                    if (msg.what == PluginService.MSG_GET_LIST_OK) {
                        while (iter.hasNext()) {
                            callback = iter.next();
                            if (callback != null) {
                                try {
                                    callback.onGetPluginListSucc((String) msg.obj);
                                } catch (DeadObjectException e) {
                                    // A DeadObjectException means the client's process is gone.
                                    // Removing the entry through the iterator drops it without
                                    // causing a ConcurrentModificationException.
                                    iter.remove();
                                }
                            }
                        }
                    } else if (msg.what == PluginService.MSG_GET_LIST_FAILED) {
                        while (iter.hasNext()) {
                            callback = iter.next();
                            if (callback != null) {
                                try {
                                    callback.onGetPluginListFailed((String) msg.obj);
                                } catch (DeadObjectException e) {
                                    iter.remove();
                                }
                            }
                        }
                    } else if (msg.what == PluginService.MSG_DOWNLOAD_CREATED) {
                        // Only DownloadTask payloads are dispatched. A message with any other obj
                        // reaches no callback.
                        if (msg.obj instanceof DownloadTask) {
                            DownloadTask task = (DownloadTask) msg.obj;
                            while (iter.hasNext()) {
                                callback = iter.next();
                                if (callback != null) {
                                    try {
                                        callback.onPluginDownloadCreated(task.getPluginName(), task.getUrl(), task.extraFlag);
                                    } catch (DeadObjectException e) {
                                        iter.remove();
                                    }
                                }
                            }
                        }
                    } else if (msg.what == PluginService.MSG_DOWNLOAD_STARTED) {
                        if (msg.obj instanceof DownloadTask) {
                            DownloadTask task = (DownloadTask) msg.obj;
                            while (iter.hasNext()) {
                                callback = iter.next();
                                if (callback != null) {
                                    try {
                                        // The long total size is narrowed to int to fit the
                                        // callback signature, and extraFlag is passed through as
                                        // it was set on the task.
                                        callback.onPluginDownloadStarted(task.getPluginName(), task.getUrl(), (int) task.getTotalSize(), task.getProgress(), task.extraFlag);
                                    } catch (DeadObjectException e) {
                                        iter.remove();
                                    }
                                }
                            }
                        }
                    } else if (msg.what == PluginService.MSG_DOWNLOAD_SUCCESS) {
                        if (msg.obj instanceof DownloadTask) {
                            DownloadTask task = (DownloadTask) msg.obj;
                            // The stored plugin state becomes 1 before the callbacks run, so a
                            // client that queries PluginInfoStore from its callback sees the new
                            // state.
                            PluginService.this.updatePluginState(task.getPluginName(), 1);
                            while (iter.hasNext()) {
                                callback = iter.next();
                                if (callback != null) {
                                    try {
                                        callback.onPluginDownloadSuccessed(task.getPluginName(), task.getSaveDir(), task.getFileName(), task.getUrl(), (int) task.getTotalSize(), task.getTaskId(), task.extraFlag);
                                    } catch (DeadObjectException e) {
                                        iter.remove();
                                    }
                                }
                            }
                            // For a pending download, clean-up happens only after every callback
                            // has received the save dir and file name. The task and file are then
                            // deleted, with false passed here and true in the failure branch.
                            String url = task.getUrl();
                            if (PluginService.this.pendingDownloads.contains(url)) {
                                PluginService.this.downloadManager.deleteTaskAndFile(task.getTaskId(), false);
                                PluginService.this.pendingDownloads.remove(url);
                            }
                        }
                    } else if (msg.what == PluginService.MSG_DOWNLOAD_FAILED) {
                        if (msg.obj instanceof DownloadTask) {
                            DownloadTask task = (DownloadTask) msg.obj;
                            // After a failed download the state goes back to 0, the same value
                            // installPlugin sets before it installs.
                            PluginService.this.updatePluginState(task.getPluginName(), 0);
                            while (iter.hasNext()) {
                                callback = iter.next();
                                if (callback != null) {
                                    try {
                                        callback.onPluginDownloadFailed(task.getPluginName(), task.getUrl(), task.extraFlag, task.getErrorCode());
                                    } catch (DeadObjectException e) {
                                        iter.remove();
                                    }
                                }
                            }
                            String url = task.getUrl();
                            if (PluginService.this.pendingDownloads.contains(url)) {
                                PluginService.this.downloadManager.deleteTaskAndFile(task.getTaskId(), true);
                                PluginService.this.pendingDownloads.remove(url);
                            }
                        }
                    } else if (msg.what == PluginService.MSG_DOWNLOAD_PROGRESS) {
                        if (msg.obj instanceof DownloadTask) {
                            DownloadTask task = (DownloadTask) msg.obj;
                            while (iter.hasNext()) {
                                callback = iter.next();
                                if (callback != null) {
                                    try {
                                        callback.onPluginDownloadProgress(task.getPluginName(), task.getUrl(), (int) task.getTotalSize(), task.getProgress(), task.extraFlag);
                                    } catch (DeadObjectException e) {
                                        iter.remove();
                                    }
                                }
                            }
                        }
                    } else if (msg.what == PluginService.MSG_INSTALL_SUCCESS) {
                        // installingList has its own lock, separate from callbacks. Removing the
                        // name here lets a later installPlugin call for that plugin start a new
                        // install.
                        synchronized (PluginService.this.installingList) {
                            PluginService.this.installingList.remove((String) msg.obj);
                        }
                        while (iter.hasNext()) {
                            callback = iter.next();
                            if (callback != null) {
                                try {
                                    // A successful install is always reported with code 0.
                                    callback.onPluginInstallSuccessed((String) msg.obj, 0);
                                } catch (DeadObjectException e) {
                                    iter.remove();
                                }
                            }
                        }
                    } else if (msg.what == PluginService.MSG_INSTALL_FAILED) {
                        synchronized (PluginService.this.installingList) {
                            PluginService.this.installingList.remove((String) msg.obj);
                        }
                        while (iter.hasNext()) {
                            callback = iter.next();
                            if (callback != null) {
                                try {
                                    // arg1 carries the failure code set by whoever posted the
                                    // message.
                                    callback.onPluginInstallFailed((String) msg.obj, msg.arg1);
                                } catch (DeadObjectException e) {
                                    iter.remove();
                                }
                            }
                        }
                    } else if (msg.what == PluginService.MSG_PACKAGE_ADD) {
                        while (iter.hasNext()) {
                            callback = iter.next();
                            if (callback != null) {
                                try {
                                    callback.onPackageAdd((String) msg.obj, 0);
                                } catch (DeadObjectException e) {
                                    iter.remove();
                                }
                            }
                        }
                    } else if (msg.what == PluginService.MSG_PACKAGE_REMOVE) {
                        while (iter.hasNext()) {
                            callback = iter.next();
                            if (callback != null) {
                                try {
                                    callback.onPackageRemove((String) msg.obj, 0);
                                } catch (DeadObjectException e) {
                                    iter.remove();
                                }
                            }
                        }
                    } else if (msg.what == PluginService.MSG_STOP_DOWNLOAD && msg.arg1 == 2) {
                        // obj holds {plugin name, callback of the caller}; every other callback is told the download failed
                        Object[] binds = (Object[]) msg.obj;
                        String name = (String) binds[0];
                        // The stopping client is skipped by reference identity, so it gets no
                        // failure callback for its own stop request.
                        IQBPluginCallback compareCallback = (IQBPluginCallback) binds[1];
                        try {
                            while (iter.hasNext()) {
                                callback = iter.next();
                                if (callback != null && callback != compareCallback) {
                                    try {
                                        // Every other client is told the download failed, with a
                                        // null URL, extraFlag 0 and error code -10000.
                                        callback.onPluginDownloadFailed(name, null, 0, -10000);
                                    } catch (DeadObjectException e) {
                                        iter.remove();
                                    }
                                }
                            }
                        } catch (RemoteException e) {
                        }
                    }
                }
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Context is still null at this point. refreshPluignListIfNeeded therefore fills it from
     * BrowserEngineManager before it reads PublicSettings, and getInstance later sets it again
     * through setContext.
     */
    private PluginService() {
        this.wupPluginType = 100;
        this.requestState = 0;
        this.handler = null;
        this.pendingDownloads = new ConcurrentLinkedQueue();
        this.downloadListenerAdded = false;
        this.context = null;
        this.downloadManager = null;
        this.pluginManager = null;
        this.pluginLoader = null;
        this.callbacks = null;
        this.installingList = new ArrayList();
        this.callbacks = new ArrayList();
        this.handler = new PluginHandler();
        try {
            refreshPluignListIfNeeded();
        } catch (RemoteException e) {
        }
    }

    public PluginHandler getHandler() {
        return this.handler;
    }

    /**
     * The static synchronized modifier and the inner block lock the same class monitor. The
     * context is set again on every call while it is null, so a later call can recover if
     * BrowserEngineManager had no context at first.
     */
    public static synchronized PluginService getInstance() {
        PluginService instance;
        synchronized (PluginService.class) {
            if (sInstance == null) {
                sInstance = new PluginService();
                sInstance.setContext(BrowserEngineManager.getInstance().getContext());
            }
            if (sInstance.context == null) {
                sInstance.setContext(BrowserEngineManager.getInstance().getContext());
            }
            instance = sInstance;
        }
        return instance;
    }

    /**
     * The same context is pushed into both plugin managers, so the three objects always share the
     * context last set here.
     */
    public void setContext(Context context) {
        this.context = context;
        PluginManager2.getInstance().setContext(this.context);
        ApkPluginManager.getInstance().setContext(this.context);
    }

    public void setDownloadManager(DownloadManager2 downloadManager) {
        this.downloadManager = downloadManager;
    }

    @Override
    public boolean checkLocalPlugin(String name, int type) throws RemoteException {
        // Type 1 asks ApkPluginManager for a local copy, type 2 asks whether PluginManager2 has an
        // entry for the name, and any other type returns false.
        switch (type) {
            case 1:
                return ApkPluginManager.getInstance().hasLocalPlugin(name);
            case 2:
                return PluginManager2.getInstance().getPluginEntry(name) != null;
            default:
                return false;
        }
    }

    @Override
    public boolean checkUpdate(String name, int type) throws RemoteException {
        // For type 1 an update exists when the update version code is positive. An unknown type
        // leaves apkVerCode at 0, so it returns false.
        int apkVerCode = 0;
        switch (type) {
            case 1:
                apkVerCode = ApkPluginManager.getInstance().getUpdateVersionCode(name);
                break;
            case 2:
                return PluginManager2.getInstance().hasNewVersion(name);
        }
        return apkVerCode > 0;
    }

    @Override
    public void downloadPluginWithDialog(final String name, int type) throws RemoteException {
        // This is the lazy listener registration; it also appears in startDownload and
        // cancelDownload.
        if (!this.downloadListenerAdded) {
            setDownloadManager(BrowserEngineManager.getInstance().getDownloadManager());
            this.downloadManager.addListener(this);
            this.downloadListenerAdded = true;
        }
        // Type 1 and unknown types only ensure the listener is attached. Type 2 posts the install
        // request to the main looper, so it runs after this binder call has returned.
        switch (type) {
            case 1:
                return;
            case 2:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        PluginManager2.getInstance().getLauncher().requestPluginInstall(name, null, false);
                    }
                });
                return;
            default:
                return;
        }
    }

    /**
     * It returns null when the URL or name is empty, and otherwise returns whatever createTask
     * returns. The task is hidden, forced, keyed by the URL and annotated with the plugin name,
     * which later becomes the task's plugin name in the events.
     */
    public DownloadTask startDownload(QBPluginItemInfo info, String url, String name, boolean silent, boolean pending) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return null;
        }
        if (!this.downloadListenerAdded) {
            setDownloadManager(BrowserEngineManager.getInstance().getDownloadManager());
            this.downloadManager.addListener(this);
            this.downloadListenerAdded = true;
        }
        // Tasks are loaded first so that createTask and later lookups by URL see tasks that were
        // already saved.
        if (!this.downloadManager.isLoaded()) {
            this.downloadManager.loadTasks();
        }
        // A user-behaviour stat keyed "N20_" plus the name is reported before the task is created.
        StatManager2.getInstance().reportUserBehavior("N20_" + name);
        // pending downloads are removed from the download list once they finish
        if (pending && !this.pendingDownloads.contains(url)) {
            this.pendingDownloads.add(url);
        }
        DownloadTaskInfo2 dti = new DownloadTaskInfo2();
        // The URL is also the client id, and cancelDownload later finds the task through
        // findTaskInLists(info.mUrl).
        dti.clientId = url;
        // getPluginDir can return null. In that case fileFolderPath keeps whatever
        // DownloadTaskInfo2 starts with, and that value is still copied into info below.
        File pluginDir = getPluginDir(this.context, url, name);
        if (pluginDir != null) {
            dti.fileFolderPath = pluginDir.getAbsolutePath();
        }
        // The download dir is stored in PluginInfoStore before the task exists. onTaskCompleted
        // overwrites it with the real save dir, and onTaskFailed clears it.
        info.mDownloadDir = dti.fileFolderPath;
        PluginInfoStore.getInstance(this.context).updateDownloadDir(name, info.mDownloadDir);
        dti.hidden = true;
        dti.forceDownload = true;
        dti.annotation = name;
        dti.url = url;
        return this.downloadManager.createTask(dti);
    }

    @Override
    public boolean downloadPlugin(String name, boolean silent) throws RemoteException {
        QBPluginItemInfo info = getPluginInfo(name);
        if (info == null || TextUtils.isEmpty(info.mPackageName)) {
            return false;
        }
        // The silent argument of this method is passed in the pending position. For example,
        // downloadPlugin("p", true) calls startDownload(info, url, pkg, false, true), which puts
        // the URL into pendingDownloads, so the task and file are deleted after the outcome is
        // reported.
        if (startDownload(info, info.mUrl, info.mPackageName, false, silent) != null) {
            return true;
        }
        return false;
    }

    /**
     * It returns the plugin name recorded on the matching task, or null when the plugin is unknown
     * or no task has its URL. If delete is false, only the task entry is removed.
     */
    String cancelDownload(String name, boolean delete, boolean silent) {
        QBPluginItemInfo info = null;
        try {
            info = getPluginInfo(name);
        } catch (RemoteException e) {
        }
        if (info == null) {
            return null;
        }
        if (!this.downloadListenerAdded) {
            setDownloadManager(BrowserEngineManager.getInstance().getDownloadManager());
            this.downloadManager.addListener(this);
            this.downloadListenerAdded = true;
        }
        DownloadTask downloadTask = this.downloadManager.findTaskInLists(info.mUrl);
        if (downloadTask == null) {
            return null;
        }
        // The name from the task replaces the name the caller passed in, and that replacement is
        // what the method returns.
        name = downloadTask.getPluginName();
        if (delete) {
            this.downloadManager.deleteTaskAndFile(downloadTask.getTaskId(), silent);
        } else {
            this.downloadManager.removeTask(downloadTask.getTaskId());
        }
        return name;
    }

    @Override
    public boolean stopDownloadPlugin(String name, boolean delete, IQBPluginCallback myCallback) throws RemoteException {
        // delete is passed as both the delete and silent flags. The stop message below is posted
        // even when no task was found, so other clients hear about the stop either way.
        String pluginName = cancelDownload(name, delete, delete);
        Object[] binds = new Object[]{name, myCallback};
        Message msg = this.handler.obtainMessage();
        msg.what = MSG_STOP_DOWNLOAD;
        msg.obj = binds;
        // binds.length is always 2, which is exactly the arg1 value the handler's stop branch
        // requires.
        msg.arg1 = binds.length;
        this.handler.sendMessage(msg);
        if (pluginName != null) {
            return true;
        }
        return false;
    }

    /**
     * It is true only when the stored info has a package name and mIsZipFileUpdate is 1. A missing
     * plugin or a RemoteException gives false.
     */
    boolean isZipUpdate(String name) {
        boolean isZipUpdate = false;
        try {
            QBPluginItemInfo info = getPluginInfo(name);
            if (!(info == null || TextUtils.isEmpty(info.mPackageName))) {
                isZipUpdate = info.mIsZipFileUpdate == 1;
            }
        } catch (RemoteException e) {
        }
        return isZipUpdate;
    }

    @Override
    public String getPluginDownloadPath(String name) {
        // It returns the empty string unless the plugin is a zip update, and in that case it
        // returns the stored download dir, which may itself be empty after a failed download.
        String savePath = "";
        boolean isZipUpdate = isZipUpdate(name);
        try {
            if (isZipUpdate) {
                QBPluginItemInfo info = getPluginInfo(name);
                if (!(info == null || TextUtils.isEmpty(info.mPackageName))) {
                    savePath = info.mDownloadDir;
                }
            }
        } catch (RemoteException e) {
        }
        return savePath;
    }

    @Override
    public String getPluginPath(String name) throws RemoteException {
        // It is built from ApkPluginManager's task info only, whatever the plugin type. A
        // separator is appended, so a savePath of "/a/b" gives "/a/b/", while missing info gives
        // "".
        PluginTaskInfo pti = ApkPluginManager.getInstance().getPluginTaskInfo(name);
        if (pti == null || TextUtils.isEmpty(pti.savePath)) {
            return "";
        }
        return pti.savePath + File.separator;
    }

    @Override
    public boolean isPluginExist(String name, int type) throws RemoteException {
        // This reports file presence only for type 2 plugins, and types 1 and unknown always give
        // false.
        switch (type) {
            case 1:
                return false;
            case 2:
                return PluginManager2.getInstance().isPluginFileExists(name);
            default:
                return false;
        }
    }

    @Override
    public boolean isPluginInstall(String name, int type) throws RemoteException {
        switch (type) {
            case 1:
                return false;
            case 2:
                return PluginManager2.getInstance().isInstalled(name);
            default:
                return false;
        }
    }

    @Override
    public int getPluginSize(String name) throws RemoteException {
        // It returns -1 for an unknown plugin and 0 when mPackageSize does not parse as an int.
        // For example, "2048" gives 2048, while "2 MB" or null gives 0.
        QBPluginItemInfo info = getPluginInfo(name);
        if (info == null || TextUtils.isEmpty(info.mPackageName)) {
            return -1;
        }
        int size = 0;
        try {
            return Integer.parseInt(info.mPackageSize);
        } catch (NumberFormatException e) {
            return size;
        }
    }

    @Override
    public boolean supportHW(String name) throws RemoteException {
        QBPluginItemInfo info = getPluginInfo(name);
        boolean enable = true;
        if (info == null || TextUtils.isEmpty(info.mPackageName)) {
            return false;
        }
        // mExt must contain "hw" and must not contain "AD=" followed by the OS release or "ROM="
        // followed by the build's incremental version. For example, mExt "hw,AD=4.4" on a device
        // with release "4.4" gives false.
        String hwTag = info.mExt;
        String excludeAD = "AD=" + Build.VERSION.RELEASE;
        String excludeROM = "ROM=" + Build.VERSION.INCREMENTAL;
        if (TextUtils.isEmpty(hwTag) || !hwTag.contains("hw") || hwTag.contains(excludeAD) || hwTag.contains(excludeROM)) {
            enable = false;
        }
        return enable;
    }

    @Override
    public List getPluginListByPos(int pos) throws RemoteException {
        return getCachedPluginList(pos);
    }

    @Override
    public boolean installPlugin(String name, String path, int type) throws RemoteException {
        // A name already being installed returns true at once without starting anything. A new
        // install is registered, started, and then false is returned.
        if (this.installingList != null) {
            synchronized (this.installingList) {
                if (this.installingList.contains(name)) {
                    return true;
                }
                this.installingList.add(name);
            }
        }
        // The stored state is reset to 0 before installing. The handler sets it to 1 only when a
        // download succeeds.
        updatePluginState(name, 0);
        switch (type) {
            case 1:
                // The version code stays -1 when the plugin info is missing or mVersion does not
                // parse.
                int verCode = -1;
                QBPluginItemInfo info = getPluginInfo(name);
                if (info != null) {
                    try {
                        verCode = Integer.parseInt(info.mVersion);
                    } catch (NumberFormatException e) {
                    }
                }
                // ApkPluginInstaller installs type 1 plugins from the given path and takes the
                // version code parsed from the plugin info.
                ApkPluginInstaller.install(this.context, path, name, true, true, verCode);
                break;
            case 2:
                // The install runs asynchronously, so this method returns before the outcome is
                // known.
                PluginManager2.getInstance().installPluginAsync(path, name);
                break;
        }
        return false;
    }

    /**
     * It returns false when the certificates cannot be read or none are found. Otherwise only the
     * first signature of the file is compared with PluginEngine.SIGNATURES[0].
     */
    public static boolean checkSignature(String path) {
        boolean matches = true;
        Signature[] sig;
        try {
            sig = JarCertUtils.getApkSignatures(path);
        } catch (Exception e) {
            return false;
        }
        if (sig == null || sig.length <= 0) {
            return false;
        }
        if (!PluginEngine.SIGNATURES[0].equals(sig[0])) {
            matches = false;
        }
        return matches;
    }

    /**
     * If no list fetch has ever succeeded, a request is started, but the list currently stored is
     * returned at once without waiting for the response.
     */
    public ArrayList<QBPluginItemInfo> getCachedPluginList(int pos) throws RemoteException {
        if (!PublicSettings.getInstance(this.context).isPluginListSucceeded()) {
            requestPluginList(null);
        }
        return PluginInfoStore.getInstance(this.context).getPluginListByPos(pos);
    }

    @Override
    public boolean runPlugin(String name, Bundle params) throws RemoteException {
        // A null or empty name is rejected before PluginManager2 is asked to show the plugin.
        if (name == null || name.length() == 0) {
            return false;
        }
        return PluginManager2.getInstance().showPlugin(name, params);
    }

    @Override
    public List<QBPluginItemInfo> getPluginListByType(int pos) throws RemoteException {
        if (!PublicSettings.getInstance(this.context).isPluginListSucceeded()) {
            requestPluginList(null);
        }
        return PluginInfoStore.getInstance(this.context).getPluginListByType(pos);
    }

    @Override
    public List<QBPluginItemInfo> getAllPluginList() throws RemoteException {
        // Unlike the other list getters, this one never triggers a fetch.
        return PluginInfoStore.getInstance(this.context).getAllPluginList();
    }

    @Override
    public QBPluginItemInfo getPluginInfo(String name) throws RemoteException {
        QBPluginItemInfo info = null;
        // An empty name gives null without touching settings. Otherwise a fetch may be started,
        // and the info currently stored is returned.
        if (!TextUtils.isEmpty(name)) {
            if (!PublicSettings.getInstance(this.context).isPluginListSucceeded()) {
                requestPluginList(null);
            }
            info = PluginInfoStore.getInstance(this.context).getPluginInfo(name);
        }
        return info;
    }

    @Override
    public boolean refreshPluignListIfNeeded() throws RemoteException {
        // The constructor runs this before any context is set, so the context is taken from
        // BrowserEngineManager here.
        if (this.context == null) {
            this.context = BrowserEngineManager.getInstance().getContext();
        }
        PublicSettings setting = PublicSettings.getInstance(this.context);
        // A request goes out only when WUP encryption is off and either more than 2 unsuccessful
        // starts have been counted or no list fetch has succeeded. For example, with encryption
        // off and a count of 3, it sends, resets the count to 0 and returns false.
        if (!WupManager.isEncryptEnabled() && (setting.getUnsuccessStartPluginRequestCount() > 2 || !setting.isPluginListSucceeded())) {
            requestPluginList(null);
            setting.setUnsuccessStartPluginRequestCount(0);
            return false;
        }
        return true;
    }

    @Override
    public boolean refreshPluignListIfNeededCallBack(String bindObject) throws RemoteException {
        PublicSettings setting = PublicSettings.getInstance(this.context);
        // The grouping differs from refreshPluignListIfNeeded. Here a list that has never
        // succeeded triggers a request even with encryption on, and the encryption check only
        // limits the count > 2 case.
        if ((!WupManager.isEncryptEnabled() && setting.getUnsuccessStartPluginRequestCount() > 2) || !setting.isPluginListSucceeded()) {
            requestPluginList(bindObject);
            setting.setUnsuccessStartPluginRequestCount(0);
            return false;
        }
        return true;
    }

    @Override
    public void refreshPluginList(String bindObject) throws RemoteException {
        requestPluginList(bindObject);
    }

    private void requestPluginList(String bindObject) {
        // state 1 means a request is already in flight
        if (this.requestState != 1) {
            // The stored list md5 goes into the request, and onWUPTaskSuccess replaces it with the
            // listMd5 of a response that has a body.
            String md5 = PublicSettings.getInstance(this.context).getPluginListMd5();
            UniPluginReq req = new UniPluginReq();
            req.sdkVersion = GdiMeasureImpl.getSdkVersion();
            req.cpuType = QBPluginProxy.getCpuType();
            req.listMd5 = md5;
            req.clientId = BrowserEngineManager.getInstance().getWupNetworking().getClientId();
            req.appInfo = AppInfoUtils.getAppInfo();
            WUPRequest wupReq = new WUPRequest("uniplugin", "getPluginList", this);
            wupReq.put("stReq", req);
            // The bind object travels with the request and comes back as msg.obj of the GET_LIST
            // message, so clients can match the reply to their call.
            wupReq.setBindObject(bindObject);
            wupReq.setType(this.wupPluginType);
            WUPTaskProxy.send(wupReq);
            // The state stays 1 until onWUPTaskSuccess or onWUPTaskFail sets it to 2 or 3, and
            // further calls send nothing in the meantime.
            this.requestState = 1;
        }
    }

    @Override
    public boolean runWidget(String pluginName, int shortCutId, String appSrc, String jForG) {
        // PluginEngine launches the plugin with the given shortcut id, source and extra string,
        // and its result is returned unchanged.
        return PluginEngine.getInstance().launchPlugin(pluginName, shortCutId, appSrc, jForG);
    }

    @Override
    public boolean runApk(String pluginName, String params) {
        // The URL-style launch is delegated to PluginEngine.handleUrl, and its result is returned
        // unchanged.
        return PluginEngine.getInstance().handleUrl(pluginName, params);
    }

    @Override
    public void setPluignCallback(IQBPluginCallback callback) throws RemoteException {
        // Duplicates are detected by reference identity, so the same callback object is never
        // added twice.
        synchronized (this.callbacks) {
            int i = 0;
            while (i < this.callbacks.size()) {
                if (this.callbacks.get(i) != callback) {
                    i++;
                } else {
                    return;
                }
            }
            this.callbacks.add(callback);
        }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp) {
        // A null request or response only records stat 18. requestState is left unchanged and no
        // client is notified.
        if (req == null || rsp == null) {
            PluginStatReporter.getInstance().addStat("requestlist", 18);
            PluginStatReporter.getInstance().reportStat("requestlist");
        } else if (req.getType() != this.wupPluginType) {
            this.requestState = 3;
            Message msg = this.handler.obtainMessage();
            msg.what = MSG_GET_LIST_FAILED;
            msg.obj = req.getBindObject();
            PluginStatReporter.getInstance().addStat("requestlist", 19);
            PluginStatReporter.getInstance().reportStat("requestlist");
            this.handler.sendMessage(msg);
        } else {
            // The state becomes 2 as soon as a response for a list request arrives, even if its
            // code or body then turns out to be unusable.
            this.requestState = 2;
            Integer code = rsp.getReturnCode();
            // A non-zero code records its value plus 20 and notifies no client. For example, code
            // 5 records 25, and a null code uses -1000 and records -980.
            if (code == null || code.intValue() != 0) {
                int statValue = -1000;
                if (code != null) {
                    statValue = code;
                }
                PluginStatReporter.getInstance().addStat("requestlist", statValue + 20);
                PluginStatReporter.getInstance().reportStat("requestlist");
                return;
            }
            UniPluginRsp rspData = (UniPluginRsp) rsp.get("stRsp");
            // A response without a body returns quietly, leaving the state at 2 and the stored md5
            // unchanged.
            if (rspData == null) {
                return;
            }
            // The new md5 is saved before the list is applied, so it is kept even when
            // applyPluginResponse fails.
            PublicSettings.getInstance(this.context).setPluginListMd5(rspData.listMd5);
            // Only a successful store update marks the list as fetched, clears the push-request
            // flag and tells clients, with the original bind object.
            if (applyPluginResponse(rspData)) {
                PublicSettings setting = PublicSettings.getInstance(this.context);
                setting.setPluginListSucceeded(true);
                setting.setPluginPushRequest(false);
                Message msg = this.handler.obtainMessage();
                msg.what = MSG_GET_LIST_OK;
                msg.obj = req.getBindObject();
                this.handler.sendMessage(msg);
                return;
            }
            // If the store rejects the response, it is reported as a failure with stat 21.
            this.requestState = 3;
            Message failedMsg = this.handler.obtainMessage();
            failedMsg.what = MSG_GET_LIST_FAILED;
            failedMsg.obj = req.getBindObject();
            PluginStatReporter.getInstance().addStat("requestlist", 21);
            PluginStatReporter.getInstance().reportStat("requestlist");
            this.handler.sendMessage(failedMsg);
        }
    }

    /**
     * It returns PluginInfoStore's result, and onWUPTaskSuccess uses that result to decide between
     * the OK and FAILED messages.
     */
    public boolean applyPluginResponse(UniPluginRsp rspData) {
        return PluginInfoStore.getInstance(this.context).updatePluginList(rspData);
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase req) {
        PublicSettings setting = PublicSettings.getInstance(this.context);
        // With a push request pending, the list is marked as not fetched, so the next list getter
        // or refresh check requests it again.
        if (setting.hasPluginPushRequest()) {
            setting.setPluginListSucceeded(false);
        }
        this.requestState = 3;
        Message msg = this.handler.obtainMessage();
        msg.what = MSG_GET_LIST_FAILED;
        // Without a request, msg.obj stays null, so clients get a null bind object.
        if (req != null) {
            msg.obj = req.getBindObject();
        }
        PluginStatReporter.getInstance().addStat("requestlist", 16);
        PluginStatReporter.getInstance().reportStat("requestlist");
        this.handler.sendMessage(msg);
        if (req != null && req.getType() != this.wupPluginType) {
        }
    }

    @Override
    public void onTaskCreated(BaseTask task) {
        // Stat 0 is recorded under the plugin name when a task is created, and the download events
        // that follow record 1 on success or 2 on failure.
        if (task instanceof DownloadTask) {
            Message msg = this.handler.obtainMessage();
            msg.what = MSG_DOWNLOAD_CREATED;
            PluginStatReporter.getInstance().addStat(((DownloadTask) task).getPluginName(), 0);
            msg.obj = task;
            this.handler.sendMessage(msg);
        }
    }

    @Override
    public void onTaskStarted(BaseTask task) {
        if (task instanceof DownloadTask) {
            Message msg = this.handler.obtainMessage();
            msg.what = MSG_DOWNLOAD_STARTED;
            msg.obj = task;
            this.handler.sendMessage(msg);
        }
    }

    @Override
    public void onTaskProgress(BaseTask task) {
        if (task instanceof DownloadTask) {
            Message msg = this.handler.obtainMessage();
            msg.what = MSG_DOWNLOAD_PROGRESS;
            msg.obj = task;
            this.handler.sendMessage(msg);
        }
    }

    @Override
    public void onTaskCompleted(BaseTask task) {
        // The real save dir is written into PluginInfoStore before the success message is posted,
        // so clients notified by the handler find the updated path.
        if (task instanceof DownloadTask) {
            Message msg = this.handler.obtainMessage();
            try {
                DownloadTask taskInfo = (DownloadTask) task;
                String pluginName = taskInfo.getPluginName();
                String savePath = taskInfo.getSaveDir();
                QBPluginItemInfo info = getPluginInfo(pluginName);
                if (!(info == null || TextUtils.isEmpty(info.mPackageName))) {
                    info.mDownloadDir = savePath;
                    PluginInfoStore.getInstance(this.context).updateDownloadDir(pluginName, info.mDownloadDir);
                }
            } catch (RemoteException e) {
            }
            // The success stat is only added here, while onTaskFailed also reports the stats for
            // that plugin.
            PluginStatReporter.getInstance().addStat(((DownloadTask) task).getPluginName(), 1);
            msg.what = MSG_DOWNLOAD_SUCCESS;
            msg.obj = task;
            this.handler.sendMessage(msg);
        }
    }

    @Override
    public void onTaskFailed(BaseTask task) {
        // A failed download clears the stored download dir, so getPluginDownloadPath returns ""
        // for it afterwards.
        if (task instanceof DownloadTask) {
            try {
                String pluginName = ((DownloadTask) task).getPluginName();
                QBPluginItemInfo info = getPluginInfo(pluginName);
                if (!(info == null || TextUtils.isEmpty(info.mPackageName))) {
                    info.mDownloadDir = "";
                    PluginInfoStore.getInstance(this.context).updateDownloadDir(pluginName, info.mDownloadDir);
                }
            } catch (RemoteException e) {
            }
            Message msg = this.handler.obtainMessage();
            msg.what = MSG_DOWNLOAD_FAILED;
            PluginStatReporter.getInstance().addStat(((DownloadTask) task).getPluginName(), 2);
            PluginStatReporter.getInstance().reportStat(((DownloadTask) task).getPluginName());
            msg.obj = task;
            this.handler.sendMessage(msg);
        }
    }

    @Override
    public void onTaskExtEvent(BaseTask task) {
    }

    /**
     * It returns null for an empty plugin name. A URL ending in ".zip", in any letter case, uses
     * plugins/<name> under the download root only when an sdcard is present and at least 10485760
     * bytes are free there, and otherwise falls back to the internal plugin root. Any other URL
     * uses plugins/<name> under the download root or gets null.
     */
    public static File getPluginDir(Context ctx, String fileUrl, String pluginName) {
        File file = null;
        if (!TextUtils.isEmpty(pluginName)) {
            try {
                if (!TextUtils.isEmpty(fileUrl) && fileUrl.toLowerCase().endsWith(".zip")) {
                    // zip packages go to the sdcard only when at least 10 MB are free there
                    if (FileUtils.hasSDcard()) {
                        File f = AppFileHelper.getDownloadRootDir();
                        if (f != null && getStorageInfoForPath(f.getAbsolutePath()).freeSpace >= 10485760) {
                            File pdir = PluginDirUtils.createDir(f.getAbsoluteFile(), "plugins", "755");
                            if (pdir != null) {
                                return PluginDirUtils.createDir(pdir.getAbsoluteFile(), pluginName, "755");
                            }
                        }
                    }
                } else {
                    File f = AppFileHelper.getDownloadRootDir();
                    if (f != null) {
                        File pdir = PluginDirUtils.createDir(f.getAbsoluteFile(), "plugins", "755");
                        if (pdir != null) {
                            return PluginDirUtils.createDir(pdir.getAbsoluteFile(), pluginName, "755");
                        }
                    }
                    // For a non-zip URL the internal fallback is not tried, and file is still null
                    // here, unless an exception skipped this line.
                    return file;
                }
            } catch (Throwable e) {
            }
            // This fallback is reached by zip URLs that could not use the sdcard and by any
            // exception thrown in the block above.
            try {
                file = PluginDirUtils.createDir(PluginDirs.getRootDir(ctx).getAbsoluteFile(), pluginName, "755");
            } catch (Throwable e) {
            }
        }
        return file;
    }

    /**
     * It sums totals over the given paths, and a path that StatFs cannot read adds zero. A path
     * whose total and free bytes both equal an earlier path's is taken to be the same volume and
     * is not added again.
     */
    public static StorageInfo getStorageInfoForPaths(ArrayList<String> paths) {
        StorageInfo storageInfo = new StorageInfo();
        if (paths != null) {
            int pathsSize = paths.size();
            long[] lArrTotal = new long[pathsSize];
            long[] lArrFree = new long[pathsSize];
            int i;
            for (int index = 0; index < pathsSize; index++) {
                String strPath = paths.get(index);
                try {
                    StatFs stat = new StatFs(strPath);
                    // Both factors are widened to long before multiplying. For example, 2,000,000
                    // blocks of 4096 bytes is 8,192,000,000 bytes, which is beyond the int range.
                    lArrTotal[index] = ((long) stat.getBlockCount()) * ((long) stat.getBlockSize());
                    lArrFree[index] = ((long) stat.getAvailableBlocks()) * ((long) stat.getBlockSize());
                    // paths on the same volume are counted only once
                    for (i = 0; i < index; i++) {
                        if (lArrTotal[i] == lArrTotal[index] && lArrFree[i] == lArrFree[index]) {
                            lArrTotal[index] = 0;
                            lArrFree[index] = 0;
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
            for (i = 0; i < pathsSize; i++) {
                storageInfo.totalSpace += lArrTotal[i];
                storageInfo.freeSpace += lArrFree[i];
            }
        }
        return storageInfo;
    }

    /**
     * A null path gives a StorageInfo with both fields 0 rather than an exception.
     */
    public static StorageInfo getStorageInfoForPath(String path) {
        if (path == null) {
            return new StorageInfo();
        }
        ArrayList<String> lStrings = new ArrayList();
        lStrings.add(path);
        return getStorageInfoForPaths(lStrings);
    }

    /**
     * With useSdcard set, it tries plugins/<name> under the directory from
     * FileUtils.getQQBrowserDir, then the internal plugin root if at least 20971520 bytes of data
     * space are free. Without it, only the internal root is used, and it needs 5242880 free bytes,
     * or 11534336 for one specific plugin name. If nothing fits, null is returned.
     */
    public static File getPluginInstallDir(Context ctx, String pluginName, boolean useSdcard) {
        File file = null;
        if (!TextUtils.isEmpty(pluginName)) {
            if (useSdcard) {
                try {
                    if (FileUtils.hasSDcard()) {
                        File qbbrowserDir = FileUtils.getQQBrowserDir();
                        if (qbbrowserDir != null) {
                            File pdir = PluginDirUtils.createDir(qbbrowserDir.getAbsoluteFile(), "plugins", "755");
                            if (pdir != null) {
                                return PluginDirUtils.createDir(pdir.getAbsoluteFile(), pluginName, "755");
                            }
                        }
                    }
                } catch (Throwable e) {
                }
                if (useSdcard) {
                    try {
                        File pdir = PluginDirs.getRootDir(ctx);
                        if (pdir != null && FileUtils.getDataFreeSpace(ctx) >= 20971520) {
                            return PluginDirUtils.createDir(pdir.getAbsoluteFile(), pluginName, "755");
                        }
                    } catch (Throwable e) {
                    }
                }
            } else {
                try {
                    File pdir = PluginDirs.getRootDir(ctx);
                    long limitSpace = 5242880;
                    if (pluginName.equals("com.tencent.qb.plugin.qvod")) {
                        limitSpace = 11534336;
                    }
                    if (pdir != null && FileUtils.getDataFreeSpace(ctx) >= limitSpace) {
                        file = PluginDirUtils.createDir(pdir.getAbsoluteFile(), pluginName, "755");
                    }
                } catch (Throwable e) {
                }
            }
        }
        return file;
    }

    /**
     * Type 1 is the internal plugin root, 2 the primary storage dir and 3 the secondary one. Any
     * other type, or a Throwable, gives null.
     */
    public static File getStorageDir(Context ctx, int type) {
        File file = null;
        try {
            switch (type) {
                case 1:
                    return PluginDirs.getRootDir(ctx);
                case 2:
                    return StorageUtils.getPrimaryStorageDir();
                case 3:
                    return StorageUtils.getSecondaryStorageDir();
                default:
                    return null;
            }
        } catch (Throwable th) {
        }
        return file;
    }

    @Override
    public boolean recoverLoaclPlugin(String pluginName, int type) throws RemoteException {
        // Only type 1 plugins can be recovered, and every other type returns false.
        switch (type) {
            case 1:
                return ApkPluginManager.getInstance().recoverPlugin(this.context, pluginName);
            default:
                return false;
        }
    }

    /**
     * It returns -1 when there is no plugin root or the JNI library is not loaded, and otherwise
     * whatever Chmod returns for mode 755.
     */
    public static int chmodPluginDir(Context ctx) {
        int result = -1;
        File pluginDir = PluginDirs.getRootDir(ctx);
        if (pluginDir != null) {
            LinuxToolsJni lin = new LinuxToolsJni();
            if (LinuxToolsJni.gJniloaded) {
                result = lin.Chmod(pluginDir.getAbsolutePath(), "755");
            }
        }
        return result;
    }

    public boolean updatePluginFlag(String pluginName, boolean enable) {
        return PluginInfoStore.getInstance(this.context).updatePluginFlag(pluginName, enable);
    }

    /**
     * In this file the state is set to 0 before an install and after a failed download, and to 1
     * after a successful download.
     */
    public void updatePluginState(String pluginName, int state) {
        PluginInfoStore.getInstance(this.context).updatePluginState(pluginName, state);
    }
}
