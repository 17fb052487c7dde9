/*
 * Fallback channel with priority 0. It copies the fixed-up page URL to the browser's memory
 * clipboard, shows a done toast and records statistics. It never handles intents, and startShare
 * does nothing.
 */
package com.tencent.mtt.browser.share.export.channel;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatCollector2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.external.download.IconRes;
import com.tencent.mtt.external.download.StringRes;

class DefaultShareChannel implements ShareChannel {

    @Override
    public String getTitle() {
        return ResourceUtils.getString(StringRes.share_default_title);
    }

    @Override
    public Bitmap getIcon() {
        return ResourceUtils.getBitmap(IconRes.share_default_icon);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public void share(ShareInfo2 info) {
        StatCollector2.getInstance().collect(262);

        BrowserEngineManager.getInstance().getMemoryCache().copyText(UrlUtils2.fixUrl(info.getUrl()));

        ToastUtils.show(ResourceUtils.getString(StringRes.share_done_toast), 0);
        // App type 7 also reports behavior N102. Every share reports N136.
        if (info.getAppType() == 7) {
            StatManager2.getInstance().reportUserBehavior("N102");
        }
        StatManager2.getInstance().reportUserBehavior("N136");
    }

    @Override
    public void startShare() {
    }

    private ShareInfo2 shareInfo;

    @Override
    public void setShareInfo(ShareInfo2 info) {
        shareInfo = info;
    }

    @Override
    public void share() {
        // Shares whatever setShareInfo stored last.
        share(shareInfo);
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
