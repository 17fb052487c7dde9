/*
 * Shares the payload to WeChat, to friends or to the timeline as fixed at construction, by
 * starting a named WeChat activity with the intent ShareHelper builds. share() runs the parent's
 * share and then the inherited prepareShare, which leads to doShare. doShare checks WeChat support
 * first and reports each outcome through ShareResultReporter.
 */
package com.tencent.mtt.browser.share.export.channel;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.intl.R;

/**
 * Shares to WeChat friends (type 1) or the WeChat timeline (type 8) by handing the share intent to
 * WeChat's share activities.
 */
class WeChatShare extends BaseShareChannel {
    private final boolean timeline;

    WeChatShare() {
        this(false);
    }

    WeChatShare(boolean timeline) {
        this.timeline = timeline;
    }

    @Override
    public int getType() {
        // Type 8 is the timeline and 1 is friends, the same ids ShareItemFactory maps to this
        // class.
        return timeline ? 8 : 1;
    }

    @Override
    public String getTitle() {
        return ResourceUtils.getString(timeline ? R.string.share_wechat_timeline : R.string.share_wechat);
    }

    @Override
    public Bitmap getIcon() {
        return ResourceUtils.getBitmap(R.drawable.share_app_icon);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean isReady() {
        return ShareManager.getInstance().isSupporWx();
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void share() {
        super.share();
        prepareShare();
    }

    @Override
    protected void doShare(int target, String title, String url, Bitmap picture, String filename,
            Bitmap thumb, Bitmap bitmap, byte[] imagedata) {
        // Without WeChat support nothing is started and listeners get -2.
        if (!isReady()) {
            notifyShareResult(false);
            return;
        }
        try {
            // With a class name given, ShareHelper pins the exact activity. For example,
            // description "Nice page", title "Page" and url "u" give text "Nice page\nu" and
            // subject "Page".
            new ShareHelper(BrowserEngineManager.getInstance().getContext()).share(target, title, url, filename,
                    getShareInfo().getTitle(), getShareInfo().getDescription(), "com.tencent.mm",
                    timeline ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI");
            // 0 is reported once the activity starts, not when the user finishes in WeChat; an
            // exception from startActivity is reported as -2.
            ShareResultReporter.getInstance().report(0, getType());
        } catch (Exception e) {
            notifyShareResult(false);
        }
    }

    @Override
    public String getShareId() {
        return String.valueOf(9);
    }
}
