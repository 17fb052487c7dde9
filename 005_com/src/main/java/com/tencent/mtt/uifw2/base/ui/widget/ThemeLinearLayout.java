/*
 * Wraps LinearLayout so that the BackgroundBase skin draws a background under the children, then a
 * foreground and an overlay above them. On a theme change the skin reloads its layers if it is
 * configured, each direct ThemeChangeable child is notified, the layers are updated and the day or
 * night mode is reapplied. State setters call the skin first and the framework second. Touches can
 * be swallowed for good, and one layout request can be skipped through a skin flag.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.ThemeChangeable;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.util.DeviceUtils;

/**
 * Linear layout whose background, tint and press/select state go through a BackgroundBase skin;
 * theme changes reach every ThemeChangeable child.
 */
public class ThemeLinearLayout extends LinearLayout implements ThemeChangeable {
    /**
     * Created in the constructor; every drawing, tint and state method in this class forwards to
     * it.
     */
    protected BackgroundBase skin;
    /**
     * Posted by onTouchEvent so the pressed state is sent again once the tap timeout has passed.
     */
    private Runnable pressResetTask = new Runnable() {
        @Override
        public void run() {
            ThemeLinearLayout.this.resetPressed();
        }
    };
    /**
     * Nothing in this class clears it after disableTouch.
     */
    private boolean touchConsumed;

    public ThemeLinearLayout(Context context) {
        super(context);
        ViewAnimUtils.prepareView(this);
        this.skin = new BackgroundBase(this);
    }

    /**
     * Uses 0 for both pressed ids, mode 0 and flag 255, the same defaults as setTintColor.
     */
    public void setTint(int iResid, int color) {
        setTintArgb(iResid, color, 0, 0, 0, 255);
    }

    @Override
    public void onThemeChanged() {
        // refreshLayers runs only once the skin is configured; updateLayers below runs in every
        // case.
        if (this.skin.isConfigured()) {
            this.skin.refreshLayers();
        }
        int iCount = getChildCount();
        if (iCount > 0) {
            for (int iIndex = 0; iIndex < iCount; iIndex++) {
                View child = getChildAt(iIndex);
                // Notifies only direct children; deeper views are reached only if their parent
                // passes the call on, as this method does.
                if (child instanceof ThemeChangeable) {
                    ((ThemeChangeable) child).onThemeChanged();
                }
            }
        }
        this.skin.updateLayers();
        applyDayNightMode();
    }

    @Override
    public BackgroundBase getSkin() {
        return this.skin;
    }

    public void disableTouch() {
        this.touchConsumed = true;
    }

    public void setDrawListener(CanvasDrawListener listener) {
        this.skin.drawListener = listener;
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reports every event as handled without calling the framework, so no click or press
        // handling runs.
        if (this.touchConsumed) {
            return true;
        }
        boolean bRet = super.onTouchEvent(ev);
        // 旧系统上按下状态需要手动刷新
        if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
            // On a down event the pressed state is refreshed after the tap timeout, and
            // at once for any other action; this is done below API 16 only.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                postDelayed(this.pressResetTask, ViewConfiguration.getTapTimeout());
            } else {
                resetPressed();
            }
        }
        return bRet;
    }

    private void applyAlpha(int alpha) {
        this.skin.applyMode(alpha);
    }

    private void applyDayMode() {
        // applyMode gets Integer.MAX_VALUE for day mode and Integer.MIN_VALUE for night mode.
        this.skin.applyMode(Integer.MAX_VALUE);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            // Order matters: the skin's background goes under the children, then the foreground
            // and the overlay go above them.
            this.skin.drawBackground(canvas);
            super.dispatchDraw(canvas);
            this.skin.drawForeground(canvas);
            this.skin.drawOverlay(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    public void setThemeEnabled(boolean enable) {
        // Turning this off leaves the last applied mode in place, because applyDayNightMode then
        // does nothing.
        this.skin.dayNightEnabled = enable;
        applyDayNightMode();
    }

    private void applyDayNightMode() {
        if (this.skin.dayNightEnabled) {
            if (!QBUIAppEngine.sIsDayMode) {
                applyAlpha(Integer.MIN_VALUE);
            } else {
                applyDayMode();
            }
        }
    }

    public void setSkinAlpha(int alpha) {
        // Ignored until the skin is configured.
        if (this.skin.isConfigured()) {
            this.skin.setSkinAlpha(alpha);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.skin.setEnabledState(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Pressed and selected share one skin state, so the last call decides it. Example:
        // setSelected(true) then setPressed(false) leaves the skin unpressed.
        this.skin.setPressedOrSelected(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        this.skin.setPressedOrSelected(selected);
        super.setSelected(selected);
    }

    @Override
    public void setVisibility(int visibility) {
        this.skin.setVisibilityState(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void setAnimation(final Animation animation) {
        // The framework receives the animation only when the skin does not take it.
        if (!this.skin.handleAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    /**
     * Sends the view's current pressed value through setPressed again so the skin matches it;
     * nothing happens while pressTracking is off.
     */
    void resetPressed() {
        if (this.skin.pressTracking) {
            if (isPressed()) {
                setPressed(true);
            } else {
                setPressed(false);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    public void setColorFilter(int color, int mode, int flag) {
        this.skin.setColorFilter(color, mode, flag);
    }

    public void setTintColor(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId) {
        setTintArgb(backgroundId, colorId, pressedBackgroundId, pressedColorId, 0, 255);
    }

    public void setTintArgb(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId, int mode, int flag) {
        this.skin.setTintValuesWithAlpha(backgroundId, colorId, pressedBackgroundId, pressedColorId, mode, flag);
    }

    public void setTintRange(int top, int mode, int flag, int index) {
        this.skin.setOffsetValues(top, flag, index);
    }

    @Override
    public void requestLayout() {
        // The skin flag cancels exactly one layout request and is then cleared. The null check
        // covers calls that arrive before the constructor assigns skin.
        if (this.skin == null || !this.skin.skipLayout) {
            super.requestLayout();
        } else {
            this.skin.skipLayout = false;
        }
    }

    /** Background: a drawable id, else (BackgroundBase.NONE) the color of colorId. */
    public void setBackgroundIds(int backgroundId, int colorId) {
        setBackgroundIds(backgroundId, colorId, BackgroundBase.NONE, BackgroundBase.NONE);
    }

    /** Background for the normal and the pressed look, each a drawable id or else a color id. */
    public void setBackgroundIds(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId) {
        skin.setBackgroundIds(backgroundId, colorId, pressedBackgroundId, pressedColorId);
        // A ViewGroup sets the will-not-draw flag by default; clearing it lets the view's own draw
        // pass run.
        setWillNotDraw(false);
    }

    /** Whether the pressed state is re-sent on old systems that do not refresh it. */
    public void setPressedEffectEnabled(boolean enabled) {
        this.skin.pressTracking = enabled;
    }

    /** Whether the default focus highlight is drawn when the layout has focus. */
    public void setFocusEffectEnabled(boolean enabled) {
        // setDefaultFocusHighlightEnabled exists only from API 26, so on older systems this call
        // does nothing.
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.O) {
            setDefaultFocusHighlightEnabled(enabled);
        }
    }
}
