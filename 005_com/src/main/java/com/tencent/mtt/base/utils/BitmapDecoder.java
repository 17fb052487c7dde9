/*
 * Turns encoded image bytes or streams into bitmaps, optionally resized by a factor or scaled from
 * the default density to the screen's, and adds helpers that wrap a bitmap as a drawable, read an
 * asset's bytes and rotate a photo upright from its EXIF tag. Resources and assets come from
 * MttApplication.sContext; without it readAssetBytes gives null and toDrawable wraps the bitmap
 * without resources. The decode methods turn OutOfMemoryError into null, while processBitmap falls
 * back to the bitmap it was given.
 */
package com.tencent.mtt.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.tencent.mtt.MttApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding of encoded images (PNG, JPEG, GIF, WebP). Decoding failures and running out of memory
 * give null.
 */
public class BitmapDecoder {

    public static Bitmap decode(byte[] data) {
        // The whole array is decoded with scale 1, so the bitmap is never resized.
        return data == null ? null : decode(data, data.length, Bitmap.Config.ARGB_8888, 1.0f);
    }

    /** Decodes the first length bytes in config, scaled by scale (1 keeps the size). */
    public static Bitmap decode(byte[] data, int length, Bitmap.Config config, float scale) {
        if (data == null || length <= 0) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = config;
            // Math.min keeps the count inside the array, so a length larger than data decodes all
            // of data instead of reading past it.
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, Math.min(length, data.length), opts);
            // A scale of zero or below is ignored like 1. Example: 200x100 at 0.5 gives 100x50;
            // Math.max keeps at least one pixel, so 1x1 at 0.1 (rounds to 0) stays 1x1.
            if (bmp != null && scale > 0 && scale != 1.0f) {
                int w = Math.max(1, Math.round(bmp.getWidth() * scale));
                int h = Math.max(1, Math.round(bmp.getHeight() * scale));
                Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
                // createScaledBitmap can hand back bmp itself, and recycling it then would destroy
                // the result.
                if (scaled != bmp) {
                    bmp.recycle();
                }
                bmp = scaled;
            }
            return bmp;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Decodes a stream (closed afterwards) in config; scaleToDensity scales a picture made for
     * the default density to the screen's density.
     */
    public static Bitmap decode(InputStream in, Bitmap.Config config, boolean scaleToDensity) {
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = config;
            opts.inScaled = scaleToDensity;
            if (scaleToDensity && MttApplication.sContext != null) {
                // With inDensity 160 and the screen's dpi as target, a 50x50 picture decodes as
                // 100x100 on a 320 dpi screen.
                opts.inDensity = android.util.DisplayMetrics.DENSITY_DEFAULT;
                opts.inTargetDensity = MttApplication.sContext.getResources().getDisplayMetrics().densityDpi;
            }
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            try {
                // Runs on every path, out of memory included; an error while closing is ignored.
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return MttApplication.sContext == null ? new BitmapDrawable(bitmap)
                : new BitmapDrawable(MttApplication.sContext.getResources(), bitmap);
    }

    /** The bytes of an asset file, or null. */
    public static byte[] readAssetBytes(String name) {
        if (MttApplication.sContext == null || name == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = MttApplication.sContext.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1; an IOException partway gives null, not
            // the bytes read so far.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Turns a photo upright as its EXIF orientation says; other bitmaps come back unchanged. */
    public static Bitmap processBitmap(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return bitmap;
        }
        int degrees = 0;
        try {
            // A file without the tag reads as normal and is returned unchanged.
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; mirrored orientations leave degrees at
            // 0.
            if (o == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (o == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            return bitmap;
        }
        if (degrees == 0) {
            return bitmap;
        }
        try {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            // A 90 degree turn of a 400x300 bitmap gives 300x400; the input is not recycled, so
            // the caller still holds both.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            // Out of memory gives back the unrotated input rather than null.
            return bitmap;
        }
    }
}
