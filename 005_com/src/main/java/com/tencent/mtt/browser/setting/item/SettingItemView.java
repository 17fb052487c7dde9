/*
 * A settings row: a horizontal layout holding an optional checkbox, a weighted content view that
 * paints title, subtitle and arrow straight onto the canvas, and a switch added on demand. A
 * SettingItemStyle supplies every size and colour. The constructor copies margins from it, builds
 * the children for the mode, then copies colours into the content view. setTitle and setSubtitle
 * measure text at the style's font sizes and invalidate, and ItemContentView.dispatchDraw then
 * positions the text from those measurements. On a theme change the style is refreshed before its
 * colours are copied again.
 */
package com.tencent.mtt.browser.setting.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasure;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.QSize;
import com.tencent.mtt.R;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;

/**
 * 条目的View控件,继承自ThemeLinearLayout
 */
public class SettingItemView extends ThemeLinearLayout {
    public ItemContentView content;
    SwitchButton accessory;
    ThemeCheckBox checkBox;
    public int leftMargin;
    int rightMargin;
    int textMarginLeft;
    protected SettingItemStyle style;
    protected Paint dividerPaint;
    protected int lineColor;
    /**
     * Set in initViews from rowType; when true, a one-pixel line is painted along the row's bottom
     * edge.
     */
    protected boolean showDivider = false;

    /**
     * 该类setting界面布局的父容器构造方法
     *
     * @param context  当前的上下文
     * @param rowType  该item所问位于的位置，如其位于某个容器的第一个，中间，或最后一个
     * @param myconfig 该container的自定义配置，存放颜色，大小等各种属性
     */
    public SettingItemView(Context context, int rowType, SettingItemStyle myconfig) {
        // Mode 100 falls through to the general drawing branch, which draws title, subtitle and
        // arrow.
        this(context, 100, rowType, myconfig);
    }

    public SettingItemView(Context context, int mode, int rowType, SettingItemStyle myconfig) {
        super(context);
        dividerPaint = new Paint();
        style = myconfig;
        // initViews must run first because it creates the content view that applyStyle writes
        // into.
        initViews(mode, rowType);
        applyStyle();
        setFocusable(true);
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The divider is painted after the children so it lies over their backgrounds; it runs
        // from leftMargin past the left padding to the right padding, on the last pixel row.
        super.dispatchDraw(canvas);
        if (showDivider) {
            dividerPaint.setColor(lineColor);
            canvas.drawRect(getPaddingLeft() + leftMargin, getHeight() - 1, getWidth() - getPaddingRight(),
                    getHeight(), dividerPaint);
        }
    }

    private void applyStyle() {
        content.titleColor = style.titleColor;
        content.subtitleColor = style.subtitleColor;
        content.arrowIcon = style.arrowIcon;
        lineColor = style.lineColor;
    }

