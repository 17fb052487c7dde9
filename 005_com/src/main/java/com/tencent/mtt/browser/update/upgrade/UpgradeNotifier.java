/*
 * Starts silent background downloads for upgrades described by an UpgradeRsp, using the browser's
 * DownloadManager2. notifyUpgrade first deletes any earlier upgrade download whose id is kept in
 * the app config. It then picks the url through pickText, or the apk url when forced, and fills a
 * DownloadTaskInfo2 whose folder, size, flags, icon and extra info depend on upgradeType.
 * notifyMessage creates a bare download task for the given url. A lazily created shared instance
 * is reached through getInstance.
 */
package com.tencent.mtt.browser.update.upgrade;

import MTT.UpgradeRsp;

import com.tencent.mtt.R;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class UpgradeNotifier {
    /**
     * Created on the first getInstance call, without locking.
     */
    static UpgradeNotifier instance;
    int notifyId;

    static {
        UpgradeNotifier.instance = null;
    }

    public UpgradeNotifier() {
        super();
        this.notifyId = -1;
    }

    public static UpgradeNotifier getInstance() {
        if(UpgradeNotifier.instance == null) {
            UpgradeNotifier.instance = new UpgradeNotifier();
        }

        return UpgradeNotifier.instance;
    }

    // Upgrade type 3 downloads from the patch url, all others from the apk url.
    public String pickText(UpgradeRsp rsp) {
        String text;
        if(rsp.upgradeType == 3) {
            text = rsp.patchUrl;
        }
        else {
            text = rsp.apkUrl;
        }

        return text;
    }

    public void notifyUpgrade(UpgradeRsp rsp, DownloadManager2.TaskObserver observer, boolean force) {
        if(rsp == null) {
            return;
        }

        // Drop the previous upgrade download, if one is still registered.
        int taskId = BrowserEngineManager.getInstance().getAppConfig().getAutoUpdateDownloadId();
        // -1 means no download is registered; after the task and its file are deleted the id goes
        // back to -1, so the same task is not deleted again.
        if(taskId != -1) {
            BrowserEngineManager.getInstance().getDownloadManager().deleteTaskAndFile(taskId, true);
            BrowserEngineManager.getInstance().getAppConfig().setAutoUpdateDownloadId(-1);
        }

        String title = this.pickText(rsp);
        // force switches to the apk url even for type 3; the folder, flags and extras below still
        // follow upgradeType.
        if(force) {
            title = rsp.apkUrl;
        }

        DownloadManager2 downloadManager = BrowserEngineManager.getInstance().getDownloadManager();
        DownloadTaskInfo2 info = new DownloadTaskInfo2();
        info.url = title;
        info.showNotification = false;
        info.taskType = 3;
        // Types 5, 2 and 4 save to the download dir and type 3 to the patch dir; any other type
        // leaves fileFolderPath at its default.
        if(rsp.upgradeType == 5 || rsp.upgradeType == 2 || rsp.upgradeType == 4) {
            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(AppFileHelper.getDownloadDir().toString());

            info.fileFolderPath = pathBuilder.toString();
        }

        if(rsp.upgradeType == 3) {
            // Type 3 also sets bit 2048 in flags, the WUP client id and the patch size; type 1
            // takes the apk size instead.
            info.flags |= 2048;
            StringBuilder patchPathBuilder = new StringBuilder();
            patchPathBuilder.append(AppFileHelper.getPatchDir().toString());

            info.fileFolderPath = patchPathBuilder.toString();
            info.clientId = BrowserEngineManager.getInstance().getWupNetworking().getClientId();
            info.fileSize = rsp.patchSize;
        }

        if(rsp.upgradeType == 1) {
            info.fileSize = rsp.apkSize;
        }

        DownloadTask task = downloadManager.createTask(info);
        // If createTask returns null, no icon, observer or stat report is applied.
        if(task != null) {
            task.setNotifyEnabled(false);
            task.setSilent(true);
            if(rsp.upgradeType == 2) {
                task.setIcon(SkinUtils.getBitmap(R.drawable.filesystem_icon_core));
            }

            if(rsp.upgradeType == 4) {
                task.setIcon(SkinUtils.getBitmap(R.drawable.filesystem_icon_core));
            }

            if(rsp.upgradeType == 3) {
                task.setExtFlags(1L);
                task.setIcon(SkinUtils.getBitmap(R.drawable.application_icon));
                // The four fields are joined with commas in the order patchMd5, patchUrl, apkMd5,
                // apkUrl; a null field becomes the text "null".
                task.setExtraInfo(rsp.patchMd5 + "," + rsp.patchUrl + "," + rsp.apkMd5 + "," + rsp.apkUrl);
            }

            if(observer != null) {
                // The observer is registered on the whole download manager, not on this task.
                downloadManager.addTaskObserver(observer);
            }

            StatManager2.getInstance().reportUserBehavior("AWNS001");
        }
    }

    public void notifyMessage(String message) {
        DownloadManager2 downloadManager = BrowserEngineManager.getInstance().getDownloadManager();
        DownloadTaskInfo2 info = new DownloadTaskInfo2();
        // Unlike notifyUpgrade, no folder, size or icon is set, the created task is not checked,
        // and the stat is reported even when createTask returns null.
        info.url = message;
        info.showNotification = false;
        info.taskType = 3;
        info.clientId = BrowserEngineManager.getInstance().getWupNetworking().getClientId();
        downloadManager.createTask(info);
        StatManager2.getInstance().reportUserBehavior("AWNS001");
    }
}
