package com.tencent.mtt.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser's own URL rules: the qb:// pages, wrapped URLs, trusted hosts and URL parameters.
 */
public class UrlUtils2 {
    public static final String QB_SCHEME = "qb://";
    /** Hosts of the browser's own services. */
    private static final String[] TRUSTED_DOMAINS = {"qq.com", "tencent.com", "soso.com", "3g.cn", "myapp.com"};
    /** Prefixes that carry the real URL after "url=". */
    private static final String[] WRAP_PREFIXES = {"mttbrowser://url=", "qb://url=", "tencent://url=", "qqbrowser://url="};
    private static final Pattern SCHEME = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.\\-]*):");
    private static final String[] DOWNLOAD_EXTS = {".apk", ".zip", ".rar", ".7z", ".exe", ".torrent", ".mp3", ".mp4", ".3gp", ".flv", ".avi", ".mkv", ".pdf", ".epub", ".txt", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx"};

    private static boolean startsWithIgnoreCase(String s, String prefix) {
        return s != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean isQbUrl(String url) {
        return startsWithIgnoreCase(url, QB_SCHEME);
    }

    public static boolean isHttpUrl(String url) {
        return startsWithIgnoreCase(url, "http://") || startsWithIgnoreCase(url, "https://");
    }

    public static boolean isFileUrl(String url) {
        return startsWithIgnoreCase(url, "file://");
    }

    /** Has a scheme ("name:"). */
    public static boolean isSchemeUrl(String url) {
        return url != null && SCHEME.matcher(url).find();
    }

    /** The lower-case scheme, or null when the text has none. */
    public static String getScheme(String url) {
        if (url == null) {
            return null;
        }
        Matcher m = SCHEME.matcher(url.trim());
        return m.find() ? m.group(1).toLowerCase(Locale.ROOT) : null;
    }

    /** Not a web page address: the browser's own pages and the script, data and local schemes. */
    public static boolean isSpecialUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        return isQbUrl(url) || startsWithIgnoreCase(url, "about:") || startsWithIgnoreCase(url, "javascript:")
                || startsWithIgnoreCase(url, "data:") || isFileUrl(url) || startsWithIgnoreCase(url, "content://")
                || isWrappedUrl(url);
    }

    /** Adds "http://" to a bare address and trims it; other text is returned trimmed. */
    public static String fixUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (u.length() == 0 || u.indexOf("://") > 0) {
            return u;
        }
        String lower = u.toLowerCase(Locale.ROOT);
        for (String s : new String[]{"about:", "javascript:", "data:", "mailto:", "tel:", "sms:", "smsto:", "market:", "intent:"}) {
            if (lower.startsWith(s)) {
                return u;
            }
        }
        if (Patterns.WEB_URL.matcher(u).matches() || lower.startsWith("localhost")) {
            return "http://" + u;
        }
        return u;
    }

    /** A web address or one of the browser's own pages. */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String u = url.trim();
        if (u.indexOf(' ') >= 0) {
            return false;
        }
        if (isQbUrl(u) || isFileUrl(u) || startsWithIgnoreCase(u, "about:") || startsWithIgnoreCase(u, "content://")) {
            return true;
        }
        return Patterns.WEB_URL.matcher(u).matches() || Patterns.WEB_URL.matcher(fixUrl(u)).matches()
                || startsWithIgnoreCase(u, "localhost") || startsWithIgnoreCase(u, "http://localhost");
    }

    /** The fixed address, or null when the text is no valid address. */
    public static String validateUrl(String url) {
        return isValidUrl(url) ? fixUrl(url) : null;
    }

    /** The host of an address (fixed first), or null. */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(fixUrl(url)).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /** The host without a leading "www.", as a title for an untitled page. */
    public static String extractHostTitle(String url) {
        String host = getHost(url);
        if (host == null) {
            return url;
        }
        return startsWithIgnoreCase(host, "www.") ? host.substring(4) : host;
    }

    /** A host with no sub-domain, e.g. "qq.com" (not "www.qq.com"). */
    public static boolean isBareHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        int first = host.indexOf('.');
        return first > 0 && first == host.lastIndexOf('.');
    }

    /** The last path segment of an address, without its query. */
    public static String getTitleFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String u = url;
        int q = u.indexOf('?');
        if (q >= 0) {
            u = u.substring(0, q);
        }
        int hash = u.indexOf('#');
        if (hash >= 0) {
            u = u.substring(0, hash);
        }
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        int slash = u.lastIndexOf('/');
        return slash >= 0 ? u.substring(slash + 1) : u;
    }

    /** The address without its "#fragment" and trailing "/". */
    public static String cleanUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        int hash = u.indexOf('#');
        if (hash >= 0) {
            u = u.substring(0, hash);
        }
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        return u;
    }

    /**
     * The parameters of an address ("a=1&b=2" after '?', or of the whole text when it has no '?').
     * Values are URL-decoded; later keys win.
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        String query = url;
        int q = url.indexOf('?');
        if (q >= 0) {
            query = url.substring(q + 1);
        } else if (url.indexOf("://") >= 0) {
            query = url.substring(url.indexOf("://") + 3);
        }
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    /** The value of parameter key in url, "" when the url has no such parameter. */
    public static String getUrlParamValue(String url, String key) {
        String v = getUrlParams(url).get(key);
        return v == null ? "" : v;
    }

    /** The integer value of a flag parameter, 0 when absent or not a number. */
    public static int getUrlFlag(String url, String key) {
        String v = getUrlParamValue(url, key);
        if (v == null) {
            return 0;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** url resolved against base (for relative redirects); url itself when that fails. */
    public static String resolveUrl(String base, String url) {
        try {
            return new java.net.URL(new java.net.URL(base), url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    /** An address that carries the real address after "url=" (see WRAP_PREFIXES). */
    public static boolean isWrappedUrl(String url) {
        if (url == null) {
            return false;
        }
        for (String p : WRAP_PREFIXES) {
            if (startsWithIgnoreCase(url, p)) {
                return true;
            }
        }
        return false;
    }

    /** The real address inside a wrapped one; other addresses come back unchanged. */
    public static String extractRealUrl(String url) {
        if (url == null) {
            return null;
        }
        for (String p : WRAP_PREFIXES) {
            if (startsWithIgnoreCase(url, p)) {
                String real = url.substring(p.length());
                int amp = real.indexOf(",");
                if (amp >= 0 && !real.substring(0, amp).contains("/")) {
                    real = real.substring(0, amp);
                }
                try {
                    real = URLDecoder.decode(real, "UTF-8");
                } catch (Exception e) {
                }
                return real;
            }
        }
        return url;
    }

    /** "qb://" plus the part after the scheme, or "" when the text has no scheme. */
    public static String toQbUrl(String url) {
        if (url == null) {
            return "";
        }
        int pos = url.indexOf("://");
        return pos > 0 ? QB_SCHEME + url.substring(pos + 3) : "";
    }

    /** The host or one of its parents is a trusted domain; strict also requires https. */
    public static boolean isTrustedUrl(String url, boolean strict) {
        if (strict && !startsWithIgnoreCase(url, "https://")) {
            return false;
        }
        String host = getHost(url);
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String d : TRUSTED_DOMAINS) {
            if (host.equals(d) || host.endsWith("." + d)) {
                return true;
            }
        }
        return false;
    }

    /** Requests to trusted hosts carry the browser's Q-headers. */
    public static boolean needQHead(String url) {
        return isHttpUrl(url) && isTrustedUrl(url, false);
    }

    /** A page opened by a jump from another page is checked unless it is trusted or local. */
    public static boolean needsSecurityCheck(String url) {
        return isHttpUrl(url) && !isTrustedUrl(url, false);
    }

    public static boolean isFunctionWindowUrl(String url) {
        return startsWithIgnoreCase(url, "qb://bookmark") || startsWithIgnoreCase(url, "qb://history")
                || startsWithIgnoreCase(url, "qb://setting") || startsWithIgnoreCase(url, "qb://download")
                || startsWithIgnoreCase(url, "qb://filesystem") || startsWithIgnoreCase(url, "qb://image")
                || startsWithIgnoreCase(url, "qb://video/myvideo");
    }

    /** The qb:// addresses that UrlDispatcher handles. */
    public static boolean isDispatcherUrl(String url) {
        return isQbUrl(url);
    }

    public static boolean isExternalAppUrl(String url) {
        return startsWithIgnoreCase(url, "qb://app/");
    }

    public static boolean isWindowFrameUrl(String url) {
        return startsWithIgnoreCase(url, "qb://frame");
    }

    public static boolean isUserActionUrl(String url) {
        return startsWithIgnoreCase(url, "qb://useraction");
    }

    public static boolean isAppPageUrl(String url) {
        return startsWithIgnoreCase(url, "qb://page/");
    }

    public static boolean isGameCenterUrl(String url) {
        return startsWithIgnoreCase(url, "qb://gamecenter");
    }

    public static boolean isSpecialAppUrl(String url) {
        return startsWithIgnoreCase(url, "qb://specialapp");
    }

    public static boolean isQuickTransferUrl(String url) {
        return startsWithIgnoreCase(url, "qb://quicktransfer");
    }

    /** qb://ext/launch?appid=..&mode=..&url=.. */
    public static boolean isExternalLaunchUrl(String url) {
        return startsWithIgnoreCase(url, "qb://ext/launch");
    }

    public static boolean isExternalOpenUrl(String url) {
        return startsWithIgnoreCase(url, "qb://ext/open");
    }

    public static boolean isPluginUrl(String url) {
        return startsWithIgnoreCase(url, "qb://plugin");
    }

    public static boolean isWebAppUrl(String url) {
        return startsWithIgnoreCase(url, "qb://webapp");
    }

    public static boolean isQqUrl(String url) {
        return startsWithIgnoreCase(url, "mqq://") || startsWithIgnoreCase(url, "mqqapi://") || startsWithIgnoreCase(url, "tencent://");
    }

    public static boolean isAppMarketUrl(String url) {
        return startsWithIgnoreCase(url, "market://") || startsWithIgnoreCase(url, "qb://market");
    }

    public static boolean isXunleiUrl(String url) {
        return startsWithIgnoreCase(url, "thunder://");
    }

    /** A web address of a file to download rather than a page (by its extension). */
    public static boolean isDownloadUrl(String url) {
        if (!isHttpUrl(url) && !startsWithIgnoreCase(url, "ftp://")) {
            return false;
        }
        String path = cleanUrl(url);
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        path = path.toLowerCase(Locale.ROOT);
        for (String ext : DOWNLOAD_EXTS) {
            if (path.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** A link to a file to download, not to a page. */
    public static boolean isDownloadableUrl(String url) {
        return isDownloadUrl(url);
    }

    /** A link that the download manager can't fetch. */
    public static boolean isInvalidDownloadUrl(String url) {
        return !isHttpUrl(url) && !startsWithIgnoreCase(url, "ftp://") && !isXunleiUrl(url);
    }

    /** Download addresses of another app's scheme go to that app. */
    public static boolean needsExternalHandling(String url) {
        return isSchemeUrl(url) && isInvalidDownloadUrl(url) && !isFileUrl(url)
                && !startsWithIgnoreCase(url, "content://") && !startsWithIgnoreCase(url, "data:");
    }

    /** Data handed over by another app as a file or content address. */
    public static boolean isSupportedDataUrl(String url) {
        return isFileUrl(url) || startsWithIgnoreCase(url, "content://");
    }

    /** An intent that opens a local file (a path, file:// or content:// address, or a typed non-web intent). */
    public static boolean isLocalFile(String url, String type) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (isFileUrl(url) || startsWithIgnoreCase(url, "content://") || url.startsWith("/")) {
            return !TextUtils.isEmpty(type) || isFileUrl(url) || url.startsWith("/");
        }
        return false;
    }

    /** qb://currentpage?url=...: load in the current tab. */
    public static boolean isCurrentPageUrl(String url) {
        return startsWithIgnoreCase(url, "qb://currentpage");
    }

    /**
     * Web addresses that another app should open (app store pages): starts that app and
     * returns true; false lets the browser load the page.
     */
    public static boolean handleHttpUrl(Context context, String url) {
        if (context == null || !isHttpUrl(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        if (host != null && ("play.google.com".equalsIgnoreCase(host) || "market.android.com".equalsIgnoreCase(host))
                && path != null && path.contains("/details") && uri.getQueryParameter("id") != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + uri.getQueryParameter("id")));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
        return false;
    }
}
