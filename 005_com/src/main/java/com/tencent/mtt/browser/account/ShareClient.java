package com.tencent.mtt.browser.account;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.jsapi.AccountHelper;
import com.tencent.mtt.browser.share.ShareInfo2;

/**
 * Shares for a page's script: opens the browser's share menu with the url (and text).
 */
public class ShareClient {
    private final AccountHelper helper;

    public ShareClient(AccountHelper helper) {
        this.helper = helper;
    }

    public void share(String text, String url) {
        ShareInfo2 info = new ShareInfo2(0).setUrl(url).setText(text);
        info.setTitle(text);
        BrowserEngineManager.getInstance().postShareInfo(info);
    }

    public void share(String url) {
        share(null, url);
    }
}
