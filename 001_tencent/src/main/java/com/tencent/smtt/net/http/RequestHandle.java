package com.tencent.smtt.net.http;

import com.tencent.smtt.net.WebAddress;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The caller's hold on a queued request: cancel it, or, for a synchronous request, run it on its
 * own connection.
 */
public class RequestHandle {
    /** "Header|value" to send to hosts that need an auth_login header, keyed by host name. */
    private static final Map<String, String> sHostAuthInfo = new HashMap<String, String>();

    private final Request mRequest;
    private final Connection mConnection;

    public RequestHandle(RequestQueue requestQueue, String url, WebAddress uri, String method,
            Map<String, String> headers, InputStream bodyProvider, int bodyLength, Request request) {
        this(requestQueue, url, uri, method, headers, bodyProvider, bodyLength, request, null);
    }

    public RequestHandle(RequestQueue requestQueue, String url, WebAddress uri, String method,
            Map<String, String> headers, InputStream bodyProvider, int bodyLength, Request request,
            Connection conn) {
        mRequest = request;
        mConnection = conn;
    }

    /** The auth header for the host as "name|value", or null. */
    static String getHostAuthInfo(String host) {
        synchronized (sHostAuthInfo) {
            return host == null ? null : sHostAuthInfo.get(host.toLowerCase());
        }
    }

    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /** Runs a synchronous request on its own connection, on the calling thread. */
    public void processRequest() {
        if (mConnection != null) {
            mConnection.processRequests(mRequest);
        }
    }
}
