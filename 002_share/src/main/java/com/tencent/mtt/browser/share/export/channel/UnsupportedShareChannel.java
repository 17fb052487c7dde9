/*
 * Placeholder channel that supplies only an "unsupported" title and icon. Every share method does
 * nothing, intents are never handled, and its priority of -1 ranks below the default channel's 0.
 */
package com.tencent.mtt.browser.share.export.channel;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.external.download.IconRes;
import com.tencent.mtt.external.download.StringRes;

class UnsupportedShareChannel implements ShareChannel {

    @Override
    public String getTitle() {
        return ResourceUtils.getString(StringRes.share_unsupported_title);
    }

    @Override
    public Bitmap getIcon() {
        return ResourceUtils.getBitmap(IconRes.share_unsupported_icon);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public void share(ShareInfo2 info) {}

    @Override
    public void setShareInfo(ShareInfo2 info) {}

    @Override
    public void share() {}

    @Override
    public void startShare() {

    }

    @Override
    public int getPriority() {
        return -1;
    }

}
