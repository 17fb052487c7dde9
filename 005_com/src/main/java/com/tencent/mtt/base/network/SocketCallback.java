package com.tencent.mtt.base.network;

/**
 * Receives the messages that arrive on a SocketConnection (on its reading thread).
 */
public interface SocketCallback {
    void onReceive(byte[] data);
}
