package com.tencent.smtt.net;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A web address split into scheme, user info, host, port and path (path with query). A missing
 * scheme means http; a missing port the scheme's default; a missing path "/". A string that
 * doesn't parse throws IllegalArgumentException.
 */
public class WebAddress {
    public String mScheme;
    public String mHost;
    public int mPort;
    public String mPath;
    public String mAuthInfo;

    private static final Pattern ADDRESS = Pattern.compile(
            "(?:([a-zA-Z][a-zA-Z0-9+.-]*)://)?(?:([^/?#@]*)@)?(\\[[0-9a-fA-F:.]+\\]|[^/?#:]*)(?::(\\d*))?([/?#].*)?",
            Pattern.DOTALL);

    public WebAddress(String address) {
        if (address == null) throw new NullPointerException();
        Matcher m = ADDRESS.matcher(address.trim());
        if (!m.matches()) throw new IllegalArgumentException("Bad address: " + address);
        mScheme = m.group(1) != null ? m.group(1).toLowerCase(Locale.ROOT) : "http";
        mAuthInfo = m.group(2) != null ? m.group(2) : "";
        mHost = m.group(3) != null ? m.group(3) : "";
        String port = m.group(4);
        mPort = -1;
        if (port != null && port.length() > 0) {
            try {
                mPort = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad port: " + address);
            }
        }
        String path = m.group(5);
        if (path == null || path.length() == 0) {
            path = "/";
        } else {
            int hash = path.indexOf('#');
            if (hash >= 0) path = path.substring(0, hash);
            if (path.length() == 0 || path.charAt(0) != '/') path = "/" + path;
        }
        mPath = path;
        if (mPort == 443 && mScheme.equals("http")) mScheme = "https";
        if (mPort == -1) mPort = mScheme.equals("https") ? 443 : 80;
    }

    /** The host as the password store keys it: lower case, "" for none. */
    public static String HostProcess(String host) {
        return host == null ? "" : host.toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        String port = "";
        if ((mPort != 443 && mScheme.equals("https")) || (mPort != 80 && mScheme.equals("http"))) {
            port = ":" + mPort;
        }
        String auth = mAuthInfo.length() > 0 ? mAuthInfo + "@" : "";
        return mScheme + "://" + auth + mHost + port + mPath;
    }
}
