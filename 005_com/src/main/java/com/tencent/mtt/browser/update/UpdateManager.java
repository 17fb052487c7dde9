/*
 * Checks with the server for browser and core upgrades and drives the dialogs, download and
 * install that follow. checkUpdate and checkX5Core show a notice dialog, then build and send a WUP
 * request on a new thread; the reply comes back to onWUPTaskSuccess or onWUPTaskFail, while
 * TaskListener handles post and download tasks, whose packets go through parsePacket and
 * handlePacket. UI steps are posted through sendUiMessage to UpdateHandler on the main looper,
 * which maps message codes to dialogs, listener calls, downloads or incremental upgrades. The
 * fields fileReady, clickPending, installState and downloadedFile are shared between the download
 * callbacks and installDownloadedFile, which uses them to choose between installing directly and
 * showing the force-install dialog.
 */
package com.tencent.mtt.browser.update;

import MTT.UpgradeReq;
import MTT.UpgradeRsp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.qq.jce.wup.UniPacket;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.PostTask;
import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.DateUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.boot.browser.StartupFlags;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.download.task.DownloadManager2.TaskObserver;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.update.upgrade.IncrementalUpdateManager;
import com.tencent.mtt.browser.update.upgrade.UpdateBase;
import com.tencent.mtt.browser.update.upgrade.UpdateChecker;
import com.tencent.mtt.browser.update.upgrade.UpdateManager2;
import com.tencent.mtt.browser.update.upgrade.UpgradeDialogs;
import com.tencent.mtt.browser.update.upgrade.UpgradeInstaller;
import com.tencent.mtt.browser.update.upgrade.UpgradeNotifier;
import com.tencent.mtt.external.beacon.BeaconManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

public class UpdateManager implements IWUPRequestCallBack {
    public static interface UpdateListener {
        void onUpgradeForced(UpgradeRsp rsp);

        void onUpgradeAvailable(UpgradeRsp rsp);
    }

    /**
     * Listener for post and download tasks; startDownloadTask puts it in each download's
     * info.extra.
     */
    TaskListener taskCallback;
    /**
     * These MSG_ codes share one code space with the raw codes 2, 3 and 5 that handleResponse
     * sends, all read by the same switch in UpdateHandler.
     */
    final int MSG_TASK_DONE = 1000;
    final int MSG_TASK_PROGRESS = 1001;
    final int MSG_TASK_FAILED = 1002;
    final int MSG_CHECK_FAILED = 1003;

    public final int MSG_RESET_UI = 1005;
    final int MSG_UPDATE_RSP = 1006;
    final int MSG_SHOW_DIALOG = 1007;
    final int MSG_RESERVED = 1008;
    final int MSG_SHOW_LATEST = 0;
    final int MSG_SHOW_UPDATE = 1;
    /**
     * Set when a download completes (MSG_TASK_DONE) or through onFileDownloaded;
     * installDownloadedFile installs from it later.
     */
    public File downloadedFile;
    Context context;
    UpgradeDialogs updateUi = new UpgradeDialogs();

    /**
     * 安装包是否下载完成
     */
    boolean fileReady;

    /**
     * 是否有待用户处理的升级对话框
     */
    public boolean clickPending;
    /**
     * 升级包安装状态
     */
    int installState = 0;

    /**
     * Built on the main looper in the constructor, so handleMessage and every dialog call it makes
     * run on the main thread.
     */
    UpdateHandler handler;
    /**
     * 下载升级包
     */
    PostTask downloadTask = null;

    /**
     * Written into UpgradeReq.type by buildRequest and also used as a case label in
     * dispatchByType.
     */
    final int typeCheck = 1;
    public final int typeOpenX5 = 2;

    /**
     * Consulted only by handleNewUpgrade to drop invalid responses.
     */
    UpdateChecker upgradeChecker = new UpdateChecker();
    UpdateBase upgradeCache = new UpdateBase();

    UpdateListener listener = null;
    UpdateManager2 updateManagerCore = null;

