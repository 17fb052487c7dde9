package com.tencent.mtt.browser.page;

/** A page that redraws itself when the skin changes. */
public interface PageSkinObserver {
    void onSkinChanged();
}
