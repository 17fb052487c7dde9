/*
 * Provides static entry points for skinned and plain resources. Colors, drawables and bitmaps go
 * through getCurrentSkin, which returns the single default skin built when the class loads.
 * Strings, dimensions, integers and arrays are read straight from the application context's
 * resources. Name-based lookups resolve a name to an id in the app package once, cache it in the
 * SkinResourceIds maps, and then take the id path. Most methods turn id 0, an empty name or a
 * missing context into 0 or null. Out-of-memory while decoding asks the engine manager to release
 * memory instead of propagating the error.
 */
package com.tencent.mtt.base.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.util.ImageUtils;
import com.tencent.mtt.uifw2.base.ui.util.DeviceUtils;

public class SkinUtils {
    private static float cachedScale = 0.0f;
    /**
     * Built once from the application context when the class loads and never reassigned, so every
     * skinned lookup goes to this instance.
     */
    private static SkinBase defaultSkin = new ResourceBitmapProvider(MttApplication.sContext, null);

    public static Resources currentResources() {
        // Null until the application context is set; the helpers below check for this and return
        // their empty value.
        return MttApplication.sContext == null ? null : MttApplication.sContext.getResources();
    }

    public static Resources getResources() {
        return currentResources();
    }

    public static int getColorAlpha(int id) {
        if (id == 0) {
            return 0;
        }
        // Takes the alpha byte of the skin color; for example, 0x80FF0000 gives 128.
        return Color.alpha(getColor(id));
    }

    public static int getColor(int id) {
        if (id == 0) {
            return 0;
        }
        return getCurrentSkin().getColor(id);
    }

    public static float getDimension2(int id) {
        float dimension = 0.0f;
        // Id 0, a missing context, a missing resource or a NoSuchFieldError all give 0.0f instead
        // of an exception; the two helpers that follow behave the same way.
        if (!(id == 0 || currentResources() == null)) {
            try {
                dimension = currentResources().getDimension(id);
            } catch (Resources.NotFoundException e) {
            } catch (NoSuchFieldError e) {
            }
        }
        return dimension;
    }

    public static int getDimensionPixelOffset2(int id) {
        int pixelOffset = 0;
        if (!(id == 0 || currentResources() == null)) {
            try {
                pixelOffset = currentResources().getDimensionPixelOffset(id);
            } catch (Resources.NotFoundException e) {
            } catch (NoSuchFieldError e) {
            }
        }
        return pixelOffset;
    }

    public static int getDimensionPixelSize2(int id) {
        int pixelSize = 0;
        if (!(id == 0 || currentResources() == null)) {
            try {
                pixelSize = currentResources().getDimensionPixelSize(id);
            } catch (Resources.NotFoundException e) {
            } catch (NoSuchFieldError e) {
            }
        }
        return pixelSize;
    }

    public static SkinBase getCurrentSkin() {
        // Engine settings are initialized on every call, before the skin is returned.
        BrowserEngineManager.getInstance().initSettings();
        return defaultSkin;
    }

    public static int getColorByName(String colorName) {
        int i = 0;
        if (!TextUtils.isEmpty(colorName)) {
            // Misses are cached too. getIdentifier returns 0 for an unknown name, that 0 goes into
            // the map, and later calls skip the lookup and return 0 at once. While the context is
            // missing, nothing is looked up or cached.
            Integer colorId = SkinResourceIds.colorIds.get(colorName);
            if (colorId == null && currentResources() != null) {
                colorId = Integer.valueOf(currentResources().getIdentifier(colorName, "color", "com.tencent.mtt.intl"));
                SkinResourceIds.colorIds.put(colorName, colorId);
            }
            // A result of 0 therefore covers both an unknown name and a missing context.
            if (!(colorId == null || colorId.intValue() == 0)) {
                i = getColor(colorId.intValue());
            }
        }
        return i;
    }

