package com.tencent.smtt.net.http;

import org.apache.http.util.CharArrayBuffer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers of one response, parsed line by line. Names are kept lower case; a repeated header
 * keeps its last value.
 */
public class Headers {
    public static final int CONN_CLOSE = 1;
    public static final int CONN_KEEP_ALIVE = 2;
    public static final long NO_CONTENT_LENGTH = -1;

    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    /** Parses one "Name: value" line. */
    public void parseHeader(CharArrayBuffer buffer) {
        int colon = buffer.indexOf(':');
        if (colon == -1) return;
        String name = buffer.substringTrimmed(0, colon).toLowerCase();
        if (name.length() == 0) return;
        String value = buffer.substringTrimmed(colon + 1, buffer.length());
        mHeaders.put(name, value);
    }

    /** The value of the named header (any case), or null. */
    public String getHeaderByName(String name) {
        return name == null ? null : mHeaders.get(name.toLowerCase());
    }

    /** Sets (or with null removes) a header. */
    public void setHeader(String name, String value) {
        if (value == null) mHeaders.remove(name.toLowerCase());
        else mHeaders.put(name.toLowerCase(), value);
    }

    public long getContentLength() {
        String value = mHeaders.get("content-length");
        if (value == null) return NO_CONTENT_LENGTH;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return NO_CONTENT_LENGTH;
        }
    }

    public String getContentType() {
        return mHeaders.get("content-type");
    }

    public String getAcceptRanges() {
        return mHeaders.get("accept-ranges");
    }

    /** CONN_CLOSE, CONN_KEEP_ALIVE, or 0 when the response has no Connection header. */
    public int getConnectionType() {
        String value = mHeaders.get("connection");
        if (value == null) value = mHeaders.get("proxy-connection");
        if (value == null) return 0;
        if (value.equalsIgnoreCase("close")) return CONN_CLOSE;
        if (value.equalsIgnoreCase("keep-alive")) return CONN_KEEP_ALIVE;
        return 0;
    }

    /** The proxy's cache header (q-header). */
    public String getQHeader() {
        return mHeaders.get("q-header");
    }

    /** The URL the proxy redirected to (q-redirect). */
    public String getQRedirect() {
        return mHeaders.get("q-redirect");
    }

    /** The proxy's answer (q-proxy-resp). */
    public String getQProxyResp() {
        return mHeaders.get("q-proxy-resp");
    }

    /** One "key=value" field of the proxy's answer (fields split by ';' or '&'), or null. */
    public String findQProxyRespValue(String key) {
        String resp = getQProxyResp();
        if (resp == null || key == null) return null;
        for (String field : resp.split("[;&]")) {
            int eq = field.indexOf('=');
            if (eq > 0 && field.substring(0, eq).trim().equalsIgnoreCase(key)) {
                return field.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /** True when the proxy blocked the resource (q-block: 1). */
    public boolean getIsBlockByBackend() {
        return "1".equals(mHeaders.get("q-block"));
    }

    /** All headers as "Name: value" lines, without cookies. */
    public String getAllHeadersExceptCookie() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : mHeaders.entrySet()) {
            if (e.getKey().equals("set-cookie") || e.getKey().equals("cookie")) continue;
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        return sb.toString();
    }
}
