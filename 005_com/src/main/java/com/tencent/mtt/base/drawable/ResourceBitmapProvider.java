/*
 * Serves bitmaps, drawables, colours and resource ids from the app's own resources for a skin that
 * reports itself as built-in and not a wallpaper. Drawable lookups first try the base class's skin
 * loading, then plain resources. Bitmap lookups build on the drawable lookup and render the region
 * when the drawable is an AtlasDrawable.
 */
package com.tencent.mtt.base.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class ResourceBitmapProvider extends SkinBase {
	private Resources resources;

	public ResourceBitmapProvider(Context context, String id) {
		super(context, id);

		this.resources = context.getResources();

		SkinInfoLoader.applyBuiltInInfo(context, this);
	}

	@Override
	public boolean isWallpaper() {
		return false;
	}

	@Override
	public boolean isBuiltIn() {
		return true;
	}

	@Override
	public Bitmap getBitmap(int id, BitmapFactory.Options options) {
		return getBitmap(id, options, false);
	}

	@Override
	public Bitmap getBitmap(int id, BitmapFactory.Options options,
			boolean isFrameBitmap) {
		// options and isFrameBitmap do not affect the result; any drawable other than a
		// BitmapDrawable or AtlasDrawable yields null.
		Drawable drawable = getDrawable(id);
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof AtlasDrawable) {
			return ((AtlasDrawable) drawable).getSpriteBitmap();
		}

		return null;
	}
	


	@Override
	public Bitmap getBitmap(int id) {
		return getBitmap(id, null);
	}

	@Override
	public Drawable getDrawable(int id) {
		return getDrawableInternal(id, false);
	}

	@Override
	public int getColor(int id) {
		return getColorInternal(id, false);
	}

	public int getColorInternal(int id, boolean addToCache) {
		try {
			return resources.getColor(id);
		} catch (IllegalArgumentException e) {
		} catch (Resources.NotFoundException e) {
		} catch (Exception e) {
		}

		// 0 is returned on any lookup failure, so callers cannot tell a missing colour from one
		// whose value is 0.
		return 0;
	}

	public Drawable getDrawableInternal(int id, boolean addToCache) {
		try {
			Drawable d = loadSkinDrawable(id);

			if (d != null) {
				return d;
			}

			d = resources.getDrawable(id);

			// A ColorDrawable counts as no drawable and gives null, as does any lookup that
			// throws.
			if (d != null && !(d instanceof ColorDrawable)) {
				return d;
			}
		} catch (IllegalArgumentException e) {
		} catch (Resources.NotFoundException e) {
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	public int getResourceId(String mResourceName, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists in the fixed
		// package.
		return resources.getIdentifier(mResourceName, type,
				"com.tencent.mtt.intl");
	}
}
