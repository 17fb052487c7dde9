/*
 * Flies one view from (x0, y0) to (x1, y1) along a quadratic Bezier curve, shrinking it to half
 * size, inside a full-screen FrameLayout added to the current activity's decor view. Callers set
 * the points and a content view or text, then call startBezierAnim, which calls show() itself when
 * there is no layer. When the animation ends the layer is removed and onAnimEnd fires.
 */
package com.tencent.mtt.base.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/**
 * Flies a small view (an icon or a text) from one point to another along a quadratic Bezier
 * curve over the current activity, e.g. a picture flying to the download button.
 */
public class QBBezierAnimView {

    public interface QBBezierAnimListener {
        void onAnimStart();

        void onAnimEnd();
    }

    /** Duration of the flight in milliseconds. */
    public int mAnimTime = 600;
    private View content;
    /**
     * Start and end translations of the content in pixels, from the top-left of the layer.
     */
    private int x0, y0, x1, y1;
    /**
     * Set only from show() until the animation ends; startBezierAnim checks it to know whether
     * show() is still needed.
     */
    private FrameLayout layer;
    private QBBezierAnimListener listener;

    public void setQBBezierAnimListener(QBBezierAnimListener listener) {
        this.listener = listener;
    }

    public void setAnimPoint(int x0, int y0, int x1, int y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    public void setContent(View view) {
        this.content = view;
    }

    /** The flying view is a text in textSize pixels. */
    public void setContentText(Context context, String text, int textSize) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setBackgroundColor(0xcc000000);
        content = tv;
    }

    /** Puts the view at the start point over the current activity. */
    public void show() {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity == null || content == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        layer = new FrameLayout(activity);
        // A view can have only one parent, so content is first detached from any earlier one, e.g.
        // the layer of a previous flight.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        layer.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.setTranslationX(x0);
        content.setTranslationY(y0);
    }

    public void startBezierAnim() {
        if (layer == null) {
            show();
        }
        // show() leaves layer null when there is no current activity or no content; then nothing
        // animates and no listener is called.
        if (layer == null) {
            return;
        }
        // control point above the middle of the two points
        final float cx = (x0 + x1) / 2f;
        // Half the horizontal distance above the higher end point. E.g. from (0, 400) to (200,
        // 100): cx = 100, cy = 100 - 100 = 0.
        final float cy = Math.min(y0, y1) - Math.abs(x1 - x0) / 2f;
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(mAnimTime);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float t = (Float) a.getAnimatedValue();
                float u = 1 - t;
                // B(t) = u²·P0 + 2ut·C + t²·P1; with the points above at t = 0.5, x = 0 + 50 + 50
                // = 100 and y = 100 + 0 + 25 = 125.
                content.setTranslationX(u * u * x0 + 2 * u * t * cx + t * t * x1);
                content.setTranslationY(u * u * y0 + 2 * u * t * cy + t * t * y1);
                // Scale falls linearly from 1 at the start to 0.5 at the end.
                content.setScaleX(1 - 0.5f * t);
                content.setScaleY(1 - 0.5f * t);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                if (listener != null) {
                    listener.onAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (layer != null && layer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) layer.getParent()).removeView(layer);
                }
                // Cleared so the next startBezierAnim calls show() and builds a new layer at the
                // start point.
                layer = null;
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }
        });
        anim.start();
    }
}
