// Stands in for the web engine core's cookie manager as the SDK video host uses it (the renderer's
// cookie store is native and can't be rebuilt): the platform's cookie store. Private browsing has
// no store of its own here.
package com.tencent.smtt.webkit;

import android.webkit.CookieManager;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class SMTTCookieManager {
    private static SMTTCookieManager sInstance;

    public static synchronized SMTTCookieManager getInstance(boolean privateBrowsing) {
        if (sInstance == null) sInstance = new SMTTCookieManager();
        return sInstance;
    }

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /** The browser's own cookie (QCookie header) for the URL: none kept apart here. */
    public String getQCookie(String url) {
        return null;
    }

    /** Stores the Set-Cookie values of a response. */
    public void setCookie(URL url, Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() == null || !e.getKey().equalsIgnoreCase("Set-Cookie")) continue;
            for (String value : e.getValue()) CookieManager.getInstance().setCookie(url.toString(), value);
        }
    }
}
