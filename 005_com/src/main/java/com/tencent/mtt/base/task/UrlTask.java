/*
 * Performs one HTTP exchange with HttpURLConnection on the thread that calls run, sending the
 * headers and optional POST body of its MttRequestBase and buffering the whole 2xx body in memory.
 * Along the way it records the network type and estimates the bytes sent and received into
 * mRequestFlow and mResponseFlow. Events follow status: STARTED (1), then COMPLETED (3) or FAILED
 * (5). cancel sets status 6 and disconnects the live connection.
 */
package com.tencent.mtt.base.task;

import com.tencent.common.http.Apn;
import com.tencent.common.http.MttRequestBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Fetches one address (GET, or POST when the request holds post data) and keeps the whole
 * response body. Completed on a 2xx answer,
 * failed otherwise.
 */
public class UrlTask extends BaseTask {
    private static final int TIMEOUT = 30000;

    /** Free for the owner: data that travels with the task to the listener. */
    public Object attachment;
    private final String mUrl;
    private final MttRequestBase mRequest = new MttRequestBase();
    private volatile boolean mCancelled = false;
    /**
     * Published so cancel(), called from another thread, can disconnect the connection that run()
     * is blocked on; cleared in finally.
     */
    private volatile HttpURLConnection mConnection;
    private byte[] mResponseBody;

    public UrlTask(String url, TaskListener listener) {
        mUrl = url;
        mRequest.setUrl(url);
        addListener(listener);
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    /** The request whose headers are sent; callers may add headers before scheduling. */
    public MttRequestBase getRequest() {
        return mRequest;
    }

    public byte[] getResponseBody() {
        return mResponseBody;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void cancel() {
        mCancelled = true;
        status = 6;
        HttpURLConnection c = mConnection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public void run() {
        if (mCancelled) {
            return;
        }
        status = 1;
        mApn = Apn.getApnTypeS();
        dispatchEvent(EVENT_STARTED);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            mConnection = conn;
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            long sent = mUrl.length() + 16;
            for (Map.Entry<String, String> h : mRequest.getHeaders().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
                sent += h.getKey().length() + h.getValue().length() + 4;
            }
            byte[] post = mRequest.getPostData();
            if (post != null) {
                // Post data alone switches the method to POST; the body is written and closed
                // before getResponseCode, which waits for the answer.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.getOutputStream().write(post);
                conn.getOutputStream().close();
                sent += post.length;
            }
            mRequestFlow = sent;
            int code = conn.getResponseCode();
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                for (String v : h.getValue()) {
                    // The status line appears with a null key, so a null key counts 0; each value
                    // adds its length plus 4.
                    mResponseFlow += (h.getKey() == null ? 0 : h.getKey().length()) + (v == null ? 0 : v.length()) + 4;
                }
            }
            // Any answer outside 200 to 299, e.g. 304 or 404, fails without reading the body.
            if (code < 200 || code >= 300) {
                status = 5;
                dispatchEvent(EVENT_FAILED);
                return;
            }
            status = 2;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The flag is checked before every read, so a cancel stops the copy within one
            // 8192-byte chunk; the bytes read are added to the response flow.
            while (!mCancelled && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                mResponseFlow += n;
            }
            in.close();
            // A cancelled task keeps mResponseBody null and sends no event here.
            if (mCancelled) {
                return;
            }
            mResponseBody = out.toByteArray();
            status = 3;
            dispatchEvent(EVENT_COMPLETED);
        } catch (Exception e) {
            // After a cancel, an exception is not reported as a failure; cancel has already set
            // status 6.
            if (!mCancelled) {
                status = 5;
                dispatchEvent(EVENT_FAILED);
            }
        } finally {
            mConnection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
