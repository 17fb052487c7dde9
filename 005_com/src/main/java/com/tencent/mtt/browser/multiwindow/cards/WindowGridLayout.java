/*
 * A two-column grid that holds window cards and animates only the reflow of remaining cards when
 * one is removed, then unblocks touches on the window view once that reflow ends. The constructor
 * builds a transition with only the CHANGE_DISAPPEARING animator left and listens to it, but
 * attaches nothing. The transition is attached only by refreshTransition, and setLandscape
 * detaches it, so callers must call refreshTransition after changing children to get the animation
 * back. Padding reserves the toolbar height at the top in landscape and at the bottom in portrait.
 */
package com.tencent.mtt.browser.multiwindow.cards;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.content.Context;
import android.widget.GridLayout;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;

public class WindowGridLayout extends GridLayout {

    LayoutTransition transition;
    int mode = -1;

    Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // Ends the touch blocking that WindowItemView.animateClose turns on, so the window
            // view accepts input again once the cards have moved into place.
            MultiWindowManager.getInstance().getWindowView().setTouchBlocked(false);

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    };

    public WindowGridLayout(Context context) {
        super(context);

        setChildrenDrawingOrderEnabled(true);
        setClipChildren(false);

        setColumnCount(2);
        setRowCount(12);
        boolean landscape = DeviceUtils.isLandscape();
        setLandscape(landscape);

        transition= new LayoutTransition();
        transition.setAnimator(LayoutTransition.APPEARING, null);
        transition.setAnimator(LayoutTransition.DISAPPEARING, null);
        transition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
        transition.getAnimator(LayoutTransition.CHANGE_DISAPPEARING).addListener(animationListener);

    }

    public void refreshTransition() {
        // With one child nothing can reflow, so no transition is kept; otherwise the shared
        // transition is attached once and left alone on later calls.
        if (getChildCount() == 1) {
            setLayoutTransition(null);
        } else if (getLayoutTransition() == null){
            setLayoutTransition(transition);
        }
    }

    public void setMode(int mode) {
        if (this.mode == mode) {
            return;
        }

        this.mode = mode;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return super.getChildDrawingOrder(childCount, i);
    }

    public void setLandscape(boolean landscape) {
        setLayoutTransition(null);

        if (landscape) {
            setPadding(0, MultiWindowToolBar.toolbarHeight, 0, 0);
        } else {
            setPadding(0, 0, 0, MultiWindowToolBar.toolbarHeight);
        }
    }
}