    /**
     * Shows the checking notice on the caller's thread, then builds and sends the request on a
     * separate thread; the answer arrives later in onWUPTaskSuccess or onWUPTaskFail.
     */
    public void checkUpdate() {
        updateUi.showNoticeDialog(SkinUtils.getString2(R.string.checking_update_now_more));
        new Thread("update_manager") {
            public void run() {
                WUPRequest request = buildRequest(typeCheck, (byte) 2);
                WUPTaskProxy.send(request);
            }
        }.start();
    }

    /**
     * Same flow as checkUpdate, with request type typeOpenX5 and flag 3.
     */
    public void checkX5Core() {
        updateUi.showNoticeDialog(SkinUtils.getString2(R.string.browser_update_check_x5core));
        new Thread("open_x5_core") {
            public void run() {
                WUPRequest request = buildRequest(typeOpenX5, (byte) 3);
                WUPTaskProxy.send(request);
            }
        }.start();
    }

    /** The answer to the user's check: the spinner gives way to it (the latest-version note keeps it). */
    void showUpdate(UpgradeRsp rsp, boolean x5Upgrade) {
        if (rsp.result != 0) {
            sendUiMessage(MSG_RESET_UI, null);
        }
        // Always passes active true, so result 1 goes to the listener as code 3 instead of the
        // new-version dialog, and result 0 shows the latest-version note.
        handleResponse(rsp, true);
    }

    /**
     * Unlike showUpdate, the notice dialog is hidden first in every case, including when the
     * response then fails validation.
     */
    void handleNewUpgrade(UpgradeRsp rsp) {
        sendUiMessage(MSG_RESET_UI, null);
        //有效性验证
        if (!upgradeChecker.isValid(rsp))
            return;

        //将新的升级信息填入并提交到UI
        UpgradeInstaller.getInstance().setUpgradeInfo(rsp);
        // Handled on the main thread, where the listener's onUpgradeAvailable receives the
        // response if a listener is set.
        sendUiMessage(MSG_UPDATE_RSP, rsp);
    }

