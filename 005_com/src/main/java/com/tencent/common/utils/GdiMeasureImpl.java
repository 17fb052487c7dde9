/*
 * Measures text with one shared anti-aliased Paint, so setFontSize sets the size used by every
 * later getStringWidthHeight call; static helpers read the screen size from a Context's display
 * metrics and the SDK level.
 */
package com.tencent.common.utils;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Text measuring with a Paint, plus the screen size.
 */
public class GdiMeasureImpl implements GdiMeasure {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void setFontSize(int size) {
        mPaint.setTextSize(size);
    }

    @Override
    public void getStringWidthHeight(String text, QSize size) {
        if (size == null) {
            return;
        }
        // Width rounds up, so 10.2 px gives 11; null text gives width 0 but still gets a height.
        size.mWidth = text == null ? 0 : (int) Math.ceil(mPaint.measureText(text));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so ascent -9.5 and descent 2.5 give 12.
        size.mHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
