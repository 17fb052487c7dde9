/*
 * Draws a settings-style row as a horizontal LinearLayout. It may hold a checkbox, followed by an
 * ItemContentView that paints its title, value, subtitle and icon straight onto the canvas. The
 * item type passed to setup picks the row height, whether a checkbox is added and which drawing
 * branch the content view takes; the second value only decides whether a one-pixel divider is
 * drawn along the bottom. Colours, text sizes and margins come from the SettingItemStyle passed
 * in, and bindSettings copies them again on every theme change. The title must be set through
 * setTitle, because drawing places it using the size measured there.
 */
package com.tencent.mtt.external.celltick.language;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasure;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.QSize;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.browser.setting.style.SettingItemStyle;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

public class LanguageItemView extends ThemeLinearLayout {
    public int leftMargin = 0;
    public int rightMargin = 0;
    public int textLeftMargin = 0;
    protected int dividerColor;
    protected boolean drawDivider = false;
    protected Paint dividerPaint = new Paint();
    public ItemContentView contentView;
    public QBTextView valueView;
    ThemeCheckBox checkBox;
    protected SettingItemStyle settings;

    /**
     * setup must run before bindSettings, which writes into the content view that setup creates.
     */
    public LanguageItemView(Context c, int itemType, int type, SettingItemStyle settingsManager) {
        super(c);
        settings = settingsManager;
        setup(itemType, type);
        bindSettings();
        setBackgroundIds(0, settings.backgroundNormalId, 0, settings.backgroundPressedId);
        setFocusable(true);
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so it lies on top: a strip one pixel high along the bottom
        // edge, inset by the horizontal padding.
        if (drawDivider) {
            dividerPaint.setColor(dividerColor);
            canvas.drawRect(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight(), dividerPaint);
        }
    }


    @Override
    public void setId(int id) {
        super.setId(id);
        if(valueView != null){
            valueView.setId(id);
        }
    }

    private void bindSettings() {
        contentView.currentColor = settings.titleColor;
        contentView.subtitleColor = settings.subtitleColor;
        contentView.icon = settings.arrowIcon;
        dividerColor = settings.dividerColor;
        contentView.valueColor = settings.valueColor;
    }

    /**
     * type is the item type and theme the second value. LanguageAdapter passes 103 and 101, which
     * gives the standard height, no checkbox, a text-only content view and a divider.
     */
    private void setup(int type, int theme) {
        leftMargin = settings.leftMargin;
        rightMargin = settings.rightMargin;
        textLeftMargin = settings.textLeftMargin;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, settings.itemHeight
        );

        // Only type 104 switches to the two-line height; every other type keeps
        // settings.itemHeight.
        if (type == 104) {
            layoutParams.height = ResourceUtils.getDimensionPixelSize(R.dimen.setting_item_two_line_height);
        }

        setLayoutParams(layoutParams);
        setOrientation(HORIZONTAL);

        // The checkbox is added before the content view, so it sits at the left. If creating it
        // throws, the row is built without it and checkBox stays null, which setEnabled allows
        // for.
        if (type == 102) {
            try {
                checkBox = new ThemeCheckBox(getContext());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER_VERTICAL;
                param.leftMargin = settings.leftMargin;
                checkBox.setLayoutParams(param);
                checkBox.setFocusable(false);
                addView(checkBox);
            } catch (Exception e) {
            }
        }
        contentView = new ItemContentView(getContext());
        // Weight 1 lets the content view take all the width the checkbox leaves.
        LayoutParams cp =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        contentView.setLayoutParams(cp);
        addView(contentView);
        contentView.itemType = type;

        // A theme value of 102 or 103 turns the divider off; any other value turns it on.
        if (theme != 103 && theme != 102) {
            drawDivider = true;
        }


