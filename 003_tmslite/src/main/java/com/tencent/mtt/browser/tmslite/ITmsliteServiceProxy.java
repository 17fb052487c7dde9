package com.tencent.mtt.browser.tmslite;

/**
 * Connection to the outside security app's service.
 */
public interface ITmsliteServiceProxy {
    boolean bind();

    void unbind();

    boolean updateTmsConfig();
}
