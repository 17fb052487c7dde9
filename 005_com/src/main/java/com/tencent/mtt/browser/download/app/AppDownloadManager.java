/*
 * Lazily creates one shared instance and records the dialog registered for each download URL;
 * getInstance locks the class while registerDialog locks the instance.
 */
package com.tencent.mtt.browser.download.app;

import com.tencent.mtt.browser.download.DownloadChooserDialog;

import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;

import java.util.HashMap;
import java.util.Map;

/** Keeps the download dialog open for each app download address. */
public class AppDownloadManager {
    private static AppDownloadManager sInstance;
    private final Map<String, DownloadChooserDialog> mDialogs = new HashMap<String, DownloadChooserDialog>();

    public static synchronized AppDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppDownloadManager();
        }
        return sInstance;
    }

    /**
     * Calls without info or without a URL are ignored, and a later dialog for the same URL
     * replaces the earlier one in the map.
     */
    public synchronized void registerDialog(DownloadTaskInfo2 info, DownloadChooserDialog dialog) {
        if (info != null && info.url != null) {
            mDialogs.put(info.url, dialog);
        }
    }
}
