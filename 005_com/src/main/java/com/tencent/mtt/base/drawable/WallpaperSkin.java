/*
 * A skin served from an external skin package, plus an optional wallpaper package chosen by mode
 * and a ResourceBitmapProvider created on first need. Colors and drawables try the skin package,
 * then the wallpaper package, then that fallback provider; the isFallback flag marks calls that
 * must not delegate again. Two background ids are handled separately. The browser background is a
 * stored bitmap, either set by a caller or loaded on demand. The function background is a reduced,
 * blurred copy of it. Both stay cached until recycleBitmaps runs or the mode changes.
 */
package com.tencent.mtt.base.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.uifw2.QBUIAppEngine;

import java.io.File;
import java.io.IOException;

public class WallpaperSkin extends SkinBase {
    /**
     * A scratch value shared by calls to isDrawableResource, which synchronizes on it.
     */
    private TypedValue typedValue = new TypedValue();
    private SkinResources skinResources = null;
    /**
     * Created on first need by ensureFallback and kept afterwards.
     */
    private SkinBase fallbackSkin;
    private SkinResources wallpaperResources;
    private String wallpaperPath;
    private Resources resources;
    private Bitmap browserBackground = null;
    private Bitmap funcBackground = null;

    public WallpaperSkin(Context context, String skinPath) {
        super(context, skinPath);
        this.resources = context.getResources();
    }

    private void ensureFallback() {
        if (this.fallbackSkin == null) {
            this.fallbackSkin = new ResourceBitmapProvider(this.context, null);
        }
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        if (isWallpaper()) {
            String suffix = null;
            // Mode 2 selects the dark package and mode 1 the light one; isWallpaper ensures one of
            // the two applies here.
            if (mode == 2) {
                suffix = "wallpaper_dark";
            } else if (mode == 1) {
                suffix = "wallpaper_light";
            }
            this.wallpaperPath = ApkResourceLoader.buildCachePath(null, suffix, ".apk");
            // Clearing the loaded wallpaper package makes the next ensureResources load the
            // package at the new path.
            this.wallpaperResources = null;
            File file = new File(this.wallpaperPath);
            // Extract the bundled wallpaper package from assets on first use
            if (!file.exists()) {
                String assetsPath = ApkResourceLoader.buildCachePath("skin", suffix, ".qbs");
                try {
                    // An IOException is swallowed, so setMode still goes on to recycle the
                    // backgrounds.
                    FileUtils.copyAssetsFileTo(this.context, assetsPath, file);
                } catch (IOException e) {
                }
            }
            // Backgrounds from the previous mode are recycled so that the next request rebuilds
            // them.
            recycleBitmaps();
        }
    }

    @Override
    public boolean isBuiltIn() {
        return false;
    }

    @Override
    public boolean isWallpaper() {
        return this.mode == 2 || this.mode == 1;
    }

    public boolean isCustomWallpaper() {
        return TextUtils.equals(this.name, "wallpaper_custom");
    }

    protected void ensureResources() {
        // Reloads both packages together, either when the skin package is not loaded or when a
        // wallpaper path exists without a loaded package. Until a wallpaper mode is set,
        // wallpaperPath is null and only the skin package is loaded.
        if (this.skinResources == null || (this.wallpaperPath != null && this.wallpaperResources == null)) {
            this.skinResources = ApkResourceLoader.loadApkResources(this.context, this.skinPath);
            if (this.wallpaperPath != null) {
                this.wallpaperResources = ApkResourceLoader.loadApkResources(this.context, this.wallpaperPath);
            }
        }
    }

    /**
     * Recycles both bitmaps and clears the fields, so the next background request loads or blurs
     * again.
     */
    public void recycleBitmaps() {
        if (this.browserBackground != null) {
            this.browserBackground.recycle();
            this.browserBackground = null;
        }
        if (this.funcBackground != null) {
            this.funcBackground.recycle();
            this.funcBackground = null;
        }
    }

    private Bitmap loadDefaultBackground() {
        return FileUtils.getImage(new File(AppFileHelper.getWallpaperCustomDir(), "theme_func_content_image_bkg_normal.png"));
    }

