package com.tencent.mtt.uifw2.base.ui.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.uifw2.QBUIAppEngine;

/** Bitmap and drawable helpers of the UI framework. */
public class ImageUtils {
    private static Resources res() {
        return QBUIAppEngine.getInstance().getApplicationContext() != null
                ? QBUIAppEngine.getInstance().getApplicationContext().getResources()
                : Resources.getSystem();
    }

    public static Drawable createDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(res(), bitmap);
    }

    /** A drawable of the bitmap with the color laid over its opaque pixels. */
    public static Drawable createOverlayDrawable(Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable d = new BitmapDrawable(res(), bitmap);
        if (color != 0) {
            d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }
        return d;
    }

    /** A copy of the bitmap whose opaque pixels take the given color. */
    public static Bitmap tint(Bitmap src, int color) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(src, 0, 0, p);
        return out;
    }
}
