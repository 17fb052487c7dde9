package com.tencent.mtt.browser.page;

/** A page that follows the browser's display settings and the title bar. */
public interface PageSettingsObserver {
    void setEyeShieldMode(int mode);

    void setPrefetchEnabled(boolean enabled);

    void setWapSitePreferred(boolean mobile);

    void setSavePassword(boolean enabled);

    void setFontSize(boolean isZoomDynFontSize, int zoomIndex, int textSizeIndex);

    void updateUserAgent();

    void setDisableVisitedColor(boolean visitedColorConf);

    void onTitleBarHidden();

    void onTitleBarShown();
}
