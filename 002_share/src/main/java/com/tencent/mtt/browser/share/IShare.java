package com.tencent.mtt.browser.share;

/**
 * The share service as the rest of the browser sees it.
 */
public interface IShare {
    boolean isSupporWx();

    boolean isSupportQZone(int appId);

    String getWxAppId();
}
