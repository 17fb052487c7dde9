/*
 * Draws dashed underlines under each text line of a multi-line edit field, and adds filler lines
 * so at least minLines rows show even when the text is shorter. draw paints the lines first and
 * then calls super.draw, so the text and cursor land on top of them. Each line uses lineDrawable
 * when useDrawable is set and a drawable exists, and otherwise a dashed stroke with linePaint.
 * Clicks on one view id open the input extension bar's popup instead of the default handling.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.base.MttCtrlEditTextViewBaseNew;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.input.DecorHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

/**
 * 带下划线的分享输入框
 */
public class EditTextWithLine extends MttCtrlEditTextViewBaseNew {

    private int viewWidth;
    private int paddingLeft;

    //是否直接使用画布画线，还是使用另一个drawable来画
    private boolean useDrawable = false;
    /**
     * Used only when useDrawable is true and this is non-null; each line sets its bounds to a
     * one-pixel-tall strip before drawing.
     */
    private BitmapDrawable lineDrawable;

    private Paint linePaint;

    private final int minLines = 8;    //分享输入框至少要有8条下划线

    public EditTextWithLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditTextWithLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setSingleLine(true);
        setInputType(1);
        setGravity(Gravity.LEFT | Gravity.TOP);
        setImeOptions(6);
        setScrollbarEnabled(false);
        setHorizontallyScrolling(false);
        // The final setSingleLine(false) leaves the field multi-line with wrapping, so
        // getLineCount can exceed one and each wrapped line gets its own underline.
        setSingleLine(false);

        Resources res = getResources();
        setTextColor(res.getColor(com.tencent.mtt.R.color.share_input_text));
        setLineSpacing((float) res.getDimensionPixelSize(com.tencent.mtt.intl.R.dimen.share_text_line_spacing), 1f);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(com.tencent.mtt.intl.R.dimen.textsize_15));

        if (DeviceUtils.getSdkVersion() >= 11) {//API 11 及以上改用 drawable 画线
            useDrawable = true;
        }

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(SkinUtils.getColor(com.tencent.mtt.R.color.share_text_underline));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1);
        // Dash pattern of 8 pixels on and 4 off, repeated, with the pattern shifted by 1 pixel.
        DashPathEffect pe = new DashPathEffect(new float[]{8, 4, 8, 4}, 1);
        linePaint.setPathEffect(pe);

        lineRect = new Rect();
    }

    @Override
    public void draw(Canvas canvas) {
        // Lines are drawn before super.draw so the text is painted over them.
        if(showLines)
            drawDividerLines(canvas);
        super.draw(canvas);
    }

    private Rect lineRect;
    private boolean showLines = true;

    /**
     * 画下划线来模拟线条背景，不足 minLines 行时按行高补齐
     *
     * @param canvas 画布
     */
    private void drawDividerLines(Canvas canvas) {
        // Read again on each draw; the right end is the width minus the left padding, so the lines
        // are inset equally on both sides.
        viewWidth = getWidth();
        paddingLeft = getPaddingLeft();
        int cont = getLineCount();

        Rect r = lineRect;
        int firstLineY = getLineBounds(0, r);
        for (int i = 0; i < cont; i++) {
            int baseOffset = 7;
            // getLineBounds returns the baseline y of line i; the underline sits 7 pixels below
            // it.
            int baseline = getLineBounds(i, r) + baseOffset;
            if (useDrawable && lineDrawable != null) {
                lineDrawable.setBounds(paddingLeft, baseline, viewWidth - paddingLeft, baseline + 1);
                lineDrawable.draw(canvas);
            } else {
                canvas.drawLine(paddingLeft, baseline, viewWidth - paddingLeft, baseline, linePaint);
            }
        }
        if (cont < minLines) {
            for (int i = cont; i < minLines; i++) {
                int baseOffset = 7;
                // Filler lines step by getLineHeight from the first baseline: with firstLineY 40,
                // line height 30 and 3 text lines, i runs 3 to 7 and fillers fall at 137, 167,
                // 197, 227 and 257.
                int baseline = (int) (firstLineY + ((baseOffset + i * getLineHeight()) ));
                if (useDrawable && lineDrawable != null) {
                    lineDrawable.setBounds(paddingLeft, baseline, viewWidth - paddingLeft, baseline + 1);
                    lineDrawable.draw(canvas);
                } else {
                    canvas.drawLine(paddingLeft, baseline, viewWidth - paddingLeft, baseline, linePaint);
                }
            }
        }
    }

    @Override
    protected boolean handleClick(View v) {
        // A click on this id opens the input extension bar popup and consumes the click; without a
        // bar it falls through to the base handling.
        if (v.getId() == 65541) {
            DecorHelper helper = BrowserEngineManager.getInstance().getDecorHelper();
            if (helper.getInputExtBar() != null) {
                helper.getInputExtBar().showPopup(true, true);
                return true;
            }
        }

        boolean isTouchHandled = super.handleClick(v);
        return isTouchHandled;
    }
}
