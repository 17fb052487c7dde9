package com.tencent.mtt.base.functionwindow;

import android.content.Intent;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.browser.page.BrowserFragment;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Eagerly created singleton tracking function windows shown as fragments, the main browser
 * fragment, and show/hide listeners.
 */
public class FunctionWindowHost
{
  private static FunctionWindowHost sInstance = new FunctionWindowHost();
  private ArrayList<WindowSwitchListener> mListeners = new ArrayList();
  private ArrayList<FunctionWindow> mFragments = new ArrayList();
  private BrowserFragment mMainFragment;

  private FunctionWindowHost() {}

  public static FunctionWindowHost getInstance()
  {
    return sInstance;
  }

  public synchronized void addListener(WindowSwitchListener paramWindowSwitchListener)
  {
    this.mListeners.add(paramWindowSwitchListener);
  }

  public synchronized void dispatchShow(int paramInt, boolean paramBoolean)
  {
    Iterator localIterator = this.mListeners.iterator();
    while (localIterator.hasNext())
    {
      WindowSwitchListener localWindowSwitchListener = (WindowSwitchListener)localIterator.next();
      if (localWindowSwitchListener != null) {
        localWindowSwitchListener.onShow(paramInt, paramBoolean);
      }
    }
  }

  public synchronized void dispatchHide(int paramInt, boolean paramBoolean)
  {
    Iterator localIterator = this.mListeners.iterator();
    while (localIterator.hasNext())
    {
      WindowSwitchListener localWindowSwitchListener = (WindowSwitchListener)localIterator.next();
      if (localWindowSwitchListener != null) {
        localWindowSwitchListener.onHide(paramInt, paramBoolean);
      }
    }
  }

  /**
   * For MainActivity hosts, the main fragment is shown and the back stack is popped down to the
   * entry named "100", which is kept. The main fragment is uncovered only if something was popped,
   * and mMainFragment must be set by then. MttFunctionActivity hosts are finished. The list is
   * cleared in every case.
   */
  public synchronized void restoreMainFragments()
  {
    Iterator localIterator = this.mFragments.iterator();
    while (localIterator.hasNext())
    {
      FunctionWindow localFunctionWindow = (FunctionWindow)localIterator.next();
      QbActivityBase localQbActivityBase = localFunctionWindow.getActivityBase();
      if ((localQbActivityBase instanceof MainActivity))
      {
        localQbActivityBase.showFragment(this.mMainFragment);
        if (localQbActivityBase.getSupportFragmentManager().popBackStackImmediate(String.valueOf(100), 0)) {
          this.mMainFragment.setWindowVisible(true);
        }
      }
      else if ((localQbActivityBase instanceof MttFunctionActivity))
      {
        localQbActivityBase.finish();
      }
    }
    this.mFragments.clear();
  }

  /** The function window registered last (the one on top), or null. */
  public synchronized FunctionWindow getCurrentFragment()
  {
    return this.mFragments.isEmpty() ? null : (FunctionWindow)this.mFragments.get(this.mFragments.size() - 1);
  }

  public synchronized void unregisterFragment(FunctionWindow paramFunctionWindow)
  {
    if (this.mFragments.contains(paramFunctionWindow)) {
      this.mFragments.remove(paramFunctionWindow);
    }
  }

  public synchronized void registerFragment(FunctionWindow paramFunctionWindow)
  {
    if (!this.mFragments.contains(paramFunctionWindow)) {
      this.mFragments.add(paramFunctionWindow);
    }
  }

  /**
   * Does nothing if no registered window has this id and a live host. Otherwise the fragment is
   * removed using its window id as the tag, then dropped from the list.
   */
  public synchronized void closeFragment(int paramInt)
  {
    FunctionWindow localFunctionWindow = findFragment(paramInt);
    if ((localFunctionWindow == null) || (localFunctionWindow.getActivityBase() == null)) {
      return;
    }
    localFunctionWindow.setWindowVisible(false);
    localFunctionWindow.getActivityBase().removeFragment(String.valueOf(localFunctionWindow.getWindowId()));
    unregisterFragment(localFunctionWindow);
  }

  /**
   * First match wins. Windows without a host are skipped, so closeFragment cannot reach them.
   */
  private synchronized FunctionWindow findFragment(int paramInt)
  {
    for (int i = 0; i < this.mFragments.size(); i++)
    {
      FunctionWindow localFunctionWindow = (FunctionWindow)this.mFragments.get(i);
      if ((localFunctionWindow != null) && (localFunctionWindow.getWindowId() == paramInt) && (localFunctionWindow.getActivityBase() != null)) {
        return localFunctionWindow;
      }
    }
    return null;
  }

  /**
   * Does not add the window to mFragments. findFragment and closeFragment see it only after
   * registerFragment.
   */
  public FunctionWindow addFunctionFragment(QbActivityBase paramQbActivityBase, int paramInt, Intent paramIntent)
  {
    FunctionWindow localFunctionWindow = new FunctionWindow();
    localFunctionWindow.setIntent(paramIntent);
    localFunctionWindow.setWindowId(paramInt);
    paramQbActivityBase.addFragment(localFunctionWindow, true);
    return localFunctionWindow;
  }

  public BrowserFragment getMainFragment()
  {
    return this.mMainFragment;
  }

  public void setMainFragment(BrowserFragment paramBrowserFragment)
  {
    this.mMainFragment = paramBrowserFragment;
  }

  public static abstract interface WindowSwitchListener
  {
    public abstract void onShow(int paramInt, boolean paramBoolean);

    public abstract void onHide(int paramInt, boolean paramBoolean);
  }
}
