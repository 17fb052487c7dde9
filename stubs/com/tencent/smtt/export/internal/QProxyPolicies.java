// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal;

/**
 * Reads and writes the bits of a proxy flag byte. Layout: bit 0 the server allows the proxy,
 * bit 1 the user turned it on, bit 2 the proxy is (to be) used, bits 3-5 why a load went direct
 * (8, 16, 24, ... 56), bit 6 the Chromium network stack loaded it. A flag of 4 means "use the
 * proxy"; 0, 24, 32, 40, 48 and 56 mean direct.
 */
public class QProxyPolicies {
    private static final byte SERVER_SET = 0x01;
    private static final byte USER_SET = 0x02;
    private static final byte USE_QPROXY = 0x04;
    private static final byte DIRECT_REASON = 0x38;
    private static final byte CHROME_NET = 0x40;

    private QProxyPolicies() {
    }

    public static boolean shouldUseQProxyAccordingToFlag(byte flag) {
        return (flag & USE_QPROXY) != 0 && (flag & DIRECT_REASON) == 0;
    }

    public static byte setFinallyUsedQProxy(byte flag, boolean used) {
        return set(flag, USE_QPROXY, used);
    }

    /** Keeps the reason bits (3-5) of reason. */
    public static byte setDirectReason(byte flag, byte reason) {
        return (byte) ((flag & ~DIRECT_REASON) | (reason & DIRECT_REASON));
    }

    public static byte setServerSetBit(byte flag, boolean on) {
        return set(flag, SERVER_SET, on);
    }

    public static byte setUserSetBit(byte flag, boolean on) {
        return set(flag, USER_SET, on);
    }

    public static byte setUseChromeNet(byte flag, boolean on) {
        return set(flag, CHROME_NET, on);
    }

    private static byte set(byte flag, byte bit, boolean on) {
        return (byte) (on ? (flag | bit) : (flag & ~bit));
    }
}
