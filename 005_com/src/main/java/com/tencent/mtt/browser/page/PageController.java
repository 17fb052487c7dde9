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
  
  public abstract void onFocusLost();
  
  public abstract void onHide();
  
  public abstract boolean onKeyDown(int keyCode, KeyEvent event);
  
  public abstract boolean onKeyUp(int keyCode, KeyEvent event);
  
  public abstract boolean isFunctionAllowed(int mode);
  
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
  
  /*
   * The members below have bodies for pages that don't take part: native pages keep these
   * defaults (the start page has its own active and deactive), and the web page container
   * overrides them.
   */

  public default void active() {}

  public default void deactive() {}

  public default void pause() {}

  public default void resume() {}

  public default void goBack(boolean fromSystem) {}

  public default void goForward() {}

  public default void exitSelection() {}

  public default boolean isSelectionMode() { return false; }

  public default void onEyeShieldChanged() {}

  public default void onImageSettingChanged() {}

  public default boolean canStartSwipe(int direction, boolean canNavigate) { return false; }

  /** Page functions (add to desktop, address bar, ...) are on unless the page turns them off. */
  public default boolean isFunctionEnabled(int id) { return true; }

  public default boolean isHomePage() { return false; }

  /** A native page (drawn by the app, not by the web engine). */
  public default boolean isNativePage() { return true; }

  public default boolean isDestroyed() { return false; }

  /** The page's content when it is one (a pager the start page binds to); null otherwise. */
  public default PageContent getPageContent() { return this instanceof PageContent ? (PageContent) this : null; }

  /** Keeps key focus away from popups while the page holds it. */
  public default boolean isFocusBlocked() { return false; }

  public default boolean isFastPageBlocked() { return false; }

  /** The URL the page really loaded (after redirects). */
  public default String getRealUrl() { return getUrl(); }

  /** Page data handed to the engine for function 9; null when the page has none. */
  public default Object getExtraData() { return null; }

  public default Picture capturePicture(int width, int height, ZoomPolicy policy, int options) {
    return drawPicture(width, height, policy, options);
  }

  public default Picture snapshotVisible(int width, int height, ZoomPolicy policy, int options) {
    return snapshotPicture(width, height, policy, options);
  }

  public default Picture snapshotWholePage(int width, int height, ZoomPolicy policy, int options) {
    return snapshotPicture(width, height, policy, options);
  }

  /**
   * Passed to drawPicture and snapshotPicture together with the target width and height.
   */
  public static enum ZoomPolicy
  {
    RESPECT_NONE,  RESPECT_WIDTH,  RESPECT_HEIGHT,  RESPECT_BOTH;
    
    private ZoomPolicy() {}
  }
}
