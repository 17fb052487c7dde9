/*
 * Contract for the object that hosts a browser tab's pages. Callers drive its lifecycle (show,
 * hide, focus, background, pause) and its navigation (open, post, load with data, back, forward,
 * reload, stop). They also save and restore its state in a Bundle and set display options such as
 * fullscreen, immersive, transparent, night, desktop and preview modes, zoom, swipe and progress.
 * It hands back the PageController objects it holds and the tab's PageState, and the interface
 * itself fixes no call order.
 */
package com.tencent.mtt.browser.page;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;

import com.tencent.common.http.IPostDataBuf;

public abstract interface BrowserWindowCallback
{
  public abstract void attachPage(PageController page, int index);
  
  public abstract boolean canExitApp();
  
  public abstract boolean canGoForward();
  
  public abstract boolean consumeBack(boolean value);
  
  public abstract void destroy();
  
  /**
   * One of four accessors returning a PageController, alongside getCurrentPage, getPageController
   * and getMainPage; each implementation decides which page each of them returns.
   */
  public abstract PageController getActivePage();
  
  public abstract PageController getCurrentPage();
  
  /**
   * Same return type as getPageState further down.
   */
  public abstract PageState getTabState();
  
  public abstract boolean isFullscreen();
  
  public abstract boolean isVisible();
  
  public abstract void loadUrlWithData(String url, String data, String mimeType);
  
  public abstract void onBackground();
  
  public abstract void onFocus();
  
  public abstract void onPageSwitch();
  
  public abstract void onShow();
  
  public abstract void onSwitchOut();
  
  public abstract void openUrl(String url);
  
  public abstract void postData(String url, IPostDataBuf postData);
  
  public abstract boolean onTrackballEvent(MotionEvent event);
  
  public abstract void postMessage(Message message);
  
  public abstract void restoreState2(Bundle state);
  
  public abstract void saveState(Bundle state);
  
  public abstract void setAutoHide(boolean value);
  
  public abstract void setImmersive(boolean value);
  
  public abstract void setPaused(boolean value);
  
  public abstract void setPreviewMode(boolean value);
  
  public abstract void setProgress(int progress);
  
  public abstract void setStatusFlag(boolean value, int flag);
  
  /**
   * Takes a mask beside the flag, where setStatusFlag takes only the flag.
   */
  public abstract void setStatusFlags(boolean value, int flag, int mask);
  
  public abstract void setSwipeEnabled(boolean value);
  
  public abstract void setTabFlag(String url, byte flag);
  
  /**
   * Same arguments as setTabFlag plus a Bundle of data.
   */
  public abstract void setTabFlagWithData(String url, byte flag, Bundle data);
  
  public abstract void setTransparent(boolean value);
  
  public abstract void stopScrolling();
  
  public abstract void onLoadBegin();
  
  public abstract void clearSelection();
  
  public abstract void reload();
  
  public abstract void stopLoading();
  
  public abstract void clearCache();
  
  public abstract void setLoadingPaused(boolean value);

  public abstract PageController getPageController();

  public abstract PageController getMainPage();

  public abstract PageState getPageState();

  public abstract boolean canGoBack();

  /**
   * The smooth argument has the same name and type as the one goBack takes.
   */
  public abstract boolean canGoBack(boolean smooth);

  public abstract void goBack(boolean smooth);

  public abstract boolean isActive();

  public abstract boolean isPageLoading();

  public abstract void onActive();

  public abstract void onHide();

  public abstract void openNewWindow(Message message);

  public abstract void clearCaches();

  public abstract void clearPageState();

  public abstract void pauseTimers();

  public abstract void pauseWebView();

  public abstract void suspendContent();

  public abstract void resumeContent();

  public abstract void setBackgroundMode(boolean background);

  public abstract void setDesktopMode(boolean desktop);

  public abstract void setNightModeEnabled(boolean nightMode);

  public abstract void setPageFocusable(boolean focusable);

  public abstract void setZoom(int scaleStep);

  public abstract void setZoomEnabled(boolean zoom);

  public abstract void updateProgress(PageController page, int progress);

  public abstract void updateScroll(boolean dirty, int delta);
}
