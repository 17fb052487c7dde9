package com.tencent.mtt.video.browser.export.wc;

import java.io.IOException;
import java.util.HashMap;

/**
 * Fetches one address over HTTP for the video cache and hands the data to its listener.
 */
public interface IHttpDownloader
{
    enum DownloaderState
    {
        IDLE, CONNECTING, DOWNLOADING, COMPLETED, FAILED, STOPPED
    }

    interface IHttpDownloaderListener
    {
        void onConnected(IHttpDownloader downloader, long connectTime);

        /** Sees the data first; -1 stops the download, len consumes it. */
        int onPreProcessData(IHttpDownloader downloader, byte[] data, int offset, int len, long currentDownloadedSize)
                throws IOException;

        /** Returns the bytes taken. */
        int onDownloadProgress(IHttpDownloader downloader, byte[] data, int offset, int len, long currentDownloadedSize)
                throws IOException;

        void onDownloadCompleted(IHttpDownloader downloader);

        void onError(IHttpDownloader downloader, int statusCode, String message);
    }

    void setUa(String userAgent);

    void setPrivateBrowsing(boolean privateBrowsing);

    void setHttpHeaders(HashMap<String, String> headers);

    void setListener(IHttpDownloaderListener listener);

    void startDownload();

    void stop();

    DownloaderState getDownloadState();

    /** The address the request was redirected to, or null. */
    String getJumpUrl();
}
