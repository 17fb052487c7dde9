package com.tencent.common.wup;

import com.qq.jce.wup.UniPacket;

/**
 * The server's answer to one WUP request: its return code and the named values it carries.
 */
public class WUPResponseBase {

    private final UniPacket packet;

    public WUPResponseBase(UniPacket packet) {
        this.packet = packet;
    }

    /** The value stored under this name, or null if there is none or it can't be decoded. */
    public Object get(String name) {
        try {
            return packet.get(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Integer getReturnCode() {
        return Integer.valueOf(packet.getReturnCode());
    }
}
