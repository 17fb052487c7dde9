package com.tencent.smtt.net.http;

import android.net.http.SslCertificate;

import com.tencent.smtt.webkit.SmttResource;

/**
 * Interface for callbacks that happen during resource loading.
 * {@hide Internal class.}
 */
public interface EventHandler {
    // Error codes.
    //
    /** no error */
    static final int OK = 0;
    /** generic error */
    static final int ERROR = -1;
    /** server or proxy hostname lookup failed */
    static final int ERROR_LOOKUP = -2;
    /** unsupported authentication scheme (ie, not basic/digest) */
    static final int ERROR_UNSUPPORTED_AUTH_SCHEME = -3;
    /** authentication failed */
    static final int ERROR_AUTH = -4;
    /** proxy authentication failed */
    static final int ERROR_PROXYAUTH = -5;
    /** could not connect to server */
    static final int ERROR_CONNECT = -6;
    /** I/O error */
    static final int ERROR_IO = -7;
    /** timeout */
    static final int ERROR_TIMEOUT = -8;
    /** redirect redirectCount exceeded */
    static final int ERROR_REDIRECT_LOOP = -9;
    /** unsupported URI scheme  */
    static final int ERROR_UNSUPPORTED_SCHEME = -10;
    /** failed SSL handshake  */
    static final int ERROR_FAILED_SSL_HANDSHAKE = -11;
    /** malformed URL */
    static final int ERROR_BAD_URL = -12;
    /** generic file error */
    static final int FILE_ERROR = -13;
    /** file not found */
    static final int FILE_NOT_FOUND_ERROR = -14;
    /** too many requests */
    static final int TOO_MANY_REQUESTS_ERROR = -15;
    /** intercepted by isp */
    static final int INTERCEPT_BY_ISP = -16;
    /** no network error */
    static final int ERROR_NO_NETWORK = -17;
    /** ad blocker */
    static final int ERROR_AD_BLOCK = -18;
    
    /**
     * Continues the negative sequence; its message index would be 19.
     */
    static final int ERROR_HTTP_NOT_FOUND = -19;
    
    static final int SERVER_ERROR = -20;
    
    /**
     * Indexed by the negated error code: OK at 0 through TOO_MANY_REQUESTS_ERROR at 15,
     * INTERCEPT_BY_ISP at 16 sharing the generic error string, and ERROR_NO_NETWORK at 17. Codes
     * -18 to -20 lie past the end, so a code meant to have a message needs an entry at index equal
     * to its negation. The resource ids are looked up once, when the interface is initialised.
     */
    static final int[] errorStringResources = {
        SmttResource.loadIdentifierResource("x5_httpErrorOk", "string"),
        SmttResource.loadIdentifierResource("x5_httpError", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorLookup", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorUnsupportedAuthScheme", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorAuth", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorProxyAuth", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorConnect", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorIO", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorTimeout", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorRedirectLoop", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorUnsupportedScheme", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorFailedSslHandshake", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorBadUrl", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorFile", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorFileNotFound", "string"),
        SmttResource.loadIdentifierResource("x5_httpErrorTooManyRequests", "string"),
        SmttResource.loadIdentifierResource("x5_httpError", "string"),
        SmttResource.loadIdentifierResource("x5_net_error", "string")
    };
    
    /**
     * Called when the request encounters a Certificate error.  Gives the
     * user the choice of whether to ignore the error and continue, or cancel
     * the request.
     * @param sslError The SSL error
     */
    boolean handleSslErrorRequest(X5SslError sslError);

    /**
     * Called with HTTP status (200, 302 etc), before reading any content.
     * @param code the HTTP response code.
     */
    void status(int majorVersion, int minorVersion, int code, String reasonPhrase);

    /**
     * Called when the result of an SSL connection is known.
     * @param certificate The SSL certificate or null if there is none.
     */
    void certificate(SslCertificate certificate);

    /**
     * Called when response headers are available.
     * @param headers Object representing the response headers.
     */
    void headers(Headers headers);

    /** Called when data is received.
     *  This may be called more than once.
     *  @param data The received bytes.
     *  @param len Number of valid bytes in data
     */
    void data(byte[] data, int len);

    /** Called when all the data has been received.
     */
    void endData();

    /** Called when an error has occurred
     *  @param id An error code, as defined above.
     *  @param description A string describing the error.
     */
    void error(int id, String description);
    
    boolean privateBrowsingEnabled();
    void updateUploadProgress(int loaded, int total, String url);

    void checkSecurityLevel(int securityLevel);
}
