package com.tencent.mtt.base.network;

/**
 * Told when a SocketConnection fails after it was connected; the connection is closed by then.
 */
public interface SocketErrorListener {
    void onError(Exception ex);
}
