package com.tencent.mtt.uifw2.base.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/** Small drawing helpers that place text and bitmaps by their top-left corner. */
public class CanvasUtils {
    /** Draws text whose top edge is at y (the baseline lies one ascent lower). */
    public static void drawText(Canvas canvas, Paint paint, float x, float y, String text) {
        if (text == null) {
            return;
        }
        canvas.drawText(text, x, y - paint.ascent(), paint);
    }

    public static void drawBitmap(Canvas canvas, Paint paint, float left, float top, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, left, top, paint);
    }

    /** Returns a mirrored copy: left-right when horizontal, else top-bottom. */
    public static Bitmap flipBitmap(Bitmap src, boolean horizontal) {
        if (src == null) {
            return null;
        }
        Matrix m = new Matrix();
        if (horizontal) {
            m.setScale(-1, 1);
        } else {
            m.setScale(1, -1);
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
    }
}
