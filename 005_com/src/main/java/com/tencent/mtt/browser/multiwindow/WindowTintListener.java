/*
 * Callback pair for tinting multi-window or default appearance.
 */
package com.tencent.mtt.browser.multiwindow;

public interface WindowTintListener
{
    void onTintMultiWindow();

    void onTintDefault();
}
