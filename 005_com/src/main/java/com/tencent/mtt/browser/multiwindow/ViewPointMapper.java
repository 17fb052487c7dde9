/*
 * Converts a point between a descendant view's coordinates and an ancestor's by walking the parent
 * chain, and writes the result back into the caller's array. mapPointsWithScroll goes upward: for
 * each view it subtracts the scroll, applies the view's matrix and adds its left and top. With no
 * scroll or transforms, a target at left 10, top 20 maps the point (5, 5) to (15, 25).
 * mapPointsWithMatrix walks back down, adding scroll, subtracting offsets and applying inverted
 * matrices. Both return the product of scaleX along the chain.
 */
package com.tencent.mtt.browser.multiwindow;

import android.graphics.Matrix;
import android.view.View;

import java.util.ArrayList;

public class ViewPointMapper {
    public static float mapPointsWithScroll(View target, View container, float[] point, boolean includeLastScroll) {
        ArrayList<View> viewHierarchy = new ArrayList<View>();

        float[] customPoint = new float[2];
        customPoint[0] = point[0];
        customPoint[1] = point[1];

        float scale = 1.0f;
        View child = target;
        // Stops at container or at the top of the tree; container is appended in either case, so
        // its transform is always applied.
        while (child != container && child != null) {
            viewHierarchy.add(child);
            child = (View) child.getParent();
        }
        viewHierarchy.add(container);

        for (int i = 0, count = viewHierarchy.size(); i < count; ++i) {
            View view = viewHierarchy.get(i);

            // The target's own scroll is skipped unless includeLastScroll is true.
            if (view != target || includeLastScroll) {
                customPoint[0] -= view.getScrollX();
                customPoint[1] -= view.getScrollY();
            }

            Matrix matrix = view.getMatrix();
            matrix.mapPoints(customPoint);

            customPoint[0] += view.getLeft();
            customPoint[1] += view.getTop();

            scale *= view.getScaleX();
        }

        point[0] = customPoint[0];
        point[1] = customPoint[1];

        return scale;
    }

    public static float mapPointsWithMatrix(View target, View container, float[] point, Matrix matrix) {
        float scale = 1.0f;
        ArrayList<View> viewHierarchy = new ArrayList<View>();

        float[] customPoint = new float[2];
        customPoint[0] = point[0];
        customPoint[1] = point[1];

        View child = target;
        // There is no null check here, so container must be an ancestor of target.
        while (child != container) {
            viewHierarchy.add(child);
            child = (View) child.getParent();
        }
        viewHierarchy.add(container);

        // Runs from container down to target; scale multiplies only the views below container.
        for (int i = viewHierarchy.size() - 1; i >= 0; --i) {
            View view = viewHierarchy.get(i);
            View parent = null;
            if (i > 0) {
                parent = viewHierarchy.get(i - 1);
            }

            customPoint[0] += view.getScrollX();
            customPoint[1] += view.getScrollY();
            if (parent != null) {
                customPoint[0] -= parent.getLeft();
                customPoint[1] -= parent.getTop();

                // the inverse of the child's matrix goes into the caller's matrix
                parent.getMatrix().invert(matrix);
                matrix.mapPoints(customPoint);

                scale *= parent.getScaleX();
            }
        }

        point[0] = customPoint[0];
        point[1] = customPoint[1];

        return scale;
    }
}
