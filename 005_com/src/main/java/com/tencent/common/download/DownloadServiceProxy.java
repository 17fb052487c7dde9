package com.tencent.common.download;

import android.content.Context;

/**
 * Holds the app's download service once the download manager has loaded and set it.
 */
public class DownloadServiceProxy {
    private static DownloadServiceProxy sInstance;
    private IDownloadService mService;

    private DownloadServiceProxy() {
    }

    public static synchronized DownloadServiceProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadServiceProxy();
        }
        return sInstance;
    }

    public synchronized void setDownloadService(IDownloadService service) {
        mService = service;
    }
}
