package com.tencent.mtt.browser.x5.x5webview;

import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Follows a horizontal drag: its speed (pixels per second, x) and its angle from the horizontal
 * (degrees), from the movements added since the last reset.
 */
public class GestureTracker {
    private final int minDistance;
    private final int maxSamples;
    private final int units;
    private VelocityTracker tracker;
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;
    private int samples;

    public float velocity;
    public double angle;

    /** minDistance: movement under it gives angle 90; maxSamples: movements kept; units: ms per velocity unit base. */
    public GestureTracker(int minDistance, int maxSamples, int units) {
        this.minDistance = minDistance;
        this.maxSamples = maxSamples;
        this.units = units;
    }

    public void reset() {
        if (tracker != null) {
            tracker.recycle();
            tracker = null;
        }
        samples = 0;
        velocity = 0;
        angle = 90;
    }

    public void addMovement(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
            startX = event.getX();
            startY = event.getY();
        }
        if (samples < maxSamples || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            tracker.addMovement(event);
            samples++;
        }
        lastX = event.getX();
        lastY = event.getY();
    }

    /** Works out velocity (if wanted) and angle (if wanted) from the movements so far. */
    public void compute(boolean withVelocity, boolean withAngle) {
        if (withVelocity && tracker != null) {
            tracker.computeCurrentVelocity(1000);
            velocity = tracker.getXVelocity();
        }
        if (withAngle) {
            float dx = Math.abs(lastX - startX);
            float dy = Math.abs(lastY - startY);
            angle = dx < minDistance && dy < minDistance ? 90 : Math.toDegrees(Math.atan2(dy, dx));
        }
    }
}
