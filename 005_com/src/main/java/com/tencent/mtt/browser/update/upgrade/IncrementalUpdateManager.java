/*
 * Downloads and installs an incremental update of the browser core. A server response starts the
 * download of a patch zip, and a download listener relays its completion to a handler. The handler
 * starts a background thread that verifies the zip, extracts it and applies binary diffs to the
 * core's dex and native library. All state lives in one shared instance whose fields (patch file,
 * temp dir, md5 values read from the zip, patchFlags) are written by early steps and read by later
 * checks, so applyPatch's steps must run in their given order. Success sets a new-core flag or
 * offers a restart; failure offers the full package instead; either way cleanup deletes the
 * working files and unregisters the listener.
 */
package com.tencent.mtt.browser.update.upgrade;

import MTT.UpgradeRsp;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.ZipUtils;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.update.tools.BSPatch;
import com.tencent.mtt.browser.x5.engine.X5CoreManager;
import com.tencent.mtt.intl.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IncrementalUpdateManager {
    /**
     * Message codes sent to updateHandler from the download listener, the patch thread and
     * cleanup.
     */
    final int msgTaskCompleted = 1001;
    final int msgTaskFailed = 1002;
    final int msgShowInstall = 1003;
    final int msgReserved = 1004;
    final int msgReset = 1005;

    /**
     * Bits set by extractEntry: 0x01 when the zip holds classes.diff, 0x02 when it holds
     * libmttwebcore.diff, so 0x03 means both; it is reset to 0 at the start of each extraction,
     * and 0 stops applyPatch.
     */
    int patchFlags = 0;

    UpdateHandler updateHandler = null;
    X5CoreManager x5Core = null;
    /**
     * Single shared instance, created on the first getInstance call.
     */
    static IncrementalUpdateManager instance = null;
    /**
     * True when upgradeType is 5; the download then starts without a dialog, and a successful
     * patch sets the new-core flag instead of showing the success dialog.
     */
    boolean forceUpdate = false;

    /**
     * Core directory: downloads are saved here and classes.dex is extracted here, while tempDir
     * ("incrtmp" inside it) receives the zip entries and the patch outputs.
     */
    File dataDir = null;
    File patchFile = null;
    /**
     * classes.dex extracted from webview_dex.jar by getSourceDex and reused while the file exists;
     * patchDex and cleanup delete it.
     */
    File dexFile = null;
    File tempDir = null;

    /**
     * Expected md5 values of the source and patched dex and so, read from md5.txt in the patch
     * zip; they are only assigned when a zip contains md5.txt, so otherwise they keep earlier
     * values.
     */
    String srcDexMd5 = null;
    String desDexMd5 = null;
    String srcSoMd5 = null;
    String desSoMd5 = null;

    /**
     * Set by installFromPath and cleared only in cleanup's finally block, so only one patch thread
     * runs at a time.
     */
    boolean installing = false;
    UpgradeRsp upgradeRsp = null;
    TaskListener taskListener = null;

    UpgradeInstaller.InstallListener callback = null;
    /**
     * Set true once every check in applyPatch passes; cleared when the restart button is pressed
     * or through setInstallReady.
     */
    boolean installReady = false;

    protected UpdateDialogHelper dialog = new UpdateDialogHelper();
    UpdateDialogs toast = new UpdateDialogs();

    /**
     * Download listener added by registerListener; it forwards only events whose url equals
     * upgradeRsp.incrPackageUrl, so other downloads in the same manager are ignored, and it passes
     * them to updateHandler so the install starts on the handler's thread.
     */
    class TaskListener implements com.tencent.mtt.base.task.TaskListener {
        @Override
        public void onTaskCreated(BaseTask baseTask) {
        }

        @Override
        public void onTaskStarted(BaseTask baseTask) {
            if (baseTask instanceof DownloadTask) {
            }
        }

        @Override
        public void onTaskProgress(BaseTask baseTask) {
        }

        @Override
        public void onTaskCompleted(BaseTask baseTask) {
            DownloadTask task = (DownloadTask) baseTask;
            String url = task.getUrl();
            // An empty url or no pending response means the event does not belong to this update.
            if (!StringUtils.isEmpty(url) && upgradeRsp != null
                    && (url.equals(upgradeRsp.incrPackageUrl))) {
                updateHandler.sendMessage(updateHandler.obtainMessage(
                        msgTaskCompleted, task));
            }
        }

        @Override
        public void onTaskFailed(BaseTask baseTask) {
            if (baseTask instanceof DownloadTask) {
                DownloadTask task = (DownloadTask) baseTask;
                String url = task.getUrl();
                if (!StringUtils.isEmpty(url) && upgradeRsp != null
                        && (url.equals(upgradeRsp.incrPackageUrl))) {
                    updateHandler.sendMessage(updateHandler.obtainMessage(
                            msgTaskFailed, task));
                }
            }
        }

        @Override
        public void onTaskExtEvent(BaseTask baseTask) {
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the manager.
     */
    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Sent by cleanup after each install attempt, so the listener is dropped once the
            // patch file has been used.
            case msgReset:
                unregisterListener();
                break;
            case msgTaskCompleted:
                DownloadTask task = (DownloadTask) msg.obj;
                if (task != null) {
                    installFromTask(task);
                }
                break;
            case msgShowInstall:
                // Reached after a failed patch: in forced mode the full-package dialog is shown
                // and id 101 passes the response to UpgradeInstaller and UpgradeNotifier;
                // otherwise the error dialog is shown, where id 100 does that and id 101 only
                // dismisses.
                if (forceUpdate) {
                    dialog.showUpdateDialog(upgradeRsp.fullPackageUrl, upgradeRsp.title,
                            upgradeRsp.description, upgradeRsp.fullPackageSize,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    switch (view.getId()) {
                                    case 101:
                                        UpgradeInstaller.getInstance()
                                                .setUpgradeInfo(upgradeRsp);
                                        UpgradeNotifier.getInstance()
                                                .notifyUpgrade(upgradeRsp,
                                                        null, true);
                                        dialog.dismissImportDialog();
                                        break;
                                    case 100:
                                        dialog.dismissImportDialog();
                                        break;

                                    default:
                                        break;
                                    }
                                }
                            });
                } else {
                    toast.showIncrErrorDialog(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (view.getId() == 100) {
                                if (upgradeRsp != null) {
                                    toast.dismissDialog();
                                    toast.reset();
                                    UpgradeInstaller.getInstance()
                                            .setUpgradeInfo(upgradeRsp);
                                    UpgradeNotifier.getInstance()
                                            .notifyUpgrade(upgradeRsp, null,
                                                    true);
                                }
                            } else if (view.getId() == 101) {
                                toast.dismissDialog();
                                toast.reset();
                            }
                        }
                    }, upgradeRsp.fullPackageSize);
                }
                // The callback gets the full package size whichever dialog was shown.
                if (callback != null) {
                    callback.onFileReady(upgradeRsp.fullPackageSize);
                }
                break;
            default:
                break;
            }
        }
    }

    public static IncrementalUpdateManager getInstance() {
        if (instance == null) {
            instance = new IncrementalUpdateManager();
        }

        return instance;
    }

    /**
     * Must run on a thread with a Looper, because UpdateHandler binds to the current thread's
     * looper.
     */
    IncrementalUpdateManager() {
        dataDir = AppFileHelper.getCoreDir();
        tempDir = new File(dataDir, "incrtmp");

        updateHandler = new UpdateHandler();
        x5Core = X5CoreManager.getInstance(BrowserEngineManager.getInstance()
                .getContext());
    }

    /**
     * The downloaded file's path is its folder, a separator and its file name.
     */
    void installFromTask(DownloadTask task) {
        installFromPath(task.getFileFolderPath() + File.separator + task.getFileName());
    }

    /**
     * A call made while installing only shows a toast and the path is dropped, not queued. The
     * patch runs on a new thread; a false result posts msgShowInstall, and cleanup runs after
     * either result.
     */
    public void installFromPath(String path) {
        if (installing) {
            ToastUtils.show(SkinUtils
                    .getString2(R.string.core_update_installing), Toast.LENGTH_SHORT);
        } else {
            installing = true;
            patchFile = new File(path);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!applyPatch()) {
                        updateHandler.sendEmptyMessage(msgShowInstall);
                    }
                    cleanup();
                }
            }).start();
        }
    }

    /**
     * Does nothing unless the core directory exists and x5Core has core files, or when
     * hasCompletedTask finds a task for the same url. Type 5 downloads at once; type 1 shows a
     * dialog where id 101 starts the download and id 100 dismisses it; other types do nothing.
     */
    public void handleUpgrade(UpgradeRsp rsp) {
        if (dataDir != null && dataDir.isDirectory() && x5Core.hasCoreFiles()) {
            upgradeRsp = rsp;
            if (!hasCompletedTask(upgradeRsp.incrPackageUrl)) {
                forceUpdate = (upgradeRsp.upgradeType == 5);
                if (forceUpdate) {
                    startDownloadTask(upgradeRsp.incrPackageUrl, forceUpdate);
                } else {
                    if (rsp.upgradeType == 1) {
                        dialog.showUpdateDialog(rsp.incrPackageUrl, rsp.title, rsp.description,
                                rsp.incrPackageSize, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        switch (view.getId()) {
                                        case 101:
                                            startDownloadTask(upgradeRsp.incrPackageUrl,
                                                    false);
                                            dialog.dismissImportDialog();
                                            break;
                                        case 100:
                                            dialog.dismissImportDialog();
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Each step is inside a do-while(false), so any failed check breaks out and returns false. The
     * order matters: the zip md5 is checked first, extraction fills patchFlags and the md5 fields,
     * then the installed sources are compared, the diffs are applied into tempDir, and the outputs
     * are checked before installReady is set.
     */
    boolean applyPatch() {
        boolean result = false;
        do {
            // check file md5
            if (!checkFileMd5(patchFile, upgradeRsp.incrPackageMd5)) {
                break;
            }
            // extract patch zip
            if (!extractPatchZip()) {
                break;
            }
            // check patch flags
            if (patchFlags == 0) {
                break;
            }

            // check source md5
            if (!checkSourceMd5()) {
                break;
            }

            // apply patches
            if (!applyPatches()) {
                break;
            }

            if(callback != null) {
                callback.onInstallFailed();
            }

            // verify targets
            if (!verifyTargets()) {
                break;
            }

            // verify core libs
            if (!x5Core.isInstallValid(tempDir)) {
                break;
            }

            installReady = true;
            // Forced mode only marks the new core for the next start; otherwise the callback is
            // told once and then cleared, so a later run cannot notify it again.
            if (forceUpdate){
                BrowserEngineManager.getInstance().getAppConfig()
                        .setNewCore(true);
            } else {
                if(callback != null) {
                    callback.onInstallSuccess();
                    callback = null;
                }

                // Posted to the handler because this code runs on the patch thread and the dialog
                // must be shown on the handler's thread.
                updateHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        dialog.showUpdateSucceedDialog(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Id 100 clears installReady and exits the app; id 101 leaves the
                                // dialog's result unused.
                                if (view.getId() == 100) {
                                    installReady = false;
                                    BrowserEngineManager.getInstance().exitApp();
                                }else if (view.getId() == 101){}
                            }
                        });
                    }
                });
            }

            result = true;
        } while (false);
        return result;
    }

    /**
     * Wipes and recreates tempDir before extracting, so files from an earlier patch cannot pass
     * verifyTargets. Any IOException deletes tempDir and returns false, and the zip is closed in
     * every case.
     */
    boolean extractPatchZip() {
        patchFlags = 0;
        ZipFile zipFile = null;
        boolean result = false;
        try {
            if (tempDir.exists()) {
                FileUtils.delete(tempDir);
            }
            tempDir.mkdirs();

            zipFile = new ZipFile(patchFile);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                extractEntry(zipFile, entry);
            }

            result = true;
        } catch (IOException e) {
            if (tempDir.exists()) {
                FileUtils.deleteQuietly(tempDir);
            }
            result = false;
        } finally {
            FileUtils.closeQuietly(zipFile);
        }

        return result;
    }

    /**
     * md5.txt is only parsed, never written to disk; every other entry is unzipped into tempDir,
     * and the two diff names also set their bit in patchFlags. The stream is closed even if
     * unzipping throws.
     */
    void extractEntry(ZipFile zipFile, ZipEntry entry) throws IOException {
        if (entry != null) {
            InputStream istream = null;
            try {
                istream = zipFile.getInputStream(entry);
                if (entry.getName().equals("md5.txt")) {
                    readMd5Config(istream);
                } else {
                    if (entry.getName().equals("classes.diff")) {
                        patchFlags |= 0x01;
                    }
                    if (entry.getName().equals("libmttwebcore.diff")) {
                        patchFlags |= 0x02;
                    }
                    ZipUtils.unzipEntry(entry, istream, tempDir);
                }

            } finally {
                FileUtils.closeQuietly(istream);
            }
        }

    }

    /**
     * Expects Java Properties text; a missing key leaves the field null, and isSameNonEmpty then
     * treats it as a mismatch.
     */
    void readMd5Config(InputStream input) throws IOException {
        if (input != null) {
            Properties p = new Properties();
            p.load(input);

            srcDexMd5 = p.getProperty("src_dex_md5");
            desDexMd5 = p.getProperty("des_dex_md5");
            srcSoMd5 = p.getProperty("src_so_md5");
            desSoMd5 = p.getProperty("des_so_md5");
        }

    }
    /**
     * A mismatch or any exception deletes the file, so a bad download must be fetched again; a
     * null or missing file returns false and deletes nothing. With a null expected value, equals
     * fails and the file is deleted.
     */
    boolean checkFileMd5(File file, String value){
        boolean result = false;
        if(file != null && file.exists()){
            try{
                String md5 = Md5Utils.getMD5(file);
                if(md5.equals(value)){
                    result = true;
                }else{
                    file.delete();
                }
            }catch (Exception e){
                file.delete();
            }
        }
        return result;
    }

    /**
     * Null or empty values never match, so an absent md5 entry fails every check that uses it.
     */
    boolean isSameNonEmpty(String a, String b){
        return !StringUtils.isEmpty(a) && !StringUtils.isEmpty(b) && a.equals(b);
    }

    /**
     * Checks only the sides named by patchFlags: for example 0x02 compares srcSoMd5 with the
     * current core library, and 0x03 needs both. Any other value returns false. getSourceDex is
     * called in every case, so the dex may be extracted here even when only the so is patched.
     */
    boolean checkSourceMd5(){
        boolean result = false;
        if (x5Core.hasCoreFiles()) {
            File srcDex = getSourceDex();
            File srcSo = x5Core.findCoreLibrary();

            switch (patchFlags){
                case 0x01:
                    result = isSameNonEmpty(srcDexMd5, Md5Utils.getMD5(srcDex));
                    break;
                case 0x02:
                    result = isSameNonEmpty(srcSoMd5, Md5Utils.getMD5(srcSo));
                    break;
                case 0x03:
                    if(isSameNonEmpty(srcDexMd5, Md5Utils.getMD5(srcDex))
                            && isSameNonEmpty(srcSoMd5, Md5Utils.getMD5(srcSo))){
                        result = true;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Looks for outputs named classes.dex and libmttwebcore.so in tempDir. Flags 0x03 need both to
     * exist and match, and any value outside 1 to 3 returns false.
     */
    boolean verifyTargets() {
        boolean result = true;
        File so = new File(tempDir, "libmttwebcore.so");
        File dex = new File(tempDir, "classes.dex");
        switch (patchFlags) {
        case 0x01:
            if (!dex.exists()
                    || !isSameNonEmpty(desDexMd5, Md5Utils.getMD5(dex))) {
                result = false;
            }
            break;
        case 0x02:
            if (!so.exists()
                    || !isSameNonEmpty(desSoMd5, Md5Utils.getMD5(so))) {
                result = false;
            }
            break;
        case 0x03:
            if (!dex.exists()
                    || !isSameNonEmpty(desDexMd5, Md5Utils.getMD5(dex))
                    || !so.exists()
                    || !isSameNonEmpty(desSoMd5, Md5Utils.getMD5(so))) {
                result = false;
            }
            break;
        default:
            result = false;
            break;
        }
        return result;
    }

    /**
     * For 0x03, patchSo runs only if patchDex returned true.
     */
    boolean applyPatches() {
        boolean result = false;
        switch (patchFlags) {
        case 0x01:
            result = patchDex();
            break;
        case 0x02:
            result = patchSo();
            break;
        case 0x03:
            if (patchDex() && patchSo()) {
                result = true;
            }
            break;
        default:
            result = false;
            break;
        }
        return result;
    }

    /**
     * Succeeds only when BSPatch.patch returns 0. The diff and the source dex are deleted whatever
     * the result, so a second attempt has to extract the dex again.
     */
    boolean patchDex() {
        boolean result = false;
        File dex = getSourceDex();
        File output = new File(tempDir, "classes.dex");
        File diff = new File(tempDir, "classes.diff");

        if (diff.exists() && dex.exists()) {
            int ret = BSPatch.patch(dex.getAbsolutePath(),
                    output.getAbsolutePath(), diff.getAbsolutePath());
            diff.delete();
            // the source dex is an extracted copy and is no longer needed
            dex.delete();
            if (ret == 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The source is the installed core library and is left in place; only the diff is deleted
     * after patching.
     */
    boolean patchSo() {
        boolean result = false;
        File so = x5Core.findCoreLibrary();
        File diff = new File(tempDir, "libmttwebcore.diff");
        File output = new File(tempDir, "libmttwebcore.so");
        if (diff.exists() && so != null && so.exists()) {
            int ret = BSPatch.patch(so.getAbsolutePath(),
                    output.getAbsolutePath(), diff.getAbsolutePath());
            diff.delete();
            if (ret == 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Removes any earlier listener first, so repeated downloads do not add duplicate listeners.
     */
    public void registerListener() {
        unregisterListener();
        taskListener = new TaskListener();
        BrowserEngineManager.getInstance().getDownloadManager()
                .addListener(taskListener);
    }

    /**
     * An empty url does nothing. The file is saved hidden into dataDir. Forced mode adds flag 0x20
     * and forceDownload; otherwise the task is marked user-requested.
     */
    protected void startDownloadTask(String url, boolean bEnforce) {
        if (!StringUtils.isEmpty(url)) {
            registerListener();

            DownloadTaskInfo2 downloadTaskInfo = new DownloadTaskInfo2();
            downloadTaskInfo.url = url;
            downloadTaskInfo.fileFolderPath = dataDir.toString();
            downloadTaskInfo.hidden = true;
            downloadTaskInfo.flags |= 0x100000;

            if (bEnforce) {
                downloadTaskInfo.flags |= 0x20;
                downloadTaskInfo.forceDownload = true;
            } else {
                downloadTaskInfo.isUserRequested = true;
            }

            BrowserEngineManager.getInstance().getDownloadManager()
                    .createTask(downloadTaskInfo);
        }
    }

    /**
     * Returns the cached dex while it exists; otherwise extracts classes.dex from webview_dex.jar
     * in the core dir into dataDir. If the jar is absent it returns the earlier dexFile value,
     * which may be null.
     */
    File getSourceDex() {
        if (dexFile != null && dexFile.exists()) {
            return dexFile;
        }

        File coreDir = x5Core.getCoreDir();
        File wbd = new File(coreDir, "webview_dex.jar");
        if (wbd.exists()) {
            ZipUtils.unzipFile(wbd, dataDir, "classes.dex");
            dexFile = new File(dataDir.getAbsolutePath() + "/" + "classes.dex");
        }
        return dexFile;
    }

    /**
     * Copies in 4096-byte chunks. An IOException shows a toast and returns false, and a failure
     * while closing returns false even after a full copy.
     */
    public static boolean copyFile(File src, File des) {
        InputStream in = null;
        OutputStream out = null;

        boolean result = false;
        try {
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(des));

            byte[] bBuffer = new byte[4096];
            int len = 0;
            while ((len = in.read(bBuffer)) != -1) {
                out.write(bBuffer, 0, len);
            }

            out.flush();

            result = true;
        } catch (IOException e) {
            ToastUtils.show(R.string.no_data_space_note, Toast.LENGTH_SHORT);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException es) {
                    return false;
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ee) {
                    return false;
                }
            }
        }

        return result;
    }

    /**
     * Deletes tempDir, the downloaded patch and the extracted dex. The finally block still clears
     * installing and posts msgReset when a delete throws, so the listener is removed on the
     * handler's thread.
     */
    void cleanup() {
        try {
            if (tempDir != null && tempDir.exists()) {
                FileUtils.delete(tempDir);
            }

            if (patchFile != null) {
                if (patchFile.exists()) {
                    patchFile.delete();
                }
            }

            if (dexFile != null && dexFile.exists()) {
                dexFile.delete();
            }

        } catch (IOException e) {
        } finally {
            installing = false;
            updateHandler.sendEmptyMessage(msgReset);
        }
    }

    void unregisterListener() {
        if (taskListener != null) {
            BrowserEngineManager.getInstance().getDownloadManager()
                    .removeListener(taskListener);
            taskListener = null;
        }
    }

    /**
     * The listener is cleared after onInstallSuccess, so it must be set again before each install.
     */
    public void setCallback(UpgradeInstaller.InstallListener callback){
        this.callback = callback;
    }

    public void setInstallReady(boolean bSet) {
        installReady = bSet;
    }

    /**
     * True only when the download manager has a task for the url with a total size other than 0
     * and a state other than 6; an empty url returns false.
     */
    boolean hasCompletedTask(String url) {
        boolean bFound = false;
        if (!StringUtils.isEmpty(url)) {
            DownloadTask task = BrowserEngineManager.getInstance()
                    .getDownloadManager().getTask(url);
            if (task != null) {
                if (task.getTotalSize() != 0L) {
                    if (task.getState() != 6) {
                        bFound = true;
                    }
                }
            }
        }

        return bFound;
    }
}