    // WUP回调
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        // A null response, or one without upgradeRsp, does nothing, so the notice dialog stays as
        // it was.
        if (response != null) {
            UpgradeRsp rsp = (UpgradeRsp) response.get("upgradeRsp");
            if (rsp != null)
                dispatchByType(request.getType(), rsp);
        }
    }

    /**
     * Case 3 splits on result: 0 goes to showUpdate for the latest-version note, anything else
     * goes through validation in handleNewUpgrade; other types are ignored.
     */
    void dispatchByType(int type, UpgradeRsp rsp) {
        switch (type) {
            case typeCheck:
                showUpdate(rsp, false);
                break;
            case typeOpenX5:
                showUpdate(rsp, true);
                break;
            case 3:
                if (rsp.result == 0)
                    showUpdate(rsp, true);
                else
                    handleNewUpgrade(rsp);
                break;
        }
    }

    public IBinder asBinder() {
        return null;
    }

    /**
     * Only switches the notice dialog to the check-failed icon and text; no reset message is sent
     * first.
     */
    public void onWUPTaskFail(WUPRequestBase request) {
        sendUiMessage(MSG_CHECK_FAILED, null);
    }

    static int sSequence = 1;

    String updateVersion;

    public String getUpdateVersion() {
        return updateVersion;
    }

    public UpdateManager() {
        context = BrowserEngineManager.getInstance().getContext();
        taskCallback = new TaskListener();
        handler = new UpdateHandler(Looper.getMainLooper());

        updateManagerCore = UpdateManager2.getInstance();
    }

    /**
     * The type argument goes into the request body as UpgradeReq.type, while flag is set on the
     * request with setType, and dispatchByType switches on request.getType().
     */
    WUPRequest buildRequest(int type, byte flag) {
        WUPRequest request = new WUPRequest("upgrade", "upgrade");
        UpgradeReq req = new UpgradeReq();
        req.userBase = BrowserEngineManager.getInstance().getUserBase();
        req.type = type;
        req.platform = 1;
        req.versionInfo = EngineConfig.getInstance().getVersionInfo();
        req.sdkVersion = DeviceUtils.getSdkVersion();
        attachMd5(req);
        req.deviceInfo = DeviceUtils.getDeviceInfo();
        request.put("upgradeReq", req);
        // Registers this object so the reply reaches onWUPTaskSuccess or onWUPTaskFail.
        request.setRequestCallBack(this);
        request.setType(flag);
        return request;
    }

    /** The md5 of the installed qar package (its qar_md5 file), or null. */
    public String getMd5() {
        // Unlike attachMd5, this reads the file regardless of the startup flag and without
        // catching exceptions.
        Properties p = AppFileHelper.loadProperties(AppFileHelper.getQarMd5Path() + File.separator + "qar_md5");
        return p != null ? p.getProperty("md5") : null;
    }

    /**
     * 读取qar包的md5
     */
    private void attachMd5(UpgradeReq req) {
        // The file is read only when startup flag 131072 is present; any failure while reading
        // leaves req.md5 unset and the request is sent anyway.
        try {
            if (StartupFlags.hasFlag(131072)) {
                Properties p = AppFileHelper.loadProperties(AppFileHelper.getQarMd5Path() + File.separator + "qar_md5");
                if (p != null) {
                    req.md5 = p.getProperty("md5");
                }
            }
        } catch (Exception e) {
            //skip ignore
        }
    }

    class UpdateHandler extends Handler {
        public UpdateHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs each message 300 ms after sendUiMessage queued it; code 2 opens the update detail
         * dialog, 3 calls the listener's onUpgradeForced and 5 hands the response to the
         * incremental update manager.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LATEST:
                    showLatestStatus();
                    break;
                case MSG_SHOW_UPDATE:
                    showNewVersionDialog(msg);
                    break;
                case 2:
                    showAvailableUpdate(msg);
                    break;
                case 3:
                    notifyListenerUpgrade(msg);
                    break;
                case 5://轻量升级
                    UpgradeRsp rsp = (UpgradeRsp) msg.obj;
                    IncrementalUpdateManager.getInstance().handleUpgrade(rsp);
                    break;
                case MSG_TASK_FAILED:
                    showPrompt();
                    break;
                case MSG_TASK_DONE:
                    // The file is rebuilt from the task's folder and name before
                    // onDownloadComplete checks its extension.
                    DownloadTask task = (DownloadTask) msg.obj;
                    downloadedFile = new File(task.getFileFolderPath(), task.getFileName());
                    onDownloadComplete(task);
                    break;
                case MSG_TASK_PROGRESS:
                    task = (DownloadTask) msg.obj;
                    updateUi.updateProgress(task.getProgress());
                    break;
                case MSG_CHECK_FAILED:
                    updateUi.updateNoticeDialog(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_about_error_icon), SkinUtils.getString2(R.string.browser_update_ckecck_failed));
                    break;
                case MSG_RESET_UI:
                    updateUi.hideNoticeDialog();
                    break;
                case MSG_UPDATE_RSP:
                    UpgradeRsp rp = (UpgradeRsp) msg.obj;
                    if (rp != null && listener != null)
                        listener.onUpgradeAvailable(rp);
                    break;
                case MSG_SHOW_DIALOG:
                    UpgradeRsp retryRsp = (UpgradeRsp) msg.obj;
                    if (retryRsp != null) {
                        showRetryDialog(retryRsp);
                    }
                    break;
            }
        }

        //通知升级状态
        private void showLatestStatus() {

            // The stored record has the form "date:count"; count stays 0 when the count part is
            // missing or not a number.
            int count = 0;

            Drawable drawable = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_update_success_normal);
            String settings = BrowserEngineManager.getInstance().getAppConfig().getUpdateCheckRecord();
            if (!StringUtils.isEmpty(settings)) {
                StringTokenizer st = new StringTokenizer(settings, ":");
                if (st.hasMoreTokens()) {
                    settings = st.nextToken();
                }
                if (st.hasMoreTokens()) {
                    try {
                        count = Integer.parseInt(st.nextToken());
                    } catch (Exception e) {
                        updateUi.hideNoticeDialog();
                    }
                }

                // Same-day checks rotate the message: today's record with count 2 shows the
                // really-latest text and stores 3, count 3 shows the new-version-coming text and
                // stores 4, any other count shows the plain latest text and still increments.
                if (settings.equalsIgnoreCase(DateUtils.getCurrentDate()) && settings.length() > 0) {
                    if (count == 2)
                        updateUi.updateNoticeDialog(drawable, SkinUtils.getString2(R.string.browser_update_really_already_latest));
                    else if (count == 3)
                        updateUi.updateNoticeDialog(drawable, SkinUtils.getString2(R.string.browser_update_new_version_would_come));
                    else
                        updateUi.updateNoticeDialog(drawable, SkinUtils.getString2(R.string.browser_update_already_latest));


                    count++;
                    BrowserEngineManager.getInstance().getAppConfig().setUpdateCheckRecord(DateUtils.getCurrentDate() + ":" + Integer.toString(count));
                } else {
                    updateUi.updateNoticeDialog(drawable, SkinUtils.getString2(R.string.browser_update_already_latest));
                    // A record for another day restarts today's count at 2, so the next check
                    // today shows the really-latest text.
                    BrowserEngineManager.getInstance().getAppConfig().setUpdateCheckRecord(DateUtils.getCurrentDate() + ":" + Integer.toString(2));
                }

            } else {
                updateUi.updateNoticeDialog(drawable, SkinUtils.getString2(R.string.browser_update_already_latest));
                BrowserEngineManager.getInstance().getAppConfig().setUpdateCheckRecord(DateUtils.getCurrentDate() + ":" + Integer.toString(2));
            }
        }

        private void showAvailableUpdate(Message msg) {
            // Set before the dialog shows; the decline button and the download cancel clear it,
            // and installDownloadedFile needs it set to offer the force-install dialog.
            clickPending = true;

            final UpgradeRsp rsp = (UpgradeRsp) msg.obj;
            if (rsp != null) {
                updateUi.showUpdateDetailDialog(rsp, new View.OnClickListener() {
                    public void onClick(View view) {
                        switch (((StyledButton) view).getId()) {
                            // Button 100 starts the download, 101 declines and moves the app to
                            // the background; both close the wait dialog.
                            case 100:
                                startDownloadTask(rsp);
                                updateUi.dismissWaitDialog();
                                break;
                            case 101:
                                clickPending = false;
                                BrowserEngineManager.getInstance().moveAppToBackground();
                                updateUi.dismissWaitDialog();
                                break;
                        }
                    }
                });
            }
        }

        /**
         * Reached for result 1 or 5 on an active check and for result 3; the listener decides how
         * to present the forced upgrade.
         */
        private void notifyListenerUpgrade(Message msg) {
            UpgradeRsp rsp = (UpgradeRsp) msg.obj;
            if (rsp != null && listener != null)
                listener.onUpgradeForced(rsp);
        }

        private void showNewVersionDialog(Message msg) {

            final UpgradeRsp rsp = (UpgradeRsp) msg.obj;
            if (rsp != null) {
                // Reports N208 when the dialog is shown, N218 when the user accepts and N219 when
                // they dismiss it.
                StatManager2.getInstance().reportUserBehavior("N208");

                updateUi.showUpgrade(rsp, new View.OnClickListener() {
                    public void onClick(View view) {
                        switch (((StyledButton) view).getId()) {
                            case 100:
                                // Accepting hands the download to UpgradeNotifier with an observer
                                // rather than starting it here.
                                watchDownloadTask(rsp);
                                StatManager2.getInstance().reportUserBehavior("N218");
                                updateUi.hideUpgradeDialog();
                                break;
                            case 101:
                                updateUi.hideUpgradeDialog();
                                StatManager2.getInstance().reportUserBehavior("N219");
                                break;
                        }
                    }
                }, false);
            }
        }
    }

    public void hideDownloadProgress() {
        updateUi.dismissDownloadProgress();
    }

    //根据WUP返回结果通知UI
    public void handleResponse(UpgradeRsp rsp, boolean active) {
        // Result codes map as: 0 shows the latest note only when active; 1 sends 3 when active,
        // else the new-version dialog; 2 always sends the detail dialog; 3 sends 3 only when
        // active; 5 sends 3 when active, else the incremental upgrade; any other result sends
        // nothing.
        if (rsp != null) {
            //已经是最新版
            if (rsp.result == 0) {
                if (active)
                    sendUiMessage(MSG_SHOW_LATEST, null);
            }
            else if (rsp.result == 1)
                sendUiMessage(active ? 3 : MSG_SHOW_UPDATE, rsp);
            //强制更新
            else if (rsp.result == 2)
                sendUiMessage(2, rsp);
            else if (rsp.result == 3) {
                if (active)
                    sendUiMessage(3, rsp);
            }
            else if (rsp.result == 5)
                sendUiMessage(active ? 3 : 5, rsp);
        } else {
            // A null response means the check failed; the reset and the failure note are queued in
            // that order with equal delays, so they run in that order.
            if (active) {
                sendUiMessage(MSG_RESET_UI, null);
                sendUiMessage(MSG_CHECK_FAILED, null);
            }
        }
    }

    /**
     * installApk runs even when installs from unknown sources are off; installState 1 lets
     * installDownloadedFile retry once permission is granted.
     */
    public void onFileDownloaded(File file) {
        fileReady = true;
        downloadedFile = file;
        //没有安装未知来源应用的权限时，记下待安装状态
        if (!isUnknownSourceAllowed())
            installState = 1;
        updateUi.installApk(file);
    }

    //读取是否允许安装未知来源的应用
    private boolean isUnknownSourceAllowed() {
        // Only a setting value of exactly 1 counts as allowed; a missing setting counts as not
        // allowed.
        boolean result = false;
        try {
            int flag = 0;
            flag = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS);
            result = (flag == 1);
        } catch (Settings.SettingNotFoundException e) {
        }
        return result;
    }

    /**
     * 安装升级文件
     */
    public void installDownloadedFile() {
        //已获得安装权限，直接安装
        if (installState == 1 && isUnknownSourceAllowed()) {
            // The pending-permission retry takes precedence over the force-install dialog;
            // installState is reset so the retry happens once.
            installState = 0;
            updateUi.installApk(downloadedFile);
        }
        //安装包下载完毕且有待处理的升级对话框，则弹出安装确认对话框
        else if (clickPending && fileReady)
            updateUi.showForceInstallDialog(this);
    }

    /**
     * Each message runs 300 ms after it is queued; nothing is queued if the handler is null.
     */
    public void sendUiMessage(int type, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(type, obj);
            handler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * Without an SD card only the SD card error is shown; otherwise fileReady stays false until
     * the new file arrives.
     */
    public void startDownloadTask(final UpgradeRsp rsp) {
        if (FileUtils.hasSDcard()) {
            fileReady = false;

            final DownloadTaskInfo2 info = new DownloadTaskInfo2();
            info.supportResume = false;
            info.url = rsp.downloadUrl;
            // Upgrade types 2 and 5 download into the core directory, all others into the APK
            // directory.
            info.fileFolderPath = rsp.upgradeType == 2 || rsp.upgradeType == 5 ? AppFileHelper.getCoreDir().toString()
                    : AppFileHelper.getApkDir().toString();
            info.extra = taskCallback;
            final DownloadTask task = BrowserEngineManager.getInstance().getDownloadManager().createTask(info);

            // The task is hidden and shows no notification, so the user follows it through the
            // progress dialog fed by MSG_TASK_PROGRESS.
            task.setTaskType(0);
            task.setHidden(true);
            task.setShowNotification(false);
            updateUi.showDownloadProgress(new View.OnClickListener() {
                public void onClick(View view) {
                    if (task != null) {
                        // Cancelling also drops a pending upgrade dialog and moves the app to the
                        // background, as declining does.
                        task.cancel();

                        if (clickPending) {
                            clickPending = false;
                            BrowserEngineManager.getInstance().moveAppToBackground();
                        }
                    }
                }
            });
        } else
            updateUi.showSdcardError(this);
    }

    /**
     * The observer checks download sizes as they are reported and marks the upgrade canceled when
     * the matching task is deleted.
     */
    void watchDownloadTask(final UpgradeRsp rsp) {
        UpgradeNotifier.getInstance().notifyUpgrade(rsp, new TaskObserver() {
            boolean notified = false;

            public void notifyTaskLength(DownloadTask task, long finishedSize,
                                         long totalSize) {
                if (task != null) {
                    //检测下载的文件大小是否一致
                    if (task.getUrl().equals(rsp.downloadUrl)) {
                        // A finished size that differs from the total, e.g. 1000 of 1200 bytes, is
                        // reported as a hijack, the task and file are deleted and UpgradeNotifier
                        // gets the newUrl; a finished size of 0 is skipped.
                        if (finishedSize != totalSize && finishedSize != 0) {
                            reportHijack(rsp.downloadUrl, rsp.newUrl, finishedSize, totalSize);
                            BrowserEngineManager.getInstance().getDownloadManager().deleteTaskAndFile(task.getTaskId(), true);
                            UpgradeNotifier.getInstance().notifyMessage(rsp.newUrl);
                            StatManager2.getInstance().reportUserBehavior("AWNS002");
                        }
                    }

                    // Type 3 upgrades also report the extra URL pair on the same size mismatch,
                    // whether or not the main URL matched.
                    if (rsp.upgradeType == 3 && finishedSize != totalSize
                            && finishedSize != 0) {
                        StatManager2.getInstance().reportUserBehavior("AWNS003");
                        reportHijack(rsp.extraUrl, rsp.extraNewUrl,
                                finishedSize, totalSize);
                    }
                }
            }

            public void notifyTaskDeleted(DownloadTaskInfo2 info) {
                if (info != null
                        && !TextUtils.isEmpty(info.url)
                        && info.url.equals(rsp.downloadUrl)
                        && !notified) {
                    // The flag makes setCanceled run at most once per observer even if the
                    // deletion is reported again.
                    notified = true;
                    UpdateManager2.getInstance().setCanceled(true);
                }
            }
        }, false);
    }

    //根据劫持信息，向服务器报点
    void reportHijack(String server, String client, long expect, long actual) {
        // Sizes are sent as decimal strings; callers pass finishedSize as the expected size and
        // totalSize as the actual size.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("OriginalUrl", server);
        map.put("NewUrl", client);
        map.put("OriginalFileSize", "" + expect);
        map.put("NewFileSize", "" + actual);
        BeaconManager.getInstance().reportEvent("MTT_STAT_DOWNLOAD_HIJACK_INFO", map);
    }

    void showPrompt() {
        updateUi.dismissDownloadProgress();
        updateUi.showDownloadError(this);
    }

    /**
     * The progress dialog is hidden before either branch runs.
     */
    void onDownloadComplete(DownloadTask task) {

        updateUi.dismissDownloadProgress();

        //qbx包交给安装器处理
        if (downloadedFile != null && downloadedFile.getName().endsWith(".qbx")) {
            // Files ending in .qbx go to the installer for verification instead of the APK install
            // path.
            UpgradeInstaller.getInstance().verifyAndInstall(task);
        }
        else
            onFileDownloaded(downloadedFile);
    }

    /**
     * Upgrade type 3 installs from the auto-update path; others look up the completed download for
     * the URL, and an empty path means the accept button opens nothing.
     */
    void showRetryDialog(UpgradeRsp rsp) {
        final String path;
        if (rsp.upgradeType == 3) {
            path = BrowserEngineManager.getInstance().getAppConfig().getAutoUpdatePath();
        } else {
            DownloadTask task = BrowserEngineManager.getInstance().getDownloadManager().getCompletedTaskByUrl(rsp.downloadUrl);
            if (task != null)
                path = task.getFileFolderPath() + File.separator + task.getFileName();
            else
                path = "";
        }

        updateUi.showUpgrade(rsp, new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case 100:
                        if (!TextUtils.isEmpty(path))
                            FileUtils2.openFile(path, 3);

                        // Fully qualified because that class shares this class's simple name; the
                        // stored upgrade is cleared whether or not a file was opened.
                        com.tencent.mtt.browser.update.upgrade.UpdateManager.getInstance().clearUpdate();

                        updateUi.hideUpgradeDialog();
                        break;
                    case 101:
                        updateUi.hideUpgradeDialog();
                        break;
                }
            }
        }, true);
    }

    /**
     * A packet that fails to decode is dropped silently; newUpgrade is passed on as normalUpdate,
     * with true as the first flag.
     */
    void parsePacket(byte[] data, boolean newUpgrade) {
        UniPacket packet = new UniPacket();
        try {
            packet.decode(data);
        } catch (Exception e) {
            return;
        }

        handlePacket(packet, true, newUpgrade);
    }

    /**
     * Example: parsePacket(data, false) calls this with newUpgrade true and normalUpdate false, so
     * the response goes to showUpdate as an active check; parsePacket(data, true) routes it to
     * handleNewUpgrade.
     */
    public void handlePacket(UniPacket packet, final boolean newUpgrade, final boolean normalUpdate) {
        if (packet != null) {
            final UpgradeRsp rsp = (UpgradeRsp) packet.get("upgradeRsp");
            if (rsp != null) {
                // Posted to the engine handler without the 300 ms delay; the UI messages it leads
                // to are still delayed.
                BrowserEngineManager.getInstance().getHandler().post(new Runnable() {
                    public void run() {
                        if (normalUpdate)
                            handleNewUpgrade(rsp);
                        else
                            showUpdate(rsp, newUpgrade);
                    }
                });
            } else if (newUpgrade)
                sendUiMessage(MSG_SHOW_LATEST, null);
        }
    }

    public void setListener(UpdateListener l) {
        listener = l;
    }

    class TaskListener extends TaskListenerAdapter {
        public void onTaskCompleted(BaseTask task) {
            if (task instanceof PostTask) {
                PostTask pTask = (PostTask) task;
                try {
                    // The task's priority picks the route: 1 goes to showUpdate as an active
                    // check, 2 to handleNewUpgrade; other priorities and any exception are
                    // ignored.
                    switch (task.priority) {
                        case 1:
                            parsePacket(pTask.getDecodedBody(), false);
                            break;
                        case 2:
                            parsePacket(pTask.getDecodedBody(), true);
                            break;
                    }
                } catch (Exception e) {
                }
            } else {
                // Any task that is not a PostTask is treated as the upgrade download and reaches
                // the handler as MSG_TASK_DONE, where it is cast to DownloadTask.
                sendUiMessage(MSG_TASK_DONE, task);
            }
        }

        public void onTaskExtEvent(BaseTask task) {
        }

        public void onTaskFailed(BaseTask task) {
            if (task instanceof PostTask) {
                try {
                    switch (task.priority) {
                        case 1:
                            // A failed priority-1 post task goes through the engine's shared
                            // update manager with a null response, which queues the reset and the
                            // check-failed note.
                            BrowserEngineManager.getInstance().getUpdateManager().handleResponse(null, true);
                            break;
                    }
                } catch (Exception e) {
                }
            } else {
                DownloadTask dTask = (DownloadTask) task;
                dTask.markFailed();

                // Tasks in state 6 are marked failed but show no error prompt.
                if (task.getState() != 6)
                    sendUiMessage(MSG_TASK_FAILED, task);
            }
        }

        /**
         * Every progress event queues its own message, so the progress dialog trails the download
         * by about 300 ms.
         */
        public void onTaskProgress(BaseTask task) {
            sendUiMessage(MSG_TASK_PROGRESS, task);
        }

        public void onTaskStarted(BaseTask task) {
        }

        public void onTaskCreated(BaseTask task) {
        }
    }
}
