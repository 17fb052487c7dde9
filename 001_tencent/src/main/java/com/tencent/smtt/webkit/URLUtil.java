package com.tencent.smtt.webkit;

import com.tencent.smtt.util.StringUtil;

/** URL tests of the core. */
public class URLUtil {

    /** The host of the URL, lower case; "" when it has none. */
    public static String getHost(String url) {
        return StringUtil.findFullHost(url).toLowerCase();
    }

    /** True for a "javascript:" URL. */
    public static boolean isJavaScriptUrl(String url) {
        return url != null && url.length() >= 11 && url.substring(0, 11).equalsIgnoreCase("javascript:");
    }

    /** True for a page of alipay.com or one of its subdomains. */
    public static boolean isAlipaySite(String url) {
        String host = getHost(url);
        return host.equals("alipay.com") || host.endsWith(".alipay.com");
    }
}
