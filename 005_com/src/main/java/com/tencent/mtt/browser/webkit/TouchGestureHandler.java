/*
 * Turns vertical drags into an address bar scale between 0.5 and 1 and reports each step to a
 * ScrollListener. A press records the start point, a move past the touch slop adds or subtracts
 * the distance over fullHeight from startScale, and a release or cancel settles fully in the last
 * drag direction. The scale survives between gestures, so the next drag starts where the last one
 * settled, until reset sets it back to 1.
 */
package com.tencent.mtt.browser.webkit;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;

public class TouchGestureHandler {
    private static final int touchSlop = ViewConfiguration.getTouchSlop();
    int downY = 0;
    ScrollListener listener;
    /**
     * Twice the rounded-down half height, so an odd bar height of 101 gives halfHeight 50 and
     * fullHeight 100.
     */
    int fullHeight;
    float currentScale;
    int halfHeight;
    /**
     * 0 with no drag, 1 when the last move past the slop went down, 2 when it went up.
     */
    private int direction = 0;
    float startScale;
    private boolean scrolling;

    public interface ScrollListener {
        void onProgress(float progress, int y, int scroll);

        void onPress();

        void onSettle(int direction);

        void onDragStart();

        void onDragEnd();
    }

    public TouchGestureHandler(ScrollListener l) {
        this.startScale = 1.0f;
        this.currentScale = 1.0f;
        this.halfHeight = BrowserWindowManager.getInstance().getAddressBarHeight() / 2;
        this.fullHeight = this.halfHeight * 2;
        this.scrolling = false;
        this.listener = l;
    }

    public void reset() {
        this.scrolling = false;
        this.startScale = 1.0f;
        this.currentScale = 1.0f;
    }

    // Returns true while a vertical drag is scaling the address bar
    public boolean handleTouch(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            // Down: stop any settle animation and remember where the finger landed; never
            // consumed.
            case 0:
                if (this.listener != null) {
                    this.listener.onPress();
                }
                this.downY = (int) event.getY();
                return false;
            case 1:
            case 3:
                // A downward drag settles to full scale and an upward one to half, each only if
                // not there already; a tap with direction 0 settles nothing.
                if (this.direction != 1 || this.listener == null || this.currentScale == 1.0f) {
                    if (this.direction == 2 && this.listener != null && this.currentScale != 0.5f) {
                        this.listener.onSettle(2);
                        this.currentScale = 0.5f;
                    }
                } else {
                    this.listener.onSettle(1);
                    this.currentScale = 1.0f;
                }
                // The next gesture measures its distance from the settled scale.
                this.startScale = this.currentScale;
                if (this.scrolling && this.listener != null) {
                    this.listener.onDragEnd();
                    this.scrolling = false;
                }
                this.direction = 0;
                return false;
            case 2:
                int dy = (int) (event.getY() - ((float) this.downY));
                // Moves inside the slop are not consumed and do not start a drag.
                if (Math.abs(dy) < touchSlop) {
                    return false;
                }
                if (!this.scrolling && this.listener != null) {
                    this.listener.onDragStart();
                }
                this.scrolling = true;
                this.direction = dy > 0 ? 1 : 2;
                float dis;
                if (this.direction == 2) {
                    // With startScale 1, fullHeight 100 and dy -30, dis is 0.7; the remapped 0.4
                    // gives a toolbar offset of 0.6 times its height and, with halfHeight 50, a
                    // scroll of 30.
                    dis = this.startScale - ((((float) Math.abs(dy)) * 1.0f) / ((float) this.fullHeight));
                    // Once the bar is at half scale, further upward moves are not consumed.
                    if (0.5f < this.currentScale && this.currentScale <= 1.0f) {
                        if (dis <= 0.5f) {
                            if (this.listener != null) {
                                // Clamped at half scale: the toolbar is fully offset and the
                                // content scrolled by halfHeight.
                                this.listener.onProgress(0.5f, BrowserToolBar.TOOLBAR_HEIGHT, this.halfHeight);
                            }
                            this.currentScale = 0.5f;
                            this.startScale = this.currentScale;
                        } else {
                            if (this.listener != null) {
                                int toolbarOffset = (int) (((float) BrowserToolBar.TOOLBAR_HEIGHT) - ((((float) BrowserToolBar.TOOLBAR_HEIGHT) * (dis - 0.5f)) / 0.5f));
                                this.listener.onProgress(dis, toolbarOffset, (int) (((float) this.halfHeight) - ((((float) this.halfHeight) * (dis - 0.5f)) / 0.5f)));
                            }
                            this.currentScale = dis;
                        }
                        handled = true;
                    }
                    return handled;
                } else if (this.direction != 1) {
                    return true;
                } else {
                    // Downward moves grow the scale, for example from startScale 0.5 with dy 20
                    // and fullHeight 100 to 0.7; at full scale they are not consumed.
                    dis = this.startScale + ((((float) Math.abs(dy)) * 1.0f) / ((float) this.fullHeight));
                    if (this.currentScale < 0.5f || this.currentScale >= 1.0f) {
                        return false;
                    }
                    // Clamped at full scale with no toolbar offset or scroll.
                    if (dis >= 1.0f) {
                        this.currentScale = 1.0f;
                        if (this.listener != null) {
                            this.listener.onProgress(1.0f, 0, 0);
                        }
                        this.startScale = this.currentScale;
                    } else {
                        this.currentScale = dis;
                        if (this.listener != null) {
                            this.listener.onProgress(this.currentScale, (int) (((float) BrowserToolBar.TOOLBAR_HEIGHT) - ((((float) BrowserToolBar.TOOLBAR_HEIGHT) * (dis - 0.5f)) / 0.5f)), (int) (((float) this.halfHeight) - ((((float) this.halfHeight) * (dis - 0.5f)) / 0.5f)));
                        }
                    }
                    handled = true;
                    return handled;
                }
            default:
                return false;
        }
    }
}
