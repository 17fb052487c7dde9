package com.tencent.mtt.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap drawing helpers for custom views: tinting, clipped drawing, tiling, text.
 */
public class BitmapUtils2 {

    /** A copy of the bitmap with every opaque pixel painted in color (its alpha kept). */
    public static Bitmap tintBitmap(Bitmap src, int color) {
        if (src == null) {
            return null;
        }
        try {
            Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(src, 0, 0, paint);
            return out;
        } catch (OutOfMemoryError e) {
            return src;
        }
    }

    /**
     * Draws the src part of the bitmap (all of it when src is null) into dst. With keepRatio the
     * source is cropped to dst's aspect ratio around its center first.
     */
    public static void drawBitmap(Canvas canvas, Paint paint, Rect src, Rect dst, Bitmap bitmap, boolean keepRatio) {
        if (canvas == null || bitmap == null || bitmap.isRecycled() || dst == null) {
            return;
        }
        Rect s = src != null ? new Rect(src) : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (keepRatio && dst.width() > 0 && dst.height() > 0 && s.width() > 0 && s.height() > 0) {
            float dstRatio = (float) dst.width() / dst.height();
            float srcRatio = (float) s.width() / s.height();
            if (srcRatio > dstRatio) {
                int w = (int) (s.height() * dstRatio);
                s.left += (s.width() - w) / 2;
                s.right = s.left + w;
            } else if (srcRatio < dstRatio) {
                int h = (int) (s.width() / dstRatio);
                s.top += (s.height() - h) / 2;
                s.bottom = s.top + h;
            }
        }
        canvas.drawBitmap(bitmap, s, dst, paint);
    }

    /** Draws the bitmap with its top left corner at (x, y). */
    public static void drawBitmap(Canvas canvas, Paint paint, int x, int y, Bitmap bitmap) {
        if (canvas != null && bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }

    /**
     * Fills dst by repeating the src part of the bitmap (all of it when src is null); with
     * mirror each repetition is mirrored.
     */
    public static void drawTiledBitmap(Canvas canvas, Paint paint, Rect src, Rect dst, Bitmap bitmap, boolean mirror) {
        if (canvas == null || bitmap == null || bitmap.isRecycled() || dst == null) {
            return;
        }
        Bitmap tile = bitmap;
        if (src != null && (src.width() != bitmap.getWidth() || src.height() != bitmap.getHeight())
                && src.width() > 0 && src.height() > 0) {
            tile = Bitmap.createBitmap(bitmap, src.left, src.top, src.width(), src.height());
        }
        Shader.TileMode mode = mirror ? Shader.TileMode.MIRROR : Shader.TileMode.REPEAT;
        Paint p = paint != null ? new Paint(paint) : new Paint();
        BitmapShader shader = new BitmapShader(tile, mode, mode);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setTranslate(dst.left, dst.top);
        shader.setLocalMatrix(m);
        p.setShader(shader);
        canvas.drawRect(dst, p);
    }

    /** Draws text with the top of its line at y (not its baseline). */
    public static void drawText(Canvas canvas, Paint paint, int x, int y, String text) {
        if (canvas == null || paint == null || text == null) {
            return;
        }
        canvas.drawText(text, x, y - paint.ascent(), paint);
    }

    /** The width of text in the given text size; the paint's own size is kept. */
    public static int measureTextWidth(String text, Paint paint, int textSize) {
        if (text == null || paint == null) {
            return 0;
        }
        float old = paint.getTextSize();
        paint.setTextSize(textSize);
        int w = (int) Math.ceil(paint.measureText(text));
        paint.setTextSize(old);
        return w;
    }

    /** A perceived brightness above one half. */
    public static boolean isLightColor(int color) {
        double lum = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return lum > 0.5;
    }

    /** A copy with round corners of the given radii. */
    public static Bitmap createRoundedBitmap(Bitmap src, float rx, float ry) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        try {
            Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), rx, ry, paint);
            return out;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Renders the picture into reuse when it has the size and config, else into a new bitmap of
     * width x height (scaled to fit). Null when memory runs out.
     */
    public static Bitmap createBitmapFromPicture(Bitmap reuse, Picture picture, int width, int height, Bitmap.Config config) {
        if (picture == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap out = reuse;
            if (out == null || out.isRecycled() || out.getWidth() != width || out.getHeight() != height || out.getConfig() != config) {
                out = Bitmap.createBitmap(width, height, config);
            } else {
                out.eraseColor(Color.TRANSPARENT);
            }
            Canvas canvas = new Canvas(out);
            if (picture.getWidth() > 0 && picture.getHeight() > 0) {
                float scale = Math.min((float) width / picture.getWidth(), 1f);
                canvas.scale(scale, scale);
            }
            canvas.drawPicture(picture);
            return out;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Renders the top left width x height of the picture. fillWhite paints a white background
     * first; antiAlias filters the drawing.
     */
    public static Bitmap createBitmapFromPicture(Picture picture, int width, int height, boolean fillWhite, boolean antiAlias, Bitmap.Config config) {
        if (picture == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap out = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(out);
            if (fillWhite) {
                canvas.drawColor(Color.WHITE);
            }
            if (antiAlias) {
                canvas.setDrawFilter(new android.graphics.PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            }
            canvas.clipRect(0, 0, width, height);
            canvas.drawPicture(picture);
            return out;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
