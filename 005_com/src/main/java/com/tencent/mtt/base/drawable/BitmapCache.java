/*
 * Holds three process-wide tables keyed by int: a weak map of bitmaps, a strong map of bitmaps,
 * and a table of atlas regions filled in the static block at class load. Each bitmap map is
 * guarded by locking on itself. Both getters drop an entry lazily when they find its bitmap gone
 * or recycled, so callers get either null or an unrecycled bitmap. regionTable is not locked by
 * any method here.
 */
package com.tencent.mtt.base.drawable;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.tencent.mtt.R;

import java.lang.ref.WeakReference;

public class BitmapCache {
	/**
	 * Entries here do not keep their bitmaps alive; once the garbage collector clears one, the
	 * next getWeakBitmap for that key removes it.
	 */
	public static final SparseArray<WeakReference<Bitmap>> weakBitmaps = new SparseArray<WeakReference<Bitmap>>();
	/**
	 * Entries here keep their bitmaps reachable until replaced; this class only removes an entry
	 * once its bitmap is recycled.
	 */
	public static final SparseArray<Bitmap> strongBitmaps = new SparseArray<Bitmap>();
	/**
	 * Each value is a drawable resource id followed by four ints. In the menu_atlas entries, the
	 * second int alternates between 0 and 96 and the third rises by 96 every two keys, with 96 for
	 * both of the last two. The adr_toolbar_atlas entries follow the same pattern in steps of 72,
	 * ending with a few entries of 60 and 45.
	 */
	public static final SparseArray<int[]> regionTable = new SparseArray<int[]>();

	static {
		regionTable.put(45100910,
				new int[] { R.drawable.menu_atlas, 0, 0, 96, 96 });

		regionTable.put(45100911,
				new int[] { R.drawable.menu_atlas, 96, 0, 96, 96 });

		regionTable.put(45100912,
				new int[] { R.drawable.menu_atlas, 0, 96, 96, 96 });

		regionTable.put(45100913,
				new int[] { R.drawable.menu_atlas, 96, 96, 96, 96 });

		regionTable.put(45100914,
				new int[] { R.drawable.menu_atlas, 0, 192, 96, 96 });

		regionTable.put(45100915,
				new int[] { R.drawable.menu_atlas, 96, 192, 96, 96 });

		regionTable.put(45100916,
				new int[] { R.drawable.menu_atlas, 0, 288, 96, 96 });

		regionTable.put(45100917,
				new int[] { R.drawable.menu_atlas, 96, 288, 96, 96 });

		regionTable.put(45100918,
				new int[] { R.drawable.menu_atlas, 0, 384, 96, 96 });

		regionTable.put(45100919,
				new int[] { R.drawable.menu_atlas, 96, 384, 96, 96 });

		// 00 is an octal literal with the value 0, so this entry matches the 0 entries above.
		regionTable.put(45100920,
				new int[] { R.drawable.menu_atlas, 00, 480, 96, 96 });

		regionTable.put(45100921,
				new int[] { R.drawable.menu_atlas, 96, 480, 96, 96 });

		regionTable.put(45100922,
				new int[] { R.drawable.menu_atlas, 00, 576, 96, 96 });

		regionTable.put(45100923,
				new int[] { R.drawable.menu_atlas, 96, 576, 96, 96 });

		regionTable.put(45100924,
				new int[] { R.drawable.menu_atlas, 00, 672, 96, 96 });

		regionTable.put(45100925,
				new int[] { R.drawable.menu_atlas, 96, 672, 96, 96 });

		regionTable.put(45100926,
				new int[] { R.drawable.menu_atlas, 00, 768, 96, 96 });

		regionTable.put(41228998,
				new int[] { R.drawable.adr_toolbar_atlas, 0, 0, 72, 72 });

		regionTable.put(41228999,
				new int[] { R.drawable.adr_toolbar_atlas, 72, 0, 72, 72 });

		regionTable.put(41229000,
				new int[] { R.drawable.adr_toolbar_atlas, 0, 72, 72, 72 });

		regionTable.put(41229001,
				new int[] { R.drawable.adr_toolbar_atlas, 72, 72, 72, 72 });

		regionTable.put(41229002,
				new int[] { R.drawable.adr_toolbar_atlas, 0, 144, 72, 72 });

		regionTable.put(41229003,
				new int[] { R.drawable.adr_toolbar_atlas, 72, 144, 72, 72 });

		regionTable.put(41229004,
				new int[] { R.drawable.adr_toolbar_atlas, 0, 216, 72, 72 });

		regionTable.put(41229005,
				new int[] { R.drawable.adr_toolbar_atlas, 72, 216, 72, 72 });

		regionTable.put(41229006,
				new int[] { R.drawable.adr_toolbar_atlas, 0, 288, 72, 72 });

		regionTable.put(41229007,
				new int[] { R.drawable.adr_toolbar_atlas, 72, 288, 72, 72 });

		regionTable.put(41229008,
				new int[] { R.drawable.adr_toolbar_atlas, 0, 360, 72, 72 });

		regionTable.put(41229009,
				new int[] { R.drawable.adr_toolbar_atlas, 72, 360, 72, 72 });

		regionTable.put(41229010,
				new int[] { R.drawable.adr_toolbar_atlas, 0, 432, 72, 72 });

		regionTable.put(41229011,
				new int[] { R.drawable.adr_toolbar_atlas, 72, 432, 72, 72 });

		regionTable.put(41229012,
				new int[] { R.drawable.adr_toolbar_atlas, 0, 504, 72, 72 });

		regionTable.put(41229013,
				new int[] { R.drawable.adr_toolbar_atlas, 72, 504, 72, 72 });

		regionTable.put(41229014,
				new int[] { R.drawable.adr_toolbar_atlas, 0, 576, 60, 60 });

		regionTable.put(41229015,
				new int[] { R.drawable.adr_toolbar_atlas, 72, 576, 60, 60 });

		regionTable.put(41229016,
				new int[] { R.drawable.adr_toolbar_atlas, 132, 576, 60, 60 });

		regionTable.put(41229017,
				new int[] { R.drawable.adr_toolbar_atlas, 144, 0, 45, 45 });

	}

	public static void putWeakBitmap(int id, Bitmap bitmap) {
		synchronized (weakBitmaps) {
			// A later put for the same id replaces the earlier reference.
			weakBitmaps.put(id, new WeakReference<Bitmap>(bitmap));
		}
	}

	public static Bitmap getWeakBitmap(int id) {
		synchronized (weakBitmaps) {
			WeakReference<Bitmap> ref = weakBitmaps.get(id);

			if (null != ref) {
				Bitmap bitmap = ref.get();
				// A cleared reference and a recycled bitmap both count as a miss, and the stale
				// entry is removed inside the same locked section.
				if (null != bitmap && !bitmap.isRecycled()) {
					return bitmap;
				} else {
					weakBitmaps.remove(id);
					return null;
				}
			}
		}

		return null;
	}

	public static void putBitmap(int id, Bitmap bitmap) {
		synchronized (strongBitmaps) {
			// Any bitmap already stored under id is replaced; a stored null reads back as a miss.
			strongBitmaps.put(id, bitmap);
		}
	}

	public static Bitmap getBitmap(int id) {
		synchronized (strongBitmaps) {
			Bitmap bitmap = strongBitmaps.get(id);

			if (null != bitmap) {
				// A recycled bitmap is evicted here, on the next lookup, not at the moment it is
				// recycled.
				if (!bitmap.isRecycled()) {
					return bitmap;
				} else {
					strongBitmaps.remove(id);
					return null;
				}
			}
		}

		return null;
	}
}
