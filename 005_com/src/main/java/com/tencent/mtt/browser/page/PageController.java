package com.tencent.mtt.browser.page;

import android.graphics.Picture;
import android.view.KeyEvent;

import com.tencent.mtt.browser.share.ShareInfo2;

/**
 * Operations a browser window performs on its hosted page: drawing to a Picture, navigation,
 * loading, rendering pauses, lifecycle and key handling.
 */
public abstract interface PageController
{
  public abstract Picture drawPicture(int width, int height, ZoomPolicy policy, int options);
  
  public abstract Picture snapshotPicture(int width, int height, ZoomPolicy policy, int options);
  
  public abstract boolean dispatchAction(int action, boolean value);
  
  public abstract boolean canGoBack();
  
  public abstract boolean canGoForward();
  
  public abstract void clearCache();
  
  public abstract void clearSelection();
  
  public abstract void destroy();
  
  public abstract ShareInfo2 getShareInfo();
  
  public abstract String getTitle();
  
  public abstract String getUrl();
  
  public abstract String getOriginalUrl();
  
  public abstract boolean isLoading();
  
  public abstract boolean isActive();
  
  public abstract void loadUrl(String url);
  
  public abstract void onBackground();
  
  public abstract void onFocus();
  
  public abstract void onFocusLost();
  
  public abstract void onHide();
  
  public abstract boolean onKeyDown(int keyCode, KeyEvent event);
  
  public abstract boolean onKeyUp(int keyCode, KeyEvent event);
  
  public abstract boolean onLayoutModeChanged(int mode);
  
  public abstract void onShow();
  
  public abstract boolean pageDown(boolean bottom);
  
  public abstract boolean pageUp(boolean top);
  
  public abstract void pauseRendering();
  
  public abstract void reload();
  
  public abstract void resumeRendering();
  
  public abstract void saveState();
  
  public abstract void setPaused(boolean paused);
  
  public abstract void stopLoading();
  
  public abstract void stopScrolling();
  
  /**
   * Passed to drawPicture and snapshotPicture together with the target width and height.
   */
  public static enum ZoomPolicy
  {
    RESPECT_NONE,  RESPECT_WIDTH,  RESPECT_HEIGHT,  RESPECT_BOTH;
    
    private ZoomPolicy() {}
  }
}
