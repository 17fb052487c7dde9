/*
 * Abstract ShareUtil channel. Before the base preparation it builds shareIntent from the selected
 * URLs, or from all URLs when none are selected. It then dismisses the dialog when preparation or
 * start is incomplete and the share info is valid.
 */
package com.tencent.mtt.browser.share.export.channel;

import android.content.Intent;

import com.tencent.mtt.browser.share.ContentExtractor;

abstract class BaseShareChannel extends ShareUtil {

    protected Intent shareIntent;

    protected void dismissIfReady() {
        if (getShareInfo() != null && getShareInfo().isValid()) {
            dismissDialog();
        }
    }

    @Override
    protected void prepareShare() {
        createShareIntent(getShareInfo().getSelectedUrls() != null ?
                getShareInfo().getSelectedUrls() : getShareInfo().getAllUrls());

        super.prepareShare();
        if (!prepared || !started) {
            dismissIfReady();
        }
    }

    protected void createShareIntent(String[] urls) {
        shareIntent = ContentExtractor.buildIntent(urls);
    }
}
