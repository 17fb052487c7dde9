package com.tencent.mtt.base.utils;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Start-up settings of the platform web view.
 */
public class WebViewUtils {

    /** Accepts cookies (first and third party) before pages load. */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        try {
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (RuntimeException e) {
            // no web view provider on this device
        }
    }
}
