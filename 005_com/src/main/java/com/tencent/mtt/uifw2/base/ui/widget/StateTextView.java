/*
 * A TextView that hands its per-state text colors, highlight color pair, background, foreground
 * and night-mode alpha to a TextColorStateHelper made in the constructor. Skin and theme refreshes
 * both go through refreshSkin, which rebuilds those colors. On API 11 and lower it can keep a
 * drawing cache that is rebuilt after each layout and after invalidate calls made outside drawing,
 * and kept across a detach when relayout-on-attach is set. With ellipsizing on, onLayout swaps in
 * a shortened text while ignoreSetText keeps the caller's text in originalText. Highlighting puts
 * a span over literal matches of a pattern and colors it from normalColor or pressedColor by press
 * state.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.TextView;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.SkinRefreshable;
import com.tencent.mtt.uifw2.base.resource.ThemeChangeable;
import com.tencent.mtt.uifw2.base.ui.util.DeviceUtils;
import com.tencent.mtt.uifw2.base.ui.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView with support for state based color changes, shadows, text highlighting
 * and a drawing cache on old platform versions.
 */
public class StateTextView extends TextView implements SkinRefreshable, ThemeChangeable {
    /**
     * Last bitmap returned by getDrawingCache; cleared only when the cache is really destroyed.
     */
    private Bitmap drawingCacheBitmap;
    /**
     * Shadow settings that setShadowEnabled(true) applies to the paint; by default a radius of 1,
     * shifted down by 1, in half-transparent black.
     */
    public float shadowDx = 0f;
    public float shadowDy = 1f;
    public int shadowColor = 0x80000000;    
    public float shadowRadius = 1;
    /**
     * Stored already escaped, so it matches the given text literally.
     */
    private String highlightPattern;
    /**
     * Set by destroyDrawingCache; buildCache clears it first so it can tell a destroy during the
     * build from a failed allocation.
     */
    private boolean drawingCacheDestroyed;
    /**
     * True only while onDetachedFromWindow runs, so destroyDrawingCache can tell a destroy caused
     * by the detach.
     */
    private boolean detaching;
    /**
     * Toggles on each StackOverflowError in onDraw, so a relayout is posted at most every other
     * time.
     */
    private boolean overflowPosted;
    /**
     * Mirrors setMaxLines because getEllipsizedText needs the count.
     */
    private int maxLines;
    private boolean ellipsizeEnabled = false;    
    /**
     * Text last given by a caller, never the ellipsized form onLayout sets.
     */
    private CharSequence originalText;
    private boolean ignoreSetText = false;
    /**
     * Keeps invalidate from starting a nested build while a build is running.
     */
    private boolean buildingCache;
    private boolean relayoutOnAttach;
    /**
     * Set by onSizeChanged and used up by onLayout, so the text is ellipsized again for the new
     * width.
     */
    private boolean sizeChanged = false;
    /**
     * Resolved ARGB colors for the highlight span, set by the helper through setTextColorPair.
     */
    int normalColor;
    int pressedColor;
    /**
     * True during onDraw so invalidate calls made while drawing do not rebuild the cache.
     */
    private boolean drawing;
    /**
     * Posted by onDraw after a StackOverflowError, to retry with a new layout.
     */
    Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };
    /**
     * Posted on ACTION_DOWN by onTouchEvent on platforms before API 16.
     */
    private Runnable pressedStateUpdater = new Runnable() {
        @Override
        public void run() {
            updatePressedState();
        }        
    }; 
    private TextColorStateHelper colorHelper;
    
    public StateTextView(Context context) {
        super(context, null, 0);
        colorHelper = new TextColorStateHelper(this);
        if (DeviceUtils.useTransparentBackground)
            setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }  
    
    /**
     * Has effect only on API 11 and lower; newer platforms ignore the call.
     */
    public void setCacheEnabled(boolean enable) {
    	if (DeviceUtils.getSdkVersion() <= Build.VERSION_CODES.HONEYCOMB)
    		setDrawingCacheEnabled(enable);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's other setText forms pass through here, so every caller-set text is recorded
        // in originalText unless the call comes from the ellipsizing step.
        super.setText(text, type);
        if (!ignoreSetText)
            originalText = text;
    }       
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (ellipsizeEnabled) {
            // Ellipsize again when the size changed, or when the shown text is still the
            // unshortened originalText.
            if (sizeChanged
                    || (!TextUtils.isEmpty(originalText) && originalText
                            .equals(getText()))) {
                // Set around the call so the shortened text does not replace originalText in
                // setText.
                ignoreSetText = true;
                setText(getEllipsizedText());
                ignoreSetText = false;
                sizeChanged = false;
            }
        }
        // The cache is rebuilt after every layout while it is enabled.
        if (isDrawingCacheEnabled())
            buildCache();
    }

    public void setRelayoutOnAttach(boolean value) {
    	if (DeviceUtils.getSdkVersion() <= Build.VERSION_CODES.HONEYCOMB)
    		relayoutOnAttach = value;
    }

	private void buildCache() {
    	if (DeviceUtils.getSdkVersion() > Build.VERSION_CODES.HONEYCOMB)
    		return;
        // Build the drawing cache
        if (getWidth() > 0 && getHeight() > 0 && isDrawingCacheEnabled()) {                
            buildingCache = true;
            drawingCacheDestroyed = false;
            buildDrawingCache(true);               
            Bitmap newCache = getDrawingCache(true);
            // A null cache with no destroy during the build is reported as out of memory, and the
            // build is retried at low quality.
            if (newCache == null && !drawingCacheDestroyed) {
                QBUIAppEngine.getInstance().onOutOfMemoryError("OOM...");
                setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);
                buildDrawingCache(true);
            }
            drawingCacheBitmap = newCache;
            buildingCache = false;
        }
    }
    
    @Override
    public void invalidate() {
        super.invalidate();
        // Skipped inside onDraw and during a build, where a rebuild would re-enter the drawing or
        // cache code.
        if (!drawing && !buildingCache)
            buildCache();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The new layout reaches onLayout, which rebuilds the cache.
        if (relayoutOnAttach)
            requestLayout();
    }
    
    @Override
    public void destroyDrawingCache() {
        // keep the cache while detaching if it is rebuilt on the next attach
        if (!(detaching && relayoutOnAttach)) {
            super.destroyDrawingCache();
            drawingCacheBitmap = null;
        }
        // Set even when the cache is kept, since buildCache only reads it to explain a null cache.
        drawingCacheDestroyed = true;
    }    
    
    @Override
    protected void onDetachedFromWindow() {
        // Set around the platform detach, which can destroy the drawing cache; the catch makes
        // sure the flag is reset even if the detach throws.
        detaching = true;
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {}
        detaching = false;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeChanged = true;                
    }     
    
    // Ellipsizes the text to maxLines, keeping its ending visible after "..."
    private CharSequence getEllipsizedText() {
        CharSequence ellipsizedText;
        // Zero or negative maxLines means no limit, so the text is returned as set; the casts need
        // originalText to be a plain String.
        if (maxLines > 0) {
            if (TextUtils.isEmpty(originalText)) {
                ellipsizedText = originalText;
            } else {
                String textToEllipsize = new String((String) originalText);
                TextPaint tempPaint = getPaint();
                // Width budget is the view width less two text sizes, times maxLines: width 300,
                // size 20 and 2 lines give (300 - 40) * 2 = 520 pixels.
                String ellipsizedTemp = (String) TextUtils
                        .ellipsize(
                                textToEllipsize,
                                tempPaint,
                                (getWidth() - tempPaint.getTextSize() *2) * maxLines,
                                TextUtils.TruncateAt.END);
                ellipsizedText = ellipsizedTemp;
                // Only text that TextUtils really shortened gets its ending put back.
                if (ellipsizedText.length() > 0
                        && !ellipsizedText.equals(originalText)) {
                    String secondHalf = StringUtils.getSuffix(textToEllipsize);
                    String overflowStr;
                    // With a 40-char text and a 4-char suffix, the ending is "..." plus the last 7
                    // chars, 10 chars in all; with no usable suffix it is "..." plus the last 3
                    // chars.
                    if (!TextUtils.isEmpty(secondHalf)
                            && secondHalf.length() + 3 < textToEllipsize
                                    .length()) {
                        overflowStr = "..."
                                + textToEllipsize
                                        .substring(textToEllipsize.length()
                                                - (secondHalf.length() + 3));
                    } else if (textToEllipsize.length() > 3) {
                        overflowStr = "..."
                                + textToEllipsize.substring(textToEllipsize
                                        .length() - 3);
                    } else {
                        overflowStr = "...";
                    }
                    // The cut removes twice the ending's length to leave room for it: a 30-char
                    // shortened text keeps 10 chars plus the 10-char ending, and if that leaves
                    // nothing, one ending length is cut instead.
                    if (ellipsizedTemp.length() - overflowStr.length() * 2 > 0)
                        ellipsizedText = ellipsizedTemp.substring(0,
                                ellipsizedTemp.length() - overflowStr.length()
                                        * 2)
                                + overflowStr;
                    else if (ellipsizedTemp.length() - overflowStr.length() > 0)
                        ellipsizedText = ellipsizedTemp.substring(0,
                                ellipsizedTemp.length() - overflowStr.length())
                                + overflowStr;
                } else
                    ellipsizedText = (String) originalText;
            }
        } else
            ellipsizedText = (String) originalText;
        return ellipsizedText;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // Kept so getEllipsizedText can scale the width budget.
        this.maxLines = maxLines;
    }

    public void setStateColors(String normal, String pressed) {
        // Unused states get NO_NAME, and alpha 255 means no disabled color is derived from the
        // normal one.
        setStateColorsFull(normal, pressed, BackgroundBase.NO_NAME, BackgroundBase.NO_NAME, BackgroundBase.NO_NAME, 255);
    }

    public void setStateColorRes(int normal, int pressed) {
        // Ids with 0 for selected, unselected and disabled, which the helper treats as unset.
        setStateColorsAll(normal, pressed, 0, 0, 0, 255);
    }

    public void setStateColorsWithDisabled(String normal, String pressed,
            String disabled, String selected) {
        setStateColorsFull(normal, pressed, disabled, selected, BackgroundBase.NO_NAME, 255);
    }

    public void setStateColorsFull(String normal, String pressed,
            String disabled, String selected, String unselected, int alpha) {
        // The helper rebuilds the text color list and the highlight pair right away.
        colorHelper.setStateNames(normal, pressed, disabled, selected, unselected, alpha);
    }

    public void setStateColorResFull(int normal, int pressed, int selected,
            int unselected) {
        // Disabled is passed as 0, so only an alpha other than 255 could give a disabled color,
        // and here it is 255.
        colorHelper.setStateResourceIds(normal, pressed, selected, unselected, 0, 255);
    }

    public void setNormalColor(String normal) {
        setStateColorNames(normal, BackgroundBase.NO_NAME, BackgroundBase.NO_NAME, 255);
    }

    public void setNormalColorRes(int normal) {
        setStateColorValues(normal, 0, 0, 255);
    }

    public void setPressedColorRes(int pressed) {
        setStateColorValues(pressed, 0, 0, 255);
    }

    public void setCheckedColors(int normal, int pressed) {
        setStateColorValues(normal, pressed, 0, 255);
    }

    public void setSelectedColors(int normal, int pressed) {
        setStateColorValues(normal, pressed, 0, 255);
    }

    public void setStateColorNames(String normal, String pressed,
            String disabled, int alpha) {
        colorHelper.setColorNames(normal, pressed, disabled, alpha);
    }

    public void setStateColorValues(int normal, int pressed, int disabled,
            int alpha) {
        colorHelper.setColorResources(normal, pressed, disabled, alpha);
    }
    
    public void setStateColorValuesAlt(int checked, int unchecked, int disabled,
            int alpha) {
        
        // The checked color fills the normal slot and the unchecked color the pressed slot.
        colorHelper.setColorResources(checked, unchecked, disabled, alpha);
    }   
    
    /**
     * Takes resolved colors, not ids; read by the highlight span each time it draws.
     */
    void setTextColorPair(int normal, int pressed) {
        normalColor = normal;
        pressedColor = pressed;
    }      

    @Override
    public void setTextSize(float size) {
        // The size is in pixels, not the scaled units TextView uses by default.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        // Stored only; the paint changes on the next setShadowEnabled(true).
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
    }

    public void setShadowEnabled(boolean enabled) {
        if (enabled)
            getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy,
                    shadowColor);
        else
            getPaint().clearShadowLayer();
    }

    @Override
    public void refreshSkin() {
        // The color list and highlight pair are resolved again through ResourceManager so a new
        // skin's values show, and the night-mode alpha goes last so it sits on top of the new
        // colors.
        if (colorHelper.isConfigured())
            colorHelper.refreshLayers();
        if (colorHelper.hasStateColors())
            colorHelper.updateColorStateList();
        if (colorHelper.isConfigured())
            colorHelper.applyShadow();
        colorHelper.updateLayers();
        applyNightMode();
    }

    public void setHighlight(String pattern, int normalColor) {
        // The same id is used for both states, so the highlight keeps its color when pressed.
        setHighlightRange(pattern, normalColor, normalColor);
    }
    
    public void setHighlightAlt(String pattern, int pressedColor) {
        setHighlightRange(pattern, pressedColor, pressedColor);
    }
    
    public void setHighlightRange(String pattern, int normalColorRes, int pressedColorRes) {
        // The helper resolves both ids into normalColor and pressedColor before applyHighlight
        // builds the span; if either id is 0 the earlier pair stays.
        highlightPattern = escapeRegex(pattern);
        colorHelper.setSelectedAndUnselectedRes(normalColorRes, pressedColorRes);
        applyHighlight();
    }

    private void applyHighlight() {
        if (!TextUtils.isEmpty(highlightPattern)) {
            // Built from the current text, and the result goes back through setText, so
            // originalText becomes the spanned text.
            SpannableString st = new SpannableString(getText());
            try {
                try {                    
                    ClickableSpan cs = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint tp) {
                            // The color is chosen on each draw, so a change in press state
                            // recolors the match on the next redraw.
                            if (isPressed())
                                tp.setColor(pressedColor);
                            else
                                tp.setColor(normalColor);
                            tp.setUnderlineText(false);
                        };
                        @Override
                        public void onClick(View v) {
                        }
                    };                    
                    Pattern p = Pattern.compile(highlightPattern);
                    Matcher m = p.matcher(st);
                    while (m.find()) {
                        st.setSpan(cs, m.start(), m.end(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);                        
                    }                    
                    setText(st);
                } catch (Exception e) {
                }
            } catch (Error e) {
            }
        }
    }  
    
    private String escapeRegex(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Backslash goes first so the escapes added after it are not doubled: "a.b" becomes
            // "a\.b". Null or empty input is returned as given.
            str = str.replace("\\", "\\\\");
            str = str.replace("(", "\\(");
            str = str.replace(")", "\\)");
            str = str.replace("$", "\\$");
            str = str.replace("*", "\\*");
            str = str.replace("+", "\\+");
            str = str.replace(".", "\\.");
            str = str.replace("?", "\\?");
            str = str.replace("/", "\\/");
            str = str.replace("^", "\\^");
            str = str.replace("{", "\\{");
            str = str.replace("}", "\\}");
            str = str.replace("|", "\\|");
            str = str.replace("[", "\\[");
            str = str.replace("]", "\\]");
        }        
        return str;
    }

    @Override
    public BackgroundBase getBackgroundBase() {
        return colorHelper;
    }
    
    private void applyAlpha(int alpha) {
        colorHelper.applyMode(alpha);
    }
    
    private void clearNightModeColor() {
        colorHelper.applyMode(Integer.MAX_VALUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        try {            
            // Order is background, text, foreground image, then overlay, so each layer draws over
            // the one before.
            colorHelper.drawBackground(canvas);
            super.onDraw(canvas);
            colorHelper.drawForeground(canvas);
            colorHelper.drawOverlay(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        } catch (StackOverflowError e) {
            if (!overflowPosted) {
                post(requestLayoutRunnable);
                overflowPosted = true;
            } else
                overflowPosted = false;
        }
        // Reset outside the try so invalidate can rebuild the cache again once drawing ends.
        drawing = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // A failure here skips the child drawing for this frame.
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    public void setNightMode(boolean value) {
        colorHelper.dayNightEnabled = value;
        applyNightMode();
    }

    private void applyNightMode() {
        // Does nothing unless setNightMode(true) was called, so views that opted out keep their
        // colors across refreshSkin.
        if (colorHelper.dayNightEnabled) {
            if (!QBUIAppEngine.sIsDayMode) {
                applyAlpha(0x80000000);
            } else {
                clearNightModeColor();
            }
        }
    }

    public void setStateAlpha(int pos) {
        // Ignored until the helper is configured.
        if (colorHelper.isConfigured())
            colorHelper.setSkinAlpha(pos);
    }

    @Override
    public void setEnabled(boolean value) {
        // The helper is updated before the platform call, which redraws, so the new state shows in
        // that redraw.
        colorHelper.setEnabledState(value);
        super.setEnabled(value);
    }

    @Override
    public void setPressed(boolean value) {
        colorHelper.setPressedOrSelected(value);
        super.setPressed(value);
    }

    @Override
    public void setSelected(boolean value) {
        // Selection goes through the same helper method as pressing.
        colorHelper.setPressedOrSelected(value);
        super.setSelected(value);
    }

    @Override
    public void setVisibility(int pos) {
        colorHelper.setVisibilityState(pos);
        super.setVisibility(pos);
    }

    @Override
    public void setAnimation(Animation animation) {
        boolean isBound = colorHelper.handleAnimation(animation);
        // An animation the helper takes is not set on the view.
        if (!isBound) {
            super.setAnimation(animation);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // Before API 16 the pressed state is applied again: after the tap timeout on a down event,
        // and at once for every other action.
        if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                postDelayed(pressedStateUpdater, ViewConfiguration.getTapTimeout());
            else
                updatePressedState();
        }
        return result;
    }
    
    void updatePressedState() {
        // Sends the view's current press state through setPressed so the helper catches up, only
        // while the helper tracks presses.
        if (colorHelper.pressTracking)
        if (isPressed())
            setPressed(true);
        else
            setPressed(false);
    }

    public void setStateAlphaFull(int normal, int pressed, int disabled) {
        colorHelper.setBackgroundIds(normal, BackgroundBase.NONE, pressed, BackgroundBase.NONE);
    }

    public void setStateDrawable(int normal, int pressed, int selected, int unselected) {
        // The ids are used as text color ids, with disabled 0 and alpha 255.
        setStateColorsAll(normal, pressed, selected, unselected, 0, 255);
    }

    public void setStateColorsAll(int normal, int pressed, int selected,
            int unselected, int disabled, int alpha) {
        colorHelper.setStateResourceIds(normal, pressed, selected, unselected, disabled, alpha);
    }

    public void setStateColorsSimple(int normal, int pressed, int selected,
            int unselected) {
        // Sets the ids of the image drawForeground draws over the text.
        colorHelper.setForegroundIds(normal, selected, unselected);
    }

    @Override
    public void requestLayout() {
        // the helper may ask to swallow one layout request
        if (colorHelper != null && colorHelper.skipLayout)
            colorHelper.skipLayout = false;
        else
            super.requestLayout();
    }

    @Override
    public void onThemeChanged() {
        // A theme change reloads colors the same way as a skin change.
        refreshSkin();
    }

    @Override
    public BackgroundBase getSkin() {
        return getBackgroundBase();
    }
}
