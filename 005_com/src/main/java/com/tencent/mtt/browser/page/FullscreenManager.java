/*
 * Singleton that keeps a bit mask of reasons per Window and turns that mask into the window's
 * FLAG_FULLSCREEN, the browser toolbars and listener callbacks. addFlag and removeFlag look up or
 * create a WindowState, where a null window means the current activity's window. A state joins the
 * tracked list on its first addFlag and leaves it once its mask drops to 0. Every change is
 * applied through WindowState.applyFlags, which does nothing while bit 0x40 is set. Only the main
 * activity's window reaches BrowserWindowManager, the toolbars, the hide-bottom setting and the
 * video window. shouldInterceptTouch reads the current mask to claim touches in the content area.
 */
package com.tencent.mtt.browser.page;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.findinpage.FindInPageDialog;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class FullscreenManager
{
  /**
   * Cached state for the main activity's window; only getState sets it, and only when it builds a
   * state whose window is the main one.
   */
  private WindowState activeState = null;
  
  /**
   * Rectangles inside which shouldInterceptTouch never claims a touch.
   */
  private Vector<Rect> excludeRects = new Vector();
  /**
   * States with a non-zero mask: added on their first addFlag and removed by removeFlag when the
   * mask reaches 0.
   */
  private ArrayList<WindowState> states = new ArrayList();
  private static FullscreenManager instance;
  ArrayList<FullscreenListener> listeners = new ArrayList();
  
  private FullscreenManager() {}
  
  public static FullscreenManager getInstance()
  {
    if (instance == null) {
      instance = new FullscreenManager();
    }
    return instance;
  }
  
  /**
   * Returns activeState when its window matches, otherwise a tracked state, otherwise a new state
   * that is not added to states. A null window with no current activity, or one with no window,
   * gives null.
   */
  private WindowState getState(Window window)
  {
    if (window == null)
    {
      Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
      if ((activity == null) || (activity.getWindow() == null)) {
        return null;
      }
      window = activity.getWindow();
    }
    if ((this.activeState == null) || (this.activeState.getWindow() != window))
    {
      Iterator<WindowState> iterator = this.states.iterator();
      while (iterator.hasNext())
      {
        WindowState state = iterator.next();
        if (state.getWindow() == window) {
          return state;
        }
      }
      // Each miss builds a new object, so two lookups of an untracked window return different
      // states until addFlag stores one.
      WindowState created = new WindowState(window);
      if (created.isActive()) {
        this.activeState = created;
      }
      return created;
    }
    return this.activeState;
  }
  
  public void addFlag(Window window, int flag)
  {
    final WindowState state = getState(window);
    if (state != null)
    {
      // Bit 16 on the main window sets hide-bottom and passes the status bar height and screen
      // size to any active video window.
      if ((flag == 16) && (state.isActive()))
      {
        BrowserSettings.getInstance().setHideBottom(true);
        WebPageContainer videoWindow = BrowserEngineManager.getInstance().getActiveVideoWindow();
        if (videoWindow != null) {
          videoWindow.updateFullScreenInfo(true, DeviceUtils.getStatusBarHeight(), DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
        }
      }
      // A window is registered only once; removeFlag drops it when its mask becomes 0, so a later
      // addFlag registers it again along with a new pending runnable.
      if (!this.states.contains(state))
      {
        this.states.add(state);
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if ((activity != null) && (activity.getWindow() == state.getWindow()))
        {
          FunctionWindowManager manager = FunctionWindowManager.getInstance();
          // Clears every flag of this window once the activity has finished.
          manager.addPendingRunnable(manager.getCurrentActivity(), new Runnable()
          {
            @Override
            public void run()
            {
              FullscreenManager.this.removeFlag(state.getWindow(), state.getFlags());
            }
          });
        }
      }
      state.addFlag(flag);
    }
  }
  
  /**
   * Reads the window's real FLAG_FULLSCREEN, not the tracked mask. A device model match returns
   * false first, and a null window with no current activity or window returns true.
   */
  public static boolean canShowStatusBar(Window window)
  {
    if (Build.MODEL.contains("MediaPad 10")) {
      return false;
    }
    if (window == null)
    {
      Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
      if ((activity == null) || (activity.getWindow() == null)) {
        return true;
      }
      window = activity.getWindow();
    }
    // The masked value is either 0 or FLAG_FULLSCREEN, so this is true exactly when it is clear.
    return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN;
  }
  
  public int getFlags(Window window)
  {
    WindowState state = getState(window);
    if (state == null) {
      return 0;
    }
    return state.getFlags();
  }
  
  /**
   * Makes the target's FLAG_FULLSCREEN match the source's, changing the target only when they
   * differ; a null on either side does nothing.
   */
  public void copyFullscreenFlag(Window source, Window target)
  {
    if ((source != null) && (target != null))
    {
      boolean sourceFullscreen = (source.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
      boolean targetFullscreen = (target.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
      if (sourceFullscreen)
      {
        if (!targetFullscreen) {
          target.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
      }
      else if (targetFullscreen) {
        target.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }
  }
  
  /**
   * Whether the toolbar shows: true when the main window's mask lacks 0x20, including an untracked
   * window with mask 0. False with no main activity.
   */
  public boolean isToolbarShown()
  {
    Activity activity = FunctionWindowManager.getInstance().getMainActivity();
    if (activity == null) {
      return false;
    }
    return (getFlags(activity.getWindow()) & 0x20) == 0;
  }
  
  /**
   * Claims touches only when no menu, multi-window view or window animation is showing, and the
   * mask has 0x80 but not 0x40. The band lies strictly between status bar plus top bar and
   * container height minus toolbar. Example: 50, 100, 1900 and 120 give y in (150, 1780).
   */
  public boolean shouldInterceptTouch(MotionEvent event)
  {
    boolean intercept = false;
    if ((!BrowserMenu.isShowing()) && (!MultiWindowManager.isShown()) && (!BrowserWindowManager.getInstance().isInAnimation()))
    {
      int flags = getCurrentFlags();
      if (((flags & 0x40) == 0) && ((flags & 0x80) != 0))
      {
        HomePageView pageView = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
        int height;
        if (pageView != null) {
          height = pageView.getHeight();
        } else {
          height = DeviceUtils.getScreenHeight();
        }
        int statusBarHeight = DeviceUtils.getStatusBarHeight();
        int topBarHeight = BrowserWindowManager.getInstance().getTopBarHeight();
        int toolbarHeight = BrowserDimens.getToolbarHeight();
        float y = event.getY();
        touch: switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
          // Down and move are claimed only without 0x400, inside the band and outside every
          // exclude rectangle.
          if (((flags & 0x400) == 0) && (y > statusBarHeight + topBarHeight) && (y < height - toolbarHeight))
          {
            for (int i = 0; i < this.excludeRects.size(); i++) {
              if (this.excludeRects.elementAt(i).contains((int)event.getX(), (int)y)) {
                // The labelled break leaves the switch with intercept still false.
                break touch;
              }
            }
            intercept = true;
          }
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          if ((y > statusBarHeight + topBarHeight) && (y < height - toolbarHeight))
          {
            for (int i = 0; i < this.excludeRects.size(); i++) {
              if (this.excludeRects.elementAt(i).contains((int)event.getX(), (int)y)) {
                break touch;
              }
            }
            // An up or cancel inside the band clears 0x80 on the current activity's window, even
            // when 0x400 keeps the event unclaimed.
            removeFlag(null, 128);
            if ((flags & 0x400) == 0) {
              intercept = true;
            }
          }
          break;
        default:
          break;
        }
      }
    }
    return intercept;
  }
  
  /**
   * The side effects for 16 mirror addFlag; with no state nothing happens, and the state leaves
   * states only when its whole mask is 0.
   */
  public void removeFlag(Window window, int flag)
  {
    WindowState state = getState(window);
    if (state == null) {
      return;
    }
    if ((flag == 16) && (state.isActive()))
    {
      BrowserSettings.getInstance().setHideBottom(false);
      WebPageContainer videoWindow = BrowserEngineManager.getInstance().getActiveVideoWindow();
      if (videoWindow != null) {
        videoWindow.updateFullScreenInfo(false, DeviceUtils.getStatusBarHeight(), DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
      }
    }
    state.removeFlag(flag);
    if (state.getFlags() == 0) {
      this.states.remove(state);
    }
  }
  
  /**
   * Uses the cached main state; before one exists it looks up the main activity's window, which
   * gives 0 when that window is untracked or there is no main activity.
   */
  public int getCurrentFlags()
  {
    int flags;
    if (this.activeState == null)
    {
      Activity activity = FunctionWindowManager.getInstance().getMainActivity();
      flags = activity != null ? getFlags(activity.getWindow()) : 0;
    }
    else
    {
      flags = this.activeState.getFlags();
    }
    return flags;
  }
  
  /**
   * Holds one window's mask and maps it to that window's fullscreen flag, the toolbars and the
   * listener callbacks.
   */
  class WindowState
  {
    private int flags = 0;
    private Window window;
    
    WindowState(Window window)
    {
      this.window = window;
    }
    
    int getFlags()
    {
      return this.flags;
    }
    
    public Window getWindow()
    {
      return this.window;
    }
    
    void addFlag(int flag)
    {
      // A bit that is already set is not applied again, except when the whole mask is exactly 8:
      // then even addFlag(8) repeats the apply step.
      if (((this.flags & flag) == 0) || (this.flags == 8))
      {
        this.flags |= flag;
        // While 0x40 is set, bits are still recorded but nothing is applied or announced; clearing
        // 0x40 through removeFlag triggers an apply.
        if ((this.flags & 0x40) == 0)
        {
          if (isActive()) {
            BrowserWindowManager.onFlagAdded(flag);
          }
          applyFlags();
        }
      }
    }
    
    void removeFlag(int flag)
    {
      if ((this.flags & flag) != 0)
      {
        // flag ^ 0xFFFFFFFF equals ~flag, so exactly the bits of flag are cleared.
        this.flags &= (flag ^ 0xFFFFFFFF);
        if ((this.flags & 0x40) == 0)
        {
          // 0x80 survives only while one of 0x2, 0x10 or 0x800 is set; once the last of them goes,
          // 0x80 is cleared as well (-129 is ~0x80) and announced.
          if (((this.flags & 0x2) == 0) && ((this.flags & 0x10) == 0) && ((this.flags & 0x800) == 0) && ((this.flags & 0x80) != 0))
          {
            this.flags &= -129;
            BrowserWindowManager.onFlagRemoved(128);
          }
          if (isActive()) {
            BrowserWindowManager.onFlagRemoved(flag);
          }
          applyFlags();
        }
      }
    }
    
    private void applyFlags()
    {
      if ((this.flags & 0x40) != 0) {
        return;
      }
      // shouldApplyFlags returning true means the status bar shows, so FLAG_FULLSCREEN is cleared.
      setWindowFullscreen(getWindow(), shouldApplyFlags());
      // Toolbars sync only for the main window and only once the engine has a window manager;
      // listeners below are told about every window.
      if ((isActive()) && (BrowserEngineManager.getInstance().hasWindowManager()))
      {
        applyToolbarState(!showsBars());
        syncNavigation();
      }
      // Iterating a clone lets a listener add or remove listeners during its callback.
      Iterator<FullscreenListener> iterator = ((ArrayList<FullscreenListener>)FullscreenManager.this.listeners.clone()).iterator();
      while (iterator.hasNext()) {
        iterator.next().onFlagsChanged(this.window, this.flags);
      }
    }
    
    private void applyToolbarState(boolean fullscreen)
    {
      HomePageView pageView = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
      if (pageView != null)
      {
        WebPageView tab = pageView.getCurrentTab();
        if (tab != null)
        {
          // Entering also resets the toolbars with updateToolbars(false, false, 0); leaving relies
          // on exitFullscreen alone.
          if (fullscreen)
          {
            BrowserWindowManager.getInstance().enterFullscreen(tab.getCurrentPage());
            BrowserWindowManager.getInstance().updateToolbars(false, false, 0);
          }
          else
          {
            BrowserWindowManager.getInstance().exitFullscreen(tab.getCurrentPage());
          }
        }
      }
    }
    
    /**
     * Compares by identity with the main activity's window on each call, so the answer follows any
     * change of main activity.
     */
    public boolean isActive()
    {
      Activity activity = FunctionWindowManager.getInstance().getMainActivity();
      return (activity != null) && (activity.getWindow() == this.window);
    }
    
    /**
     * Passing true clears FLAG_FULLSCREEN and false sets it; after a real change any existing
     * find-in-page dialog is shown again.
     */
    private void setWindowFullscreen(Window window, boolean showStatusBar)
    {
      boolean hide = !showStatusBar;
      if ((window != null) && (window.getAttributes() != null))
      {
        int windowFlags = window.getAttributes().flags;
        // Only touch the window when its fullscreen flag differs from the wanted state.
        if (((!hide) || ((windowFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)) && ((hide) || ((windowFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)))
        {
          if (hide) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          }
          if (FindInPageDialog.getInstance() != null) {
            FindInPageDialog.getInstance().show();
          }
        }
      }
    }
    
    /**
     * Order decides the result. 0x1, or 0x1000 in landscape, hides the status bar for any window.
     * On the main window 0x4 or 0x800 hides it, then 0x80 shows it, else 0x10 hides it; other
     * windows hide it only on 0x200. Example: main mask 0x90 (0x80 and 0x10) gives true.
     */
    private boolean shouldApplyFlags()
    {
      if (((this.flags & 0x1) != 0) || (((this.flags & 0x1000) != 0) && (DeviceUtils.isLandscape()))) {
        return false;
      }
      if (isActive())
      {
        if (((this.flags & 0x4) != 0) || ((this.flags & 0x800) != 0)) {
          return false;
        }
        if ((this.flags & 0x80) != 0) {
          return true;
        }
        return (this.flags & 0x10) == 0;
      }
      return (this.flags & 0x200) == 0;
    }
    
    private void syncNavigation()
    {
      // isToolbarShown reads the main window's mask, so bit 0x20 alone decides the value passed
      // here.
      boolean hidden = !FullscreenManager.this.isToolbarShown();
      BrowserEngineManager.getInstance().getWindowManager().updateToolbarVisibility(hidden);
    }
    
    /**
     * Whether the bars show; order decides the result. 0x1 and 0x20 rule them out, then 0x80 (the
     * menu closed by its key) or 0x400 bring them, then 0x2, 0x800, 0x10 (video full screen) or
     * 0x8 rule them out. A mask of 0 gives true.
     */
    private boolean showsBars()
    {
      if (((this.flags & 0x1) != 0) || ((this.flags & 0x20) != 0)) {
        return false;
      }
      if ((this.flags & 0x80) != 0) {
        return true;
      }
      if ((this.flags & 0x400) != 0) {
        return true;
      }
      if (((this.flags & 0x2) != 0) || ((this.flags & 0x800) != 0) || ((this.flags & 0x10) != 0) || ((this.flags & 0x8) != 0)) {
        return false;
      }
      return true;
    }
  }
  
  public static abstract interface FullscreenListener
  {
    /**
     * Receives the window and its whole mask after each applied change, including changes that
     * leave FLAG_FULLSCREEN as it was.
     */
    public abstract void onFlagsChanged(Window window, int flags);
  }
}
