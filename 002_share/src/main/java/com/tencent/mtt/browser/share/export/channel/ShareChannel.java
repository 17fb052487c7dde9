/*
 * Contract for every share channel: intent handling, sharing with given or stored info, and the
 * icon, title and priority shown to users.
 */
package com.tencent.mtt.browser.share.export.channel;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mtt.browser.share.ShareInfo2;

interface ShareChannel {
    boolean handleIntent(Intent intent);

    void startShare();
    void share(ShareInfo2 info);
    void setShareInfo(ShareInfo2 info);
    void share();

    Bitmap getIcon();
    String getTitle();
    int getPriority();
}
