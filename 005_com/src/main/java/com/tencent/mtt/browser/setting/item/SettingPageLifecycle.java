/*
 * Callbacks for showing, hiding and destroying a settings page, plus a back-enabled query.
 */
package com.tencent.mtt.browser.setting.item;

public interface SettingPageLifecycle {
    boolean isBackEnabled();

    void onHide();

    void onShow();

    void onDestroy();
}
