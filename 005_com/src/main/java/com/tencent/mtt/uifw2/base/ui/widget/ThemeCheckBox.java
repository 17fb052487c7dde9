/*
 * A CheckBox whose check mark is a four-state StateListDrawable (checked or not, enabled or not)
 * built from theme resources and rebuilt on every theme change. Each state loads its image by
 * resource id when the matching id field is non-zero, otherwise by resource name. The image is
 * loaded at a fixed size only when both resWidth and resHeight are set. The drawable itself dims
 * disabled states to half alpha. A BackgroundBase helper handles visibility, animation and skipped
 * layouts, and drawing exceptions are swallowed.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.CheckBox;

import com.tencent.mtt.uifw2.base.resource.ThemeChangeable;
import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;

public class ThemeCheckBox extends CheckBox implements ThemeChangeable {
    /**
     * Hold -2 until applyDrawables finds an off-normal image, and that image's size afterwards.
     */
    private int intrinsicWidth = -2;
    private int intrinsicHeight = -2;

    /**
     * Names used when the matching id field below is 0; a change shows at the next applyDrawables
     * or theme change.
     */
    public String offNormalRes    = "uifw_theme_checkbox_off_fg_normal";
    public String onNormalRes     = "uifw_theme_checkbox_on_fg_normal";
    /**
     * The disabled names default to the same images as the enabled ones, and the disabled look
     * comes from the half alpha in onStateChange.
     */
    public String offDisabledRes  = "uifw_theme_checkbox_off_fg_normal";
    public String onDisabledRes   = "uifw_theme_checkbox_on_fg_normal";

    public int offNormalId          = 0;
    public int onNormalId           = 0;
    public int offDisabledId        = 0;
    public int onDisabledId         = 0;

    /**
     * -1 in either one loads each image at its own size.
     */
    private int resWidth  = -1;
    private int resHeight = -1;

    private BackgroundBase helper;

    public ThemeCheckBox(Context context) {
        super(context);

        ViewAnimUtils.prepareView(this);

        setGravity(Gravity.CENTER);

        // Runs before helper is created; requestLayout lets any call made at this point through
        // because helper is still null.
        applyDrawables();

        helper = new BackgroundBase(this);
    }

    @Override
    public void onThemeChanged() {
        applyDrawables();
    }

    public void applyDrawables() {
        StateListDrawable drawable = new StateListDrawable(){
            @Override
            protected boolean onStateChange(int[] states) {
                // Alpha is reset on each state change and lowered to 128 only when state_enabled
                // is absent, so a box that is enabled again returns to full opacity.
                setAlpha(255);
                if(states != null && states.length > 0 && StateSet.stateSetMatches(new int[]{-android.R.attr.state_enabled}, states)){
                    setAlpha(128);
                }

                return super.onStateChange(states);
            }
        };
        Drawable buttonOffNormalDrawable = null;
        if(resWidth != -1 && resHeight != -1){
            // Id 0 selects the name field, and any other id takes precedence over the name.
            buttonOffNormalDrawable = offNormalId == 0 ? ResourceManager.getDrawable(offNormalRes, resWidth, resHeight) : ResourceManager.getDrawable(offNormalId, resWidth, resHeight) ;
        }else{
            buttonOffNormalDrawable = offNormalId == 0 ? ResourceManager.getDrawable(offNormalRes) : ResourceManager.getDrawable(offNormalId);
        }
        // Each spec signs both checked and enabled, with a minus meaning the state must be absent,
        // so exactly one of the four entries matches any state set.
        drawable.addState(new int[]{-android.R.attr.state_checked,android.R.attr.state_enabled}, buttonOffNormalDrawable);


        Drawable  buttonOnNormalDrawable = null;
        if(resWidth != -1 && resHeight != -1){
            buttonOnNormalDrawable = onNormalId == 0 ? ResourceManager.getDrawable(onNormalRes, resWidth, resHeight) : ResourceManager.getDrawable(onNormalId, resWidth, resHeight);
        }else{
            buttonOnNormalDrawable = onNormalId == 0 ? ResourceManager.getDrawable(onNormalRes) : ResourceManager.getDrawable(onNormalId);
        }
        drawable.addState(new int[]{android.R.attr.state_checked,android.R.attr.state_enabled}, buttonOnNormalDrawable);


        Drawable buttonOffDisabledDrawable = null;
        if(resWidth != -1 && resHeight != -1){
            buttonOffDisabledDrawable = offDisabledId == 0 ? ResourceManager.getDrawable(offDisabledRes, resWidth, resHeight) : ResourceManager.getDrawable(offDisabledId, resWidth, resHeight);
        }else{
            buttonOffDisabledDrawable = offDisabledId == 0 ? ResourceManager.getDrawable(offDisabledRes) : ResourceManager.getDrawable(offDisabledId);
        }
        drawable.addState(new int[]{-android.R.attr.state_checked,-android.R.attr.state_enabled}, buttonOffDisabledDrawable);


        Drawable buttonOnDisabledDrawable = null;
        if(resWidth != -1 && resHeight != -1){
            buttonOnDisabledDrawable = onDisabledId == 0 ? ResourceManager.getDrawable(onDisabledRes, resWidth, resHeight) : ResourceManager.getDrawable(onDisabledId, resWidth, resHeight);
        }else{
            buttonOnDisabledDrawable = onDisabledId == 0 ? ResourceManager.getDrawable(onDisabledRes) : ResourceManager.getDrawable(onDisabledId);
        }
        drawable.addState(new int[]{android.R.attr.state_checked,-android.R.attr.state_enabled}, buttonOnDisabledDrawable);

        // Each call installs a newly built drawable, and the padding is zeroed after it.
        setButtonDrawable(drawable);

        setPadding(0, 0, 0, 0);

        // The intrinsic size is taken from the off-normal image only; if that image is null, the
        // previous values stay.
        if(buttonOffNormalDrawable != null){
            intrinsicWidth = buttonOffNormalDrawable.getIntrinsicWidth();
            intrinsicHeight = buttonOffNormalDrawable.getIntrinsicHeight();
        }
    }

    public int getIntrinsicWidth(){
        return intrinsicWidth;
    }

    public int getIntrinsicHeight(){
        return intrinsicHeight;
    }

    @Override
    public BackgroundBase getSkin() {
        return null;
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

    @Override
    public void draw(Canvas canvas){
        try {
            super.draw(canvas);
        } catch (IllegalArgumentException e) {

        } catch (RuntimeException e) {

        }
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException e) {

        } catch (RuntimeException e) {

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

    @Override
    public void requestLayout() {
        // A null helper during construction lets the request through; a set skipLayout drops one
        // request and clears itself.
        if(helper == null || !helper.skipLayout) {
            super.requestLayout();
        }else{
            helper.skipLayout = false;
        }
    }

    /** Width of the check mark image in pixels (0 when there is none). */
    public int getCheckBoxWidth() {
        // Reads the drawable currently installed, unlike getIntrinsicWidth, which returns the
        // value cached by applyDrawables.
        android.graphics.drawable.Drawable d = getButtonDrawable();
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    /** Height of the check mark image in pixels (0 when there is none). */
    public int getCheckBoxHeight() {
        android.graphics.drawable.Drawable d = getButtonDrawable();
        return d == null ? 0 : d.getIntrinsicHeight();
    }
}
