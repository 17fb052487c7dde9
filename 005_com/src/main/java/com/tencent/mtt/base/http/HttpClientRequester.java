package com.tencent.mtt.base.http;

import android.webkit.CookieManager;

import com.tencent.common.http.HttpRequesterBase;
import com.tencent.mtt.base.utils.UserAgentUtils;

import java.util.List;
import java.util.Map;

/**
 * The requester of page-like requests: it sends the browser's user agent and keeps the cookies
 * of the answers in the web cookie store, so pages and these requests share them.
 */
public class HttpClientRequester extends HttpRequesterBase {

    @Override
    protected void fillUserAgent() {
        if (!mIsRemoveHeader) {
            String ua = mMttRequest.getUserAgent() != null ? mMttRequest.getUserAgent() : UserAgentUtils.getUserAgent();
            mMttRequest.addHeader("User-Agent", ua);
        }
    }

    @Override
    protected void setCookie() {
        if (!mCookieEnable || mHttpConnection == null || mUrl == null) {
            return;
        }
        Map<String, List<String>> headers = mHttpConnection.getHeaderFields();
        if (headers == null) {
            return;
        }
        try {
            CookieManager cm = CookieManager.getInstance();
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && "Set-Cookie".equalsIgnoreCase(e.getKey())) {
                    for (String v : e.getValue()) {
                        cm.setCookie(mUrl.toString(), v);
                    }
                }
            }
        } catch (RuntimeException e) {
            // no web view provider
        }
    }
}
