/*
 * Draws one rectangular region of a larger atlas image as a standalone drawable, and can also
 * render that region into a bitmap of its own. setup must run first with the resources and the
 * region; until then, draw, the intrinsic size methods and getSpriteBitmap treat the drawable as
 * empty. draw gets the whole atlas through loadDrawableBitmap, which keeps it in BitmapCache's
 * strong map under the atlas resource id. getSpriteBitmap keeps the rendered region in the weak
 * map under the constructor's key.
 */
package com.tencent.mtt.base.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;

public class AtlasDrawable extends Drawable {
	/**
	 * id is the drawable resource that holds the atlas, x and y are the region's top-left corner,
	 * and width and height are its size; setup rescales these fields in place.
	 */
	public static class SpriteInfo {
		public SpriteInfo(int id, int x, int y, int width, int height) {
			this.id = id;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		public int id;
		public int x;
		public int y;
		public int width;
		public int height;
	}

	private SpriteInfo spriteInfo;
	private Resources resources;
	private float density = 0;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	private Paint paint = new Paint();
	/**
	 * Key for the rendered-region bitmap in BitmapCache's weak map, kept separate from the atlas
	 * resource id used in the strong map.
	 */
	private int cacheKey;

	private boolean isBitmapUsable(Bitmap bitmap) {
		if (null == bitmap || bitmap.isRecycled()) {
			return false;
		}

		return true;
	}

	public AtlasDrawable(int key) {
		super();
		cacheKey = key;
	}

	@Override
	public int getIntrinsicHeight() {
		// -1 is the Drawable convention for no intrinsic size, returned until setup supplies a
		// region.
		return null != spriteInfo ? spriteInfo.height : -1;
	}

	@Override
	public int getIntrinsicWidth() {
		return null != spriteInfo ? spriteInfo.width : -1;
	}

	public Bitmap getSpriteBitmap() {
		if (null == spriteInfo) {
			return null;
		}

		Bitmap result = BitmapCache.getWeakBitmap(cacheKey);

		if (isBitmapUsable(result)) {
			return result;
		}

		System.currentTimeMillis();
		Bitmap bitmap = null;
		try {
			// Only Exceptions are swallowed here; an OutOfMemoryError is not an Exception and
			// still propagates to the caller.
			bitmap = Bitmap.createBitmap(spriteInfo.width, spriteInfo.height,
					Bitmap.Config.ARGB_8888);
		} catch (Exception e) {}

		if (null != bitmap) {
			Canvas canvas = new Canvas(bitmap);
			// Drawing into the new bitmap needs bounds equal to the region size, and these bounds
			// stay on the drawable afterwards, replacing any a caller had set.
			this.setBounds(new Rect(0, 0, spriteInfo.width, spriteInfo.height));
			this.draw(canvas);
			BitmapCache.putWeakBitmap(cacheKey, bitmap);
			result = bitmap;
		}

		return result;
	}

	private Bitmap loadDrawableBitmap() {
		if (null == spriteInfo) {
			return null;
		}
		Bitmap bitmap = BitmapCache.getBitmap(spriteInfo.id);

		// Id 0 skips loading and returns the cache result, which is null here because getBitmap
		// never returns a recycled bitmap.
		if (isBitmapUsable(bitmap) || spriteInfo.id == 0) {
			return bitmap;
		}

		Drawable drawable = null;

		System.currentTimeMillis();
		// 内存不足时先释放内存再重试一次
		int retryCount = 2;
		// retryCount drops by one per OutOfMemoryError: 2 becomes 1 and the loop retries, 1
		// becomes 0 and the method gives up, returning the still-null bitmap.
		while (true) {
			try {
				drawable = resources.getDrawable(spriteInfo.id);
				break;
			} catch (OutOfMemoryError ex) {

				retryCount--;

				if (retryCount == 0) {
					return bitmap;
				}

				BrowserEngineManager.getInstance().releaseMemory(R.string.oom_tip);

				continue;
			} catch (Resources.NotFoundException ex) {
				return null;
			}
		}

		// Only a BitmapDrawable yields a bitmap; any other drawable type leaves the result null
		// and nothing is cached.
		if (null != drawable && drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();

			if (null != bitmap) {
				BitmapCache.putBitmap(spriteInfo.id, bitmap);
			}
		}

		return bitmap;
	};

	public void setup(Resources resources, SpriteInfo info) {
		this.resources = resources;
		this.spriteInfo = info;

		if (null == spriteInfo || null == this.resources) {
			return;
		}

		final float alterDensity = 3F;
		// Example: a display density of 1.5 gives 0.5, so a region at x 96 with width 96 becomes x
		// 48 with width 48. The cast truncates, and because the info object is changed in place,
		// setting up the same object twice scales it twice.
		density = resources.getDisplayMetrics().density / alterDensity;

		spriteInfo.x = (int) (spriteInfo.x * density);
		spriteInfo.y = (int) (spriteInfo.y * density);
		spriteInfo.height = (int) (spriteInfo.height * density);
		spriteInfo.width = (int) (spriteInfo.width * density);

		return;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
	}

	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);

	}

	@Override
	public void draw(Canvas canvas) {
		if (null == spriteInfo) {
			return;
		}

		Bitmap bitmap = loadDrawableBitmap();
		if (null == bitmap) {
			return;
		}

		// FILL stretches the region over the whole current bounds, so dstRect ends up equal to
		// getBounds().
		Gravity.apply(Gravity.FILL, spriteInfo.width, spriteInfo.height,
				getBounds(), dstRect);
		srcRect.set(spriteInfo.x, spriteInfo.y, spriteInfo.x + spriteInfo.width, spriteInfo.y
				+ spriteInfo.height);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		// Invalidates only on an actual change, so repeated calls with the same alpha trigger no
		// redraw.
		if (alpha != paint.getAlpha()) {
			paint.setAlpha(alpha);
			this.invalidateSelf();
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

}
