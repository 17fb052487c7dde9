package com.tencent.qimage.cache;

import android.content.Context;

import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.boot.browser.Loadable;

import java.util.ArrayList;

/**
 * The app's image cache under one name (see CacheConfig): decoded images in memory, their bytes
 * on disk. Loading at start-up trims the disk part to its limits.
 */
public class ImageCache
  implements Loadable
{
  private final Cache cache;

  public ImageCache(Context context, String name)
  {
    this.cache = CacheConfig.getCache(context, name);
  }

  @Override
  public void load()
  {
    this.cache.trimDisk();
  }

  /** The image at its own size, from memory or disk; null when it isn't cached. */
  public CachedImage get(String key)
  {
    return get(key, 0, 0, true);
  }

  public CachedImage get(String key, int width, int height)
  {
    return get(key, width, height, true);
  }

  /** The image decoded for the size; the boolean allows enlarging a smaller image. */
  public CachedImage get(String key, int width, int height, boolean canEnlarge)
  {
    if (key == null)
      return null;
    return this.cache.loadImage(key, width, height, canEnlarge, BitmapUtils.CROP_MODE_NORMAL);
  }

  /** Memory only, so it is quick enough for the UI thread. */
  public CachedImage getCached(String key)
  {
    if (key == null)
      return null;
    return this.cache.peekImage(key, 0, 0, true, BitmapUtils.CROP_MODE_NORMAL);
  }

  public void put(String key, byte[] data)
  {
    if ((key != null) && (data != null))
      this.cache.put(key, data);
  }

  public boolean contains(String key)
  {
    return (key != null) && (this.cache.contains(key));
  }

  /** The stored bytes of the image, or null. */
  public byte[] getImageBytes(String key)
  {
    if (key == null)
      return null;
    return this.cache.getBytes(key);
  }

  /** Drops every image, in memory and on disk. */
  public void clear()
  {
    if (this.cache instanceof LayeredCache)
    {
      LayeredCache layeredCache = (LayeredCache)this.cache;
      synchronized (layeredCache)
      {
        if (layeredCache.memCache != null)
        {
          ArrayList<String> keys = new ArrayList<String>(layeredCache.memCache.entries.keySet());
          for (String key : keys)
            layeredCache.memCache.remove(key);
        }
        if (layeredCache.diskCache != null)
          layeredCache.diskCache.clear();
      }
    }
    else
    {
      this.cache.trimMemory();
    }
  }
}
