// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal.utils;

/**
 * Settings handed to the core's native network stack. This stand-in has none, so the values are
 * only kept here.
 */
public class JniUtil {
    private static String qAuth;
    private static String curProxyIP;
    private static boolean useWifiLogin;
    private static boolean spdyPreConnect;

    private JniUtil() {
    }

    /** True when the native stack loads the pages (never in this stand-in). */
    public static boolean useChromiumHttpStack() {
        return false;
    }

    public static synchronized void setQAuth(String auth) {
        qAuth = auth;
    }

    /** The proxy address the native stack now uses, or null. */
    public static synchronized String getCurProxyIP() {
        return curProxyIP;
    }

    public static synchronized void setUseWifiLogin(boolean use) {
        useWifiLogin = use;
    }

    public static synchronized void setSPDYPreConnect() {
        spdyPreConnect = true;
    }
}
