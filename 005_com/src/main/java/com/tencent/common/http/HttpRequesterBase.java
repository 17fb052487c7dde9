/*
 * Sends one request over HttpURLConnection and wraps the reply in an MttResponse. execute
 * configures the connection, lets the subclass set a User-Agent, copies the request headers and
 * writes any POST body. It then reads the status and headers, which is when the exchange happens,
 * and takes the body from the normal or the error stream. The connection and stream stay in fields
 * so close() can release them, and request.mNetworkStatus steps from 1 to 4 along the way.
 */
package com.tencent.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A Requester over java.net.HttpURLConnection. execute() connects straight to the request's
 * address; subclasses decide the User-Agent (fillUserAgent) and whether response cookies are
 * kept (setCookie), and may replace execute() while reusing the header, body and response steps.
 */
public abstract class HttpRequesterBase extends Requester {

    /**
     * Set in execute before the subclass hooks run, so fillUserAgent and setCookie can read the
     * current request.
     */
    protected MttRequestBase mMttRequest;
    protected MttResponse mMttResponse;
    protected MttInputStream mInputStream;
    protected HttpURLConnection mHttpConnection;
    protected URL mUrl;
    protected boolean mIsRemoveHeader = false;
    protected boolean mCookieEnable = true;

    protected abstract void fillUserAgent();

    protected abstract void setCookie();

    @Override
    public MttResponse execute(MttRequestBase request) throws Exception {
        if (request == null) {
            return null;
        }
        request.mNetworkStatus = 1;
        mMttRequest = request;
        mUrl = new URL(request.getUrl());
        mHttpConnection = (HttpURLConnection) mUrl.openConnection();
        mHttpConnection.setRequestMethod(request.getMethodName());
        // A 3xx reply comes back as is, and its target is read with getLocation.
        mHttpConnection.setInstanceFollowRedirects(false);
        mHttpConnection.setConnectTimeout(mConnectTimeout);
        mHttpConnection.setReadTimeout(mReadTimeout);
        mHttpConnection.setDoInput(true);
        // Output must be enabled before connecting, and only POST gets it, matching the test in
        // fillPostBody.
        if ("POST".equalsIgnoreCase(request.getMethodName())) {
            mHttpConnection.setDoOutput(true);
        }
        fillUserAgent();
        request.mNetworkStatus = 2;
        // Headers go before the body: getOutputStream connects, and request properties can no
        // longer be set after that.
        fillHeader(request);
        fillPostBody(request);
        request.mNetworkStatus = 3;
        mMttResponse = new MttResponse();
        // An IOException here leaves execute with mNetworkStatus still at 3 and no response
        // returned.
        parseHeaders(mHttpConnection, mMttResponse);
        InputStream in;
        // getInputStream throws for error statuses such as 404, and the error stream then holds
        // the body; when that is null too, the response has no stream.
        try {
            in = mHttpConnection.getInputStream();
        } catch (IOException e) {
            in = mHttpConnection.getErrorStream();
        }
        if (in != null) {
            mInputStream = new MttInputStream(in);
            mMttResponse.setInputStream(mInputStream);
        }
        setCookie();
        request.mNetworkStatus = 4;
        return mMttResponse;
    }

    /** Copies the request's headers onto the connection. */
    protected void fillHeader(MttRequestBase request) {
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
            mHttpConnection.setRequestProperty(e.getKey(), e.getValue());
        }
    }

    /** Writes the request body, if there is one, for a POST. */
    protected void fillPostBody(MttRequestBase request) throws IOException {
        byte[] body = request.getPostData();
        if (body == null || !"POST".equalsIgnoreCase(request.getMethodName())) {
            return;
        }
        // Sends a Content-Length equal to the body size, e.g. 512 for a 512-byte body, without
        // buffering the body; this must come before getOutputStream.
        mHttpConnection.setFixedLengthStreamingMode(body.length);
        OutputStream out = mHttpConnection.getOutputStream();
        try {
            out.write(body);
            out.flush();
        } finally {
            out.close();
        }
    }

    /** Reads the status line and headers; this is where the request is actually sent. */
    protected void parseHeaders(HttpURLConnection connection, MttResponse response) throws IOException {
        response.setStatusCode(connection.getResponseCode());
        response.setHeaders(connection.getHeaderFields());
    }

    @Override
    public void close() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
            }
            // Both fields are cleared, so a second close does nothing.
            mInputStream = null;
        }
        if (mHttpConnection != null) {
            mHttpConnection.disconnect();
            mHttpConnection = null;
        }
    }
}
