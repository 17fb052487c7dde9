/*
 * Callback that receives a single boolean enabled value through onToggled.
 */
package com.tencent.mtt.browser.page;

public abstract interface ToggleListener
{
  public abstract void onToggled(boolean enabled);
}
