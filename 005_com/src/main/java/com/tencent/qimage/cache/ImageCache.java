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

  public ImageCache(Context paramContext, String paramString)
  {
    this.cache = CacheConfig.getCache(paramContext, paramString);
  }

  @Override
  public void load()
  {
    this.cache.trimDisk();
  }

  /** The image at its own size, from memory or disk; null when it isn't cached. */
  public CachedImage get(String paramString)
  {
    return get(paramString, 0, 0, true);
  }

  public CachedImage get(String paramString, int paramInt1, int paramInt2)
  {
    return get(paramString, paramInt1, paramInt2, true);
  }

  /** The image decoded for the size; the boolean allows enlarging a smaller image. */
  public CachedImage get(String paramString, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    if (paramString == null)
      return null;
    return this.cache.loadImage(paramString, paramInt1, paramInt2, paramBoolean, BitmapUtils.CROP_MODE_NORMAL);
  }

  /** Memory only, so it is quick enough for the UI thread. */
  public CachedImage getCached(String paramString)
  {
    if (paramString == null)
      return null;
    return this.cache.peekImage(paramString, 0, 0, true, BitmapUtils.CROP_MODE_NORMAL);
  }

  public void put(String paramString, byte[] paramArrayOfByte)
  {
    if ((paramString != null) && (paramArrayOfByte != null))
      this.cache.put(paramString, paramArrayOfByte);
  }

  public boolean contains(String paramString)
  {
    return (paramString != null) && (this.cache.contains(paramString));
  }

  /** The stored bytes of the image, or null. */
  public byte[] getImageBytes(String paramString)
  {
    if (paramString == null)
      return null;
    return this.cache.getBytes(paramString);
  }

  /** Drops every image, in memory and on disk. */
  public void clear()
  {
    if (this.cache instanceof LayeredCache)
    {
      LayeredCache localLayeredCache = (LayeredCache)this.cache;
      synchronized (localLayeredCache)
      {
        if (localLayeredCache.memCache != null)
        {
          ArrayList<String> localArrayList = new ArrayList<String>(localLayeredCache.memCache.entries.keySet());
          for (String str : localArrayList)
            localLayeredCache.memCache.remove(str);
        }
        if (localLayeredCache.diskCache != null)
          localLayeredCache.diskCache.clear();
      }
    }
    else
    {
      this.cache.trimMemory();
    }
  }
}