        setPadding(0, 0, 0, 0);
    }

    /**
     * Non-static inner class, so its drawing reads the outer row's settings and margins directly.
     */
    public class ItemContentView extends ThemeView {
        protected String title;
        protected String subtitle;
        protected String value;
        public Bitmap icon;
        public int arrowDrawable = com.tencent.mtt.R.drawable.theme_item_arrow_normal;
        /**
         * Title colour; for item type 101 it is replaced on every draw from titleColorEnabled or
         * titleColorDisabled, depending on the enabled state.
         */
        public int currentColor;
        public int titleColorEnabled = com.tencent.mtt.R.color.theme_common_color_item_text;
        public int titleColorDisabled = com.tencent.mtt.R.color.theme_common_color_item_text;
        public int subtitleColor;
        public int subtitleColorRes =
                com.tencent.mtt.R.color.theme_color_setting_item_explain_text;
        public int valueColor;
        public int valueColorRes =
                com.tencent.mtt.R.color.theme_color_setting_item_explain_text;

        int itemType = 0;
        private Paint titlePaint = new Paint();
        private Paint subtitlePaint = new Paint();
        private Paint valuePaint = new Paint();

        GdiMeasure measure = new GdiMeasureImpl();
        QSize titleSize = new QSize();
        QSize subtitleSize = new QSize();
        QSize valueSize = new QSize();

        private int lineSpacing;

        public ItemContentView(Context c) {
            super(c);
            lineSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.dp_2);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
        }


        @Override
        public void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);


            // Text sizes are set on every draw, so style changes take effect at the next redraw.
            titlePaint.setTextSize(settings.titleTextSize);
            subtitlePaint.setTextSize(settings.subtitleTextSize);
            valuePaint.setTextSize(settings.valueTextSize);

            if (itemType == 101) {
                // 居中显示的文字
                if (!TextUtils.isEmpty(title)) {
                    if (isEnabled()) {
                        currentColor = ResourceUtils.getColor(titleColorEnabled);
                    } else {
                        currentColor = ResourceUtils.getColor(titleColorDisabled);
                    }
                    titlePaint.setColor(currentColor);

                    // Centred both ways from the measured title size: in a 400 by 48 view with a
                    // 120 by 20 title, the text goes at x 140, y 14.
                    BitmapUtils2.drawText(canvas, titlePaint,
                            (getWidth() - titleSize.mWidth) / 2,
                            (getHeight() - titleSize.mHeight) / 2, title);
                }
            } else if (itemType == 102) {
                // checkbox选择部分
                if (!TextUtils.isEmpty(title)) {
                    titlePaint.setColor(currentColor);
                    BitmapUtils2.drawText(canvas, titlePaint, getPaddingLeft()
                            + textLeftMargin, (getHeight() - titleSize.mHeight) / 2, title);
                }
            } else if (itemType == 103) {
                // 无右边箭头的样式(仅有文字)
                if (!TextUtils.isEmpty(title)) {
                    titlePaint.setColor(currentColor);
                    BitmapUtils2.drawText(canvas, titlePaint, getPaddingLeft()
                            + leftMargin, (getHeight() - titleSize.mHeight) / 2, title);
                }
            } else {
                // 默认的样式
                if (!TextUtils
                        .isEmpty(title)) {
                    titlePaint.setColor(currentColor);

                    if (!TextUtils.isEmpty(value)) {
                        // With a value present, the title sits above a line at 25/40 of the height
                        // and the value sits below it. The product comes before the division so
                        // integer maths does not turn 25/40 into zero. For height 80, title height
                        // 20 and spacing 4, the line is at 50, the title at 26 and the value at
                        // 54.
                        BitmapUtils2.drawText(canvas, titlePaint, getPaddingLeft()
                                        + leftMargin,
                                getHeight() * 25 / 40 - titleSize.mHeight - lineSpacing, title);
                    } else {
                        BitmapUtils2.drawText(canvas, titlePaint, getPaddingLeft()
                                + leftMargin,
                                (getHeight() - titleSize.mHeight) / 2, title);
                    }
                }


                if (!TextUtils.isEmpty(value)) {
                    valuePaint.setColor(valueColor);

                    if (!TextUtils.isEmpty(value)) {
                        BitmapUtils2.drawText(canvas, valuePaint,
                                getPaddingLeft() + leftMargin,
                                getHeight() * 25 / 40 + lineSpacing, value);
                    }
                }

                if ((!TextUtils.isEmpty(subtitle))) {
                    subtitlePaint.setColor(subtitleColor);

                    // Right-aligned so the subtitle ends where the icon starts: with width 400, no
                    // padding, icon width 24, right margin 16 and subtitle width 60, the subtitle
                    // goes at 300 and the icon at 360.
                    BitmapUtils2.drawText(canvas, subtitlePaint, getWidth()
                                    - getPaddingRight() - ((icon != null) ? icon.getWidth() : 0)
                                    - rightMargin - subtitleSize.mWidth,
                            (getHeight() - subtitleSize.mHeight) / 2, subtitle);
                }

                if ((icon != null) && (arrowDrawable != 0)) {
                    BitmapUtils2.drawBitmap(canvas, titlePaint, getWidth() - getPaddingRight()
                            - ((icon != null) ? icon.getWidth() : 0) - rightMargin,
                            (getHeight() - icon.getHeight()) / 2, icon);
                }
            }
        }
    }

    /**
     * Measures the title at the title text size into titleSize, which every drawing branch uses
     * for placement; assigning contentView.title directly would draw with a stale size.
     */
    public void setTitle(String title) {
        contentView.title = title;
        contentView.measure.setFontSize(settings.titleTextSize);
        contentView.measure.getStringWidthHeight(contentView.title, contentView.titleSize);
        contentView.invalidate();
    }

    /**
     * Re-reads colours and the icon from the settings and redraws both the row and the content
     * view, since the content view paints its own text.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        bindSettings();

        setPadding(0, 0, 0, 0);

        invalidate();
        contentView.invalidate();

    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(contentView != null){
            contentView.setEnabled(enabled);
        }
        if(valueView != null){
            valueView.setEnabled(enabled);
        }
        if(checkBox != null){
            checkBox.setEnabled(enabled);
        }

    }

}
