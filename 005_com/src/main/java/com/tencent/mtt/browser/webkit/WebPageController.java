package com.tencent.mtt.browser.webkit;

/** Told when a download that a page started has been queued. */
public interface WebPageController {
    void onDownloadStarted(SnapshotPage session);
}
