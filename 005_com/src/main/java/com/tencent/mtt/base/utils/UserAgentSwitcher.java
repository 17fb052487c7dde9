package com.tencent.mtt.base.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Per-site user agents: each entry is "host|user agent"; a page whose host is the entry's host
 * or below it gets that user agent.
 */
public class UserAgentSwitcher {

    /**
     * The user agent for url, or null when no entry matches. result[0] gets the index of the
     * matching entry (-1 for none).
     */
    public static String getSwitchUA(String url, int[] result, ArrayList<String> uaList) {
        if (result != null && result.length > 0) {
            result[0] = -1;
        }
        if (TextUtils.isEmpty(url) || uaList == null) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return null;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (int i = 0; i < uaList.size(); i++) {
            String entry = uaList.get(i);
            int bar = entry == null ? -1 : entry.indexOf('|');
            if (bar <= 0) {
                continue;
            }
            String h = entry.substring(0, bar).trim().toLowerCase(Locale.ROOT);
            if (host.equals(h) || host.endsWith("." + h)) {
                if (result != null && result.length > 0) {
                    result[0] = i;
                }
                return entry.substring(bar + 1).trim();
            }
        }
        return null;
    }
}
