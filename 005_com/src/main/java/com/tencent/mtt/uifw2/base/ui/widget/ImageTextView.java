/*
 * Keeps an ImageView and a TextView as its two children, the image first, and forwards text, image
 * and layout settings to them. The text color and image mask are kept as color ids or a skin name.
 * They are resolved through ResourceManager when set and again in onThemeChanged, so a theme
 * change recolors them. A progress arc and a spinning loading animation are drawn on the image
 * child.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.resource.ThemeChangeable;

/**
 * An image with a text beside it (Style.ImageLeftTextRight) or below it
 * (Style.ImageTopTextBottom). The image can spin as a loading indicator (startLoading /
 * stopLoading), and a progress arc (0..100) can be drawn around it.
 */
public class ImageTextView extends LinearLayout implements ThemeChangeable {
    public enum Style {
        ImageLeftTextRight, ImageTopTextBottom
    }

    protected final ImageView imageView;
    protected final TextView textView;
    private final BackgroundBase skin;

    private int textColorId, pressedTextColorId, disabledTextColorId;
    private int disabledTextAlpha = 255;
    private String textColorName;
    private int imageMaskColorId;
    private int progressColorId;
    /**
     * -1 hides the progress arc; dispatchDraw draws it only for values of 0 or more.
     */
    private int progress = -1;
    private boolean pressable = false;
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF progressRect = new RectF();

    public ImageTextView(Context context) {
        this(context, Style.ImageLeftTextRight, true);
    }

    public ImageTextView(Context context, Style style, boolean showText) {
        super(context);
        skin = new BackgroundBase(this);
        setGravity(Gravity.CENTER);
        setOrientation(style == Style.ImageTopTextBottom ? VERTICAL : HORIZONTAL);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Both children get LinearLayout.LayoutParams here, and the setters below rely on that
        // when they cast or edit getLayoutParams().
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setVisibility(showText ? VISIBLE : GONE);
        progressPaint.setStyle(Paint.Style.STROKE);
        // A ViewGroup skips drawing itself by default; this turns that drawing back on.
        setWillNotDraw(false);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    /** Text size in pixels. */
    public void setTextSize(float px) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** Text color as a color value. */
    public void setTextColor(int color) {
        // Clearing the id and the name makes applyTextColor leave this raw color alone, so a theme
        // change does not overwrite it.
        textColorId = 0;
        textColorName = null;
        textView.setTextColor(color);
    }

    /** Text color by color id. */
    public void setTextColorId(int colorId) {
        setTextColorIds(colorId, 0, 0, 255);
    }

    /** Text color by skin color name. */
    public void setTextColorName(String name) {
        // In applyTextColor a name wins over the ids, so setTextColorIds clears it to take effect.
        textColorName = name;
        textColorId = 0;
        applyTextColor();
    }

    /** Text colors by id for normal, pressed and disabled (0: normal), and the disabled alpha. */
    public void setTextColorIds(int normalId, int pressedId, int disabledId, int disabledAlpha) {
        textColorId = normalId;
        pressedTextColorId = pressedId;
        disabledTextColorId = disabledId;
        disabledTextAlpha = disabledAlpha;
        textColorName = null;
        applyTextColor();
    }

    public void setTextSingleLine(boolean single) {
        textView.setSingleLine(single);
    }

    public void setTextEllipsize(TextUtils.TruncateAt where) {
        textView.setEllipsize(where);
    }

    public void setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
    }

    public void setTextLayoutGravity(int gravity) {
        textView.setGravity(gravity);
    }

    public void setTextLayoutSize(int width, int height) {
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        textView.setLayoutParams(lp);
    }

    public void setTextMargins(int left, int top, int right, int bottom) {
        LayoutParams lp = (LayoutParams) textView.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        textView.setLayoutParams(lp);
    }

    /** Gap between image and text, in pixels. */
    public void setSpacing(int px) {
        // Replaces all four text margins with the spacing on a single side: top when vertical,
        // left when horizontal.
        if (getOrientation() == VERTICAL) {
            setTextMargins(0, px, 0, 0);
        } else {
            setTextMargins(px, 0, 0, 0);
        }
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        applyImageMask();
    }

