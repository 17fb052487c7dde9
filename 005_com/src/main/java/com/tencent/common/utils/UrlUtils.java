package com.tencent.common.utils;

import android.webkit.URLUtil;

import java.net.IDN;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * URL tests and parts: schemes, host, query parameters, escaping.
 */
public class UrlUtils {
    /** Old launch scheme; the real address follows it, e.g. "mttbrowser://x5gameplayer://...". */
    private static final String DEPRECATED_SCHEME = "mttbrowser://";
    /** A page shown from the security cache: "securitycache://" + address. */
    private static final String SECURITY_CACHE_PREFIX = "securitycache://";
    /** A file checked by the security scan: "securityfile://" + path. */
    private static final String SECURITY_FILE_PREFIX = "securityfile://";

    private static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern SCHEME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");

    private static boolean startsWithIgnoreCase(String url, String prefix) {
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean isHttpUrl(String url) {
        return startsWithIgnoreCase(url, "http://");
    }

    public static boolean isHttpsUrl(String url) {
        return startsWithIgnoreCase(url, "https://");
    }

    /** http, https or ftp. */
    public static boolean isWebUrl(String url) {
        return isHttpUrl(url) || isHttpsUrl(url) || startsWithIgnoreCase(url, "ftp://");
    }

    public static boolean isFileUrl(String url) {
        return startsWithIgnoreCase(url, "file://");
    }

    public static boolean isJavascript(String url) {
        return startsWithIgnoreCase(url, "javascript:");
    }

    public static boolean isDeprecatedSechema(String url) {
        return startsWithIgnoreCase(url, DEPRECATED_SCHEME);
    }

    public static boolean isSecurityCacheUrl(String url) {
        return startsWithIgnoreCase(url, SECURITY_CACHE_PREFIX);
    }

    public static boolean isSecurityFileUrl(String url) {
        return startsWithIgnoreCase(url, SECURITY_FILE_PREFIX);
    }

    public static boolean isTelUrl(String url) {
        return startsWithIgnoreCase(url, "tel:");
    }

    /** WTAI make-call links: "wtai://wp/mc;" + number. */
    public static boolean isWtaiUrl(String url) {
        return startsWithIgnoreCase(url, "wtai://wp/mc;");
    }

    public static boolean isMailUrl(String url) {
        return startsWithIgnoreCase(url, "mailto:");
    }

    public static boolean isSmsUrl(String url) {
        return startsWithIgnoreCase(url, "sms:") || startsWithIgnoreCase(url, "smsto:");
    }

    public static boolean isMmsUrl(String url) {
        return startsWithIgnoreCase(url, "mms:") || startsWithIgnoreCase(url, "mmsto:");
    }

    public static boolean isMarketUrl(String url) {
        return startsWithIgnoreCase(url, "market://");
    }

    public static boolean isRtspUrl(String url) {
        return startsWithIgnoreCase(url, "rtsp://");
    }

    public static boolean isDataBase64Url(String url) {
        return startsWithIgnoreCase(url, "data:") && url.indexOf(";base64,") > 0;
    }

    /** Null, blank or about:blank. */
    public static boolean isEmptyUrl(String url) {
        return url == null || url.trim().length() == 0 || "about:blank".equalsIgnoreCase(url.trim());
    }

    /** True when the host part (scheme and port left out) is a dotted IPv4 address. */
    public static boolean isIpUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = stripPath(deletePrefixIfAny(url.trim()));
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        return IP_PATTERN.matcher(host).matches();
    }

    private static String deletePrefixIfAny(String url) {
        return SCHEME_PATTERN.matcher(url).matches() ? url.substring(url.indexOf("://") + 3) : url;
    }

    /** Removes the first "scheme://" (e.g. "mttbrowser://http://a" gives "http://a"). */
    public static String deletePrefix(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf("://");
        return index >= 0 ? url.substring(index + 3) : url;
    }

    /**
     * Removes a wrapping scheme in front of another address ("webkit://http://a" or
     * "securitycache://http://a" give "http://a"); other URLs are returned unchanged.
     */
    public static String deleteCustomPrefix(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf("://");
        if (index > 0 && SCHEME_PATTERN.matcher(url).matches()) {
            String rest = url.substring(index + 3);
            if (SCHEME_PATTERN.matcher(rest).matches()) {
                return rest;
            }
        }
        return url;
    }

    public static String deleteHttpPrefix(String url) {
        if (isHttpUrl(url)) {
            return url.substring(7);
        }
        return url;
    }

    /** Lower-cased host of the URL, or null. */
    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return null;
        }
        start += 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String host = url.substring(start, end);
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            host = host.substring(at + 1);
        }
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        return host.length() == 0 ? null : host.toLowerCase();
    }

    /** The text after the host and its '/' ("qb://ext/read?a=1" gives "read?a=1"), or "". */
    public static String getStringAfterHost(String url) {
        if (url == null) {
            return "";
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return "";
        }
        start += 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        if (end >= url.length()) {
            return "";
        }
        return url.charAt(end) == '/' ? url.substring(end + 1) : url.substring(end);
    }

    /** "scheme://host[:port]" without path, query or anchor; an address without a path is returned as is. */
    public static String stripPath(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf("://");
        int from = index >= 0 ? index + 3 : 0;
        int end = from;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return url.substring(0, end);
    }

    /** The URL without its anchor; MalformedURLException when it is no valid URL. */
    public static String stripAnhcor(String url) throws MalformedURLException {
        new URL(url);
        int index = url.indexOf('#');
        return index >= 0 ? url.substring(0, index) : url;
    }

    /** The query parameters of the URL (anchor left out); values stay escaped. */
    public static HashMap<String, String> getUrlParam(String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        int hash = url.indexOf('#');
        String query = hash >= 0 ? url.substring(0, hash) : url;
        int q = query.indexOf('?');
        if (q < 0) {
            return params;
        }
        for (String pair : query.substring(q + 1).split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    public static String getUrlParamValue(String url, String name) {
        return name == null ? null : getUrlParam(url).get(name);
    }

    /** The number of a tel: or WTAI link. */
    public static String getTelUrl(String url) {
        if (isWtaiUrl(url)) {
            return url.substring("wtai://wp/mc;".length());
        }
        if (isTelUrl(url)) {
            return url.substring(4);
        }
        return url;
    }

    /** The address of a mailto: link. */
    public static String getMailUrl(String url) {
        if (isMailUrl(url)) {
            return url.substring(7);
        }
        return url;
    }

    /** UTF-8 URL decoding; text that can't be decoded is returned as is. */
    public static String decode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    public static String encode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    /** A java.net.URL, or null for a malformed address. */
    public static URL toURL(String url) {
        try {
            return new URL(url);
        } catch (Exception e) {
            return null;
        }
    }

    /** The IP address the URL's host resolves to, or "" when it can't be resolved. */
    public static String getDomainIp(String url) {
        String host = getHost(url);
        if (host == null) {
            return "";
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /** Decodes one punycode label given without its "xn--" prefix. */
    public static String punyCodedecode(String label) {
        return IDN.toUnicode("xn--" + label);
    }

    /** Doubles single quotes so the URL can stand inside an SQL string literal. */
    public static String resolvValidSqlUrl(String url) {
        return url == null ? null : url.replace("'", "''");
    }

    /** Trims the address and gives one without a scheme "http://"; null or blank gives null. */
    public static String prepareUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url.trim();
        if (result.length() == 0) {
            return null;
        }
        if (!SCHEME_PATTERN.matcher(result).matches() && result.indexOf(':') < 0) {
            result = "http://" + result;
        }
        return result;
    }

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
