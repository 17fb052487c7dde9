/*
 * Wraps a page's content view so that vertical drags shrink the address bar to half scale, scroll
 * the content up and push the toolbar down. Touches go to a TouchGestureHandler, which calls back
 * here: onProgress applies a drag step at once, onSettle starts an animation to one of two scroll
 * positions, and each animation frame turns the scroll value back into a scale. animateClose runs
 * the same path back to scroll 0, and dismiss detaches the layout and its screen listener.
 */
package com.tencent.mtt.browser.webkit;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.actionmode.ActionModeManager;
import com.tencent.mtt.browser.addressbar.AddressBarContainer;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.uifw2.base.ui.animation.UiAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;

public class SlideLayout extends LinearLayout implements TouchGestureHandler.ScrollListener,
        RotateScreenManager.OnScreenChangeListener, UiAnimator.UpdateListener {
    UiAnimator animator;
    int state = 0;
    /**
     * True after the handler consumed an event, so the next release can be turned into a cancel
     * for the children.
     */
    boolean slid = false;
    TouchGestureHandler touchHandler = new TouchGestureHandler(this);

    public SlideLayout(View contentview, boolean isFullScreen) {
        super(contentview.getContext());
        int ah = BrowserWindowManager.getInstance().getAddressBarHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (!isFullScreen) {
            params.topMargin = ah;
        }
        // The negative margin lets the content extend half an address bar below the edge, the most
        // it scrolls; with a bar height of 100 the margin is -50 and the half-collapsed state
        // scrolls to 50.
        params.bottomMargin = (-ah) / 2;
        BrowserEngineManager.getInstance().getFeatureSettings().addScreenChangeListener(this);
        addView(contentview, params);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While action mode or the input toolbar is up, events skip the gesture handler and go
        // straight to the children.
        if (ActionModeManager.getInstance().isActive() || BrowserEngineManager.getInstance().getInputHandler().isToolbarShown()) {
            return super.dispatchTouchEvent(ev);
        }
        // A consumed slide gesture is not passed on to the children; a release right after it
        // reaches them as a cancel, so it is no tap
        if (this.touchHandler.handleTouch(ev)) {
            this.slid = true;
            return false;
        }
        if (this.slid && ev.getAction() == MotionEvent.ACTION_UP) {
            this.slid = false;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return false;
        }
        this.slid = false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * onSettle passes only 1 or 2: state 2 animates the scroll to half the address bar height,
     * state 1 back to 0, starting from the current scroll.
     */
    public void animateToState(int newState) {
        if (newState == 2) {
            this.animator = UiAnimator.ofInt(new int[]{getScrollY(), BrowserWindowManager.getInstance().getAddressBarHeight() / 2});
            this.animator.setInterpolator(new DecelerateInterpolator());
        } else if (newState == 1) {
            this.animator = UiAnimator.ofInt(new int[]{getScrollY(), 0});
            this.animator.setInterpolator(new DecelerateInterpolator());
        }
        this.animator.addUpdateListener(this);
        this.animator.start();
    }

    @Override
    public void onScreenChange(Activity activity, int orientation) {
        // Keeps the address bar scaling about the screen's horizontal center after the width
        // changes on rotation.
        BrowserWindowManager.getInstance().getAddressBarContainer().setPivotX((float) (DeviceUtils.getScreenWidth() / 2));
    }

    /**
     * progress is the address bar scale from 0.5 to 1; unless immediately is set, the bar scale is
     * remapped to 0 to 1, so 0.75 becomes 0.5, while setScaleFactor gets the raw progress either
     * way.
     */
    private void applyProgress(float progress, int y, int scroll, boolean immediately) {
        AddressBarContainer abc = BrowserWindowManager.getInstance().getAddressBarContainer();
        BrowserToolBar bar = BrowserWindowManager.getInstance().getToolBar();
        if (immediately) {
            abc.setAddressBarScale(progress);
        } else {
            abc.setAddressBarScale((progress - 0.5f) / 0.5f);
        }
        abc.setScaleFactor(progress);
        scrollTo(0, scroll);
        abc.invalidate();
        ViewAnimUtils.setTranslationY(bar, y);
    }

    @Override
    public void onProgress(float progress, int y, int scroll) {
        applyProgress(progress, y, scroll, false);
    }

    @Override
    public void onPress() {
        // A new finger down stops a running settle animation and drops its listeners so no stale
        // frame moves the layout under the new drag.
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
            this.animator.removeAllListeners();
        }
    }

    @Override
    public void onSettle(int direction) {
        if (direction == 2) {
            animateToState(2);
        } else if (direction == 1) {
            animateToState(1);
        }
    }

    @Override
    public void onDragStart() {
        BrowserWindowManager.getInstance().getToolBar().setInterceptTouch(false);
    }

    @Override
    public void onDragEnd() {
        BrowserWindowManager.getInstance().getToolBar().setInterceptTouch(true);
    }

    public void animateClose() {
        // Resetting the handler puts its scale back to 1, matching the scroll of 0 this animation
        // ends at.
        this.touchHandler.reset();
        this.animator = UiAnimator.ofInt(new int[]{getScrollY(), 0});
        this.animator.setInterpolator(new DecelerateInterpolator());
        this.animator.reset();
        this.animator.addUpdateListener(new UiAnimator.UpdateListener() {
            @Override
            public void onAnimationUpdate(UiAnimator animation) {
                int scroll = ((Integer) animation.getAnimatedValue()).intValue();
                applyProgress(1.0f - ((((float) scroll) * 1.0f) / ((float) BrowserWindowManager.getInstance().getAddressBarHeight())), scroll * 2, scroll, true);
            }
        });
        this.animator.start();
    }

    @Override
    public void onAnimationUpdate(UiAnimator animation) {
        // Progress is 1 minus scroll over the address bar height: with a height of 100, scroll 25
        // gives 0.75, a toolbar offset of 50 and a remapped bar scale of 0.5.
        int scroll = ((Integer) animation.getAnimatedValue()).intValue();
        applyProgress(1.0f - ((((float) scroll) * 1.0f) / ((float) BrowserWindowManager.getInstance().getAddressBarHeight())), scroll * 2, scroll, false);
    }

    /** Closes the layout: it leaves its parent and no longer follows screen changes. */
    public void dismiss() {
        BrowserEngineManager.getInstance().getFeatureSettings().removeScreenChangeListener(this);
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }
}
