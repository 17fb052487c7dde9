package com.tencent.downloadprovider;

import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

/**
 * Look-ups in the browser's download list.
 */
public class DownloadproviderHelper {

    /** The download of {@code url} that hasn't finished yet, or null. */
    public static DownloadTask getNotCompletedDownloadTask(String url) {
        DownloadTask task = BrowserEngineManager.getInstance().getDownloadManager().getTaskByUrlAny(url);
        return task != null && !task.isCompleted() ? task : null;
    }
}
