/*
 * A RelativeLayout that hands its background, pressed and enabled look, day/night mode and
 * animations to a BackgroundBase helper created in init. Drawing places the children between the
 * helper's background and its foreground and overlay, and swallows runtime exceptions. A theme
 * change refreshes the helper, then reaches every ThemeChangeable child, then reapplies layers and
 * day/night mode. The enabled, visibility, pressed and selected setters update the helper first,
 * and requestLayout may be absorbed by it.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.ThemeChangeable;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.util.DeviceUtils;

public class QBRelativeLayout extends RelativeLayout implements ThemeChangeable {

    /**
     * Assigned by init in every constructor; being public, its flags such as dayNightEnabled,
     * pressTracking and skipLayout can be set from other code.
     */
    public BackgroundBase helper;


    public QBRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public QBRelativeLayout(Context context) {
        super(context);

        init();
    }

    public QBRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        ViewAnimUtils.prepareView(this);
        helper = new BackgroundBase(this);
    }

    public void setBackgroundTint(int backgroundId, int colorId){
        // Shortcut with no pressed drawable or pressed color (0), mode 0 and full alpha 255.
        setTintWithAlpha(backgroundId, colorId, 0, 0, 0, 255);
    }


    public void setDrawer(CanvasDrawListener listener){
        helper.drawListener = listener;
        // Clearing willNotDraw makes the framework run this layout's own draw pass, which
        // ViewGroups skip by default.
        setWillNotDraw(false);
    }

    @Override
    public void onThemeChanged() {
        // The helper's layers are refreshed only once it has a style configured, and the children
        // are updated after it and before updateLayers.
        if (helper.isConfigured()) {
            helper.refreshLayers();
        }

        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof ThemeChangeable) {
                    ((ThemeChangeable) child).onThemeChanged();
                }
            }
        }

        // Runs even when the helper is not configured, and the day/night mask is applied after it.
        helper.updateLayers();
        applyDayNightMode();
    }



    @Override
    public BackgroundBase getSkin() {
        return helper;
    }

    private void applyAlpha(int mask) {
        helper.applyMode(mask);
    }

    private void applyDayMode() {
        helper.applyMode(Integer.MAX_VALUE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // The background is drawn first so the children cover it, and the foreground and
            // overlay are drawn after the children; any runtime exception silently ends the pass,
            // so a failure in the background also leaves the children undrawn for that frame.
            helper.drawBackground(canvas);

            super.dispatchDraw(canvas);

            helper.drawForeground(canvas);
            helper.drawOverlay(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }


    public void setDayNightEnabled(boolean enabled) {
        helper.dayNightEnabled = enabled;

        applyDayNightMode();
    }


    private void applyDayNightMode() {
        if (helper.dayNightEnabled) {
            if(!QBUIAppEngine.sIsDayMode){
                // Night mode passes Integer.MIN_VALUE and day mode Integer.MAX_VALUE to applyMode;
                // while dayNightEnabled is false nothing is applied and the last mode stays.
                applyAlpha(Integer.MIN_VALUE);
            }else{
                applyDayMode();
            }
        }
    }


    public void setColorMode(int mode){
        if(helper.isConfigured()){
            helper.applyColorMode(mode);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        helper.setEnabledState(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setVisibility(int visibility) {
        helper.setVisibilityState(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void setAnimation(Animation animation) {
        // The helper may take over the animation, and the framework animation is set only when it
        // returns false.
        if (!helper.handleAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // setPressed and setSelected feed the same helper method, so either state drives the
        // helper's pressed look.
        helper.setPressedOrSelected(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        helper.setPressedOrSelected(selected);
        super.setSelected(selected);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);

        // Below Jelly Bean the pressed look is resynced by hand: ACTION_DOWN schedules
        // updatePressedState after the tap timeout, and every other action resyncs at once.
        if(DeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                postDelayed(pressRunnable, ViewConfiguration.getTapTimeout());
            }else {
                updatePressedState();
            }
        }

        return ret;
    }
    private Runnable pressRunnable = new Runnable() {

        @Override
        public void run() {
            updatePressedState();
        }
    };
    void updatePressedState(){
        // Does nothing unless the helper tracks presses; otherwise it pushes the current isPressed
        // value back through setPressed and so into the helper.
        if(!helper.pressTracking)
            return;


        if (isPressed()) {
            setPressed(true);
        } else {
            setPressed(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        }catch(IllegalArgumentException e){

        }catch(RuntimeException e){

        }
    }

    public void setTint(int backgroundId, int colorId, int pressedBackgroundId){
        helper.setTintValues(backgroundId, colorId, pressedBackgroundId);
    }

    public void setTintWithAlpha(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId, int mode, int alpha){
        helper.setTintValuesWithAlpha(backgroundId, colorId, pressedBackgroundId, pressedColorId, mode, alpha);
    }

    @Override
    public void requestLayout() {
        // helper is null while the RelativeLayout constructor runs, before init; when skipLayout
        // is set, exactly one request is dropped and the flag is cleared so the next one goes
        // through.
        if(helper == null || !helper.skipLayout) {
            super.requestLayout();
        }else{
            helper.skipLayout = false;
        }
    }

    /** Background: a drawable id, else (BackgroundBase.NONE) the color of colorId. */
    public void setBackgroundIds(int backgroundId, int colorId) {
        setBackgroundIds(backgroundId, colorId, BackgroundBase.NONE, BackgroundBase.NONE);
    }

    /** Background for the normal and the pressed look, each a drawable id or else a color id. */
    public void setBackgroundIds(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId) {
        helper.setBackgroundIds(backgroundId, colorId, pressedBackgroundId, pressedColorId);
        setWillNotDraw(false);
    }

    /**
     * Background with a pressed look and a bottom line: drawable or color id for the normal and
     * the pressed state, the color id of the line, and the alpha of the fill.
     */
    public void setBackgroundIds(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId, int lineColorId, int alpha) {
        helper.setBackgroundIds(backgroundId, colorId, pressedBackgroundId, pressedColorId);
        helper.setLineColor(lineColorId);
        helper.setSkinAlpha(alpha);
        setWillNotDraw(false);
    }
}
