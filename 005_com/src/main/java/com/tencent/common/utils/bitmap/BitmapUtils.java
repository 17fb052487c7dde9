package com.tencent.common.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Bitmap helpers: decoding to a target size, scaling, encoding and simple pixel tests.
 */
public class BitmapUtils {
    /** Scale to fit inside the target, keeping the aspect ratio. */
    public static final int CROP_MODE_NORMAL = 0;
    /** Scale to cover the target and cut the centre. */
    private static final int CROP_MODE_CENTER = 1;

    /** Not null and not recycled. */
    public static boolean isAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /** Default decode options: ARGB_8888, no scaling by density. */
    public static BitmapFactory.Options newOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        return options;
    }

    /** RIFF....WEBP header. */
    public static boolean isWebP(byte[] data) {
        return data != null && data.length >= 12
                && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P';
    }

    /** Reads the first bytes of the file at the path. */
    public static boolean isWebP(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] head = new byte[12];
            return in.read(head) == 12 && isWebP(head);
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** PNG bytes of the bitmap; null for an unavailable bitmap. */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (!isAvailable(bitmap)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap at the new size. CROP_MODE_CENTER keeps the ratio and cuts the centre; any other
     * mode stretches to the size. The same bitmap comes back when the size doesn't change.
     */
    public static Bitmap createScaleBitmap(Bitmap src, int width, int height, int cropMode) {
        if (!isAvailable(src) || width <= 0 || height <= 0) {
            return src;
        }
        if (src.getWidth() == width && src.getHeight() == height) {
            return src;
        }
        if (cropMode == CROP_MODE_CENTER) {
            float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
            int cropW = Math.min(src.getWidth(), Math.round(width / scale));
            int cropH = Math.min(src.getHeight(), Math.round(height / scale));
            int x = (src.getWidth() - cropW) / 2;
            int y = (src.getHeight() - cropH) / 2;
            Matrix m = new Matrix();
            m.setScale((float) width / cropW, (float) height / cropH);
            return Bitmap.createBitmap(src, x, y, cropW, cropH, m, true);
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * Decodes image bytes. With params the image is sampled down near the target and then scaled:
     * to fit inside it (CROP_MODE_NORMAL) or to fill it (CROP_MODE_CENTER); it is not enlarged
     * unless params allow it. Bad data gives null.
     */
    public static Bitmap decodeBitmap(byte[] data, QImageParams params) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = newOptions();
        if (params == null || params.mWidth <= 0 || params.mHeight <= 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int srcW = options.outWidth;
        int srcH = options.outHeight;
        if (srcW <= 0 || srcH <= 0) {
            return null;
        }
        int sample = 1;
        while (srcW / (sample * 2) >= params.mWidth && srcH / (sample * 2) >= params.mHeight) {
            sample *= 2;
        }
        options = newOptions();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (params.mCropMode == CROP_MODE_CENTER) {
            if (!params.mCanEnlarge && (w < params.mWidth || h < params.mHeight)) {
                return bitmap;
            }
            return replace(bitmap, createScaleBitmap(bitmap, params.mWidth, params.mHeight, CROP_MODE_CENTER));
        }
        float scale = Math.min((float) params.mWidth / w, (float) params.mHeight / h);
        if (scale >= 1.0f && !params.mCanEnlarge) {
            return bitmap;
        }
        int dstW = Math.max(1, Math.round(w * scale));
        int dstH = Math.max(1, Math.round(h * scale));
        return replace(bitmap, createScaleBitmap(bitmap, dstW, dstH, CROP_MODE_NORMAL));
    }

    private static Bitmap replace(Bitmap old, Bitmap result) {
        if (result != old && old != null) {
            old.recycle();
        }
        return result;
    }

    /** True when more than the given percent of the pixels are fully transparent. */
    public static boolean isTransparent(Bitmap bitmap, int percent) {
        if (!isAvailable(bitmap) || !bitmap.hasAlpha()) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int transparent = 0;
        for (int p : pixels) {
            if (Color.alpha(p) == 0) {
                transparent++;
            }
        }
        return transparent * 100L > (long) percent * pixels.length;
    }

    /** True for a light wallpaper: mean luminance (sampled on a grid) above the middle. */
    public static boolean isHighlightWallPaper(Bitmap bitmap) {
        if (!isAvailable(bitmap)) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int stepX = Math.max(1, w / 32);
        int stepY = Math.max(1, h / 32);
        long sum = 0;
        int count = 0;
        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                int c = bitmap.getPixel(x, y);
                sum += (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
                count++;
            }
        }
        return count > 0 && sum / count > 160;
    }
}