    private void initViews(int mode, int rowType) {
        leftMargin = style.leftMargin;
        rightMargin = style.rightMargin;
        textMarginLeft = style.textMarginLeft;

        FrameLayout.LayoutParams paramsParent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                style.itemHeight);
        setLayoutParams(paramsParent);
        setOrientation(LinearLayout.HORIZONTAL);
        // Only mode 102 gets a checkbox, placed before the content view with the style's left
        // margin; it is not focusable, so focus stays on the row itself.
        if (mode == 102) {
            checkBox = new ThemeCheckBox(getContext());
            LinearLayout.LayoutParams paramsCB = new LinearLayout.LayoutParams(android.view.ViewGroup
                    .LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsCB.gravity = Gravity.CENTER_VERTICAL;
            paramsCB.leftMargin = style.leftMargin;
            checkBox.setLayoutParams(paramsCB);
            checkBox.setFocusable(false);
            addView(checkBox);
        }
        content = new ItemContentView(getContext());
        // Weight 1 lets the content view take whatever width the checkbox and a later switch leave
        // over.
        LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(android.view
                .ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
        content.setLayoutParams(paramsContent);
        addView(content);
        content.mode = mode;

        setTintColor(0, R.color.theme_color_setting_item_bg, 0, R.color
                .theme_color_setting_item_pressed_bg);
        // Row types 102 and 103 get no bottom divider; every other value gets one.
        if (rowType == 103 || rowType == 102) {
        } else {
            showDivider = true;
        }
        setPadding(0, 0, 0, 0);
    }

    public void setTitle(String title) {
        content.title = title;
        // measure the title at the item's font size
        content.textMeasure.setFontSize(style.textSize);
        content.textMeasure.getStringWidthHeight(content.title, content.titleSize);
        content.invalidate();
    }

    public void setSubtitle(String st) {
        if (!TextUtils.isEmpty(st)) {
            // Strings longer than 18 characters keep their first 15 plus "...", so a 25-character
            // subtitle shows as 18 characters; null or empty input leaves the previous subtitle in
            // place.
            if (st.length() > 18) {
                // truncate the subtitle if necessary
                content.subtitle = st.substring(0, 15) + "...";
            } else {
                content.subtitle = st;
            }
            // adjust the width/height according to the font size
            content.textMeasure.setFontSize(style.subtitleTextSize);
            // Measured at subtitleTextSize, the same size dispatchDraw puts on the subtitle paint,
            // so subtitleSize is exactly the width the drawing arithmetic reserves.
            content.textMeasure.getStringWidthHeight(content.subtitle, content.subtitleSize);

            content.invalidate();
        }
    }

    public void setAccessoryView(boolean isShow, SwitchButton.ClickListenerCompat listener) {
        // The switch is created once, on the first call that asks to show it; later calls only
        // change its visibility and listener, and a hide request before any show creates nothing.
        if (isShow && accessory == null) {
            accessory = new SwitchButton(getContext());
            accessory.setVisibility(View.GONE);

            LinearLayout.LayoutParams paramsAccess = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            paramsAccess.gravity = Gravity.CENTER_VERTICAL;
            paramsAccess.rightMargin = style.rightMargin;
            accessory.setLayoutParams(paramsAccess);
            addView(accessory);
        }
        if (accessory != null) {
            accessory.setId(getId());
            accessory.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (listener != null) {
                accessory.setListener(listener);
            }
        }
        // Clearing arrowRes as well as arrowIcon keeps the arrow hidden for good: applyStyle
        // restores arrowIcon on a theme change, but drawing also needs a non-zero arrowRes. This
        // runs even when isShow is false.
        content.arrowRes = 0;
        content.arrowIcon = null;
    }

    public void setAccessoryState(boolean canuse) {
        if (accessory != null) {
            accessory.setChecked(canuse);
        }
    }

    public void toggleAccessory() {
        if (accessory != null) {
            accessory.toggle();
        }
    }

    /**
     * Drives both the checkbox and the switch, whichever exist, while isChecked reads only the
     * checkbox and returns false on rows without one.
     */
    public void setChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
        if (accessory != null) {
            accessory.setChecked(checked);
        }
    }

