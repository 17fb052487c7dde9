package com.tencent.mtt.browser.update.upgrade;

import android.text.TextUtils;

import java.util.Locale;

/** Texts of the upgrade dialogs built from the upgrade answer. */
public class UpdateUrlHelper {
    /** The description to show; wifiHint is an extra line shown on Wi-Fi, if any. */
    public static class UrlInfo {
        public String content;
        public String text;
        public String wifiHint;
    }

    /** The description of an upgrade; the server sends no separate Wi-Fi hint. */
    public static UrlInfo parse(String details, int type, String highlight, String url, boolean withHint) {
        UrlInfo info = new UrlInfo();
        info.content = details == null ? "" : details.trim();
        info.text = info.content;
        return info;
    }

    public static UrlInfo getUrlInfo(String text, int type, String patchId, long apkSize, boolean withHint) {
        return parse(text, type, patchId, null, withHint);
    }

    /** The part of the description drawn highlighted (the new version's name), never null. */
    public static String getHighlightText(String text) {
        return text == null ? "" : text;
    }

    /** A byte count such as "1536" as "1.5KB"; text that is no number comes back unchanged. */
    public static String formatSize(String bytes) {
        long size;
        try {
            size = Long.parseLong(bytes.trim());
        } catch (Exception e) {
            return TextUtils.isEmpty(bytes) ? "" : bytes;
        }
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
    }
}
