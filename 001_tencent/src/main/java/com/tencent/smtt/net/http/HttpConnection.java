/*
 * Opens the plain-HTTP link for a request by taking a socket from ConnectionManager for the host
 * and binding it to a new AndroidHttpClientConnection, copying DNS, connect and wait timings onto
 * the request. On failure it marks the error phase, drops the host's DNS cache entry when the host
 * is a name, reports and resets the request, closes any socket and rethrows. A request cancelled
 * while the socket is obtained yields null. closeConnection closes and clears the inherited
 * connection field.
 */
package com.tencent.smtt.net.http;

import android.content.Context;

import com.tencent.common.http.Apn;
import com.tencent.smtt.util.MttLog;
import com.tencent.smtt.util.MttTimingLog;
import com.tencent.smtt.util.MttTraceEvent;
import com.tencent.smtt.util.StringUtil;
import com.tencent.smtt.util.Utilities;
import com.tencent.smtt.webkit.BrowserFrame;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;

/**
 * {@hide}
 */
public class HttpConnection extends Connection {

    private static final boolean SUPPORT_DNS_CACHE = true; //是否使用dns cache
    private static final int SOCKET_RETRY_COUNT = 2;//socket尝试次数


    HttpConnection(Context context, HttpHost host, HttpHost proxyHost, RequestFeeder requestFeeder) {
        super(context, host, requestFeeder);
    }

    @Override
    AndroidHttpClientConnection openConnection(Request req) throws IOException {

        // The trace event begun here is ended on both the throwing and the returning exit.
        String netLogType = req.isUsingQProxy() ? "proxy:" : "direct:";
        MttTraceEvent.begin(4, "HttpConnection.openConnection", netLogType + req.mHost.toString());

        final String url = req.getUrl();
        req.getEventHandler();
        // Clears any certificate left from an earlier use of this connection object.
        mCertificate = null;

        int connectTimeout = getAppropriateConnectTimeout();
        AndroidHttpClientConnection httpClientConnection = new AndroidHttpClientConnection();

        // resource types 8 and 10 get a longer read timeout
        int soTimeout = -1;
        // Every other resource type passes -1 to bind unchanged.
        if (req.getResourceType() == BrowserFrame.ResourceRequestType_XHR) {
            soTimeout = 60000;
        } else if (req.getResourceType() == BrowserFrame.ResourceRequestType_XHR_USERGESTURE) {
            soTimeout = 60000;
        }

        SocketBundle socketBundle = null;
        String originalHost = null;

        originalHost = mHost.getHostName();
        int originalPort = mHost.getPort();
        // Each pass either binds a healthy bundle and breaks, or throws; it repeats only when an
        // errored bundle carries no IOException. A request already cancelled skips the loop,
        // leaving socketBundle null.
        while (req != null && !req.mCancelled) {
            req.httpBeginTime = System.currentTimeMillis();

            if (req.isMainResource()) {
                MttTimingLog.perfLog("getInetSocketAddress, url = " + url);
            }

            if (req.isMainResource()) {
                MttTimingLog.perfLog("HttpConnection.openConnection() and socket.connect, url = " + url);
            }

            socketBundle = ConnectionManager.getInstance().getConnection(mHost, req.isUsingQProxy(), connectTimeout);
            // A null bundle becomes a bare IOException, so it takes the same failure path as an
            // errored one.
            IOException ioe = socketBundle == null ? new IOException() : null;

            if (socketBundle != null)
            {
                if (socketBundle.hasError())
                {

                    // Timings are copied even on failure, before failureReport runs below.
                    req.dnsTime = socketBundle.getDnsTime();
                    req.connectTime = socketBundle.getConnectTime();
                    req.waitConnectOverTime = socketBundle.getCallerWaitTime();

                    ioe = socketBundle.getIOException();

                    if (MttLog.isEnableLog())
                    {
                        MttLog.d("performance-log", "HttpConnection.getConnection, failure, " +
                                "dnsTime=" + req.dnsTime + ", connectTime=" + req.connectTime +
                                ", waitConnectTime=" + req.waitConnectOverTime + ", url=" + req.url);
                    }

                } else
                {
                    // The bundle is kept for recycling and its use count raised before the socket
                    // is bound to the connection.
                    mSocketBundleForRecycle = socketBundle;
                    mSocketBundleForRecycle.increaseUseCount();

                    httpClientConnection.bind(socketBundle, soTimeout);

                    req.dnsTime = socketBundle.getDnsTime();
                    req.connectTime = socketBundle.getConnectTime();
                    req.waitConnectOverTime = socketBundle.getCallerWaitTime();

                    if (MttLog.isEnableLog())
                    {
                        MttLog.d("performance-log", "HttpConnection.getConnection, success, " +
                                "dnsTime=" + req.dnsTime + ", connectTime=" + req.connectTime +
                                ", waitConnectTime=" + req.waitConnectOverTime + ", url=" + req.url);
                    }
                    break;
                }
            }


            if (ioe != null) {
                // opening the socket failed

                if (ioe instanceof UnknownHostException) {
                    // Phase 1 marks a host lookup failure, phase 2 any other socket error.
                    req.exceptionPhase = 1;
                } else {
                    req.exceptionPhase = 2;

                    if (!StringUtil.isIPAddress(originalHost)) {
                        // remove host name from DNS cache if got socket error, if it is not ipaddress
                        int apnType = Apn.getCurApnType();
                        // The entry is removed for the current APN type.
                        DnsManager.getInstance().removeDns(originalHost, apnType);
                    }

                }
                req.errorException = ioe;
                // The request is reported and then reset before the exception reaches the caller.
                req.failureReport();
                req.reset();

                if (MttLog.isEnableLog()) {
                    MttLog.e("===openConnection IOException, host=" + originalHost + ", port=" + originalPort
                            + ", isNetworkAvailable=" + Apn.isNetworkAvailable()
                            + ", url=" + url + ", " + ioe.toString());
                }

                // release socket
                if (null != socketBundle && null != socketBundle.getSocket()) {
                    socketBundle.getSocket().close();
                }
                MttTraceEvent.end(4, "HttpConnection.openConnection");

                throw ioe;
            }

        }

        if (MttLog.isEnableLog()) {
            Utilities.getMilliTimeTicks();
            MttLog.d("======openConnection, dnsTime=" + req.dnsTime + ", host=" + originalHost +
                    ", port=" + originalPort + ", local-port=" + (socketBundle == null ? -1 : socketBundle.getSocket().getLocalPort()) +
                    ", url=" + url);
        }

        // If the request was cancelled after binding, the socket is closed and null is returned
        // instead of the bound connection.
        if (req.mCancelled) {
            // release socket
            if (null != socketBundle) {
                socketBundle.getSocket().close();
            }
            httpClientConnection = null;
        }

        MttTraceEvent.end(4, "HttpConnection.openConnection");
        return httpClientConnection;
    }

    @Override
    String getScheme() {
        return "http";
    }

    /**
     * Nulling the field after close stops a second call from closing it again; IOException and
     * NullPointerException are printed and not passed on.
     */
    @Override
    void closeConnection() {
        try {
            if (null != mHttpClientConnection)
            {
                mHttpClientConnection.close();
                mHttpClientConnection = null;
            }

            if (MttLog.isEnableLog())MttLog.d("===close socket. host="+mHost.getHostName()+", port="+mHost.getPort());

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    void restartConnection(boolean proxy) {

    }

}
