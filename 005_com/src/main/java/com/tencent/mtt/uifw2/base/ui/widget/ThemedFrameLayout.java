/*
 * A FrameLayout themed through a BackgroundBase helper. A theme change refreshes the helper,
 * reaches ThemeChangeable children, and reapplies layers and day/night mode. Drawing places the
 * children between the helper's background and its foreground and overlay. It also passes named
 * theme styles, tints and offsets to the helper, and can consume all touches through
 * interceptTouch. Below Jelly Bean it resyncs the pressed look by hand.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.ThemeChangeable;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.util.DeviceUtils;

public class ThemedFrameLayout extends FrameLayout implements ThemeChangeable {
    /**
     * Visible to subclasses and assigned in the constructor, so it is null only while the
     * FrameLayout constructor runs.
     */
    protected BackgroundBase helper;

    /**
     * When true, onTouchEvent consumes every event without the frame layout's own touch handling
     * or the pressed-state resync.
     */
    private boolean interceptTouch;

    public ThemedFrameLayout(Context context) {
        super(context);

        ViewAnimUtils.prepareView(this);

        helper = new BackgroundBase(this);
    }

    public void setThemeStyle(String topName, String midName){
        // Fills shadow and stroke names with NO_NAME and uses full fill alpha 255.
        setThemeStyle(topName, midName, BackgroundBase.NO_NAME, BackgroundBase.NO_NAME, BackgroundBase.NO_NAME, 255);
    }

    public void setThemeStyle(String topName, String midName, String shadowName, String strokeTopName, String strokeBotName, int fillAlpha){
        // Only stores the names and alpha in the helper; nothing here redraws or requests layout.
        helper.setThemeNames(topName, midName, shadowName, strokeTopName, strokeBotName, fillAlpha);
    }

    @Override
    public void onThemeChanged() {
        if(helper.isConfigured()){
            helper.refreshLayers();
        }

        int childCount = getChildCount();
        if(childCount > 0){
            for(int i = 0; i < childCount; i++){
                View child = getChildAt(i);
                if(child instanceof ThemeChangeable){
                    ((ThemeChangeable) child).onThemeChanged();
                }
            }
        }

        helper.updateLayers();

        applyDayNightMode();
    }


    @Override
    public BackgroundBase getSkin() {
        return helper;
    }

    public void setDrawListener(CanvasDrawListener listener){
        // Clearing willNotDraw makes the framework run this layout's own draw pass, which a
        // ViewGroup skips by default.
        helper.drawListener = listener;

        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (interceptTouch) {
            return true;
        }
        boolean ret = super.onTouchEvent(ev);

        if(DeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN){
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
                // Below Jelly Bean, ACTION_DOWN schedules updatePressedState after the tap
                // timeout, and every other action resyncs at once.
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

    private void applyAlpha(int mask) {
        helper.applyMode(mask);
    }

    private void applyDayMode() {
        helper.applyMode(Integer.MAX_VALUE);
    }

    private void applyDayNightMode() {
        if (helper.dayNightEnabled) {
            if(!QBUIAppEngine.sIsDayMode){
                // Night mode passes Integer.MIN_VALUE and day mode Integer.MAX_VALUE; with
                // dayNightEnabled false nothing is applied.
                applyAlpha(Integer.MIN_VALUE);
            }else{
                applyDayMode();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // Every Exception is caught, so a failure at any step ends the pass without drawing
            // the remaining layers or children.
            helper.drawBackground(canvas);

            super.dispatchDraw(canvas);

            helper.drawForeground(canvas);
            helper.drawOverlay(canvas);
        } catch (Exception e) {

        }
    }



    @Override
    public void setEnabled(boolean enabled) {
        helper.setEnabledState(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        // setPressed and setSelected feed the same helper method, and updatePressedState reaches
        // the helper through setPressed.
        helper.setPressedOrSelected(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        helper.setPressedOrSelected(selected);
        super.setSelected(selected);
    }

    @Override
    public void setVisibility(int visibility) {
        helper.setVisibilityState(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void setAnimation(Animation animation) {
        if (!helper.handleAnimation(animation)) {
            super.setAnimation(animation);
        }
    }


    void updatePressedState(){
        // No-op unless the helper tracks presses; otherwise it pushes the current isPressed value
        // back through setPressed.
        if(!helper.pressTracking)
            return;

        if (isPressed()) {
            setPressed(true);
        } else {
            setPressed(false);
        }
    }

    public void setTint(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId){
        // Uses mode 0 and full alpha 255.
        setTintWithAlpha(backgroundId, colorId, pressedBackgroundId, pressedColorId, 0, 255);
    }

    public void setTintWithAlpha(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId, int mode, int alpha){
        helper.setTintValuesWithAlpha(backgroundId, colorId, pressedBackgroundId, pressedColorId, mode, alpha);
    }

    public void setOffset(int top, int center, int bot, int fillAlpha){
        // Only top, bot and fillAlpha are handed to the helper.
        helper.setOffsetValues(top, bot, fillAlpha);
    }

    @Override
    public void requestLayout() {
        // helper is null while the FrameLayout constructor runs; when skipLayout is set, one
        // request is dropped and the flag is cleared.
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
}
