package com.tencent.mtt.uifw2.base.ui.util;

import android.graphics.Paint;

import com.tencent.mtt.uifw2.base.ui.widget.IntPair;

/** Measures single-line text with a paint of a given text size. */
public class TextMeasurer {
    private final Paint paint;

    public TextMeasurer() {
        this(new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    public TextMeasurer(Paint paint) {
        this.paint = paint;
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public float measureWidth(String text) {
        return text == null ? 0 : paint.measureText(text);
    }

    /** Puts the width of the text in out.first and the line height in out.second. */
    public void measure(String text, IntPair out) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        out.first = (int) Math.ceil(measureWidth(text));
        out.second = fm.descent - fm.ascent;
    }
}
