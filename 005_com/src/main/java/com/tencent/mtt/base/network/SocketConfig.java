/*
 * Plain settings holder for one connection: host and port are fixed by the constructor, while the
 * connect timeout (15000 ms by default) and the read timeout (0 by default) can be changed through
 * the setters.
 */
package com.tencent.mtt.base.network;

/**
 * Where and how a SocketConnection connects. Timeouts are in milliseconds.
 */
public class SocketConfig {
    private final String host;
    private final int port;
    /**
     * 15000 ms is 15 seconds.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 0;

    public SocketConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int ms) {
        connectTimeout = ms;
    }

    /** 0 waits for data without limit. */
    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int ms) {
        readTimeout = ms;
    }
}
