package com.tencent.smtt.util;

import android.graphics.Paint;

import java.net.URI;
import java.util.regex.Pattern;

/** String helpers of the core. */
public class StringUtil {
    private static final Pattern IPV4 = Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for a dotted IPv4 address (each part 0..255) or a bracketed/colon IPv6 literal. */
    public static boolean isIPAddress(String host) {
        if (isEmpty(host)) return false;
        java.util.regex.Matcher m = IPV4.matcher(host);
        if (m.matches()) {
            for (int i = 1; i <= 4; i++) {
                if (Integer.parseInt(m.group(i)) > 255) return false;
            }
            return true;
        }
        return host.indexOf(':') >= 0 && host.matches("^\\[?[0-9a-fA-F:.]+\\]?$");
    }

    /** The host part of a URL ("" when it has none). */
    public static String findFullHost(String url) {
        if (isEmpty(url)) return "";
        try {
            String host = new URI(url.trim()).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }

    /** The last path segment of a URL, without query or fragment ("" when it has none). */
    public static String getFileNameFromUrl(String url) {
        if (url == null) return "";
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) end = q;
        int h = url.indexOf('#');
        if (h >= 0 && h < end) end = h;
        String path = url.substring(0, end);
        int schemeEnd = path.indexOf("://");
        if (schemeEnd >= 0 && path.indexOf('/', schemeEnd + 3) < 0) return "";
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Width in pixels of the text drawn at the given font size. */
    public static int getStringWidth(String text, int fontSize) {
        if (text == null) return 0;
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        return (int) Math.ceil(paint.measureText(text));
    }
}
