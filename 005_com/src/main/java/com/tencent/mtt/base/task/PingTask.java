/*
 * Probes an address with a HEAD request and reports through the BaseTask events. It sends STARTED,
 * then COMPLETED as soon as any HTTP status is read, even a 404 or 500, or FAILED when opening,
 * connecting or reading throws.
 */
package com.tencent.mtt.base.task;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that an address answers: completed when a connection gives any HTTP status, failed
 * otherwise.
 */
public class PingTask extends BaseTask {
    /**
     * Used separately as the connect limit and as the read limit, in milliseconds.
     */
    private static final int TIMEOUT = 10000;
    private final URL mUrl;
    private volatile boolean mCancelled = false;

    public PingTask(TaskListener listener, URL url) {
        mUrl = url;
        addListener(listener);
    }

    @Override
    public String getUrl() {
        return mUrl == null ? null : mUrl.toString();
    }

    @Override
    public void cancel() {
        mCancelled = true;
        status = 6;
    }

    @Override
    public void run() {
        // A cancel only stops a run that has not begun yet; a run already past this check goes on
        // to its own end.
        if (mCancelled) {
            return;
        }
        status = 1;
        dispatchEvent(EVENT_STARTED);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) mUrl.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("HEAD");
            // The code itself is ignored: getting any answer at all is what counts as completed.
            conn.getResponseCode();
            status = 3;
            dispatchEvent(EVENT_COMPLETED);
        } catch (Exception e) {
            status = 5;
            dispatchEvent(EVENT_FAILED);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
