/*
 * Keeps a list of PageChangeListener objects and calls onPageChanged on each in order of addition;
 * duplicates stay and are called once per entry, and removeListener drops one occurrence.
 */
package com.tencent.mtt.browser.page;

import java.util.ArrayList;
import java.util.Iterator;

public class PageChangeDispatcher
{
  ArrayList<PageChangeListener> listeners = new ArrayList();
  
  public void addListener(PageChangeListener listener)
  {
    this.listeners.add(listener);
  }
  
  public void removeListener(PageChangeListener listener)
  {
    this.listeners.remove(listener);
  }
  
  public void notifyPageChanged()
  {
    if ((this.listeners == null) || (this.listeners.size() <= 0)) {
      return;
    }
    Iterator<PageChangeListener> iterator = this.listeners.iterator();
    while (iterator.hasNext()) {
      iterator.next().onPageChanged();
    }
  }
}
