/*
 * Walks a view tree under a touch point to find any descendant that implements Scrollable and can
 * scroll against scrollDelta along the chosen axis. The check recurses into each child that
 * contains the point and is not GONE. The answer is true as soon as any branch reports it can
 * scroll.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;

public class ScrollChecker {

    public static interface Scrollable {
        boolean canScrollVertically(int direction);
        boolean canScrollHorizontally(int direction);
    }

    public static boolean canScroll(View view, boolean isParent, boolean isVertical, int scrollDelta, int x, int y){
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            final int scrollX = (int) (view.getScrollX() + ViewAnimUtils.getTranslationX(view) + 0.5f);
            final int scrollY = (int) (view.getScrollY() + ViewAnimUtils.getTranslationY(view) + 0.5f);
            final int count = viewGroup.getChildCount();
            // Children are tried last to first, so views added later, which draw on top, are
            // checked first.
            for (int i = count - 1; i >= 0; i--) {
                final View child = viewGroup.getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                // x and y are in this view's coordinates; adding scroll plus rounded translation
                // and subtracting the child's left and top gives child coordinates, e.g. x 50,
                // scrollX 0, translation 10 and child left 40 give 20.
                if (x + scrollX >= child.getLeft()
                        && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop()
                        && y + scrollY < child.getBottom()
                        && canScroll(child, true, isVertical, scrollDelta, x + scrollX - child.getLeft(),
                        y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        boolean ret = false;
        if(view instanceof Scrollable){
            // isParent is false on the outer call and true on recursive ones, so the starting view
            // itself is never asked; the delta is negated, so scrollDelta 10 asks
            // canScrollVertically(-10).
            ret = isParent && (isVertical ? ((Scrollable)view).canScrollVertically(-scrollDelta) : ((Scrollable)view).canScrollHorizontally(-scrollDelta));
        }


        return ret;
    }
}
