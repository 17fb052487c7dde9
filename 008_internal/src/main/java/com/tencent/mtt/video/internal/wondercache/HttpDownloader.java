/*
 * Fetches one URL, or one byte range of it, with HttpURLConnection on a thread that startDownload
 * spawns, passing each chunk to the listener's onPreProcessData and then onDownloadProgress. The
 * volatile state field is shared between that thread and callers of stop and getDownloadState. It
 * moves from IDLE to CONNECTING, then DOWNLOADING, and ends at COMPLETED, FAILED or STOPPED.
 * setUa, setHttpHeaders and setListener belong before startDownload, because the thread reads them
 * without locking. A listener must be set, since errors and completion call it unconditionally.
 */
package com.tencent.mtt.video.internal.wondercache;

import android.os.SystemClock;

import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one URL on its own thread and hands the body to the listener chunk by chunk; the
 * listener's onPreProcessData returning a negative number ends the download.
 */
class HttpDownloader implements IHttpDownloader {
    private final String url;
    private final long rangeStart;
    private final long rangeEnd;
    private final HashMap<String, String> headers = new HashMap<String, String>();
    private String userAgent;
    private IHttpDownloaderListener listener;
    private volatile DownloaderState state = DownloaderState.IDLE;
    private volatile String jumpUrl;
    private volatile HttpURLConnection connection;

    HttpDownloader(String url, long rangeStart, long rangeEnd) {
        this.url = url;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    @Override
    public void setUa(String userAgent) {
        this.userAgent = userAgent;
    }

    /** Nothing of a download is stored outside the cache, so the mode changes nothing here. */
    @Override
    public void setPrivateBrowsing(boolean privateBrowsing) {
    }

    @Override
    public void setHttpHeaders(HashMap<String, String> headers) {
        // Adds to the headers already set, and a repeated key takes the newer value.
        this.headers.putAll(headers);
    }

    @Override
    public void setListener(IHttpDownloaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void startDownload() {
        // Set before the thread starts, so getDownloadState reports CONNECTING at once rather than
        // IDLE.
        state = DownloaderState.CONNECTING;
        new Thread("video-http-downloader") {
            @Override
            public void run() {
                download();
            }
        }.start();
    }

    private void download() {
        long begin = SystemClock.elapsedRealtime();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setInstanceFollowRedirects(true);
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            // Applied after the User-Agent, so a header named User-Agent replaces the value from
            // setUa.
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            // Start 0 with end -1 sends no Range header, start 100 with end -1 sends "bytes=100-",
            // and start 0 with end 499 sends "bytes=0-499".
            if (rangeStart > 0 || rangeEnd >= 0) {
                conn.setRequestProperty("Range", "bytes=" + rangeStart + "-" + (rangeEnd >= 0 ? String.valueOf(rangeEnd) : ""));
            }
            int code = conn.getResponseCode();
            // A stop during the blocking connect ends the thread here with no listener callback at
            // all.
            if (state == DownloaderState.STOPPED) {
                return;
            }
            if (code >= 400) {
                state = DownloaderState.FAILED;
                listener.onError(this, code, conn.getResponseMessage());
                return;
            }
            // Null when the final address equals the requested string, so getJumpUrl reports only
            // real redirects.
            jumpUrl = conn.getURL().toString().equals(url) ? null : conn.getURL().toString();
            // Locks against stop() so a stop can't land between this check and the switch to
            // DOWNLOADING and then be overwritten.
            synchronized (this) {
                if (state == DownloaderState.STOPPED) {
                    return;
                }
                state = DownloaderState.DOWNLOADING;
            }
            listener.onConnected(this, SystemClock.elapsedRealtime() - begin);
            byte[] buf = new byte[8192];
            long total = 0;
            try (InputStream in = conn.getInputStream()) {
                int n;
                // Ends on stop or at end of stream. total counts bytes of this response only, not
                // offset by rangeStart.
                while (state == DownloaderState.DOWNLOADING && (n = in.read(buf)) > 0) {
                    total += n;
                    // A negative return marks the download STOPPED, skips onDownloadProgress for
                    // this chunk and sends no completion.
                    if (listener.onPreProcessData(this, buf, 0, n, total) < 0) {
                        state = DownloaderState.STOPPED;
                        return;
                    }
                    listener.onDownloadProgress(this, buf, 0, n, total);
                }
            }
            // A stop during the loop leaves the state STOPPED, so no completion is reported.
            if (state == DownloaderState.DOWNLOADING) {
                state = DownloaderState.COMPLETED;
                listener.onDownloadCompleted(this);
            }
        } catch (Exception e) {
            // A stop is kept as the final state, yet onError still fires with code -1.
            if (state != DownloaderState.STOPPED) {
                state = DownloaderState.FAILED;
            }
            listener.onError(this, -1, String.valueOf(e.getMessage()));
        } finally {
            // Runs on every path, the early returns included, so the connection is always
            // released.
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public synchronized void stop() {
        state = DownloaderState.STOPPED;
    }

    @Override
    public DownloaderState getDownloadState() {
        return state;
    }

    /** The address the request ended at after redirects, or null when it wasn't redirected. */
    @Override
    public String getJumpUrl() {
        return jumpUrl;
    }
}
