package com.tencent.smtt.net.http;

import android.content.Context;
import android.net.http.SslCertificate;

import com.tencent.common.http.Apn;
import com.tencent.smtt.util.MttLog;
import com.tencent.smtt.util.Utilities;
import com.tencent.smtt.webkit.SmttResource;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * One connection to a host (the origin, the system proxy or the QProxy): opens a socket for a
 * request, sends it, reads the response into the request's EventHandler, and then gives the
 * socket back to ConnectionManager when the response allows keep-alive, else closes it. A request
 * that failed on the network is sent again a few times; one that the QProxy failed (an error or
 * a 5xx answer) is sent again direct.
 */
public abstract class Connection {
    /** How many times a request that failed on the network is tried again. */
    private static final int RETRY_REQUEST_LIMIT = 2;

    private static final int CONNECT_TIMEOUT = 20000;
    private static final int WIFI_SO_TIMEOUT = 30000;
    private static final int MOBILE_SO_TIMEOUT = 60000;

    /** Sockets open at this moment in all connections. */
    public static int sNativeConnectionCount = 0;

    Context mContext;
    HttpHost mHost;
    RequestFeeder mRequestFeeder;

    AndroidHttpClientConnection mHttpClientConnection = null;
    SocketBundle mSocketBundleForRecycle = null;
    SslCertificate mCertificate = null;

    private boolean mCanPersist = false;
    private HttpContext mHttpContext;
    private byte[] mBuf;

    protected Connection(Context context, HttpHost host, RequestFeeder requestFeeder) {
        mContext = context;
        mHost = host;
        mRequestFeeder = requestFeeder;
    }

    /** An http or an https connection to the host. */
    static Connection getConnection(Context context, HttpHost host, HttpHost proxy,
            RequestFeeder requestFeeder) {
        if ("https".equalsIgnoreCase(host.getSchemeName())) {
            return new HttpsConnection(context, host, requestFeeder);
        }
        return new HttpConnection(context, host, proxy, requestFeeder);
    }

    static int getAppropriateConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    static int getAppropriateSoTimeout() {
        return Apn.isNetworkWifi() ? WIFI_SO_TIMEOUT : MOBILE_SO_TIMEOUT;
    }

    /** Opens the socket for the request; null when the request was cancelled meanwhile. */
    abstract AndroidHttpClientConnection openConnection(Request req) throws IOException;

    abstract String getScheme();

    abstract void closeConnection();

    HttpContext getHttpContext() {
        if (mHttpContext == null) {
            mHttpContext = new BasicHttpContext();
        }
        return mHttpContext;
    }

    /** The buffer the response body is read into. */
    byte[] getBuf() {
        if (mBuf == null) {
            mBuf = new byte[8 * 1024];
        }
        return mBuf;
    }

    SocketBundle getSocketBundleForRecycle() {
        return mSocketBundleForRecycle;
    }

    /**
     * Decides whether the socket may carry another request: not when the body ran to the end of
     * the stream, not when the server said close, and by default only from HTTP/1.1 on.
     */
    void setCanPersist(HttpEntity entity, ProtocolVersion ver, int connType) {
        if (entity != null && entity.getContentLength() < 0
                && (!entity.isChunked() || ver.lessEquals(HttpVersion.HTTP_1_0))) {
            mCanPersist = false;
        } else if (connType == Headers.CONN_CLOSE) {
            mCanPersist = false;
        } else if (connType == Headers.CONN_KEEP_ALIVE) {
            mCanPersist = true;
        } else {
            mCanPersist = !ver.lessEquals(HttpVersion.HTTP_1_0);
        }
    }

    /** Aborts a request in flight by closing its socket. */
    void cancel() {
        mCanPersist = false;
        closeConnection();
    }

