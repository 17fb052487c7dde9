/*
 * Draggable floating button that stays inside a rectangle given by setArea and is placed only
 * through its translation X and Y. A press cancels the pending hide, and a drag follows raw finger
 * deltas through moveTo. A release either counts as a click (short travel) or throws or snaps the
 * button to a side edge and restarts a one-second timer. When that timer fires, a main-thread
 * message slides the button past its edge and dims it; a later click first pulls it back in, then
 * calls the subclass's onClick with the settled position. Subclasses persist position through
 * savePosition and restorePosition, called on detach and attach.
 */
package com.tencent.smtt.gameplayer.menu;

import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.smtt.webkit.SmttResource;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.util.Timer;
import java.util.TimerTask;

public abstract class HoverButton extends FrameLayout
{
    private static final String TAG = "GamePlayerMenu";
    /**
     * Compared against the squared touch travel over density squared, so a release within 15
     * density-scaled pixels (15² = 225) of the press point counts as a click.
     */
    private final int ACTION_CLICK_CRITICAL = 225;
    private final float NORMAL_ALPHA = 0.7f;
    private final float PRESSED_ALPHA = 1.0f;
    private final float HIDE_ALPHA = 0.7f;

    /**
     * Pixels per second, because ACTION_UP computes velocity with a 1000 ms unit; a faster release
     * takes the fling path in moveToEdge.
     */
    private final int VELOCITY_THRESHOLD = 1300;

    /**
     * These three are multiplied by density in the constructor; this one is how far moveTo lets
     * the button pass a side edge and how far hideAtEdge slides it out.
     */
    private float MOV_TO_ADGE_DISTENCE = 21.5f;
    /**
     * Vertical margin that moveToEdge keeps from the top and, together with HOVER_BUTTON_SIZE,
     * from the bottom.
     */
    private float KEEP_TOP_DISTENCE = 25;
    private float HOVER_BUTTON_SIZE = 43;
    /**
     * Durations in ms for sliding back in from the hidden position and for sliding out to it.
     */
    private final long MOV_FROM_EDGE_HIDE_DELAY = 200;
    private final long MOV_TO_EDGE_HIDE_DELAY = 400;
    /**
     * mTouchX/Y hold the last raw touch point for step-by-step drag deltas; mTouchDownX/Y keep the
     * press point for the click test.
     */
    private int mTouchX, mTouchY, mTouchDownX, mTouchDownY;
    private VelocityTracker mVelocityTracker;

    /**
     * Static: mSdkVersion is cached by getSdkVersion, and mDensity is overwritten by every
     * constructor, so all instances read the density of the latest one built.
     */
    private static int mSdkVersion = -1;
    private static float mDensity = 1.0f;

    /**
     * Timer whose task posts message 1 to mHandler; it is replaced on each delayHide and cancelled
     * by cancleDelayHide.
     */
    private Timer mTimer = null;
    private Handler mHandler = null;
    private ImageView mRedDotView = null;

