package com.tencent.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: address, method, headers, body and a request type that requesters check
 * (104 marks a download). mNetworkStatus tells how far a requester got: 1 started, 2 headers
 * prepared, 3 sent, 4 done.
 */
public class MttRequestBase {

    private static final byte METHOD_GET = 0;
    private static final byte METHOD_POST = 1;
    private static final byte METHOD_PUT = 2;
    private static final byte METHOD_HEAD = 3;

    public int mNetworkStatus = 0;

    private String url;
    private byte method = METHOD_GET;
    private String userAgent;
    private byte requestType = 0;
    private byte[] postData;
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(byte method) {
        this.method = method;
    }

    public String getMethodName() {
        switch (method) {
            case METHOD_POST:
                return "POST";
            case METHOD_PUT:
                return "PUT";
            case METHOD_HEAD:
                return "HEAD";
            default:
                return "GET";
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public byte getRequestType() {
        return requestType;
    }

    public void setRequestType(byte requestType) {
        this.requestType = requestType;
    }

    /** A later header of the same name replaces the earlier one. */
    public void addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
    }

    public void removeHeader(String name) {
        headers.remove(name);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getPostData() {
        return postData;
    }

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }
}