    /** Sends the request and reads its response, then frees the socket. */
    void processRequests(Request req) {
        mCanPersist = false;
        req.setConnection(this);
        if (req.mCancelled) {
            req.complete();
            return;
        }
        try {
            if (mHttpClientConnection == null) {
                mHttpClientConnection = openConnection(req);
                if (mHttpClientConnection == null) {
                    req.complete();
                    return;
                }
                sNativeConnectionCount++;
            }
            long begin = Utilities.getMilliTimeTicks();
            req.sendRequest(mHttpClientConnection);
            req.sendTime = Utilities.getMilliTimeTicks() - begin;
            int status = req.readResponse(mHttpClientConnection);
            if (status >= 500 && req.isUsingQProxy()) {
                // The proxy could not serve it: the request goes direct from now on.
                mCanPersist = false;
                req.removeQProxy();
                mRequestFeeder.requeueRequest(req, true);
            }
        } catch (IOException e) {
            mCanPersist = false;
            handleFailure(req, e);
        } catch (HttpException e) {
            mCanPersist = false;
            handleFailure(req, e);
        } catch (ParseException e) {
            mCanPersist = false;
            handleFailure(req, e);
        } catch (IllegalStateException e) {
            mCanPersist = false;
            handleFailure(req, e);
        }
        releaseSocket();
    }

    private void releaseSocket() {
        if (mHttpClientConnection == null) {
            return;
        }
        sNativeConnectionCount--;
        if (mCanPersist && mSocketBundleForRecycle != null) {
            ConnectionManager.getInstance().recycleConnection(mHost, mSocketBundleForRecycle);
            mHttpClientConnection = null;
        } else {
            closeConnection();
        }
        mSocketBundleForRecycle = null;
    }

    private void handleFailure(Request req, Exception e) {
        if (MttLog.isEnableLog()) {
            MttLog.e("Connection failed, url=" + req.getUrl() + ", " + e);
        }
        if (req.mCancelled) {
            req.complete();
            return;
        }
        if (req.exceptionPhase == Request.EXCEPTION_WHEN_NONE) {
            req.exceptionPhase = Request.EXCEPTION_WHEN_SEND;
        }
        req.reportResourceLoadError(mHttpClientConnection);
        if (req.isUsingQProxy()) {
            // The proxy failed: this request goes direct from now on.
            req.removeQProxy();
            mRequestFeeder.requeueRequest(req, true);
            return;
        }
        // Once body bytes went to the handler, only a request that resumes (Range) is sent again.
        boolean nothingDelivered = req.exceptionPhase != Request.EXCEPTION_WHEN_RECV;
        if (e instanceof IOException && ++req.mFailCount <= RETRY_REQUEST_LIMIT) {
            req.reset();
            if (nothingDelivered || req.mHttpRequest.containsHeader("Range")) {
                mRequestFeeder.requeueRequest(req, true);
                return;
            }
        }
        int error = errorId(e);
        req.mEventHandler.error(error, errorText(error));
        req.complete();
    }

    private static int errorId(Exception e) {
        if (e instanceof UnknownHostException) {
            return EventHandler.ERROR_LOOKUP;
        } else if (e instanceof SocketTimeoutException) {
            return EventHandler.ERROR_TIMEOUT;
        } else if (e instanceof SSLException) {
            return EventHandler.ERROR_FAILED_SSL_HANDSHAKE;
        } else if (e instanceof ConnectException) {
            return EventHandler.ERROR_CONNECT;
        } else if (e instanceof IOException) {
            return EventHandler.ERROR_IO;
        }
        return EventHandler.ERROR;
    }

    /** The text of an error code, or null when the core has no string for it. */
    static String errorText(int error) {
        int index = -error;
        if (index < 0 || index >= EventHandler.errorStringResources.length
                || EventHandler.errorStringResources[index] == 0) {
            return null;
        }
        return SmttResource.getText(EventHandler.errorStringResources[index]).toString();
    }

    @Override
    public String toString() {
        return getScheme() + "://" + mHost;
    }
}
