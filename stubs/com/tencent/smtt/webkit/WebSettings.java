// Stands in for the web engine core's settings class (part of the native renderer, which can't be
// rebuilt): the debug switches the core's Java parts read, and the user agent.
package com.tencent.smtt.webkit;

public class WebSettings {
    /** Traces the renderer's performance (MttPerformTrace); off. */
    public static boolean X5RenderPerformDebug = false;

    /** Marks requests for the proxy's back-end trace (Q-Proxy-DB); off. */
    public static boolean isAllowTraceForBE = false;

    /** Sends the browser's Q-UA / Q-GUID headers to hosts that want them. */
    public static boolean isAllowQHead = true;

    /** Image quality asked of the proxy, as the shell's service answers it (0, its default, without one). */
    public static int getImageQuality() {
        return com.tencent.smtt.webkit.service.SmttServiceProxy.getInstance().getCustomImageQuality();
    }

    private final String mUserAgent = System.getProperty("http.agent");

    public String getUserAgent() {
        return mUserAgent;
    }

    private boolean mPrivateBrowsing;
    private int mCacheMode = -1;

    public boolean isPrivateBrowsingEnabled() {
        return mPrivateBrowsing;
    }

    /** -1: the default cache use. */
    public int getCacheMode() {
        return mCacheMode;
    }

    public boolean getLoadsImagesAutomatically() {
        return true;
    }

    public boolean getSavePassword() {
        return false;
    }

    public boolean getAllowFileAccess() {
        return true;
    }

    public boolean getAllowContentAccess() {
        return true;
    }
}