    public void setImage(Bitmap bitmap) {
        // A null bitmap clears the image.
        setImage(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    public void setImageSize(int width, int height) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        imageView.setLayoutParams(lp);
    }

    public void setImageSize(int size) {
        setImageSize(size, size);
    }

    public void setImageScaleType(ImageView.ScaleType type) {
        imageView.setScaleType(type);
    }

    public void setImageMargins(int left, int top, int right, int bottom) {
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        imageView.setLayoutParams(lp);
    }

    /** Lays the color of colorId over the image (0 removes it). */
    public void setImageMaskColorId(int colorId) {
        imageMaskColorId = colorId;
        applyImageMask();
    }

    public void setIconVisibility(int visibility) {
        imageView.setVisibility(visibility);
    }

    /** 0 horizontal, any other value vertical; the image comes first (left or on top). */
    public void setContentOrientation(int orientation) {
        setOrientation(orientation == 0 ? HORIZONTAL : VERTICAL);
        // The children still hold their LayoutParams, so re-adding them keeps their sizes and
        // margins. A margin set by setSpacing for the old orientation stays on the old side.
        removeAllViews();
        addView(imageView);
        addView(textView);
    }

    public void setContentGravity(int gravity) {
        setGravity(gravity);
    }

    /** A pressable view shows a pressed look (half transparent) while touched. */
    public void setPressable(boolean pressable) {
        this.pressable = pressable;
        setClickable(pressable || isClickable());
    }

    /** Spins the image until stopLoading. */
    public void startLoading() {
        // Turns once a second around the image's centre, forever. The linear interpolator keeps
        // the speed even. A new call replaces any running spin.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(spin);
    }

    public void stopLoading() {
        imageView.clearAnimation();
    }

    /** Progress in percent (0..100) drawn as an arc around the image; a negative value hides it. */
    public void setProgress(float percent) {
        // Truncated toward zero, so 42.9 becomes 42 and -0.5 becomes 0. 0 still counts as shown
        // and draws an arc with zero sweep.
        progress = (int) percent;
        invalidate();
    }

    public void setProgressColorId(int colorId) {
        progressColorId = colorId;
        invalidate();
    }

    /** Re-applies the layout after style or content changes. */
    public void updateLayout() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onThemeChanged() {
        // Color ids and names can resolve to other colors after a theme change, so both are
        // resolved again here.
        applyTextColor();
        applyImageMask();
        skin.updateLayers();
        invalidate();
    }

    @Override
    public BackgroundBase getSkin() {
        return skin;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressable) {
            setAlpha(pressed ? 0.5f : 1f);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The arc is drawn after the children, so it lies over the image. It is inset by the
        // stroke width inside the image bounds and starts at the top (270°), running clockwise.
        // For example, 25 sweeps 90°, from the top to the right side. Values above 100 are capped
        // at a full circle.
        if (progress >= 0 && imageView.getVisibility() == VISIBLE) {
            float stroke = 2 * getResources().getDisplayMetrics().density;
            progressPaint.setStrokeWidth(stroke);
            progressPaint.setColor(progressColorId == 0 ? Color.GRAY : ResourceManager.getColor(progressColorId));
            progressRect.set(imageView.getLeft() + stroke, imageView.getTop() + stroke, imageView.getRight() - stroke, imageView.getBottom() - stroke);
            canvas.drawArc(progressRect, 270f, Math.min(100, progress) * 360f / 100f, false, progressPaint);
        }
    }

    private void applyTextColor() {
        if (textColorName != null) {
            textView.setTextColor(ResourceManager.getColor(textColorName));
            return;
        }
        // With neither an id nor a name set, the current color stays, for example one given to
        // setTextColor.
        if (textColorId == 0) {
            return;
        }
        int normal = ResourceManager.getColor(textColorId);
        int pressed = pressedTextColorId == 0 ? normal : ResourceManager.getColor(pressedTextColorId);
        int disabled = disabledTextColorId == 0 ? normal : ResourceManager.getColor(disabledTextColorId);
        // Scales the disabled color's own alpha by disabledTextAlpha/255 in integer math. For
        // example, an opaque color (255) with disabledTextAlpha 128 gets 255 * 128 / 255 = 128.
        disabled = (disabled & 0x00ffffff) | ((Color.alpha(disabled) * disabledTextAlpha / 255) << 24);
        // ColorStateList uses the first state set that matches, so a disabled view shows the
        // disabled color even while pressed. The empty set last is the default.
        textView.setTextColor(new ColorStateList(new int[][] {
                { -android.R.attr.state_enabled }, { android.R.attr.state_pressed }, {} },
                new int[] { disabled, pressed, normal }));
    }

    private void applyImageMask() {
        // SRC_ATOP paints the color only where the image is opaque, keeping its shape; colorId 0
        // removes the filter.
        imageView.setColorFilter(imageMaskColorId == 0 ? null
                : new PorterDuffColorFilter(ResourceManager.getColor(imageMaskColorId), PorterDuff.Mode.SRC_ATOP));
    }
}
