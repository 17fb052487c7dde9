package com.tencent.mtt.browser.jsapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.browser.share.export.ShareImpl;

/**
 * What the JS APIs of a page know about it: its url, whether it is trusted, the API authorities
 * granted to its host, and running script in it.
 */
public class AccountHelper {
    private static final String PREFS = "jsapi_authority";

    private final QBWebView webView;

    public AccountHelper(QBWebView webView) {
        this.webView = webView;
    }

    public String getUrl() {
        return webView == null ? null : webView.getUrl();
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** A page of a trusted host. */
    public boolean isTrusted() {
        String url = getUrl();
        return !TextUtils.isEmpty(url) && UrlUtils2.isTrustedUrl(url, false);
    }

    private SharedPreferences prefs() {
        return webView.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String key(String api) {
        String url = getUrl();
        String host = url == null ? null : Uri.parse(url).getHost();
        return host + "|" + api;
    }

    /** 1 when the page's host was granted the API, else 0. */
    public int getAuthority(String api) {
        return webView == null ? 0 : prefs().getInt(key(api), 0);
    }

    /** There is no prompt: trusted pages are granted, others refused. */
    public boolean requestAuthority() {
        return isTrusted();
    }

    public boolean hasPermission(String api) {
        return getAuthority(api) == 1 || isTrusted();
    }

    /** No account system: only a granted "account" API gives access. */
    public boolean hasAccountAccess() {
        return getAuthority("account") == 1;
    }

    public boolean isShareEnabled() {
        return !TextUtils.isEmpty(getUrl());
    }

    /** 1 when the share request (JSON with "to_app") can go to that app, else -1. */
    public int getShareSupport(String type) {
        return ShareImpl.getInstance().canShareTo(type);
    }
}
