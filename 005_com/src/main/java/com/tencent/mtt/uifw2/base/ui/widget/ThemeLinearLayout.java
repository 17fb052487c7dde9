package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.Skinnable;
import com.tencent.mtt.uifw2.base.ui.animation.utils.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.utils.DeviceUtils;

/**
 * Linear layout whose background, tint and press/select state go through a BackgroundBase skin;
 * theme changes reach every Skinnable child.
 */
public class ThemeLinearLayout extends LinearLayout implements Skinnable {
    protected BackgroundBase skin;
    private Runnable pressResetTask = new Runnable() {
        @Override
        public void run() {
            ThemeLinearLayout.this.resetPressed();
        }
    };
    private boolean touchConsumed;

    public ThemeLinearLayout(Context context) {
        super(context);
        ViewAnimUtils.prepareView(this);
        this.skin = new BackgroundBase(this);
    }

    public void setTint(int iResid, int color) {
        setTintArgb(iResid, color, 0, 0, 0, 255);
    }

    @Override
    public void onThemeChanged() {
        // The background is reloaded only when one is set; children are themed before this view's
        // own skin, and the day/night tint is re-applied last.
        if (this.skin.hasBackground()) {
            this.skin.reloadBackground();
        }
        int iCount = getChildCount();
        if (iCount > 0) {
            for (int iIndex = 0; iIndex < iCount; iIndex++) {
                View child = getChildAt(iIndex);
                if (child instanceof Skinnable) {
                    ((Skinnable) child).onThemeChanged();
                }
            }
        }
        this.skin.applyTheme();
        onHide4();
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
        // ViewGroups skip their own draw pass by default, so the flag is cleared to give an
        // attached listener a draw pass to run in.
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // After disableTouch every event is swallowed without reaching super, so no press or click
        // handling runs; nothing in this class clears the flag.
        if (this.touchConsumed) {
            return true;
        }
        boolean bRet = super.onTouchEvent(ev);
        // 旧系统上按下状态需要手动刷新
        if (DeviceUtils.getSdkVersion() < 16) {
            // Action 0 is ACTION_DOWN. The pressed state is refreshed after the tap timeout, and
            // at once for any other action; this is done below API 16 only.
            if (ev.getAction() == 0) {
                postDelayed(this.pressResetTask, (long) ViewConfiguration.getTapTimeout());
            } else {
                resetPressed();
            }
        }
        return bRet;
    }

    private void applyAlpha(int alpha) {
        this.skin.applyColorFilter(alpha);
    }

    private void onSyncEnd() {
        this.skin.applyColorFilter(Integer.MAX_VALUE);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Order is skin background, children, skin foreground, then overlay. A runtime exception
        // drops the rest of the frame instead of crashing.
        try {
            this.skin.drawBefore(canvas);
            super.dispatchDraw(canvas);
            this.skin.drawAfter(canvas);
            this.skin.drawOverlay(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e2) {
        }
    }

    public void setThemeEnabled(boolean enable) {
        this.skin.tintEnabled = enable;
        onHide4();
    }

    /**
     * Runs only while tinting is enabled: night mode passes Integer.MIN_VALUE, day mode
     * Integer.MAX_VALUE.
     */
    private void onHide4() {
        if (this.skin.tintEnabled) {
            if (!QBUIAppEngine.sIsDayMode) {
                applyAlpha(Integer.MIN_VALUE);
            } else {
                onSyncEnd();
            }
        }
    }

    public void setSkinAlpha(int alpha) {
        if (this.skin.hasBackground()) {
            this.skin.setSkinAlpha(alpha);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.skin.onEnabledChanged(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        this.skin.onStateChanged(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        this.skin.onStateChanged(selected);
        super.setSelected(selected);
    }

    @Override
    public void setVisibility(int visibility) {
        this.skin.onVisibilityChanged(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void setAnimation(final Animation animation) {
        if (!this.skin.interceptAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    /**
     * Re-sends the current pressed state so the skin's onStateChanged sees it again; only when the
     * skin allows press states.
     */
    void resetPressed() {
        if (this.skin.pressEnabled) {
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
        } catch (RuntimeException e2) {
        }
    }

    public void setColorFilter(int color, int mode, int flag) {
        this.skin.setColorFilter(color, mode, flag);
    }

    public void setTintColor(int color, int colorNone, int mode, int flag) {
        setTintArgb(color, colorNone, mode, flag, 0, 255);
    }

    public void setTintArgb(int color, int colorNone, int a, int r, int mode, int flag) {
        this.skin.setTint(color, colorNone, a, r, mode, flag);
    }

    public void setTintRange(int a, int mode, int flag, int index) {
        this.skin.setTintRange(a, flag, index);
    }

    @Override
    public void requestLayout() {
        // Can run inside the superclass constructor, before skin is assigned. skipNextLayout drops
        // exactly one request and then resets itself.
        if (this.skin == null || !this.skin.skipNextLayout) {
            super.requestLayout();
        } else {
            this.skin.skipNextLayout = false;
        }
    }
}
