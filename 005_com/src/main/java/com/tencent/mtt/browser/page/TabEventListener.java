/*
 * Callback contract for tab lifecycle: creation, activation, deactivation and closing, plus title
 * changes, opened pages with a map of string extras, and a generic event code with two strings.
 */
package com.tencent.mtt.browser.page;

import java.util.HashMap;

public abstract interface TabEventListener
{
  public abstract void onTabEvent(WebPageView tab, int event, String first, String second);
  
  public abstract void onPageOpened(WebPageView tab, PageController page, HashMap<String, String> extras);
  
  public abstract void onTitleChanged(WebPageView tab, String title);
  
  public abstract void onTabCreated(WebPageView tab);
  
  public abstract void onTabActivated(WebPageView tab);
  
  public abstract void onTabDeactivated(WebPageView tab);
  
  public abstract void onTabClosed(WebPageView tab);
}
