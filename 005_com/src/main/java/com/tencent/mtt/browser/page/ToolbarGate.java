/*
 * Lazily created, synchronized singleton that combines a local flag with the stored toolbar
 * preference: isAvailable is true only when the flag is false and the preference is enabled.
 */
package com.tencent.mtt.browser.page;

import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class ToolbarGate
{
  private boolean suppressed = false;
  private static ToolbarGate instance;
  
  private ToolbarGate() {}
  
  public static synchronized ToolbarGate getInstance()
  {
    if (instance == null) {
      instance = new ToolbarGate();
    }
    return instance;
  }
  
  public boolean isAvailable()
  {
    return (!this.suppressed) && (BrowserEngineManager.getInstance().getPrefsStore().isToolbarEnabled());
  }
  
  public void setEnabled(boolean value)
  {
    // Passing true makes isAvailable return false.
    this.suppressed = value;
  }
}
