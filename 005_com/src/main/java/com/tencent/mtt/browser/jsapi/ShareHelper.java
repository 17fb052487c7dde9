/*
 * Routes share requests and share-support queries to a ShareClient and the account helper, acting
 * only when a helper exists and reports sharing enabled.
 */
package com.tencent.mtt.browser.jsapi;

import com.tencent.mtt.browser.account.ShareClient;

public class ShareHelper
{
    private AccountHelper accountHelper = null;
    private ShareClient shareClient = null;

    public ShareHelper(AccountHelper helper)
    {
        this.accountHelper = helper;
        shareClient = new ShareClient(accountHelper);
    }

    public void share(String text, String url)
    {
        if(accountHelper != null && accountHelper.isShareEnabled()){
            shareClient.share(text,url);
        }
    }

    public void share(String url)
    {
        if(accountHelper != null && accountHelper.isShareEnabled()){
            shareClient.share(url);
        }
    }

    /**
     * Returns -1 when there is no helper or sharing is off; otherwise it returns the helper's own
     * value for the type.
     */
    public int canShareTo(String type)
    {
        int canShare = -1;
        if(accountHelper != null && accountHelper.isShareEnabled()){
            canShare = accountHelper.getShareSupport(type);
        }
        return canShare;
    }
}
