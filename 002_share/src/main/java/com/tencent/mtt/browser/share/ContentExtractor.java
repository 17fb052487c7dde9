package com.tencent.mtt.browser.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mtt.browser.engine.BrowserEngineManager;

/**
 * Builds the plain text share intent from URLs and keeps short most-recent-first lists.
 */
public class ContentExtractor {
    private static final String PREFS = "share_recent";

    /** A text/plain ACTION_SEND holding the URLs one per line. */
    public static Intent buildIntent(String[] urls) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (urls != null && urls.length > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", urls));
        }
        return intent;
    }

    /** Puts value first in the list under key, drops its older copy, keeps at most max entries. */
    public static void addRecentValue(String key, String value, int max) {
        SharedPreferences prefs = BrowserEngineManager.getInstance().getContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        StringBuilder sb = new StringBuilder(value);
        int count = 1;
        String old = prefs.getString(key, "");
        for (String v : old.split("\n")) {
            if (count >= max) {
                break;
            }
            if (v.length() > 0 && !v.equals(value)) {
                sb.append('\n').append(v);
                count++;
            }
        }
        prefs.edit().putString(key, sb.toString()).apply();
    }
}
