package com.tencent.smtt.net.http;

import android.content.Context;

import com.tencent.smtt.util.MttLog;

import org.apache.http.HttpHost;

/**
 * One worker of a RequestQueue: waits on the queue's monitor for a request, opens a Connection to
 * the host the request must go to (the system proxy for plain http, else the QProxy when the
 * request uses it, else the origin) and runs it there.
 */
class ConnectionThread extends Thread {

    /** The connection of the request in progress, null between requests. */
    volatile Connection mConnection;

    private final Context mContext;
    private final RequestQueue mRequestQueue;
    private volatile boolean mRunning = true;
    private volatile boolean mWorking = false;

    ConnectionThread(Context context, int id, RequestQueue requestQueue) {
        super("http" + id);
        mContext = context;
        mRequestQueue = requestQueue;
        setDaemon(true);
    }

    /** True while a request is being sent or read. */
    boolean isOnWork() {
        return mWorking;
    }

    /** Ends the thread once the request in hand is done. */
    void requestStop() {
        synchronized (mRequestQueue) {
            mRunning = false;
            mRequestQueue.notifyAll();
        }
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        while (mRunning) {
            Request request = mRequestQueue.getRequest();
            if (request == null) {
                synchronized (mRequestQueue) {
                    if (!mRunning) {
                        break;
                    }
                    if (!mRequestQueue.requestsPending()) {
                        try {
                            mRequestQueue.wait();
                        } catch (InterruptedException e) {
                            // look again
                        }
                    }
                }
                continue;
            }
            mWorking = true;
            try {
                Connection connection = Connection.getConnection(mContext, hostFor(request),
                        request.mProxyHost, mRequestQueue);
                mConnection = connection;
                connection.processRequests(request);
            } catch (RuntimeException e) {
                if (MttLog.isEnableLog()) {
                    MttLog.e("ConnectionThread " + getName() + ": " + e);
                }
                request.mEventHandler.error(EventHandler.ERROR, e.toString());
                request.complete();
            } finally {
                mConnection = null;
                mWorking = false;
            }
        }
    }

    private static HttpHost hostFor(Request request) {
        if (request.mProxyHost != null && !"https".equalsIgnoreCase(request.mHost.getSchemeName())) {
            return request.mProxyHost;
        }
        if (request.isUsingQProxy() && request.mQProxyHost != null) {
            return request.mQProxyHost;
        }
        return request.mHost;
    }
}