    public static Bitmap getBitmapByName(String drawableName) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(drawableName)) {
            Integer drawableId = SkinResourceIds.drawableIds.get(drawableName);
            if (drawableId == null && currentResources() != null) {
                drawableId = Integer.valueOf(currentResources().getIdentifier(drawableName, "drawable", "com.tencent.mtt.intl"));
                SkinResourceIds.drawableIds.put(drawableName, drawableId);
            }
            if (!(drawableId == null || drawableId.intValue() == 0)) {
                bitmap = getBitmap(drawableId.intValue());
            }
        }
        return bitmap;
    }

    public static DisplayMetrics getDisplayMetrics2() {
        return currentResources() == null ? null : currentResources().getDisplayMetrics();
    }

    public static Drawable getScaledDrawable(int id, int w, int h) {
        Bitmap bitmap = getBitmapResized(id, w, h);
        return bitmap == null ? null : ImageUtils.createDrawable(bitmap);
    }

    public static Drawable getScaledDrawableByName(String drawableName, int w, int h) {
        Bitmap bitmap = getBitmapResizedByName(drawableName, w, h);
        return bitmap == null ? null : ImageUtils.createDrawable(bitmap);
    }

    public static Drawable getDrawableScaled(int drawableId, float scale) {
        Bitmap bitmap = getScaledBitmap(drawableId, scale);
        return bitmap == null ? null : ImageUtils.createDrawable(bitmap);
    }

    /**
     * At scale 1.0f it returns the same bitmap without copying. Other scales truncate the sizes:
     * 100x40 at 1.5 gives 150x60, and 10x10 at 0.33 gives 3x3. A failed scale gives null; if the
     * failure is out-of-memory, the engine is first asked to release memory.
     */
    public static Bitmap getScaledBitmap(int drawableId, float scale) {
        Bitmap dstBitmap = null;
        Bitmap bitmap = getBitmap(drawableId);
        if (bitmap != null) {
            if (scale == 1.0f) {
                return bitmap;
            }
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            int scaledHeight = (int) (((float) height) * scale);
            int scaledWidth = (int) (((float) width) * scale);
            try {
                dstBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                BrowserEngineManager.getInstance().releaseMemory(R.string.oom_tip);
            }
        }
        return dstBitmap;
    }

    // Treats fully transparent and, on newer SDKs, opaque black color drawables as absent
    private static Drawable filterBlankDrawable(Drawable drawable) {
        if (drawable != null && (drawable instanceof ColorDrawable)) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            if (colorDrawable.getAlpha() == 0) {
                return null;
            }
            // Opaque black is dropped only from Honeycomb on; older SDKs keep it.
            if (colorDrawable.getAlpha() == 255 && DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                int color = colorDrawable.getColor();
                if (Color.red(color) == 0 && Color.blue(color) == 0 && Color.green(color) == 0) {
                    return null;
                }
            }
        }
        return drawable;
    }

    public static Drawable getDrawable(int resId) {
        Drawable result = null;
        if (resId != 0) {
            try {
                result = getCurrentSkin().getDrawable(resId);
                // Blank color drawables are filtered after loading, so callers get null both for
                // "not found" and for "blank".
                result = filterBlankDrawable(result);
            } catch (OutOfMemoryError e) {
                // After asking the engine to release memory it returns null; a NotFoundException
                // leaves result null as well.
                BrowserEngineManager.getInstance().releaseMemory(R.string.oom_tip);
                return null;
            } catch (Resources.NotFoundException e) {
            }
        }
        return result;
    }

    public static Drawable getDrawableWithTileMode(int resId, boolean isTiled) {
        Drawable result = null;
        if (resId != 0) {
            try {
                result = getCurrentSkin().getDrawable(resId);
                // Tiling is set before the blank filter, which only looks at ColorDrawable, so a
                // BitmapDrawable keeps its repeat mode.
                if (isTiled && (result instanceof BitmapDrawable)) {
                    ((BitmapDrawable) result).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                result = filterBlankDrawable(result);
            } catch (OutOfMemoryError e) {
                BrowserEngineManager.getInstance().releaseMemory(R.string.oom_tip);
                return null;
            } catch (Resources.NotFoundException e) {
            }
        }
        return result;
    }

    public static int[] getIntArray2(int id) {
        // Unlike the dimension helpers, this and the string, text and integer helpers have no try
        // block, so a missing resource throws NotFoundException to the caller.
        return (id == 0 || currentResources() == null) ? null : currentResources().getIntArray(id);
    }

    public static int getInteger2(int id) {
        return (id == 0 || currentResources() == null) ? 0 : currentResources().getInteger(id);
    }

    public static String getString2(int id) {
        return (id == 0 || currentResources() == null) ? null : currentResources().getString(id);
    }

    public static String getFormattedString(int id, Object... args) {
        // The args are applied by Resources.getString in the String.format manner.
        return (id == 0 || currentResources() == null) ? null : currentResources().getString(id, args);
    }

    public static Drawable getDrawableByName(String drawableName) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(drawableName)) {
            Integer drawableId = SkinResourceIds.drawableIds.get(drawableName);
            if (drawableId == null && currentResources() != null) {
                drawableId = Integer.valueOf(currentResources().getIdentifier(drawableName, "drawable", "com.tencent.mtt.intl"));
                SkinResourceIds.drawableIds.put(drawableName, drawableId);
            }
            if (!(drawableId == null || drawableId.intValue() == 0)) {
                drawable = getDrawable(drawableId.intValue());
            }
        }
        return drawable;
    }

    public static String[] getStringArray2(int id) {
        return (id == 0 || currentResources() == null) ? null : currentResources().getStringArray(id);
    }

    public static CharSequence getText2(int id) {
        return (id == 0 || currentResources() == null) ? null : currentResources().getText(id);
    }

    /**
     * Only out-of-memory is caught here; other exceptions from the skin propagate, and
     * getBitmapResized catches them.
     */
    public static Bitmap getBitmap(int id) {
        Bitmap bitmap = null;
        if (id != 0) {
            try {
                bitmap = getCurrentSkin().getBitmap(id);
            } catch (OutOfMemoryError e) {
                BrowserEngineManager.getInstance().releaseMemory(R.string.oom_tip);
            }
        }
        return bitmap;
    }

    public static Bitmap getBitmapArgb(int resId, boolean isArgb8888) {
        Bitmap result = null;
        if (resId != 0) {
            // Without the flag, the options keep the BitmapFactory defaults.
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (isArgb8888) {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            }
            try {
                result = getCurrentSkin().getBitmap(resId, options);
            } catch (OutOfMemoryError e) {
                BrowserEngineManager.getInstance().releaseMemory(R.string.oom_tip);
            }
        }
        return result;
    }

    public static Bitmap getBitmapResized(int resId, int w, int h) {
        try {
            Bitmap bitmap = getBitmap(resId);
            if (bitmap != null) {
                // A bitmap that already matches is returned itself; for example, 48x48 requested
                // at 48x48 gives no copy. Any other size produces a new scaled bitmap.
                return (bitmap.getWidth() == w && bitmap.getHeight() == h) ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, true);
            } else {
                return null;
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            BrowserEngineManager.getInstance().releaseMemory(R.string.oom_tip);
        }
        return null;
    }

    public static Bitmap getBitmapResizedByName(String drawableName, int w, int h) {
        try {
            Bitmap bitmap = getBitmapByName(drawableName);
            if (bitmap != null) {
                return (bitmap.getWidth() == w && bitmap.getHeight() == h) ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, true);
            } else {
                return null;
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            BrowserEngineManager.getInstance().releaseMemory(R.string.oom_tip);
        }
        return null;
    }

    public static int dpToPx(int dp) {
        // Adds 0.5 before truncating so the result rounds; for example, 11 dp at density 1.5 gives
        // 16.5 + 0.5 = 17 px.
        return (int) ((((float) dp) * getDisplayMetrics2().density) + 0.5f);
    }

    public static Drawable getTiledDrawable(int resId, boolean isSkinRes, boolean isWrapContent) {
        return getDrawableWithTileMode(resId, isWrapContent);
    }
}
