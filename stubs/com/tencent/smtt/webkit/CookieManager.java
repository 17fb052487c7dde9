// Stands in for the web engine core's cookie store (its renderer is native and can't be rebuilt):
// the platform's cookie store.
package com.tencent.smtt.webkit;

public class CookieManager {
    private static CookieManager sInstance;

    public static synchronized CookieManager getInstance() {
        if (sInstance == null) sInstance = new CookieManager();
        return sInstance;
    }

    /** Private browsing has no store of its own here. */
    public static CookieManager getInstance(boolean privateBrowsing) {
        return getInstance();
    }

    /** The Cookie header value for the URL, or null. */
    public String getCookie(String url) {
        return android.webkit.CookieManager.getInstance().getCookie(url);
    }

    /** Writes the cookies in memory to storage. */
    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }

    /** Opens the store; the platform's is always open. */
    public static void init(android.content.Context context) {
    }
}