    private Bitmap loadBitmapByName(String name) {
        // Only file-based drawables are decoded, and only from the skin package; any decoding
        // exception gives null.
        int resId = getResourceId(name, "drawable");
        if (resId != 0) {
            ensureResources();
            if (isDrawableResource(resId) && this.skinResources != null) {
                try {
                    return BitmapFactory.decodeResource(this.skinResources, resId, null);
                } catch (IllegalArgumentException e) {
                    return null;
                } catch (Resources.NotFoundException e) {
                    return null;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void setBackground(Bitmap bitmap, boolean recycleOthers) {
        if (isWallpaper()) {
            Bitmap background = bitmap;
            // A null bitmap means "load the default": the named drawable from the skin package,
            // or, for the custom wallpaper, an image file in the custom wallpaper directory.
            if (background == null) {
                if (!isCustomWallpaper()) {
                    background = loadBitmapByName("theme_func_content_image_bkg_normal");
                } else {
                    background = loadDefaultBackground();
                }
            }
            // A failed load keeps the current backgrounds. A successful one recycles both before
            // storing, so the blurred copy is rebuilt from the new image.
            if (background != null) {
                recycleBitmaps();
                this.browserBackground = background;
            }
        }
    }

    // Scales the bitmap down to a quarter and blurs it (plain copy on old SDKs)
    private Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap result = null;
        if (!(bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)) {
            // Before Honeycomb the result is an unblurred copy at full size.
            if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                result = Bitmap.createBitmap(bitmap);
            } else {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int scaleHeight = bitmapHeight / 4;
                Matrix matrix = new Matrix();
                // Width and height are divided by 4 as integers before the factors are formed. For
                // example, 1080x1920 gives 270x480 at factors of 0.25, while a width of 1082 gives
                // a factor of 270/1082.
                matrix.postScale(((float) (bitmapWidth / 4)) / ((float) bitmapWidth), ((float) scaleHeight) / ((float) bitmapHeight));
                result = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                // The processor works on result itself; its return value is not used.
                QBUIAppEngine.getInstance().getLibWrapper().getBlurProcessor().blur(result, 10);
            }
        }
        return result;
    }

    private Bitmap resolveBackground(int idInput) {
        if (!isWallpaper()) {
            return null;
        }
        // Only the two background ids are served here. Any other id gives null, and so does any id
        // outside the wallpaper modes.
        if (idInput == R.drawable.theme_browser_content_image_bkg_normal) {
            if (this.browserBackground == null || this.browserBackground.isRecycled()) {
                setBackground(null, false);
            }
            return this.browserBackground;
        } else if (idInput != R.drawable.theme_func_content_image_bkg_normal) {
            return null;
        } else {
            if (this.funcBackground == null || this.funcBackground.isRecycled()) {
                // The function background is built from the browser background, so the default
                // browser background is loaded first if none is stored.
                if (this.browserBackground == null || this.browserBackground.isRecycled()) {
                    setBackground(null, true);
                }
                if (this.browserBackground == null || this.browserBackground.isRecycled()) {
                    return null;
                }
                try {
                    this.funcBackground = blurBitmap(this.browserBackground);
                } catch (OutOfMemoryError e) {
                    return this.browserBackground;
                }
            }
            return this.funcBackground;
        }
    }

    @Override
    public Bitmap getBitmap(int id, BitmapFactory.Options options) {
        return getBitmap(id, options, false);
    }

    @Override
    public Bitmap getBitmap(int idInput, BitmapFactory.Options options, boolean isFallback) {
        // The options only reach the fallback skin. The skin's own bitmaps come from drawables,
        // and the two background ids come from the cached backgrounds.
        return loadBitmap(idInput, options, isFallback,
                idInput == R.drawable.theme_browser_content_image_bkg_normal
                || idInput == R.drawable.theme_func_content_image_bkg_normal);
    }

    // True for non-color values backed by a file that is not an XML drawable
    private boolean isDrawableResource(int id) {
        // Looks in the skin package first and only then in the app's resources. For example,
        // "res/drawable/a.png" gives true, while an XML drawable or a color value (TypedValue
        // color types 28–31) gives false. An id found nowhere keeps TYPE_NULL with no string, and
        // that also gives false.
        boolean result = false;
        synchronized (this.typedValue) {
            TypedValue value = this.typedValue;
            boolean found = false;
            // Resetting type and string stops a failed lookup from reusing the value left by the
            // previous call.
            value.type = TypedValue.TYPE_NULL;
            value.string = null;
            try {
                if (this.skinResources != null) {
                    this.skinResources.getValue(id, value, true);
                    found = true;
                }
            } catch (Resources.NotFoundException e) {
            }
            try {
                if (!found && this.resources != null) {
                    this.resources.getValue(id, value, true);
                }
            } catch (Resources.NotFoundException e) {
            }
            if ((value.type < 28 || value.type > 31) && (value.string != null && !value.string.toString().endsWith(".xml"))) {
                result = true;
            }
        }
        return result;
    }

    public Bitmap loadBitmap(int imageId, BitmapFactory.Options options, boolean isFallback, boolean isWallpaper) {
        Bitmap bitmap = null;
        if (isWallpaper) {
            bitmap = resolveBackground(imageId);
        } else {
            Drawable drawable = getDrawable(imageId);
            // A bitmap can come from a BitmapDrawable or from an atlas sprite. Any other drawable
            // type, or null, goes to the fallback skin unless this call is already a fallback
            // call.
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof AtlasDrawable) {
                bitmap = ((AtlasDrawable) drawable).getSpriteBitmap();
            } else if (!isFallback) {
                ensureFallback();
                try {
                    // Passes true to mark the request as a fallback request; out-of-memory or a
                    // missing resource there gives null.
                    return this.fallbackSkin.getBitmap(imageId, options, true);
                } catch (OutOfMemoryError e) {
                } catch (Resources.NotFoundException e) {
                }
            }
        }
        return bitmap;
    }

    @Override
    public Bitmap getBitmap(int imageId) {
        return getBitmap(imageId, null);
    }

    @Override
    public Drawable getDrawable(int id) {
        return loadDrawable(id, false);
    }

    @Override
    public int getColor(int id) {
        return resolveColor(id, false);
    }

    public int resolveColor(int id, boolean isFallback) {
        // Each source is tried in turn, and any exception moves on to the next. For example, a
        // color the skin package lacks goes to the wallpaper package, then to the fallback. The
        // result is 0 when no source supplies the color, or when isFallback forbids delegating.
        ensureResources();
        if (this.skinResources != null) {
            try {
                return this.skinResources.getColor(id);
            } catch (Exception e) {
            }
        }
        if (this.wallpaperResources != null) {
            try {
                return this.wallpaperResources.getColor(id);
            } catch (Exception e) {
            }
        }
        if (!isFallback) {
            ensureFallback();
            try {
                return this.fallbackSkin.getColor(id);
            } catch (OutOfMemoryError e) {
            } catch (Resources.NotFoundException e) {
            }
        }
        return 0;
    }

    public Drawable resolveDrawable(int idInput, boolean isFallback, boolean isWallpaper) {
        // Each call wraps the shared cached bitmap in a new BitmapDrawable.
        if (isWallpaper) {
            Bitmap bitmap = resolveBackground(idInput);
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
            return null;
        }
        ensureResources();
        // Colors and XML drawables skip both packages and go straight to the fallback.
        if (isDrawableResource(idInput)) {
            // Atlas sprites come before both packages.
            Drawable drawable = loadSkinDrawable(idInput);
            if (drawable != null) {
                return drawable;
            }
            Drawable skinDrawable = null;
            if (this.skinResources != null) {
                try {
                    skinDrawable = this.skinResources.getDrawable(idInput);
                    if (skinDrawable != null) {
                        return skinDrawable;
                    }
                } catch (IllegalArgumentException e) {
                } catch (Resources.NotFoundException e) {
                } catch (Exception e) {
                }
            }
            if (this.wallpaperResources != null) {
                try {
                    skinDrawable = this.wallpaperResources.getDrawable(idInput);
                    if (skinDrawable != null) {
                        return skinDrawable;
                    }
                } catch (IllegalArgumentException e) {
                } catch (Resources.NotFoundException e) {
                } catch (Exception e) {
                }
            }
        }
        // A fallback call returns null here instead of delegating again.
        if (isFallback) {
            return null;
        }
        ensureFallback();
        try {
            return this.fallbackSkin.getDrawable(idInput);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    @Override
    public int getResourceId(String name, String type) {
        ensureResources();
        // When the skin package could not be loaded, this returns 0 without asking the fallback.
        if (this.skinResources != null) {
            int id = this.skinResources.findSkinIdentifier(name, type);
            if (id == 0) {
                ensureFallback();
                id = this.fallbackSkin.getResourceId(name, type);
            }
            return id;
        }
        return 0;
    }

    public Drawable loadDrawable(int idInput, boolean isFallback) {
        // The same two background ids that getBitmap checks decide the wallpaper path here.
        return resolveDrawable(idInput, isFallback,
                idInput == R.drawable.theme_browser_content_image_bkg_normal
                || idInput == R.drawable.theme_func_content_image_bkg_normal);
    }
}
