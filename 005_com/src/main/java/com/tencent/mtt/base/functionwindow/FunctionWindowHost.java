/*
 * Tracks the function windows that are open over the browser, plus the main browser fragment and a
 * list of listeners for show and hide events, in one shared instance. Windows enter the list
 * through registerFragment and leave through unregisterFragment, closeFragment or
 * restoreMainFragments. The last window in the list counts as the current one. Methods that touch
 * the window or listener lists lock on the instance.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Intent;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.browser.page.BrowserFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class FunctionWindowHost
{
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static FunctionWindowHost sInstance = new FunctionWindowHost();
  /**
   * Null entries are accepted and skipped when events are dispatched.
   */
  private ArrayList<WindowSwitchListener> mListeners = new ArrayList();
  /**
   * Kept in registration order, so the last element is the top window; registerFragment keeps out
   * duplicates.
   */
  private ArrayList<FunctionWindow> mFragments = new ArrayList();
  private BrowserFragment mMainFragment;

  private FunctionWindowHost() {}

  public static FunctionWindowHost getInstance()
  {
    return sInstance;
  }

  public synchronized void addListener(WindowSwitchListener listener)
  {
    this.mListeners.add(listener);
  }

  public synchronized void dispatchShow(int windowId, boolean visible)
  {
    Iterator it = this.mListeners.iterator();
    while (it.hasNext())
    {
      WindowSwitchListener listener = (WindowSwitchListener)it.next();
      if (listener != null) {
        listener.onShow(windowId, visible);
      }
    }
  }

  public synchronized void dispatchHide(int windowId, boolean active)
  {
    Iterator it = this.mListeners.iterator();
    while (it.hasNext())
    {
      WindowSwitchListener listener = (WindowSwitchListener)it.next();
      if (listener != null) {
        listener.onHide(windowId, active);
      }
    }
  }

  public synchronized void restoreMainFragments()
  {
    Iterator it = this.mFragments.iterator();
    while (it.hasNext())
    {
      FunctionWindow window = (FunctionWindow)it.next();
      QbActivityBase activity = window.getActivityBase();
      if ((activity instanceof MainActivity))
      {
        activity.showFragment(this.mMainFragment);
        // Pops the back stack down to the entry named "100"; the main fragment is marked visible
        // only if something was popped.
        if (activity.getSupportFragmentManager().popBackStackImmediate(String.valueOf(100), 0)) {
          this.mMainFragment.setWindowVisible(true);
        }
      }
      else if ((activity instanceof MttFunctionActivity))
      {
        activity.finish();
      }
    }
    // Cleared after the loop ends, because removing entries while the iterator runs would break
    // it.
    this.mFragments.clear();
  }

  /** The function window registered last (the one on top), or null. */
  public synchronized FunctionWindow getCurrentFragment()
  {
    return this.mFragments.isEmpty() ? null : this.mFragments.get(this.mFragments.size() - 1);
  }

  public synchronized void unregisterFragment(FunctionWindow window)
  {
    if (this.mFragments.contains(window)) {
      this.mFragments.remove(window);
    }
  }

  public synchronized void registerFragment(FunctionWindow window)
  {
    if (!this.mFragments.contains(window)) {
      this.mFragments.add(window);
    }
  }

  public synchronized void closeFragment(int windowId)
  {
    FunctionWindow window = findFragment(windowId);
    if ((window == null) || (window.getActivityBase() == null)) {
      return;
    }
    window.setWindowVisible(false);
    // The activity is given the window id as a string to identify which fragment to remove.
    window.getActivityBase().removeFragment(String.valueOf(window.getWindowId()));
    unregisterFragment(window);
  }

  private synchronized FunctionWindow findFragment(int windowId)
  {
    for (int i = 0; i < this.mFragments.size(); i++)
    {
      FunctionWindow window = this.mFragments.get(i);
      // Skips null entries and windows with no activity, so closeFragment does nothing for them;
      // if ids repeat, the earliest registered match wins.
      if ((window != null) && (window.getWindowId() == windowId) && (window.getActivityBase() != null)) {
        return window;
      }
    }
    return null;
  }

  public FunctionWindow addFunctionFragment(QbActivityBase activity, int windowId, Intent intent)
  {
    // The new window is not registered here; closeFragment can find it only after registerFragment
    // is called.
    FunctionWindow window = new FunctionWindow();
    window.setIntent(intent);
    window.setWindowId(windowId);
    activity.addFragment(window, true);
    return window;
  }

  public BrowserFragment getMainFragment()
  {
    return this.mMainFragment;
  }

  public void setMainFragment(BrowserFragment fragment)
  {
    this.mMainFragment = fragment;
  }

  public static abstract interface WindowSwitchListener
  {
    public abstract void onShow(int windowId, boolean visible);

    public abstract void onHide(int windowId, boolean active);
  }
}
