/*
 * Wraps a skin package's AssetManager as a Resources object. Color and drawable requests arrive
 * with the app's own ids. Each id is translated to the entry of the same name in the skin package,
 * then the superclass serves it from the skin assets. Dimensions and color state lists are read
 * from the app's base resources, so they stay the same whatever the skin. Translations are cached
 * per instance in idCache.
 */
package com.tencent.mtt.base.drawable;

import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;

public class SkinResources extends Resources {
    private Resources baseResources;
    private SparseIntArray idCache = new SparseIntArray();

    public SkinResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Resources baseResources) {
        super(assets, metrics, config);
        this.baseResources = baseResources;
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        // When the skin has no color of the same name, 0 is passed on and the superclass reports
        // NotFoundException.
        return super.getColor(resolveSkinId(id, "color"));
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        return super.getDrawable(resolveSkinId(id, "drawable"));
    }

    @Override
    public float getDimension(int id) throws NotFoundException {
        return this.baseResources.getDimension(id);
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density) throws NotFoundException {
        return super.getDrawableForDensity(resolveSkinId(id, "drawable"), density);
    }

    @Override
    public int getDimensionPixelSize(int id) throws NotFoundException {
        return this.baseResources.getDimensionPixelSize(id);
    }

    @Override
    public int getDimensionPixelOffset(int id) throws NotFoundException {
        return this.baseResources.getDimensionPixelOffset(id);
    }

    @Override
    public void getValueForDensity(int id, int density, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        // The resource type comes from the app's id. For example, an id of type "drawable" is
        // looked up as a drawable of the same name in the skin.
        super.getValueForDensity(resolveSkinId(id, this.baseResources.getResourceTypeName(id)), density, outValue, resolveRefs);
    }

    @Override
    public ColorStateList getColorStateList(int id) {
        return this.baseResources.getColorStateList(id);
    }

    // Maps an app resource id to the id of the same-named entry in the skin package, cached
    public int resolveSkinId(int id, String type) {
        // SparseIntArray returns 0 for an absent key, so 0 also means "not cached". Misses are
        // never stored and are looked up again on each call. For example, an app drawable named
        // "bg" is resolved once through getIdentifier, and later calls read it from the cache.
        int skinId = this.idCache.get(id);
        if (skinId == 0) {
            skinId = findSkinIdentifier(this.baseResources.getResourceEntryName(id), type);
            if (skinId != 0) {
                this.idCache.put(id, skinId);
            } else {
                skinId = 0;
            }
        }
        return skinId;
    }

    public int findSkinIdentifier(String name, String type) {
        return super.getIdentifier(name, type, "com.tencent.mtt.mttskin");
    }
}
