/*
 * Defines what every skin must supply: bitmaps, colors, drawables and name-based ids. Subclasses
 * implement those lookups, while this base holds the context, the package path and the metadata
 * fields (name, mode, description, title, card flag) that loaders such as SkinInfoLoader fill in
 * through the setters. Subclasses can call loadSkinDrawable to serve ids from the shared sprite
 * region table before they try their own resources.
 */
package com.tencent.mtt.base.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public abstract class SkinBase {
    protected Context context;
    protected String skinPath;
    private int reserved = 0;
    protected String name = "";
    protected int mode = 0;
    protected String description = "";
    protected String title = "";
    protected boolean hasCard = false;

    /**
     * The isFallback flag marks a request that one skin has passed to another, so the receiving
     * implementation knows the request came from a fallback path.
     */
    public abstract Bitmap getBitmap(int id, BitmapFactory.Options options, boolean isFallback);

    public abstract Bitmap getBitmap(int id, BitmapFactory.Options options);

    public abstract Bitmap getBitmap(int id);

    public abstract int getColor(int id);

    public abstract Drawable getDrawable(int id);

    public abstract int getResourceId(String name, String type);

    public abstract boolean isBuiltIn();

    public abstract boolean isWallpaper();

    public SkinBase(Context context, String path) {
        this.context = context;
        this.skinPath = path;
    }

    public void setBackground(Bitmap bitmap) {
        setBackground(bitmap, false);
    }

    /**
     * Does nothing here, and the public one-argument form always calls it with false, so only
     * subclasses that override it change the background.
     */
    protected void setBackground(Bitmap bitmap, boolean isReloadDefaultBkg) {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getSkinPath() {
        return this.skinPath;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    // Ids whose package byte is 0x02 are served from the sprite region table
    protected boolean isSkinId(int id) {
        return id >> 24 == 2;
    }

    /**
     * Returns null when the id is outside the sprite package or the region table has no entry for
     * it, so callers can fall through to their other sources.
     */
    protected Drawable loadSkinDrawable(int id) {
        if (isSkinId(id)) {
            AtlasDrawable drawable = new AtlasDrawable(id);
            int[] info = BitmapCache.regionTable.get(id);
            if (info != null) {
                drawable.setup(this.context.getResources(), new AtlasDrawable.SpriteInfo(info[0], info[1], info[2], info[3], info[4]));
                return drawable;
            }
        }
        return null;
    }
}
