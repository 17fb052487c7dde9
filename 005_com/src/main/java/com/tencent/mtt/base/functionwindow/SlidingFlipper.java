/*
 * Implements a page stack on a ViewFlipper: the last child is the current page, the one below it
 * is the previous page, and a finger drag or an animated call slides them apart. Touches pass
 * through dispatchTouchEvent and onInterceptTouchEvent, which asks shouldStartDrag whether to take
 * the gesture. onTouchEvent then translates both pages while the finger moves and hands the
 * release offset to finishDrag. finishDrag, slideToPrevious and animateNext start the shared
 * Scroller; computeScroll turns its position into translations each frame and, once it stops,
 * finishSlide settles views and resets state. ProgressCallback listeners receive onStart,
 * onSelect, onProgress and onSwitch along the way, and SlideClipListener, registered first, clips
 * the previous page to the strip left uncovered.
 */
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.ViewFlipper;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.uifw2.base.ui.animation.AnimateMode;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;
import com.tencent.mtt.uifw2.base.ui.widget.CanvasDrawListener;
import com.tencent.mtt.uifw2.base.ui.widget.ProgressCallback;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollChecker;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens for screen changes so sizes follow rotation, and exposes itself to ScrollChecker as
 * a scrollable view.
 */
public class SlidingFlipper extends ViewFlipper implements RotateScreenManager.OnScreenChangeListener,
    ScrollChecker.Scrollable {
    /**
     * When useAnimation is on, a touch must go down within this many pixels of the left edge (or
     * of the right edge, with an EdgeCallback) to start a drag; setWidth, useSpecialEdge and
     * resetEdgeWidth reload it from dimension resources.
     */
    private int edgeWidth = 0;  // 可以开始侧滑的边缘宽度
    /**
     * Recorded on ACTION_DOWN in onInterceptTouchEvent; every drag distance is measured from here
     * and from downY.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * Static, so each constructor overwrites it with its own context's scaled slop and all
     * instances share the latest value; the 30 applies only until the first construction.
     */
    private static int touchSlop = 30;
    /**
     * Drives every settle animation; its signed X or Y runs between 0 and minus the page size, and
     * computeScroll uses the absolute value as the current page's translation.
     */
    private Scroller scroller;
    /**
     * Obtained lazily on the first touch event and recycled at the end of finishDrag, so the fling
     * checks see only the gesture being released.
     */
    private VelocityTracker velocityTracker;
    private Matrix matrix;
    private Drawable topMask;
    private Drawable leftMask;
    private Paint paint;
    private Rect maskRect;

    /**
     * Shade drawn over the strip left of the current page; stays null if loading runs out of
     * memory, and dispatchDraw then skips it.
     */
    private Drawable maskDrawable;

    /**
     * Normally the last child, with previousView the one below it; after a back slide finishSlide
     * moves both references one child down without removing any child.
     */
    View currentView;
    View previousView;
    /**
     * Percentage of the page size travelled, kept between 0 and 100; onTouchEvent computes it with
     * integer division, computeScroll with floats, and for forward or reversed slides
     * computeScroll counts how far the entering page has come in.
     */
    private float progress = 0;     // 当前动画进度
    /**
     * Translation in pixels of the current page, also read by dispatchDraw for the shade width and
     * by SlideClipListener for the clip edge.
     */
    int offsetX = 0;                // 水平偏移
    int offsetY = 0;                // 垂直偏移
    /**
     * Scroller position caught by startDragIfReady when a touch grabs a running animation; added
     * to the finger distance so the page continues from where it stopped, and reset to 0 on
     * release.
     */
    private int scrollBase = 0;
    boolean horizontal = true;      // 是否左右滑动
    private int screenHeight = DeviceUtils.getScreenHeight();     // 屏幕高度
    private int screenWidth = DeviceUtils.getScreenWidth();      // 屏幕宽度
    /**
     * The previous page moves at this fraction of the current page's speed. With width 1080,
     * slideDistance is 378, and the previous page's translation -(378 - offsetX*0.35) goes from
     * -378 at offset 0 to 0 at 1080, so it lands exactly when the current page leaves.
     */
    private float ratio = 0.35f;            // 背后页面移动比例
    private int slideDistance = (int)((float)screenWidth * ratio);          // 移动距离
    /**
     * Taken as a fraction of the shorter screen side, e.g. 540 px on 1080x1920: below it a forward
     * fling is needed to finish the slide, above it a backward fling is needed to cancel.
     */
    private float flingRatio = 0.5f;        // 判定释放拖动之后的动作的最小比例 50%
    /**
     * Even a fast fling finishes the slide only past this fraction of the shorter side, 216 px on
     * 1080x1920.
     */
    private float minFlingRatio = 0.2f;     // 判定高速滑动的最短滑动比例 20%
    /**
     * Compared with VelocityTracker readings computed per 1000 ms, so it is in pixels per second.
     */
    private int deleteVelocity = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.list_delete_velocity);     // 删除的速度
    /**
     * True from the moment shouldStartDrag or startDragIfReady takes the gesture until the release
     * hands it to finishDrag.
     */
    private boolean dragging = false;        // 是否正在拖动
    /**
     * Lets onTouchEvent fire applyOrientation and onStart once per drag; reset on each release.
     */
    private boolean firstMove = true;       // 第一次滑动
    /**
     * Set through setInterceptEnabled; while true, shouldStartDrag leaves every edge or scroll
     * decision to resolveDrag.
     */
    private boolean dragLocked = false;     // 拖动锁定
    private boolean pendingDrag = false;    // 挂起的拖动标志
    private boolean touchLocked = false;

    boolean slideEnabled = true;
    /**
     * When false and exactly two children remain, a drag neither moves the pages nor finishes, and
     * dispatchDraw skips the shade.
     */
    boolean keepLastPage = true;
    /**
     * In the non-animation path the first qualifying move, after construction or after a release
     * taken during a drag, is refused, and the flag then clears.
     */
    private boolean skipIntercept = true;           // 是否略过拦截(第一次拦截)
    /**
     * Milliseconds for every startScroll; set to 300 in the constructor.
     */
    private int animDuration;              // 滚动时长
    private boolean pendingRelease = false;
    private Context appContext;                     // 运行环境
    /**
     * Asked only once per slide cycle (guarded by firstCheck) whether a right-edge drag may start;
     * the answer stays in edgeReached until finishSlide.
     */
    public EdgeCallback edgeCallback; // 边界检测
    private boolean stackedMode = false;            // 堆叠模式
    private boolean skipStats = false;
    public boolean useAnimation = false;
    /** Page views may be kept and shown again instead of being built anew. */
    public boolean reuseAllowed = true;
    public boolean suppressed = false;
    private boolean edgeReached = false;
    private boolean firstCheck = true;  // 第一次滑动检测
    /**
     * Set when a drag starts at the right edge: the top page then comes in from the right instead
     * of leaving, completion is reported as direction 2, and fling velocities are checked with
     * opposite signs.
     */
    private boolean reversed = false;   // 是否反向
    public boolean interceptable = true;
    /**
     * Notified in insertion order; initialize adds SlideClipListener before any caller can, so it
     * always runs first.
     */
    List<ProgressCallback> listeners = new ArrayList<ProgressCallback>();
    /**
     * Also 1 during a live drag and -1 when idle; finishSlide and uiHandler put it back to -1.
     */
    int direction = -1; // 0=回退 1=否 2=前进
    private boolean pinned = false;
    private boolean noSlide = false;
    private boolean keepEdge = true;
    public boolean animating = false;
    private boolean finishPending = false;
    private boolean maskVisible = false;        // 是否模板可见
    public boolean showMasks = false;           // 是否显示阴影
    boolean ready = true;
    public boolean sliding = false;                         // 是否正在滑动
    /**
     * Message 1 puts the previous page back at zero translation and hides it. Message 3 reports
     * the pending direction to every listener, then switches through ViewFlipper for back or
     * forward, or posts message 1 for a cancel, and clears direction.
     */
    Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
            case 1:
                // Needs both pages tracked; after removeAllViews neither is, and the message does
                // nothing.
                if (previousView != null && currentView != null) {
                    ViewAnimUtils.setTranslationX(previousView, 0);
                    previousView.setVisibility(GONE);
                }
                break;
            case 3: {
                for (ProgressCallback callback : listeners) {
                    callback.onSwitch(direction, true);
                }
                switch (direction) {
                case 0:
                    showPreviousPage();
                    break;
                case 1:
                    uiHandler.sendEmptyMessage(1);
                    break;
                case 2:
                    showNextPage();
                }
                direction = -1;
            }
            break;
            default:break;
            }
        }
    };

    /**
     * When true, the non-animation path of shouldStartDrag skips the ScrollChecker test and takes
     * the drag.
     */
    private boolean touchConsumed = false;  // 触摸事件是否被消费
    /**
     * Set from slideToPrevious's onRelease argument and restored to true by finishSlide; while
     * false with slideEnabled on, a touch on a running slide does not try to grab it.
     */
    private boolean animateOnRelease = true;
    /**
     * True while computeScroll is applying a running Scroller; cleared when it stops or when a new
     * drag or animation starts.
     */
    boolean scrolling = false;
    /**
     * Offset the current release or animation started from: 0 for an animated back slide, the full
     * width for a forward one.
     */
    int pendingOffset = 0;
    private boolean masksHidden = false;

    public SlidingFlipper(Context context) {
        super(context);
        // Must run first: every slide path dereferences scroller and clipper without null checks.
        initialize(context);
        appContext = context;
        animDuration = 300;
        edgeWidth = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.common_gesture_edge);; // 默认边缘宽度（开始侧滑的区域）
        // Overwrites the shared static default for all instances.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop(); // 触发滑动时需要满足的最小偏移
        // Picks which rules shouldStartDrag and onTouchEvent apply: when true, drags start only at
        // the screen edges and a running slide cannot be grabbed.
        useAnimation = BrowserEngineManager.getInstance().getPrefsStore().isAnimationEnabled();
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Recomputes the parallax distance from the new width, e.g. 720 gives 252, and reloads the
     * default edge width, dropping a special edge set earlier.
     */
    public void setWidth(int width) {
        screenWidth = width;
        slideDistance = (int)((float)screenWidth * ratio);
        edgeWidth = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.common_gesture_edge);;
    }

    /**
     * Stays in effect until resetEdgeWidth or setWidth restores the common edge.
     */
    public void useSpecialEdge() {
        edgeWidth = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.special_gesture_edge);;
    }

    public void resetEdgeWidth() {
        edgeWidth = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.common_gesture_edge);;
    }

    /**
     * Passing true hands drag decisions to resolveDrag, that is to pendingDrag.
     */
    public void setInterceptEnabled(boolean enabled) {
        dragLocked = enabled;
    }

    public void addListener(ProgressCallback callback) {
        listeners.add(callback);
    }

    /**
     * Grabs a slide that is still animating: it stops the Scroller where it is, keeps that
     * position in scrollBase and pins the current page there, so later moves add the finger
     * distance to it. With fewer than two children it returns false and leaves the animation
     * running.
     */
    private boolean startDragIfReady() {
        boolean ready = prepareViews(); // 准备前一页和当前页
        if (ready) {
            dragging = true;
            scroller.forceFinished(true);
            scrolling = false;
            wasReleased = false;
            scrollBase = Math.abs(scroller.getCurrX());
            ViewAnimUtils.setTranslationX(currentView, scrollBase);
        }
        return ready;
    }

    /**
     * Receives the gesture once onInterceptTouchEvent has taken it or no child handled it. Down
     * may catch an animation; move translates both pages and reports progress; up or cancel
     * computes the release offset for finishDrag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev){
        boolean handled = true;
        // Every event is added, the down included, so the fling speed at release covers the whole
        // gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int x = (int)ev.getX();
        int y = (int)ev.getY();
        int dx, dy, offset; // 拖动偏移
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchConsumed = false;
            // With the animation preference on, a running slide refuses the touch. Otherwise a
            // back or cancel slide under 90% progress is caught and turned into a drag, while a
            // forward slide runs to its end.
            if (!sliding || !slideEnabled || animateOnRelease) {
                if (useAnimation) {
                    if (sliding) {
                        handled = false;
                    }
                } else {
                    if (sliding && (int) progress < 90 && direction != 2) {
                        handled = startDragIfReady();
                    }
                }
            }
            break;
        case MotionEvent.ACTION_MOVE: {
            dx = x - downX;
            dy = y - downY;
            // Until a drag has started, each move must pass shouldStartDrag; a refusal leaves the
            // event unhandled.
            if (!dragging & !sliding && direction != 2) {
                if (!shouldStartDrag(dx, dy)) {
                    handled = false;
                    break;
                }
            }
            // Subtracting touchSlop makes the page start from 0 at the move that crossed the slop,
            // e.g. slop 24 and dx 100 give offsetX 76.
            offsetX = scrollBase + dx - touchSlop;
            offsetY = scrollBase + dy - touchSlop;
            // For a right-edge drag the offset is the finger distance taken as a positive value:
            // from rest, dx -200 gives 200. After a caught slide it is counted from the caught
            // position, measured from the far edge.
            if (reversed) {
                if (scrollBase == 0) {
                    offsetX = Math.abs(dx);
                    offsetY = Math.abs(dy);
                }
                else {
                    offsetX = Math.abs(-dx + (screenWidth - scrollBase));
                    offsetY = Math.abs(-dy + (screenHeight - scrollBase));
                }
            }
            // Only the axis being slid keeps a value, and a negative offset is clamped to 0.
            if (!(offsetX >= 0 && horizontal)) {
                offsetX = 0;
            }
            if (!(offsetY >= 0 && !horizontal)) {
                offsetY = 0;
            }
            if (dragging) {
                boolean ready = prepareViews(); // 准备前一页和当前页
                if (!ready) {
                    handled = false;
                    break;
                }
                // A single page has nothing to reveal, so no start callbacks fire for it.
                if (!hasSingleChild()) {
                    if (firstMove) {
                        firstMove = false;
                        if (!skipStats) {
                            // Paired with releaseOrientation in finishSlide; both are skipped when
                            // skipStats is set.
                            BrowserEngineManager.getInstance().getFeatureSettings().applyOrientation(null, 5, 2);
                        }
                        for (ProgressCallback callback : listeners) {
                            callback.onStart();
                        }
                    }
                }
                int realOffsetX = Math.abs(offsetX);
                int realOffsetY = Math.abs(offsetY);
                if (horizontal) {
                    // Integer percentage, e.g. an offset of 540 on width 1080 gives 50; above 100
                    // only when the finger passes the far edge, and the offset is then pinned to
                    // the full size.
                    progress = Math.abs(realOffsetX * 100 / screenWidth);
                }
                else {
                    progress = Math.abs(realOffsetY * 100 / screenHeight);
                }
                // Marks the drag as undecided until release.
                direction = 1;
                if (progress > 100) {
                    if (horizontal) {
                        offsetX = screenWidth; // 限制在屏幕范围
                    }
                    else {
                        offsetY = screenHeight; // 限制在屏幕范围
                    }
                    progress = 100;
                }
                else
                if (progress < 0) {
                    progress = 0;
                }
                // In stacked mode the pages move only with at least three children.
                if (stackedMode) {
                    if (getChildCount() > 2) {
                        if (horizontal) {
                            ViewAnimUtils.setTranslationX(currentView, offsetX);
                            ViewAnimUtils.setTranslationX(previousView, -(int) (slideDistance - offsetX * ratio));
                        } else {
                            ViewAnimUtils.setTranslationY(currentView, offsetY);
                            ViewAnimUtils.setTranslationY(previousView, -(int) ((int) (screenHeight * ratio) - offsetY * ratio));
                        }
                        // Rebinds on every move so clipping follows whichever view is currently
                        // second from the top.
                        clipper.bind(previousView);
                        invalidate();
                        for (ProgressCallback callback : listeners) {
                            callback.onProgress(progress, direction);
                        }
                    }
                }
                else
                {
                    // Converts the distance into a translation from the right edge so the top page
                    // slides in; width 1080 and distance 200 give 880.
                    if (reversed) {
                        if (horizontal) {
                            offsetX = screenWidth - offsetX;
                        }
                        else {
                            offsetY = screenHeight - offsetY;
                        }
                    }
                    // With keepLastPage off, a drag on the last two pages is not drawn.
                    if (keepLastPage || getChildCount() != 2) {
                        if (horizontal) {
                            ViewAnimUtils.setTranslationX(currentView, offsetX);
                            ViewAnimUtils.setTranslationX(previousView, -(int) (slideDistance - offsetX * ratio));
                        } else {
                            ViewAnimUtils.setTranslationY(currentView, offsetY);
                            ViewAnimUtils.setTranslationY(previousView, -(int) ((int) (screenHeight * ratio) - offsetY * ratio));
                        }
                        clipper.bind(previousView);
                        invalidate();
                        for (ProgressCallback callback : listeners) {
                            callback.onProgress(progress, direction);
                        }
                    }
                }
            }
            break;
        }
        // Cancel is handled like up, so an interrupted drag still settles through finishDrag.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            touchConsumed = false;
            if (horizontal) {
                // Same formula as in the move case, recomputed from this event and capped at the
                // page size; zero or negative values reach finishDrag, which treats them as a
                // cancel.
                offset = (int)ev.getX() - downX + scrollBase - touchSlop;
                if (reversed) {
                    if (scrollBase == 0) {
                        offset = Math.abs((int)ev.getX() - downX);
                    }
                    else {
                        offset = Math.abs(-((int)ev.getX() - downX) + (screenWidth - scrollBase));
                    }
                }
                if (offset > screenWidth) offset = screenWidth;
            }
            else {
                offset = (int)ev.getY() - downY + scrollBase - touchSlop;
                if (reversed) {
                    if (scrollBase == 0) {
                        offset = Math.abs((int)ev.getY() - downY);
                    }
                    else {
                        offset = Math.abs(-((int)ev.getY() - downY) + (screenHeight - scrollBase));
                    }
                }
                if (offset > screenHeight) offset = screenHeight;
            }
            // Consumed here; the next caught animation sets it again.
            scrollBase = 0;
            firstMove = true;
            if (dragging)
            {
                boolean ready = prepareViews();
                if (!ready) {
                    handled = false;
                    break;
                }
                else
                if (getChildCount() == 2 && !keepLastPage) {
                    break;
                }
                dragging = false;
                finishDrag(offset);
            }
            break;
        }
        return handled;
    }

    private SlideClipListener clipper;

    /**
     * Takes the top two children as the current and previous pages and shows both, so the previous
     * page is visible behind the slide. It returns false with fewer than two children, because
     * getChildAt returns null for an out-of-range index.
     */
    private boolean prepareViews() {
        currentView = getChildAt(getChildCount() - 1);
        previousView = getChildAt(getChildCount() - 2);
        if (currentView != null && previousView != null) {
            currentView.setVisibility(VISIBLE);
            previousView.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

    /*************************** 向前翻页 ******************************/
    /**
     * 直接显示前页
     */
    public void showPreviousPage() {
        // Uses ViewFlipper's own switch without any slide, unlike the showPrevious override.
        super.showPrevious();
    }

    /**
     * Routes ViewFlipper callers to the animated back slide.
     */
    @Override
    public void showPrevious() {
        animatePrevious(true);
    }

    /**
     * Animated: the Scroller runs X from 0 to minus the width, so the current page's translation
     * grows to the full width and it leaves to the right while the previous page follows with
     * parallax; computeScroll calls finishSlide when it stops. Not animated: finishSlide(false)
     * runs at once. With exactly one child it does nothing.
     */
    public void slideToPrevious(boolean animate, boolean onRelease) {
        if (getChildCount() - 1 == 0) return;
        if (animate) {
            sliding = true;
            animateOnRelease = onRelease;
            for (ProgressCallback callback : listeners) {
                callback.onSelect(0);
            }
            currentView = getChildAt(getChildCount() - 1);
            previousView = getChildAt(getChildCount() - 2);
            clipper.bind(previousView);
            if (previousView != null && currentView != null) {
                previousView.setVisibility(VISIBLE);
                currentView.setVisibility(VISIBLE);
                direction = 0;
                if (!skipStats) {
                    BrowserEngineManager.getInstance().getFeatureSettings().applyOrientation(null, 5, 2);
                }
                scrolling = false;
                wasReleased = false;
                pendingOffset = 0;
                if (horizontal) {
                    scroller.startScroll(0, 0, -screenWidth, 0, animDuration);
                } else {
                    scroller.startScroll(0, 0, 0, -screenHeight, animDuration);
                }
                invalidate();
            }
        } else {
            direction = 0;
            if (getChildCount() >= 2) {
                previousView = getChildAt(getChildCount() - 2);
                currentView = super.getChildAt(getChildCount() - 1);
                if (previousView != null) {
                    previousView.setVisibility(VISIBLE);
                    previousView.invalidate();
                    finishSlide(false);
                }
            }
        }
    }

    /**
     * Same as slideToPrevious with onRelease true, so a touch can still catch the running slide.
     */
    public void animatePrevious(boolean animate) {
        slideToPrevious(animate, true);
    }


    /*************************** 向后翻页 ******************************/
    /**
     * 直接显示下页
     */
    public void showNextPage() {
        super.showNext();
    }

    @Override
    public void showNext() {
        animateNext(true);
    }

    /**
     * Only toggles slideEnabled, which gates drags in shouldStartDrag and the catching of running
     * slides on touch-down.
     */
    public void setWrapAround(boolean wrap) {
        slideEnabled = wrap;
    }

    /**
     * Animated: the Scroller runs from minus the width to 0, so the top page enters from the right
     * while progress, counted as width minus position, rises to 100. Not animated:
     * finishSlide(false) runs at once and needs only the current page.
     */
    public void animateNext(boolean animate) {
        if (animate) {
            sliding = true;
            for (ProgressCallback callback : listeners) {
                callback.onSelect(2);
            }
            previousView = getChildAt(getChildCount() - 2);
            currentView = getChildAt(getChildCount() - 1);
            if (currentView == null || previousView == null) return;
            clipper.bind(previousView);
            previousView.setVisibility(VISIBLE);
            currentView.setVisibility(VISIBLE);
            direction = 2;
            if (!skipStats) {
                BrowserEngineManager.getInstance().getFeatureSettings().applyOrientation(null, 5, 2);
            }
            scrolling = false;
            wasReleased = false;
            pendingOffset = screenWidth;
            if (horizontal) {
                scroller.startScroll(-screenWidth, 0, screenWidth, 0, animDuration);
            } else {
                scroller.startScroll(0, -screenHeight, 0, screenHeight, animDuration);
            }
            invalidate();
        } else {
            direction = 2;
            currentView = getChildAt(getChildCount() - 1);
            if (currentView != null) {
                currentView.setVisibility(VISIBLE);
                if (super.getChildCount() > 1) {
                    previousView = super.getChildAt(getChildCount() - 2);
                }
                finishSlide(animate);
            }
        }
    }

    /**
     * Returns the tracked page rather than ViewFlipper's displayed child; null before any slide or
     * drag sets it, and after removeAllViews.
     */
    @Override
    public View getCurrentView() {
        return currentView;
    }

    /**
     * Makes dragging match pendingDrag and returns it.
     */
    private boolean resolveDrag() {
        if (pendingDrag) {
            dragging = true;
            return true;
        }
        dragging = false;
        return false;
    }

    /**
     * On down, stores the start point and resets per-gesture flags, taking the gesture at once if
     * a slide is animating so onTouchEvent can catch it. Up or cancel during a drag are taken so
     * the release reaches finishDrag. Every move is decided by shouldStartDrag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            touchStarted = false;
            touchConsumed = false;
            consumedOnMove = false;
            downX = (int)ev.getX();
            downY = (int)ev.getY();
            if (sliding && slideEnabled) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                skipIntercept = true;
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            touchConsumed = false;
            if (dragging) {
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            return shouldStartDrag((int)ev.getX() - downX, (int)ev.getY() - downY);
        }
        return false;
    }

    /**
     * Used only in flingMode: the first qualifying move sets touchStarted, moveCount counts the
     * next one, and shouldStartDrag refuses both. consumedOnMove blocks drags until the next down.
     */
    boolean touchStarted = false;
    int moveCount = 0;
    boolean consumedOnMove = true;
    private boolean flagAs = true;

    /**
     * Checks in order that swiping is enabled, interception is allowed, the motion points forward
     * along the slide axis, and the motion is past the touch slop. It then applies the flingMode
     * delay, followed by either the edge rules (useAnimation) or the scroll rules. Most paths also
     * set dragging to the returned value.
     */
    private boolean shouldStartDrag(int dx, int dy) {
        boolean result = false;
        if (!slideEnabled) {
            dragging = false;
        }
        else
        if (!interceptable) {
            return result;
        }
        else
        if ((horizontal && dx < Math.abs(dy) * 3) || pinned || noSlide || consumedOnMove) {
            dragging = false;
        }
        else {
            if (horizontal) {
                if (dx < touchSlop) {
                    dragging = false;
                    return result;
                }
            }
            else
            if (dy < touchSlop) {
                dragging = false;
                return result;
            }
            // Example: the first two moves past the slop are refused and the third is judged by
            // the rules below, unless a child handled one of them and set consumedOnMove.
            if (flingMode && !touchStarted) {
                moveCount = 0;
                touchStarted = true;
            }
            else
            if (flingMode && touchStarted && moveCount < 1) {
                moveCount ++;
                return result;
            }
            else
            if (useAnimation) {
                // Left-edge start; outside stacked mode a single page is refused since nothing
                // lies beneath it.
                if (downX < edgeWidth) {
                    if (dragLocked) {
                        return resolveDrag();
                    }
                    else
                    if (!stackedMode && hasSingleChild()) {
                        dragging = false;
                    }
                    else {
                        dragging = true;
                        result = true;
                    }
                } else
                if (downX > screenWidth - edgeWidth) {
                    if (edgeCallback != null && firstCheck) {
                        firstCheck = false;
                        edgeReached = edgeCallback.canStartSlide();
                    }
                    if (dragLocked) {
                        return resolveDrag();
                    } else if (edgeReached) {
                        reversed = true;
                        dragging = true;
                        result = true;
                    }
                    else {
                        dragging = false;
                    }
                }
                else {
                    // A start away from both edges never drags in this mode.
                    dragging = false;
                }
            }
            else {
                // Without the animation preference a drag may start anywhere, subject to the
                // checks below.
                if (!stackedMode && hasSingleChild()) {
                    dragging = false;
                }
                else
                if (dragLocked) {
                    return resolveDrag();
                }
                else
                if (skipIntercept) {
                    skipIntercept = false;
                    dragging = false;
                }
                else
                if (getChildCount() == 2 && !keepLastPage) {
                    dragging = false;
                }
                else { // 检测当前位置是否可以滚动，如果可以滚动则不阻止
                    if (horizontal) {
                        if (!touchConsumed && ScrollChecker.canScroll(this, false, false, dx, downX + dx, downY + dy)) {
                            dragging = false;
                            return result;
                        }
                    } else {
                        if (!touchConsumed && ScrollChecker.canScroll(this, false, true, dy, downX + dx, downY + dy)) {
                            dragging = false;
                            return result;
                        }
                    }
                    dragging = true;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Called by the framework during drawing. While the Scroller runs, it turns the position into
     * translations for both pages, updates progress, notifies listeners and invalidates for
     * another frame. When the Scroller stops with no drag active, finishSlide runs once, and
     * dispatchLocked blocks touches until a posted runnable clears sliding.
     */
    @Override
    public void computeScroll() {
        long time = System.currentTimeMillis();
        if (scroller.computeScrollOffset()) {
            int nX = 0;
            int nY = 0;
            // 重新更新当前的偏移
            if (horizontal) {
                // Scroller coordinates are zero or negative, and their absolute value is the
                // translation. Halfway through a back slide on width 1080, currX -540 gives
                // offsetX 540 and progress 50.
                nX = Math.abs(scroller.getCurrX());
                offsetX = nX;
                progress = Math.abs(nX * 100.0f / screenWidth);
                if (direction == 2 || reversed) {
                    progress = Math.abs((screenWidth - nX) * 100.0f / screenWidth);
                }
            } else {
                nY = Math.abs(scroller.getCurrY());
                offsetY = nY;
                progress = Math.abs((float) nY * 100.0f / screenHeight);
                if (direction == 2 || reversed) {
                    progress = Math.abs((screenHeight - nY) * 100.0f / screenHeight);
                }
            }
            // 滑动当前页面
            if (currentView != null) {
                if (horizontal) {
                    ViewAnimUtils.setTranslationX(currentView, offsetX);
                } else {
                    ViewAnimUtils.setTranslationY(currentView, offsetY);
                }
            }
            // 滑动前一个页面
            if (stackedMode) {
                if (previousView != null) {
                    if (horizontal) {
                        ViewAnimUtils.setTranslationX(previousView, -(int) (slideDistance - offsetX * ratio));
                    } else {
                        ViewAnimUtils.setTranslationY(previousView, -(int) ((int) (screenHeight * ratio) - offsetY * ratio));
                    }
                }
            } else {
                if (previousView != null) {
                    if (horizontal) {
                        ViewAnimUtils.setTranslationX(previousView, -(int) (slideDistance - offsetX * ratio));
                    } else {
                        ViewAnimUtils.setTranslationY(previousView, -(int) ((int) (screenHeight * ratio) - offsetY * ratio));
                    }
                }
            }
            for (ProgressCallback callback : listeners) {
                callback.onProgress(progress, direction);
            }
            scrolling = true;
            invalidate();
        } else { // 如果已经滚动完成
            scrolling = false;
            wasReleased = false;
            // 重置状态
            if (!dragging && sliding && !dispatchLocked) {
                offsetX = 0;
                offsetY = 0;
                finishSlide(true);
                // When finishPending is set, sliding clears at once instead of on the next
                // message-loop turn.
                if (finishPending) {
                    sliding = false;
                    dispatchLocked = false;
                }
                else {
                    dispatchLocked = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            sliding = false;
                            dispatchLocked = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * While true, dispatchTouchEvent returns true without dispatching, so touches that arrive
     * between the end of a slide and the posted reset are swallowed.
     */
    boolean dispatchLocked = false;
    /**
     * Delays drag start by two qualifying moves; see shouldStartDrag.
     */
    boolean flingMode = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (!dispatchLocked) { // 分发锁
            result = super.dispatchTouchEvent(ev);
            // Once a child has handled a non-down event after fling tracking began,
            // shouldStartDrag refuses the rest of the gesture.
            if (result && ev.getAction() != MotionEvent.ACTION_DOWN && touchStarted) {
                consumedOnMove = true;
            }
        }
        return result;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * Unregisters the screen-change listener added in initialize. An IllegalArgumentException from
     * ViewFlipper's detach is caught and flipping stopped; any other exception is swallowed.
     */
    @Override
    protected void onDetachedFromWindow() {
        BrowserEngineManager.getInstance().getFeatureSettings().removeScreenChangeListener(this);
        try {
            super.onDetachedFromWindow();
        }
        catch (IllegalArgumentException e) {
            stopFlipping();
        }
        catch (Exception ignored) {}
    }

    public void setMaskVisible(boolean visible) {
        maskVisible = visible;
    }

    /**
     * After the children draw, shades the strip from 0 to the current page's edge. Back or cancel:
     * alpha (100-progress)*128/100 gives 128 at 0, 64 at 50 and 0 at 100, so the shade fades as
     * the previous page appears. Forward or reversed: progress*128/100, darkening as the new page
     * covers. Skipped on low-end devices that have exactly two children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (maskDrawable != null && (!DeviceUtils.isLowEndDevice() || getChildCount() != 2)) {
            if ((direction == 0 || direction == 1) && !reversed) {
                if (getChildCount() == 2 && !keepLastPage) {
                    return;
                }
                maskDrawable.setAlpha((int)(((float)100 - progress)*128 / 100));
                if (horizontal) {
                    maskDrawable.setBounds(0, 0, offsetX, getHeight());
                }
                else {
                    maskDrawable.setBounds(0, 0, getWidth(), offsetY);
                }
                maskDrawable.draw(canvas);
            }
            else
            if (direction == 2 || reversed) {
                maskDrawable.setAlpha((int) (progress * 128 / 100));
                if (horizontal) {
                    maskDrawable.setBounds(0, 0, offsetX, getHeight());
                } else {
                    maskDrawable.setBounds(0, 0, getWidth(), offsetY);
                }
                maskDrawable.draw(canvas);
            }
        }
        // Both overlays are shifted by getScrollX so they stay fixed to the visible area. leftMask
        // fills a strip of its intrinsic height along the bottom and needs showMasks; topMask
        // fills a strip along the top.
        if (leftMask != null && !masksHidden && maskVisible && showMasks) {
            int leftOffsetX = getScrollX();
            canvas.save();
            canvas.translate(leftOffsetX, 0);
            leftMask.setBounds(0, getHeight() - leftMask.getIntrinsicHeight(), getWidth(), getHeight());
            leftMask.draw(canvas);
            canvas.restore();
        }
        if (topMask != null && !masksHidden && maskVisible) {
            int leftOffsetX = getScrollX();
            canvas.save();
            canvas.translate(leftOffsetX, 0);
            topMask.setBounds(0, 0, getWidth(), topMask.getIntrinsicHeight());
            topMask.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Registers for screen changes (undone in onDetachedFromWindow), builds the Scroller with an
     * AnimateMode interpolator and adds the clip listener as the first ProgressCallback.
     */
    private void initialize(Context context) {
        BrowserEngineManager.getInstance().getFeatureSettings().addScreenChangeListener(this);
        scroller = new Scroller(context, new AnimateMode(1));
        paint = new Paint();
        clipper = new SlideClipListener();
        addListener(clipper);
        loadMasks();
        matrix = new Matrix();
        try {
            maskDrawable = context.getResources().getDrawable(R.drawable.viewflipper_mask);
        } catch (OutOfMemoryError ignore) {}
        paint.setStyle(Paint.Style.FILL);
        maskRect = new Rect();
    }

    /**
     * In landscape it tries the landscape variants first; any that are missing fall back to the
     * portrait resources. Runs again on every screen change.
     */
    private void loadMasks() {
        leftMask = null;
        topMask = null;
        if (DeviceUtils.isLandscape()) {
            leftMask = SkinUtils.getDrawable(R.drawable.theme_home_mask_normal_land);
            topMask = SkinUtils.getDrawable(R.drawable.theme_home_mask_normal_top_land);
        }
        if (leftMask == null) {
            leftMask = SkinUtils.getDrawable(R.drawable.theme_home_mask_normal);
        }
        if (topMask == null) {
            topMask = SkinUtils.getDrawable(R.drawable.theme_home_mask_normal_top);
        }
    }

    /**
     * Ends a slide. It settles visibility and translations for the final direction; after a back
     * slide it moves the tracked pair one child down (previous becomes null with only two
     * children), because no child is removed here. It then tells listeners through onSwitch with
     * the given flag and resets direction, reversed and the edge-check state for the next slide.
     */
    private void finishSlide(boolean callback) {
        restoreViewStates();
        switch (direction) {
            case 0: // 回退
                currentView = getChildAt(getChildCount() - 2);
                previousView = getChildAt(getChildCount() - 3);
                break;
        }
        for (ProgressCallback listener : listeners) {
            listener.onSwitch(direction, callback);
        }
        animateOnRelease = true;
        direction = -1;
        reversed = false;
        masksHidden = false;
        firstCheck = true;
        edgeReached = false;
        if (!skipStats) BrowserEngineManager.getInstance().getFeatureSettings().releaseOrientation(null, 5, 2);
    }

    /**
     * When the top page ends in view (forward, or a cancelled left drag), the previous page is
     * hidden and both go back to 0. When the previous page ends on top (back, or a cancelled
     * right-edge drag), it is shown at 0 and the top page is hidden with its translation left
     * unchanged. Does nothing without both pages or when direction is -1.
     */
    private void restoreViewStates() {
        if (reversed) {
            if (previousView == null || currentView == null) {
                return;
            }
            if (direction == 2) {
                previousView.setVisibility(GONE);
                if (horizontal) {
                    ViewAnimUtils.setTranslationX(previousView, 0);
                }
                else {
                    ViewAnimUtils.setTranslationY(previousView, 0);
                }
                currentView.setVisibility(VISIBLE);
                if (horizontal) {
                    ViewAnimUtils.setTranslationX(currentView, 0);
                }
                else {
                    ViewAnimUtils.setTranslationY(currentView, 0);
                }
            }
            else
            if (direction == 0 || direction == 1) {
                if (horizontal) {
                    ViewAnimUtils.setTranslationX(previousView, 0);
                }
                else {
                    ViewAnimUtils.setTranslationY(previousView, 0);
                }
                previousView.setVisibility(VISIBLE);
                currentView.setVisibility(GONE);
            }
        } else {
            if (previousView == null || currentView == null) {
                return;
            }
            if (direction == 2 || direction == 1) {
                previousView.setVisibility(GONE);
                if (horizontal) {
                    ViewAnimUtils.setTranslationX(previousView, 0);
                }
                else {
                    ViewAnimUtils.setTranslationY(previousView, 0);
                }
                currentView.setVisibility(VISIBLE);
                if (horizontal) {
                    ViewAnimUtils.setTranslationX(currentView, 0);
                }
                else {
                    ViewAnimUtils.setTranslationY(currentView, 0);
                }
            }
            else
            if (direction == 0) {
                if (horizontal) {
                    ViewAnimUtils.setTranslationX(previousView, 0);
                }
                else {
                    ViewAnimUtils.setTranslationY(previousView, 0);
                }
                previousView.setVisibility(VISIBLE);
                currentView.setVisibility(GONE);
            }
        }
    }

    /**
     * Velocity along the slide axis in pixels per second. On 1080x1920 a 300 px release counts as
     * a fling only if 300 exceeds 216 and the speed beats deleteVelocity rightward (leftward when
     * reversed).
     */
    private boolean isFlingEnough(int scroll) {
        VelocityTracker tracker = velocityTracker;
        tracker.computeCurrentVelocity(1000);
        float realVelocity = horizontal ? tracker.getXVelocity() : tracker.getYVelocity();
        int velocity = (int)realVelocity;
        int d = Math.min(screenWidth, screenHeight);

        if (reversed) {
            if (scroll > (d * minFlingRatio) && velocity < -deleteVelocity) {
                return true;
            }
        }
        else
        if (scroll > (d * minFlingRatio) && velocity > deleteVelocity) {
            return true;
        }
        return false;
    }

    /**
     * Any speed against the slide direction above 20 px/s at release counts, so past the halfway
     * threshold only a backward flick cancels.
     */
    private boolean isFlingBack() {
        VelocityTracker tracker = velocityTracker;
        tracker.computeCurrentVelocity(1000);
        float realVelocity = horizontal ? tracker.getXVelocity() : tracker.getYVelocity();
        int velocity = (int)realVelocity;
        if (reversed) {
            if (velocity > 20) {
                return true;
            }
        }
        else {
            if (velocity < -20) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returning true permits a drag from the right edge; consulted once per slide cycle.
     */
    public interface EdgeCallback {
        boolean canStartSlide();
    }

    /**
     * Set when the release speed, not only the distance, decided the outcome.
     */
    boolean wasReleased = false;
    /**
     * Decides the outcome from the release offset, with a threshold of 540 on 1080x1920. An offset
     * of 0 or less restores the views and reports a cancel. At 300 the slide finishes only if
     * isFlingEnough, otherwise it animates back; at 700 it finishes unless isFlingBack. Finishing
     * back scrolls from -offset to -d and cancelling to 0; reversed finishing scrolls from
     * -(d-offset) to 0 and reversed cancelling to -d.
     */
    private void finishDrag(int offset) {
        int d = horizontal ? screenWidth : screenHeight;
        scrolling = false;
        // Marks a slide as running so computeScroll finishes it once the Scroller stops.
        sliding = true;
        if (offset <= 0) {
            restoreViewStates();
            for (ProgressCallback listener : listeners) {
                listener.onSwitch(1, true);
            }
        }
        else
        if (offset <= (int)(flingRatio * Math.min(screenWidth, screenHeight))) {
            pendingOffset = offset;
            if (isFlingEnough(offset)) {
                wasReleased = true;
                for (ProgressCallback listener : listeners) {
                    listener.onSelect(0);
                }
                direction = 0;
                if (reversed) {
                    // For a right-edge drag the entering page is the one that stays, so completion
                    // becomes direction 2.
                    direction = 2;
                    if (horizontal) {
                        scroller.startScroll(-(d - offset), 0, d - offset, 0, animDuration);
                    } else {
                        scroller.startScroll(0, -(d - offset), 0, d - offset, animDuration);
                    }
                }
                else {
                    if (horizontal) {
                        scroller.startScroll(-offset, 0, -(d - offset), 0, animDuration);
                    } else {
                        scroller.startScroll(0, -offset, 0, -(d - offset), animDuration);
                    }
                }
                invalidate();
            }
            else {
                for (ProgressCallback listener : listeners) {
                    listener.onSelect(1);
                }
                direction = 1;
                if (reversed) {
                    if (horizontal) {
                        scroller.startScroll(-(d - offset), 0, -offset, 0, animDuration);
                    } else {
                        scroller.startScroll(0, -(d - offset), 0, -offset, animDuration);
                    }
                }
                else {
                    if (horizontal) {
                        scroller.startScroll(-offset, 0, offset, 0, animDuration);
                    } else {
                        scroller.startScroll(0, -offset, 0, offset, animDuration);
                    }
                }
                invalidate();
            }
        }
        else { // 滑动超过50%
            pendingOffset = offset;
            if (isFlingBack()) {
                wasReleased = true;
                for (ProgressCallback listener : listeners) {
                    listener.onSelect(1);
                }
                direction = 1;
                if (reversed) {
                    if (horizontal) {
                        scroller.startScroll(-(d - offset), 0, -offset, 0, animDuration);
                    } else {
                        scroller.startScroll(0, -(d - offset), 0, -offset, animDuration);
                    }
                }
                else {
                    if (horizontal) {
                        scroller.startScroll(-offset, 0, offset, 0, animDuration);
                    } else {
                        scroller.startScroll(0, -offset, 0, offset, animDuration);
                    }
                }
                invalidate();
            }
            else {
                for (ProgressCallback listener : listeners) {
                    listener.onSelect(0);
                }
                direction = 0;
                if (reversed) {
                    direction = 2;
                    if (horizontal) {
                        scroller.startScroll(-(d - offset), 0, d - offset, 0, animDuration);
                    } else {
                        scroller.startScroll(0, -(d - offset), 0, d - offset, animDuration);
                    }
                } else {
                    if (horizontal) {
                        scroller.startScroll(-offset, 0, -(d - offset), 0, animDuration);
                    } else {
                        scroller.startScroll(0, -offset, 0, -(d - offset), animDuration);
                    }
                }
                invalidate();
            }
        }
        // The next touch obtains a fresh tracker.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean hasSingleChild() {
        return getChildCount() == 1;
    }

    /**
     * Reloads masks, width and height after rotation so offsets, parallax and clamps use the new
     * size.
     */
    @Override
    public void onScreenChange(Activity activity, int orientation) {
        loadMasks();
        setWidth(DeviceUtils.getScreenWidth());
        screenHeight = DeviceUtils.getScreenHeight();
    }

    /**
     * Clears the tracked pages so later slides do not move views that are gone.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        previousView = null;
        currentView = null;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    /**
     * Reports horizontal scrollability in either direction unless exactly one child exists, so
     * scroll checks that query it treat the stack as swipeable.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return !hasSingleChild();
    }

    /**
     * Keeps the previous page from drawing the part hidden under the current page, by clipping
     * that page's canvas before it draws.
     */
    public class SlideClipListener implements ProgressCallback, CanvasDrawListener {
        private int clipOffset;
        private View boundView;

        /**
         * Only the widget types handled in bindListener accept the listener; any other view is
         * bound but never clipped.
         */
        public void bind(View view) {
            boundView = view;
            if (boundView != null) {
                bindListener(boundView, this);
            }
        }

        private void reset() {
            clipOffset = 0;
            boundView = null;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSelect(int direction) {
        }

        /**
         * Computes the clip edge in the previous page's own coordinates. On width 1080 with
         * offsetX 540, the previous page sits at -189, so clipOffset is 189 + 540 = 729, which is
         * where the current page's left edge falls inside it.
         */
        @Override
        public void onProgress(float progress, int direction) {
            if (boundView != null) {
                if (horizontal) {
                    clipOffset = (int)(-ViewAnimUtils.getTranslationX(boundView) + offsetX);
                }
                else {
                    clipOffset = (int)(-ViewAnimUtils.getTranslationY(boundView) + offsetY);
                }
                boundView.invalidate();
            }
        }

        /**
         * Attaches through whichever draw hook the widget type offers; passing null detaches.
         */
        private void bindListener(View view, CanvasDrawListener drawListener) {
            if (view != null) {
                if (view instanceof ThemedFrameLayout) {
                    ((ThemedFrameLayout)view).setDrawListener(drawListener);
                }
                if (view instanceof ThemeLinearLayout) {
                    ((ThemeLinearLayout)view).setDrawListener(drawListener);
                }
                if (view instanceof QBRelativeLayout) {
                    ((QBRelativeLayout)view).setDrawer(drawListener);
                }
                if (view instanceof ThemedFrameLayout) {
                    ((ThemedFrameLayout)view).setDrawListener(drawListener);
                }
                if (view instanceof ThemeView) {
                    ((ThemeView)view).setDrawListener(drawListener);
                }
            }
        }

        /**
         * Detaches and forgets the page when a slide ends; as the first listener, it does this
         * before any other listener's onSwitch.
         */
        @Override
        public void onSwitch(int dir, boolean dragged) {
            bindListener(boundView, null);
            reset();
        }

        /**
         * Restricts drawing to 0..clipOffset along the slide axis; after reset nothing is bound
         * and no clip is applied.
         */
        @Override
        public void beforeDraw(Canvas canvas) {
            if (boundView != null) {
                if (horizontal) {
                    canvas.clipRect(0, 0, clipOffset, boundView.getHeight());
                }
                else {
                    canvas.clipRect(0, 0, boundView.getWidth(), clipOffset);
                }
            }
        }

        @Override
        public void afterDraw(Canvas canvas) {
        }
    }
}
