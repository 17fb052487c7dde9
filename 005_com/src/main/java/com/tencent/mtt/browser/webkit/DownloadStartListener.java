/*
 * Receives download requests from the web view and, unless the multi-window view is up, hands each
 * one to the download manager as a task that waits for user confirmation. After queuing the task
 * it tells the page controller, when one was given, passing the snapshot page it was built with.
 */
package com.tencent.mtt.browser.webkit;

import android.webkit.DownloadListener;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;

public class DownloadStartListener implements DownloadListener {
    private WebPageController controller;
    private SnapshotPage session;

    public DownloadStartListener(WebPageController controller, SnapshotPage session) {
        this.controller = controller;
        this.session = session;
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads are ignored while the multi-window view is showing
        if (!MultiWindowManager.isShown()) {
            final DownloadTaskInfo2 downloadtask = new DownloadTaskInfo2();
            downloadtask.url = url;
            // The name is guessed from the URL and the Content-Disposition header; the MIME type
            // is not passed, and userAgent is not used at all.
            downloadtask.fileName = UrlUtils.guessFileName(url, contentDisposition, null);
            downloadtask.fileSize = contentLength;
            downloadtask.confirmRequired = true; // the user sees the name and folder first
            BrowserEngineManager.getInstance().getDownloadManager().createTask(downloadtask);
            if (this.controller != null) {
                this.controller.onDownloadStarted(this.session);
            }
        }
    }
}
