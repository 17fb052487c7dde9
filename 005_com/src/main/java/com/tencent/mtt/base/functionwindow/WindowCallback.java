/*
 * Hooks a window implements, plus queries for its id, active state, closability and key handling.
 */
package com.tencent.mtt.base.functionwindow;

public abstract interface WindowCallback
{
  public abstract void onShow();

  public abstract void onPrepare();

  public abstract boolean canClose();

  public abstract int getWindowId();

  public abstract boolean isActive();

  public abstract boolean canHandleKey(int command);
}
