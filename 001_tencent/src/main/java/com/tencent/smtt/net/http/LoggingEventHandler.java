/*
 * Answers the EventHandler callbacks for a request that came with no handler of its own. Status,
 * certificate, headers, body sizes, the end of the body and errors each become one debug line
 * through MttLog.d, which prints only while logging is on, and the body bytes are never kept.
 */
package com.tencent.smtt.net.http;

import android.net.http.SslCertificate;

import com.tencent.smtt.util.MttLog;

/**
 * The EventHandler of a request queued without one: writes what happens to the core's log and
 * drops the body.
 */
class LoggingEventHandler implements EventHandler {

    /**
     * Logs the error and answers false, the same answer LoadListener gives for any SSL error.
     */
    public boolean handleSslErrorRequest(X5SslError sslError) {
        MttLog.d("LoggingEventHandler: ssl error " + sslError);
        return false;
    }

    public void status(int majorVersion, int minorVersion, int code, String reasonPhrase) {
        MttLog.d("LoggingEventHandler: status HTTP/" + majorVersion + "." + minorVersion + " " + code
                + " " + reasonPhrase);
    }

    public void certificate(SslCertificate certificate) {
        MttLog.d("LoggingEventHandler: certificate " + certificate);
    }

    /**
     * Logs the headers as getAllHeadersExceptCookie returns them rather than the full set.
     */
    public void headers(Headers headers) {
        MttLog.d("LoggingEventHandler: headers " + headers.getAllHeadersExceptCookie());
    }

    /**
     * Only the length is logged; the bytes in data are dropped here.
     */
    public void data(byte[] data, int len) {
        MttLog.d("LoggingEventHandler: data " + len + " bytes");
    }

    public void endData() {
        MttLog.d("LoggingEventHandler: endData");
    }

    public void error(int id, String description) {
        MttLog.d("LoggingEventHandler: error " + id + " " + description);
    }

    /**
     * Always answers false.
     */
    public boolean privateBrowsingEnabled() {
        return false;
    }

    /**
     * Upload progress and security level callbacks do nothing here.
     */
    public void updateUploadProgress(int loaded, int total, String url) {
    }

    public void checkSecurityLevel(int securityLevel) {
    }
}
