package com.tencent.mtt.base.network;

/**
 * One message sent over a SocketConnection; on the wire it is a 4-byte big-endian length
 * followed by the bytes.
 */
public class SocketMessage {
    private final byte[] data;

    public SocketMessage(byte[] data) {
        this.data = data != null ? data : new byte[0];
    }

    public byte[] getData() {
        return data;
    }
}