    public boolean isChecked() {
        if (checkBox != null) {
            return checkBox.isChecked();
        }
        return false;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Call only on a row built in mode 102, the one mode that creates checkBox.
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void showBubble(boolean iShow, String content) {
        if (this.content != null && this.content.subtitleSize != null) {
            // The offset adds arrow width, bubble margin and measured subtitle width, e.g. 24 + 32
            // + 120 = 176 px; since bubbleMargin reads the same dimension as rightMargin, this is
            // the distance from the right edge to the subtitle's left side when padding is zero.
            int offset = 0;
            if (this.content.arrowIcon != null) {
                offset = this.content.arrowIcon.getWidth();
            }
            this.content.showBubble(iShow, content, 0, offset + style.bubbleMargin + this.content.subtitleSize
                    .mWidth, 3);
        }
    }

    @Override
    public void onThemeChanged() {
        // The style is refreshed before applyStyle so the colours copied into the content view
        // belong to the new theme.
        style.refreshTheme();
        super.onThemeChanged();
        applyStyle();
        setPadding(0, 0, 0, 0);
        invalidate();
        content.invalidate();

    }

    @Override
    public void setEnabled(boolean e) {
        super.setEnabled(e);
        // The null checks cover children a row may never create: the switch and the checkbox exist
        // only for some rows.
        if (content != null)
            content.setEnabled(e);
        if (accessory != null)
            accessory.setEnabled(e);
        if (checkBox != null)
            checkBox.setEnabled(e);
    }

    /**
     * Draws the row's text and arrow directly in dispatchDraw, with the layout chosen by mode: a
     * centred title for 101, a title after the checkbox for 102, a title alone for 103, and title,
     * right-aligned subtitle and arrow otherwise. Positions come from the outer style's margins
     * and the QSize fields filled by setTitle and setSubtitle.
     */
    public class ItemContentView extends ThemeView {
        public Bitmap arrowIcon;
        public int titleColor;
        public int subtitleColor;
        public int arrowRes = R.drawable.theme_item_arrow_normal;
        public int titleColorRes = R.color.theme_color_setting_item_text;
        public int titleColorAltRes = R.color.theme_color_setting_item_text;
        public int subtitleColorRes = R.color.theme_color_setting_item_explain_text;
        /** Colour resource ids for a button row (mode 101); 0 keeps the style's colours. */
        public int normalColor;
        public int pressedColor;
        /** A resolved colour for the disabled button row. */
        public int disabledColor;
        /**
         * This int field shadows the outer SettingItemStyle, which is why the drawing code reaches
         * the style as SettingItemView.this.style.
         */
        public int style;
        public Bitmap icon;
        protected String title;
        protected String subtitle;
        int mode = 0;
        private Paint titlePaint;
        private Paint subtitlePaint;
        GdiMeasure textMeasure;
        QSize titleSize;
        QSize subtitleSize;

        public ItemContentView(Context context) {
            super(context);
            titlePaint = new Paint();
            subtitlePaint = new Paint();
            textMeasure = new GdiMeasureImpl();
            titleSize = new QSize();
            subtitleSize = new QSize();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // Text sizes are set on every draw from the same style sizes the setters measured
            // with, so the drawn text matches the measured boxes.
            titlePaint.setTextSize(SettingItemView.this.style.textSize);
            subtitlePaint.setTextSize(SettingItemView.this.style.subtitleTextSize);
            if (mode == 101) {
                if (!TextUtils.isEmpty(title)) {
                    // In mode 101 the title colour comes from the style by enabled state, unless
                    // normalColor is set: then a disabled row uses disabledColor directly, and an
                    // enabled one resolves pressedColor while the outer row is pressed (if
                    // non-zero), else normalColor.
                    if (isEnabled()) {
                        titleColor = SettingItemView.this.style.titleColor;
                    } else {
                        titleColor = SettingItemView.this.style.disabledTitleColor;
                    }
                    if (normalColor != 0) {
                        titleColor = !isEnabled() ? disabledColor : com.tencent.mtt.base.drawable.SkinUtils
                                .getColor(SettingItemView.this.isPressed() && pressedColor != 0 ? pressedColor : normalColor);
                    }
                    titlePaint.setColor(titleColor);
                    // Centred using the measured size: in a 400 px wide view a 100 px title starts
                    // at x = 150.
                    BitmapUtils2.drawText(canvas, titlePaint, (getWidth() - titleSize.mWidth)/2, (getHeight
                            () - titleSize.mHeight)/2, title);
                }
            } else if (mode == 102) {
                if (!TextUtils.isEmpty(title)) {
                    titlePaint.setColor(this.titleColor);
                    // Only textMarginLeft is added here, because the checkbox already occupies its
                    // own space to the left of this view.
                    BitmapUtils2.drawText(canvas, titlePaint, getPaddingLeft() + textMarginLeft, (getHeight
                            () - titleSize.mHeight)/2, title);
                }
            } else if (mode == 103) {
                if (!TextUtils.isEmpty(title)) {
                    titlePaint.setColor(titleColor);
                    BitmapUtils2.drawText(canvas, titlePaint, getPaddingLeft() + leftMargin, (getHeight() -
                            titleSize.mHeight)/2, title);
                }
            } else {
                if (!TextUtils.isEmpty(title)) {
                    titlePaint.setColor(this.titleColor);
                    // With a subtitle the title is ellipsized to end a right margin before it.
                    String shown = TextUtils.isEmpty(subtitle) ? title : TextUtils.ellipsize(title, new TextPaint(titlePaint),
                            getWidth() - getPaddingRight() - (arrowIcon != null ? arrowIcon.getWidth() : 0) - 2 * rightMargin
                            - subtitleSize.mWidth - getPaddingLeft() - leftMargin, TextUtils.TruncateAt.END).toString();
                    // The width limit subtracts paddings, leftMargin, arrow, subtitle and two
                    // right margins: with width 720, arrow 24, rightMargin 32, subtitle 120,
                    // leftMargin 32 and no padding, the title gets 720 - 24 - 64 - 120 - 32 = 480
                    // px and ends at x = 512.
                    BitmapUtils2.drawText(canvas, titlePaint, getPaddingLeft() + leftMargin, (getHeight() -
                            titleSize.mHeight)/2, shown);
                }
                if (!TextUtils.isEmpty(subtitle)) {
                    subtitlePaint.setColor(subtitleColor);
                    // The subtitle is right-aligned one rightMargin left of the arrow: with the
                    // numbers above it starts at 720 - 24 - 32 - 120 = 544, leaving a 32 px gap
                    // after the ellipsized title.
                    BitmapUtils2.drawText(canvas, subtitlePaint, getWidth() - getPaddingRight() - (arrowIcon !=
                                    null ? arrowIcon.getWidth() : 0) - rightMargin - subtitleSize.mWidth, (getHeight
                            () - subtitleSize.mHeight)/2, subtitle);
                }
                // Both a bitmap and a non-zero arrowRes are required, so clearing arrowRes in
                // setAccessoryView keeps the arrow off even after a theme change reloads the
                // bitmap; it sits rightMargin from the right edge, at x = 664 in the example,
                // centred vertically.
                if (arrowIcon != null && arrowRes != 0) {
                    BitmapUtils2.drawBitmap(canvas, titlePaint, getWidth() - getPaddingRight() - (arrowIcon !=
                                    null ? arrowIcon.getWidth() : 0) - rightMargin, (getHeight() - arrowIcon.getHeight
                            ())/2, arrowIcon);
                }
            }
        }
    }
}
