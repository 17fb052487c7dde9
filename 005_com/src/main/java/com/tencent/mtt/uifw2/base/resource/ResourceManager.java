/*
 * Resolves skin colors, bitmaps and drawables through static calls, by resource id or by name.
 * Each call asks adapter first and, when it is set, returns its answer as is. Otherwise the call
 * looks the value up in the app's own resources through the QBUIAppEngine context, and asks
 * fallback only for color or drawable ids those resources lack, or for color names that resolve to
 * no id. Sized variants decode the full bitmap, then scale it.
 */
package com.tencent.mtt.uifw2.base.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.provider.IResourceProvider;

/**
 * Static access to skin colors, bitmaps and drawables. Lookups go to the installed provider
 * ({@link #adapter}); without one they fall back to the application's own resources, where a name
 * is resolved as a color or drawable resource of the application package. A missing resource
 * gives 0 or null.
 */
public class ResourceManager {
    /** The skin provider; set by the skin manager or by setResourceImpls. */
    public static IResourceProvider adapter;
    /** Second provider, asked when the first one has no answer. */
    public static IResourceProvider fallback;

    /**
     * Installs both providers at once and also publishes the first to QBUIAppEngine.sResources, so
     * the engine and this class read the same skin; null for res sends lookups back to the app
     * resources.
     */
    public static void setResourceImpls(IResourceProvider res, IResourceProvider fallbackRes) {
        adapter = res;
        fallback = fallbackRes;
        QBUIAppEngine.sResources = res;
    }

    private static Resources appResources() {
        Context c = QBUIAppEngine.getInstance().getApplicationContext();
        return c == null ? null : c.getResources();
    }

    /**
     * Turns a name into a resource id of the given type in the application package; 0 means no
     * context, an empty name or no such resource, and callers treat 0 as not found.
     */
    private static int idOf(String name, String type) {
        Context c = QBUIAppEngine.getInstance().getApplicationContext();
        if (c == null || name == null || name.length() == 0) {
            return 0;
        }
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    /**
     * Id 0 is never a valid resource, so this returns 0 at once without asking any provider.
     */
    public static int getColor(int id) {
        if (id == 0) {
            return 0;
        }
        if (adapter != null) {
            return adapter.getColor(id);
        }
        Resources r = appResources();
        try {
            return r == null ? 0 : r.getColor(id);
        } catch (Resources.NotFoundException e) {
            return fallback == null ? 0 : fallback.getColor(id);
        }
    }

    /**
     * Example without an adapter: an unknown name gives id 0; with fallback set, its answer is
     * returned, and without it getColor(0) yields 0.
     */
    public static int getColor(String name) {
        if (adapter != null) {
            return adapter.getColorByName(name);
        }
        int id = idOf(name, "color");
        if (id == 0 && fallback != null) {
            return fallback.getColorByName(name);
        }
        return getColor(id);
    }

    public static Bitmap getBitmap(int id) {
        if (id == 0) {
            return null;
        }
        if (adapter != null) {
            return adapter.getBitmap(id);
        }
        Resources r = appResources();
        return r == null ? null : BitmapFactory.decodeResource(r, id);
    }

    public static Bitmap getBitmap(String name) {
        if (adapter != null) {
            return adapter.getBitmapByName(name);
        }
        return getBitmap(idOf(name, "drawable"));
    }

    /**
     * With no adapter, the bitmap is decoded at the resource's own size and then scaled; a w or h
     * of 0 or less keeps the decoded size.
     */
    public static Bitmap getBitmap(int id, int w, int h) {
        if (adapter != null) {
            return adapter.getBitmapResized(id, w, h);
        }
        return scale(getBitmap(id), w, h);
    }

    public static Bitmap getBitmap(String name, int w, int h) {
        if (adapter != null) {
            return adapter.getBitmapResizedByName(name, w, h);
        }
        return scale(getBitmap(name), w, h);
    }

    public static Drawable getDrawable(int id) {
        if (id == 0) {
            return null;
        }
        if (adapter != null) {
            return adapter.getDrawable(id);
        }
        Resources r = appResources();
        try {
            return r == null ? null : r.getDrawable(id, null);
        } catch (Resources.NotFoundException e) {
            return fallback == null ? null : fallback.getDrawable(id);
        }
    }

    public static Drawable getDrawable(String name) {
        if (adapter != null) {
            return adapter.getDrawableByName(name);
        }
        return getDrawable(idOf(name, "drawable"));
    }

    /**
     * Without an adapter, an id that decodes to no bitmap falls back to the unscaled drawable of
     * the same id.
     */
    public static Drawable getDrawable(int id, int w, int h) {
        if (adapter != null) {
            return adapter.getScaledDrawable(id, w, h);
        }
        Bitmap b = getBitmap(id, w, h);
        return b == null ? getDrawable(id) : new BitmapDrawable(appResources(), b);
    }

    public static Drawable getDrawable(String name, int w, int h) {
        if (adapter != null) {
            return adapter.getScaledDrawableByName(name, w, h);
        }
        Bitmap b = getBitmap(name, w, h);
        return b == null ? getDrawable(name) : new BitmapDrawable(appResources(), b);
    }

    /**
     * Example: a 48x48 bitmap asked for at 96x96 yields a new filtered copy; asked for at 48x48,
     * the same object comes back.
     */
    private static Bitmap scale(Bitmap b, int w, int h) {
        if (b == null || w <= 0 || h <= 0 || (b.getWidth() == w && b.getHeight() == h)) {
            return b;
        }
        return Bitmap.createScaledBitmap(b, w, h, true);
    }
}