    /**
     * Scales the three distance fields by density once per instance; the handler runs on the main
     * looper, so hideAtEdge changes the view on the UI thread even though the Timer fires on its
     * own thread.
     */
    public HoverButton(Context context, float density)
    {
        super(context);
        mDensity = density;
        MOV_TO_ADGE_DISTENCE *= mDensity;
        KEEP_TOP_DISTENCE *= mDensity;
        HOVER_BUTTON_SIZE *= mDensity;

        this.setBackgroundResource(SmttResource.loadIdentifierResource("x5_game_player_hover", "drawable"));

        mHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == 1)
                {
                    hideAtEdge();
                }
            }
        };
    }

    /**
     * Cancels any running timer before scheduling a new one, so repeated calls restart the 1000 ms
     * countdown instead of stacking hides.
     */
    private void delayHide()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }, 1000);
    }

    /**
     * Also restores the normal background that hideAtEdge swaps for the half-alpha one; a message
     * 1 already queued is not removed here, onDetachedFromWindow does that.
     */
    private void cancleDelayHide()
    {
        this.setBackgroundResource(SmttResource.loadIdentifierResource("x5_game_player_hover", "drawable"));

        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Picks the side from the current translation: past half of mArea.right slides right,
     * otherwise left, by MOV_TO_ADGE_DISTENCE with Y unchanged, and nothing happens while
     * detached. Below Honeycomb it jumps through moveTo, whose clamp allows exactly this overhang.
     */
    private void hideAtEdge()
    {
        int x = (int) ViewAnimUtils.getTranslationX(this);
        int y = (int) ViewAnimUtils.getTranslationY(this);
        if (x > mArea.right / 2)
        {
            if (getParent() != null)
            {
                if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
                {
                    animate().translationY(y).translationX(x + MOV_TO_ADGE_DISTENCE).setDuration(
                            MOV_TO_EDGE_HIDE_DELAY).setInterpolator(new DecelerateInterpolator()).start();
                }
                else
                {
                    moveTo((int) (x + MOV_TO_ADGE_DISTENCE), y);
                }

                this.setBackgroundResource(SmttResource.loadIdentifierResource("x5_game_player_hover_half_alpha",
                        "drawable"));
                ViewAnimUtils.setAlpha(this, HIDE_ALPHA);
            }
        }
        else
        {
            if (getParent() != null)
            {
                if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
                {
                    animate().translationY(y).translationX(x - MOV_TO_ADGE_DISTENCE).setDuration(
                            MOV_TO_EDGE_HIDE_DELAY).setInterpolator(new DecelerateInterpolator()).start();
                }
                else
                {
                    moveTo((int) (x - MOV_TO_ADGE_DISTENCE), y);
                }

                this.setBackgroundResource(SmttResource.loadIdentifierResource("x5_game_player_hover_half_alpha",
                        "drawable"));
                ViewAnimUtils.setAlpha(this, HIDE_ALPHA);
            }
        }
    }

    /**
     * Result of showFromEdgeHide: the translation the button ends at and how many ms to wait
     * before onClick, 0 when no slide-in animation runs.
     */
    class willResponseData
    {
        public int x = 0;
        public int y = 0;
        public long delay = 0;
    }

    /**
     * Four cases from translation X: beyond the right limit (mArea.right minus layout width) or
     * below 0 means hidden at an edge, so it animates back over 200 ms on Honeycomb and newer
     * (setting delay) or jumps on older systems; otherwise it snaps at once to the nearer side.
     * Example: right 1000, width 86, x 1021 gives target 914 and delay 200.
     */
    private willResponseData showFromEdgeHide()
    {
        int x = (int) ViewAnimUtils.getTranslationX(this);
        int y = (int) ViewAnimUtils.getTranslationY(this);
        willResponseData data = new willResponseData();
        data.x = x;
        data.y = y;

        if (x > mArea.right - getLayoutParams().width)
        { //右边缘隐藏,移入
            if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
            {
                animate().translationY(y).translationX(mArea.right - getLayoutParams().width).setDuration(
                        MOV_FROM_EDGE_HIDE_DELAY).setInterpolator(new AccelerateInterpolator()).start();

                data.delay = MOV_FROM_EDGE_HIDE_DELAY;
            }
            else
            {
                moveTo(mArea.right - getLayoutParams().width, y);
            }
            data.x = mArea.right - getLayoutParams().width;
            data.y = y;
        }
        else if (x < 0)
        { //左边缘隐藏,移入
            if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
            {
                animate().translationY(y).translationX(0).setDuration(MOV_FROM_EDGE_HIDE_DELAY).setInterpolator(
                        new AccelerateInterpolator()).start();

                data.delay = MOV_FROM_EDGE_HIDE_DELAY;
            }
            else
            {
                moveTo(0, y);
            }
            data.x = 0;
            data.y = y;
        }
        else if (x < mArea.right / 2)
        { //左正常的边界,移到左边
            moveTo(0, y);
            data.x = 0;
            data.y = y;
        }
        else
        { //右侧正常的边界,移到右边
            moveTo(mArea.right - getLayoutParams().width, y);
            data.x = mArea.right - getLayoutParams().width;
            data.y = y;
        }
        return data;
    }

    /**
     * Resets the hidden look, brings the button back through showFromEdgeHide, then calls onClick
     * with the target coordinates; when a slide-in runs, the call is posted on mHandler after its
     * duration so the listener gets the final place.
     */
    protected void willClick()
    {
        int x = (int) ViewAnimUtils.getTranslationX(this);
        int y = (int) ViewAnimUtils.getTranslationY(this);
        Log.d(TAG, "HoverButton.willClick:" + x + " " + y);
        showRedDot(false);

        ViewAnimUtils.setAlpha(this, NORMAL_ALPHA);

        this.setBackgroundResource(SmttResource.loadIdentifierResource("x5_game_player_hover", "drawable"));

        final willResponseData data = showFromEdgeHide();
        if (data.delay == 0)
        {
            onClick(data.x, data.y);
        }
        else
        {
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    onClick(data.x, data.y);
                }
            }, data.delay);
        }
    }

    /**
     * Stored as an absolute Rect (right = x + width, bottom = y + height); restorePosition, moveTo
     * and every edge calculation read it, so it has to be set before the view is attached.
     */
    public void setArea(int x, int y, int width, int height)
    {
        mArea.left = x;
        mArea.top = y;
        mArea.right = x + width;
        mArea.bottom = y + height;
    }

    protected abstract void onClick(int x, int y);

    protected Rect mArea = new Rect();

    /**
     * Order matters: alpha reset, then the subclass places the button in restorePosition, then the
     * hide countdown starts from that place.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        ViewAnimUtils.setAlpha(this, NORMAL_ALPHA);
        restorePosition();
        delayHide();
    }

    /**
     * Reads and saves the translation before super runs, then stops the timer and any hide message
     * already posted, so hideAtEdge cannot run after detach.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        int x = (int) ViewAnimUtils.getTranslationX(this);
        int y = (int) ViewAnimUtils.getTranslationY(this);
        savePosition(x, y);
        cancleDelayHide();
        mHandler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    /**
     * Used only below Honeycomb: set by the hit test on ACTION_DOWN and checked by the later
     * actions of the same gesture.
     */
    boolean handleTouchEvent = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Returning true keeps the whole gesture for this view; returning false hands it to
        // whatever lies below.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                cancleDelayHide();
                // Below Honeycomb the press is taken only if its point lies inside the rectangle
                // at the current translation and size; otherwise the gesture is refused.
                if (getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
                {
                    if (event.getX() > ViewAnimUtils.getTranslationX(this) && event.getX() < ViewAnimUtils
                            .getTranslationX(this) + this.getWidth())
                    {
                        if (event.getY() > ViewAnimUtils.getTranslationY(this) && event.getY() < ViewAnimUtils
                                .getTranslationY(this) + this.getHeight())
                        {
                            handleTouchEvent = true;
                        }
                        else
                        {
                            handleTouchEvent = false;
                            return false;
                        }
                    }
                    else
                    {
                        handleTouchEvent = false;
                        return false;
                    }
                }

                // A fresh tracker for each gesture, with the previous one recycled first.
                if (mVelocityTracker != null)
                {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                mTouchX = mTouchDownX = (int) event.getRawX();
                mTouchY = mTouchDownY = (int) event.getRawY();
                Log.d(TAG, "HoverButton.ACTION_DOWN:" + mTouchX + " " + mTouchY);

                ViewAnimUtils.setAlpha(this, PRESSED_ALPHA);
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                if (getSdkVersion() < Build.VERSION_CODES.HONEYCOMB && !handleTouchEvent)
                {
                    return false;
                }

                // Velocity in pixels per second, read later by moveToEdge.
                if (mVelocityTracker != null)
                {
                    mVelocityTracker.addMovement(event);
                    mVelocityTracker.computeCurrentVelocity(1000);
                }
                ViewAnimUtils.setAlpha(this, NORMAL_ALPHA);

                mTouchX = (int) event.getRawX();
                mTouchY = (int) event.getRawY();
                Log.d(TAG, "HoverButton.ACTION_UP:" + mTouchX + " " + mTouchY);

                int dx = mTouchDownX - mTouchX;
                int dy = mTouchDownY - mTouchY;
                // Example at density 2: dx 20 and dy 10 give 500, below 225·4 = 900, so it is a
                // click. The click branch returns early and skips moveToEdge and delayHide;
                // willClick handles placement.
                if (dx * dx + dy * dy < ACTION_CLICK_CRITICAL * mDensity * mDensity)
                {
                    willClick();
                    // 上报用户行为
                    SmttServiceProxy.getInstance().userBehaviorStatistics("ASCD02");
                    return true;
                }
                else
                {
                    SmttServiceProxy.getInstance().userBehaviorStatistics("ASCD04");
                }

                moveToEdge();
                delayHide();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (getSdkVersion() < Build.VERSION_CODES.HONEYCOMB && !handleTouchEvent)
                {
                    return false;
                }

                if (mVelocityTracker != null)
                {
                    mVelocityTracker.addMovement(event);
                }

                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // Adds the raw-pixel delta since the previous event to the current translation;
                // mTouchX/Y are updated after moveTo so each step uses only its own delta.
                x = (int) ViewAnimUtils.getTranslationX(this) + (x - mTouchX);
                y = (int) ViewAnimUtils.getTranslationY(this) + (y - mTouchY);
                moveTo(x, y);
                Log.d(TAG, "HoverButton.ACTION_MOVE:" + x + " " + y);
                mTouchX = (int) event.getRawX();
                mTouchY = (int) event.getRawY();
                break;
            }
            // A cancelled gesture ends like a drag: snap to an edge and restart the hide timer,
            // with no click and no statistic.
            case MotionEvent.ACTION_CANCEL:
            {
                if (getSdkVersion() < Build.VERSION_CODES.HONEYCOMB && !handleTouchEvent)
                {
                    return false;
                }
                ViewAnimUtils.setAlpha(this, NORMAL_ALPHA);
                moveToEdge();
                delayHide();
                break;
            }
        }
        return true;
    }

    /**
     * Computes a target, then snaps X to the side whose half holds the button's centre and clamps
     * Y to the top and bottom margins, animating 200 ms on Honeycomb and newer. The branches
     * mostly decide endY: a fast release follows the velocity direction to the first edge reached,
     * a slow one goes to the nearest edge.
     */
    protected void moveToEdge()
    {
        int xVelocity = 0;
        int yVelocity = 0;
        int velocity = 0;
        if (mVelocityTracker != null)
        {
            xVelocity = (int) mVelocityTracker.getXVelocity();
            yVelocity = (int) mVelocityTracker.getYVelocity();
            // Without a tracker the velocity stays 0 and the slow path is taken.
            velocity = (int) Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);
        }

        int endX = 0, endY = 0;
        int x = (int) ViewAnimUtils.getTranslationX(this);
        int y = (int) ViewAnimUtils.getTranslationY(this);
        if (velocity > VELOCITY_THRESHOLD)
        { // 以最短距离到顶点
            if (xVelocity == 0)
            {
                endX = x;
                if (yVelocity > 0)
                {
                    endY = mArea.bottom - getHeight();
                }
                else
                {
                    endY = mArea.top;
                }
            }
            else if (yVelocity == 0)
            {
                endY = y;
                if (xVelocity > 0)
                {
                    endX = mArea.right - getWidth();
                }
                else
                {
                    endX = mArea.left;
                }
            }
            else
            {
                // Both velocities are nonzero here, so the divisions are defined. xDistance is how
                // far X travels while reaching the Y edge, yDistance how far Y travels while
                // reaching the X edge. Example: velocity (2000, 1000), x 100, y 200, right 1000,
                // bottom 800, height 86: edge gaps 900 and 514, xDistance 1028 > 900, so the X
                // edge comes first and endY = 200 + 450 = 650.
                int distanceToXedg, distanceToYedg;
                if (xVelocity > 0)
                {
                    distanceToXedg = mArea.right - x;
                }
                else
                {
                    distanceToXedg = x - mArea.left;
                }
                if (yVelocity > 0)
                {
                    distanceToYedg = mArea.bottom - getHeight() - y;
                }
                else
                {
                    distanceToYedg = y - mArea.top;
                }
                int xDistance, yDistance;
                xDistance = (int) Math.abs(distanceToYedg * ((float) xVelocity / yVelocity));
                yDistance = (int) Math.abs(distanceToXedg * ((float) yVelocity / xVelocity));
                if (xDistance > distanceToXedg)
                {
                    if (xVelocity > 0)
                    {
                        endX = mArea.right - getWidth();
                    }
                    else
                    {
                        endX = mArea.left;
                    }

                    if (yVelocity > 0)
                    {
                        endY = y + yDistance;
                    }
                    else
                    {
                        endY = y - yDistance;
                    }
                }
                else
                {
                    if (xVelocity > 0)
                    {
                        endX = x + xDistance;
                    }
                    else
                    {
                        endX = x - xDistance;
                    }
                    if (yVelocity > 0)
                    {
                        endY = mArea.bottom - getHeight();
                    }
                    else
                    {
                        endY = mArea.top;
                    }
                }
            }
        }
        else
        { // 以垂直距离中点
            // Slow path: whichever of the nearest side gap and nearest top/bottom gap is smaller
            // wins; a tie goes to the side edge.
            int distanceToXedg = Math.min(x - mArea.left, mArea.right - getWidth() - x);
            int distanceToYedg = Math.min(y - mArea.top, mArea.bottom - getHeight() - y);
            if (distanceToXedg > distanceToYedg)
            {
                if (y - mArea.top < mArea.bottom - getHeight() - y)
                {
                    endY = mArea.top;
                }
                else
                {
                    endY = mArea.bottom - getHeight();
                }
                endX = x;
            }
            else
            {
                if (x - mArea.left < mArea.right - getWidth() - x)
                {
                    endX = mArea.left;
                }
                else
                {
                    endX = mArea.right - getWidth();
                }
                endY = y;
            }
        }

        // Example: area 0 to 1000, width 86, endX 400 gives 43 + 400 = 443, not above 500, so endX
        // becomes mArea.left.
        if (getWidth() / 2 + endX > (mArea.right + mArea.left) / 2)
        {
            endX = mArea.right - getWidth();
        }
        else
        {
            endX = mArea.left;
        }

        // Keeps endY within KEEP_TOP_DISTENCE and bottom minus KEEP_TOP_DISTENCE minus
        // HOVER_BUTTON_SIZE; at density 2 and bottom 800 that is 50 to 664.
        if (endY < (int) KEEP_TOP_DISTENCE)
        {
            endY = (int) KEEP_TOP_DISTENCE;
        }
        else if (endY > (int) (mArea.bottom - KEEP_TOP_DISTENCE - HOVER_BUTTON_SIZE))
        {
            endY = (int) (mArea.bottom - KEEP_TOP_DISTENCE - HOVER_BUTTON_SIZE);
        }

        if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
        {
            animate().translationY(endY).translationX(endX).setDuration(200).setInterpolator(
                    new DecelerateInterpolator()).start();
        }
        else
        {
            moveTo(endX, endY);
        }
        // Places the red dot by the translation read at this moment.
        updateRedDotPosition();
    }

    /**
     * Empty hooks here; the subclass stores and restores the position.
     */
    protected void savePosition(int x, int y)
    {
        // To be overwrite;
    }

    protected void restorePosition()
    {
    }

    /**
     * X may pass either side by MOV_TO_ADGE_DISTENCE so the hidden edge position can be reached; Y
     * is kept fully inside mArea.
     */
    protected void moveTo(int x, int y)
    {
        if (x < mArea.left - MOV_TO_ADGE_DISTENCE)
        {
            x = (int) (mArea.left - MOV_TO_ADGE_DISTENCE);
        }
        else if (getWidth() + x > mArea.right + MOV_TO_ADGE_DISTENCE)
        {
            x = (int) (mArea.right - getWidth() + MOV_TO_ADGE_DISTENCE);
        }

        if (y < mArea.top)
        {
            y = mArea.top;
        }
        else if (getHeight() + y > mArea.bottom)
        {
            y = mArea.bottom - getHeight();
        }
        ViewAnimUtils.setTranslationX(this, x);
        ViewAnimUtils.setTranslationY(this, y);
    }

    /**
     * false removes and drops the dot. true shows it only while this view has a parent: it creates
     * an 8 by 8 density-scaled image once, puts it at the left edge when the button sits in the
     * right half, else 35 units in, and 6 units down in both cases.
     */
    public void showRedDot(boolean bShow)
    {
        if (bShow == false)
        {
            if (mRedDotView != null && mRedDotView.getParent() != null)
            {
                this.removeView(mRedDotView);
            }
            mRedDotView = null;
        }
        else
        {
            if (this.getParent() != null)
            {
                if (mRedDotView == null)
                {
                    mRedDotView = new ImageView(mContext);
                    mRedDotView.setBackgroundResource(SmttResource.loadIdentifierResource("x5_game_player_menu_red_dot", "drawable"));

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (8 * mDensity), (int) (8 * mDensity));
                    mRedDotView.setLayoutParams(lp);
                }

                if (ViewAnimUtils.getTranslationX(this) > mArea.width() / 2)
                {
                    ViewAnimUtils.setTranslationX(mRedDotView, 0 * mDensity);
                    ViewAnimUtils.setTranslationY(mRedDotView, 6 * mDensity);
                }
                else
                {
                    ViewAnimUtils.setTranslationX(mRedDotView, 35 * mDensity);
                    ViewAnimUtils.setTranslationY(mRedDotView, 6 * mDensity);
                }
                if (mRedDotView.getParent() == null)
                {
                    this.addView(mRedDotView);
                }
            }
        }
    }

    /**
     * Same placement rule as showRedDot, applied only while the dot is shown.
     */
    private void updateRedDotPosition()
    {
        if (mRedDotView != null && mRedDotView.getParent() != null)
        {
            if (ViewAnimUtils.getTranslationX(this) > mArea.width() / 2)
            {
                ViewAnimUtils.setTranslationX(mRedDotView, 0 * mDensity);
                ViewAnimUtils.setTranslationY(mRedDotView, 6 * mDensity);
            }
            else
            {
                ViewAnimUtils.setTranslationX(mRedDotView, 35 * mDensity);
                ViewAnimUtils.setTranslationY(mRedDotView, 6 * mDensity);
            }
        }
    }

    /**
     * Parses Build.VERSION.SDK once and caches it in the static field; -1 means not read yet.
     */
    public static int getSdkVersion()
    {
        if (mSdkVersion == -1)
        {
            mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return mSdkVersion;
    }
}
