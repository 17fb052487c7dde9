package com.tencent.mtt.browser.download.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;

import java.io.File;

/**
 * When an APK download completes, reads the package name from the file and stores it with the
 * task, so the install broadcast can be matched to the task later.
 */
public class AppDownloadListener extends TaskListenerAdapter {
    private final DownloadManager2 mManager;

    public AppDownloadListener(DownloadManager2 manager) {
        mManager = manager;
    }

    @Override
    public void onTaskCompleted(BaseTask task) {
        if (!(task instanceof DownloadTask)) {
            return;
        }
        DownloadTask t = (DownloadTask) task;
        if (!t.isApk() || !TextUtils.isEmpty(t.getPackageName())) {
            return;
        }
        File file = new File(t.getFileFolderPath(), t.getFileName());
        PackageManager pm = mManager.getContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (info != null) {
            t.setPackageName(info.packageName);
            mManager.updateTaskInDb(t);
        }
    }
}
