package com.tencent.common.http;

import java.util.List;
import java.util.Map;

/**
 * Status, headers and body stream of an HTTP response.
 */
public class MttResponse {

    private int statusCode = -1;
    private Map<String, List<String>> headers;
    private MttInputStream inputStream;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    /** The first value of a header, ignoring the case of its name; null if absent. */
    public String getHeader(String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && e.getValue() != null
                    && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    public String getETag() {
        return getHeader("ETag");
    }

    public String getLocation() {
        return getHeader("Location");
    }

    /**
     * The Retry-After header in seconds, or -1 when it is absent or not a number of seconds.
     */
    public long getRetryAfter() {
        String v = getHeader("Retry-After");
        if (v == null) {
            return -1;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public MttInputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(MttInputStream inputStream) {
        this.inputStream = inputStream;
    }
}
