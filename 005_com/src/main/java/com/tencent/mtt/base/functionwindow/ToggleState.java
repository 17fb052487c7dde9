/*
 * Holds one on/off flag, off at start, which enable and disable set.
 */
package com.tencent.mtt.base.functionwindow;

public class ToggleState
{
  private byte mFlag = 0;

  public void enable()
  {
    this.mFlag = 1;
  }

  public void disable()
  {
    this.mFlag = 0;
  }

  public boolean isEnabled()
  {
    int i = 1;return this.mFlag == i;
  }
}
