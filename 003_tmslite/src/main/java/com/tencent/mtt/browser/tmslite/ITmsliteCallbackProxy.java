package com.tencent.mtt.browser.tmslite;

/**
 * Connection events of an {@link ITmsliteServiceProxy}.
 */
public interface ITmsliteCallbackProxy {
    void onBind();

    void onUnbind();

    void onUpdateTmsConfig();

    void onExceptionCaught();
}
