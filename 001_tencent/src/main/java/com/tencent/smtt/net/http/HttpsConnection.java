package com.tencent.smtt.net.http;

import android.content.Context;
import android.net.http.SslCertificate;
import android.net.http.SslError;

import com.tencent.smtt.util.MttLog;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;

/**
 * An https connection: a socket from ConnectionManager, wrapped in TLS with the platform's
 * trust store and checked against the host name. A certificate that doesn't match the host name is put
 * to the request's EventHandler as an X5SslError; the request goes on only if the handler takes it
 * and the user's answer (handleSslErrorResponse) says so.
 */
public class HttpsConnection extends Connection {

    /** Set by restartConnection while openConnection waits for the user's answer. */
    private Boolean mProceed = null;
    private final Object mSuspendLock = new Object();

    HttpsConnection(Context context, HttpHost host, RequestFeeder requestFeeder) {
        super(context, host, requestFeeder);
    }

    @Override
    AndroidHttpClientConnection openConnection(Request req) throws IOException {
        SocketBundle bundle = ConnectionManager.getInstance().getConnection(mHost, false,
                getAppropriateConnectTimeout());
        req.dnsTime = bundle.getDnsTime();
        req.connectTime = bundle.getConnectTime();
        req.waitConnectOverTime = bundle.getCallerWaitTime();
        if (bundle.hasError() || bundle.getSocket() == null) {
            req.exceptionPhase = Request.EXCEPTION_WHEN_CONNECT;
            throw bundle.hasError() ? bundle.getIOException() : new IOException("no socket");
        }

        Socket socket = bundle.getSocket();
        if (!(socket instanceof SSLSocket)) {
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            SSLSocket ssl = null;
            try {
                ssl = (SSLSocket) factory.createSocket(socket, mHost.getHostName(),
                        socket.getPort(), true);
                ssl.startHandshake();
            } catch (IOException e) {
                if (ssl != null) {
                    try {
                        ssl.close();
                    } catch (IOException ignored) {
                    }
                }
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            X509Certificate cert = null;
            try {
                cert = (X509Certificate) ssl.getSession().getPeerCertificates()[0];
            } catch (SSLPeerUnverifiedException e) {
                // no certificate
            }
            mCertificate = cert == null ? null : new SslCertificate(cert);
            HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
            if (!verifier.verify(mHost.getHostName(), ssl.getSession())) {
                X5SslError error = new X5SslError(SslError.SSL_IDMISMATCH, mCertificate, req.getUrl());
                // true from the handler means it asked the user, who answers by handleSslErrorResponse
                boolean goOn = req.getEventHandler().handleSslErrorRequest(error) && waitForUserAnswer(req);
                if (!goOn) {
                    ssl.close();
                    req.mCancelled = true;
                    return null;
                }
            }
            bundle = new SocketBundle(ssl);
            if (bundle.getSocket() == null) {
                throw bundle.getIOException();
            }
        }
        req.getEventHandler().certificate(mCertificate);

        AndroidHttpClientConnection conn = new AndroidHttpClientConnection();
        mSocketBundleForRecycle = bundle;
        bundle.increaseUseCount();
        conn.bind(bundle, -1);
        if (MttLog.isEnableLog()) {
            MttLog.d("HttpsConnection opened " + mHost + " for " + req.getUrl());
        }
        return conn;
    }

    /** Waits (at most a minute) for handleSslErrorResponse; true when the user goes on. */
    private boolean waitForUserAnswer(Request req) {
        synchronized (mSuspendLock) {
            long deadline = System.currentTimeMillis() + 60000;
            while (mProceed == null && !req.mCancelled) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    mSuspendLock.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            boolean proceed = mProceed != null && mProceed;
            mProceed = null;
            return proceed;
        }
    }

    /** The user's answer to an SSL error: go on with the request or drop it. */
    void restartConnection(boolean proceed) {
        synchronized (mSuspendLock) {
            mProceed = proceed;
            mSuspendLock.notifyAll();
        }
    }

    @Override
    String getScheme() {
        return "https";
    }

    @Override
    void closeConnection() {
        try {
            if (mHttpClientConnection != null) {
                mHttpClientConnection.close();
                mHttpClientConnection = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
