package com.tencent.mtt.browser.page;

/**
 * Told by PageChangeDispatcher when the page shown in the browser changes.
 */
public interface PageChangeListener
{
    void onPageChanged();
}
