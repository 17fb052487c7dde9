/*
 * Finds a picture's dominant colour by sampling a grid of pixels and sorting the opaque ones into
 * buckets by the top 4 bits of each channel. It then averages the real channels of the fullest
 * bucket.
 */
package com.tencent.mtt.base.image.palette;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * The dominant colour of a picture: pixels are grouped by colour (4 bits per channel) and the
 * largest opaque group wins.
 */
public class ColorExtractor {
    private final Bitmap bitmap;

    private ColorExtractor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ColorExtractor from(Bitmap bitmap) {
        return new ColorExtractor(bitmap);
    }

    /** The dominant colour, or defaultColor when the picture has no opaque pixel. */
    public int getDominantColor(int defaultColor) {
        if (bitmap == null || bitmap.isRecycled()) {
            return defaultColor;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The step gives about 64 samples along the longer side: a 640x480 picture gives step 10,
        // so 64 by 48 samples, and a picture under 128 pixels each way uses every pixel.
        int step = Math.max(1, Math.max(w, h) / 64);
        Map<Integer, int[]> groups = new HashMap<Integer, int[]>();
        int bestKey = -1;
        int bestCount = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) < 128) {
                    continue;
                }
                // Packs the three 4-bit prefixes into 12 bits, so (200,100,50) gives 12<<8 | 6<<4
                // | 3 = 3171; keys are never negative, so -1 means no bucket.
                int key = ((Color.red(c) >> 4) << 8) | ((Color.green(c) >> 4) << 4) | (Color.blue(c) >> 4);
                int[] g = groups.get(key);
                if (g == null) {
                    g = new int[4];
                    groups.put(key, g);
                }
                // Slot 0 counts pixels and slots 1-3 sum red, green and blue; the strict
                // comparison keeps the earliest bucket on ties.
                g[0]++;
                g[1] += Color.red(c);
                g[2] += Color.green(c);
                g[3] += Color.blue(c);
                if (g[0] > bestCount) {
                    bestCount = g[0];
                    bestKey = key;
                }
            }
        }
        if (bestKey < 0) {
            return defaultColor;
        }
        int[] g = groups.get(bestKey);
        // Integer averages of the bucket's own pixels, not the bucket's centre colour.
        return Color.rgb(g[1] / g[0], g[2] / g[0], g[3] / g[0]);
    }
}
