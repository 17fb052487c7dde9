/*
 * Floating view that the user drags inside a rectangle set by setBounds and that snaps to an edge
 * on release. dispatchTouchEvent records raw screen coordinates from down to up and feeds a
 * VelocityTracker. Each move shifts the view by the raw delta through moveWithinBounds, which
 * clamps it inside bounds. An up within 12 px of the down point calls onTap; otherwise snapToEdge
 * animates the view to an edge. The background sits at alpha 128 except while a finger is down
 * (255), and the view listens for screen changes only while attached.
 */
package com.tencent.mtt.browser.page;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;

public abstract class DraggableView
  extends DrawableHost
  implements RotateScreenManager.OnScreenChangeListener
{
  protected int downRawX;
  protected int downRawY;
  protected int lastRawX;
  protected int lastRawY;
  private VelocityTracker velocityTracker;
  /**
   * Kept as left/top/right/bottom in the parent's coordinates; until setBounds runs it is all
   * zero, so moveWithinBounds pins the view at 0,0.
   */
  protected Rect bounds = new Rect();
  /**
   * Set only by a pre-Honeycomb down; while it is false, later moves and ups on those versions are
   * dropped.
   */
  boolean touchStarted = false;
  
  public DraggableView(Context context)
  {
    super(context);
  }
  
  /**
   * Takes a width and height, not right and bottom: setBounds(10, 20, 300, 400) gives right 310
   * and bottom 420.
   */
  public void setBounds(int left, int top, int width, int height)
  {
    this.bounds.left = left;
    this.bounds.top = top;
    this.bounds.right = (left + width);
    this.bounds.bottom = (top + height);
  }
  
  protected abstract void onTap();
  
  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    RotateScreenManager.getInstance().addScreenChangeListener(this);
    if (getBackground() != null) {
      getBackground().setAlpha(128);
    }
    onReady();
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    RotateScreenManager.getInstance().removeScreenChangeListener(this);
    // Reports the view's final position to subclasses before it leaves the window.
    onDragMoved((int)ViewAnimUtils.getX(this), (int)ViewAnimUtils.getY(this));
    super.onDetachedFromWindow();
  }
  
  protected void onReady() {}
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    boolean handled = false;
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      // Before Honeycomb a down counts only when its X lies strictly between the view's X and X +
      // width, and its Y strictly between Y + status bar height and that plus height; otherwise
      // the whole gesture is ignored.
      if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
      {
        int statusBarHeight = DeviceUtils.getStatusBarHeight();
        if ((!(event.getX() > ViewAnimUtils.getX(this))) || (!(event.getX() < ViewAnimUtils.getX(this) + getWidth())) || (!(event.getY() > ViewAnimUtils.getY(this) + statusBarHeight)) || (!(event.getY() < statusBarHeight + ViewAnimUtils.getY(this) + getHeight())))
        {
          this.touchStarted = false;
          // Returns false without calling the superclass, so neither this view nor its children
          // see the event.
          return handled;
        }
        this.touchStarted = true;
      }
      // Recycling any earlier tracker makes each gesture start with fresh velocity samples.
      if (this.velocityTracker != null)
      {
        this.velocityTracker.recycle();
        this.velocityTracker = null;
      }
      this.velocityTracker = VelocityTracker.obtain();
      this.velocityTracker.addMovement(event);
      // Raw coordinates do not depend on the view's own position, which changes during the drag.
      this.lastRawX = this.downRawX = ((int)event.getRawX());
      this.lastRawY = this.downRawY = ((int)event.getRawY());
      if (getBackground() != null) {
        getBackground().setAlpha(255);
      }
      break;
    case MotionEvent.ACTION_UP:
      {
        if ((DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) && (!this.touchStarted)) {
          return handled;
        }
        if (this.velocityTracker != null)
        {
          this.velocityTracker.addMovement(event);
          // Units of 1000 give pixels per second, the unit that snapToEdge's 1300 threshold uses.
          this.velocityTracker.computeCurrentVelocity(1000);
        }
        if (getBackground() != null) {
          getBackground().setAlpha(128);
        }
        this.lastRawX = ((int)event.getRawX());
        this.lastRawY = ((int)event.getRawY());
        // Example: down at (100, 100) and up at (108, 107) give 64 + 49 = 113 < 144, so onTap
        // runs; an up at (110, 107) gives 149, so snapToEdge runs.
        int deltaX = this.downRawX - this.lastRawX;
        int deltaY = this.downRawY - this.lastRawY;
        // A move shorter than 12 px counts as a tap.
        if (deltaX * deltaX + deltaY * deltaY < 144)
        {
          onTap();
          break;
        }
        snapToEdge();
        break;
      }
    case MotionEvent.ACTION_MOVE:
      {
        if ((DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) && (!this.touchStarted)) {
          return handled;
        }
        if (this.velocityTracker != null) {
          this.velocityTracker.addMovement(event);
        }
        int rawX = (int)event.getRawX();
        int rawY = (int)event.getRawY();
        // Only the change since the last event is applied, so the offset between the finger and
        // the view's corner stays fixed.
        moveWithinBounds((int)ViewAnimUtils.getX(this) + (rawX - this.lastRawX), (int)ViewAnimUtils.getY(this) + (rawY - this.lastRawY));
        this.lastRawX = rawX;
        this.lastRawY = rawY;
        break;
      }
    default:
      break;
    }
    // Every event that reaches here also goes to the superclass, so children still receive
    // touches.
    handled = super.dispatchTouchEvent(event);
    return handled;
  }
  
  /**
   * Right and bottom are clamped before left and top, so a view larger than bounds ends at
   * bounds.left and bounds.top. Example: bounds 0 to 300 wide, width 50, x 280 gives x 250.
   */
  protected void moveWithinBounds(int x, int y)
  {
    if (getWidth() + x > this.bounds.right) {
      x = this.bounds.right - getWidth();
    }
    if (x < this.bounds.left) {
      x = this.bounds.left;
    }
    if (getHeight() + y > this.bounds.bottom) {
      y = this.bounds.bottom - getHeight();
    }
    if (y < this.bounds.top) {
      y = this.bounds.top;
    }
    ViewAnimUtils.setX(this, x);
    ViewAnimUtils.setY(this, y);
    invalidate();
  }
  
  protected void onDragMoved(int x, int y) {}
  
  protected void snapToEdge()
  {
    int velocityY = 0;
    int velocityX;
    int speed;
    if (this.velocityTracker != null)
    {
      velocityX = (int)this.velocityTracker.getXVelocity();
      velocityY = (int)this.velocityTracker.getYVelocity();
      speed = (int)Math.sqrt(velocityX * velocityX + velocityY * velocityY);
    }
    else
    {
      velocityX = 0;
      speed = 0;
    }
    int x = (int)ViewAnimUtils.getX(this);
    int y = (int)ViewAnimUtils.getY(this);
    // Speed is the velocity magnitude: velocities (1200, 500) give 1300, which is not above the
    // threshold, so the nearest-edge branch runs.
    if (speed > 1300)
    {
      // Fling: follow the velocity direction until the first edge is reached.
      if (velocityX == 0)
      {
        y = velocityY > 0 ? this.bounds.bottom - getHeight() : this.bounds.top;
      }
      else if (velocityY == 0)
      {
        x = velocityX > 0 ? this.bounds.right - getWidth() : this.bounds.left;
      }
      else
      {
        int distanceX;
        if (velocityX > 0) {
          distanceX = this.bounds.right - getWidth() - x;
        } else {
          distanceX = x - this.bounds.left;
        }
        // shiftX is how far X moves while Y reaches its target edge, and shiftY how far Y moves
        // while X reaches its side; the edge hit first wins. Example: bounds 500x1000, view
        // 100x100 at (100, 100), velocity (1000, 2000): distanceX 300, shiftX 800*0.5 = 400 > 300,
        // so x becomes 400 and y becomes 100 + 600 = 700.
        int shiftX = (int)Math.abs((velocityY > 0 ? this.bounds.bottom - getHeight() - y : y - this.bounds.top) * ((float)velocityX / velocityY));
        int shiftY = (int)Math.abs(distanceX * ((float)velocityY / velocityX));
        if (shiftX > distanceX)
        {
          x = velocityX > 0 ? this.bounds.right - getWidth() : this.bounds.left;
          y = velocityY > 0 ? y + shiftY : y - shiftY;
        }
        else
        {
          x = velocityX > 0 ? x + shiftX : x - shiftX;
          y = velocityY > 0 ? this.bounds.bottom - getHeight() : this.bounds.top;
        }
      }
    }
    else if (Math.min(x - this.bounds.left, this.bounds.right - getWidth() - x) > Math.min(y - this.bounds.top, this.bounds.bottom - getHeight() - y))
    {
      y = y - this.bounds.top < this.bounds.bottom - getHeight() - y ? this.bounds.top : this.bounds.bottom - getHeight();
    }
    else
    {
      x = x - this.bounds.left < this.bounds.right - getWidth() - x ? this.bounds.left : this.bounds.right - getWidth();
    }
    // Animates both axes over 200 ms with a decelerating curve.
    ViewAnimator.animate(this).y((float)y).x((float)x).setDuration(200L).setInterpolator(new DecelerateInterpolator()).start();
  }
}
