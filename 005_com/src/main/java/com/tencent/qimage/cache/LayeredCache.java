/*
 * Combines a memory layer of decoded images with a disk layer of raw bytes. enableMemory and
 * enableDisk must run before use, because the other methods read the flags and objects they set.
 * Writes go to disk when it is on. Loads check memory first, then disk, and copy a disk hit into
 * memory. put, loadImage, peekImage, trimMemory, flush and getBytes are synchronized on the
 * instance, which is what guards the unsynchronized MemoryCache.
 */
package com.tencent.qimage.cache;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.bitmap.QImageParams;

public class LayeredCache
  implements Cache
{
  String name;
  DiskCache diskCache;
  boolean diskEnabled;
  boolean memEnabled;
  MemoryCache memCache;

  public LayeredCache(String name)
  {
    this.name = name;
  }

  public LayeredCache enableMemory(long enable, long maxSize)
  {
    // Any nonzero enable value turns the layer on. Zero leaves memCache null, and enableDisk
    // treats diskCache the same way.
    this.memEnabled = enable != 0L;
    if (this.memEnabled)
      this.memCache = new MemoryCache(this.name, maxSize);
    return this;
  }

  public LayeredCache enableDisk(Context context, long enable, long rawDataSize, long maxSize, long lifetime)
  {
    this.diskEnabled = enable != 0L;
    if (this.diskEnabled)
      this.diskCache = new DiskCache(context, this.name, rawDataSize, maxSize, lifetime);
    return this;
  }

  @Override
  public synchronized void put(String key, byte[] data)
  {
    // With disk on, only the raw bytes are stored, and memory is filled by a later load. Memory
    // gets a decoded copy only when disk is off.
    if (this.diskEnabled)
    {
      this.diskCache.put(key, data);
    }
    else if (this.memEnabled)
    {
      CachedImage image = null;
      try
      {
        image = new CachedImage(data);
      }
      catch (OutOfMemoryError e)
      {
        // An OutOfMemoryError trims the memory layer and skips caching. Any other exception also
        // leaves image null, so nothing is stored.
        trimMemory();
        image = null;
      }
      catch (Exception e)
      {
      }
      if (image != null)
        this.memCache.put(key, image);
    }
  }

  @Override
  public synchronized CachedImage loadImage(String key, int width, int height, boolean canEnlarge, int cropMode)
  {
    CachedImage image;
    if (this.memEnabled)
    {
      image = this.memCache.get(key);
      // When the requested size is positive, a stored image counts as a miss if its width, height
      // or crop mode differ. canEnlarge is not compared, and an image with null params fits any
      // request. For example, a cached 200 × 100 image asked for at 100 × 50 goes on to disk.
      if ((image != null) && (width > 0) && (height > 0))
      {
        QImageParams params = image.getParams();
        // drop a cached image decoded for other dimensions
        if ((params != null) && ((width != params.mWidth) || (height != params.mHeight) || (cropMode != params.mCropMode)))
        {
          image = null;
        }
      }
    }
    else
    {
      image = null;
    }
    if ((image == null) && (this.diskEnabled))
    {
      try
      {
        image = this.diskCache.loadImage(key, width, height, canEnlarge, cropMode);
      }
      catch (OutOfMemoryError e)
      {
        trimMemory();
      }
      catch (Exception e)
      {
      }
      // Storing the disk result replaces any stale memory entry for the key, and that recycles the
      // older bitmap.
      if ((this.memEnabled) && (image != null))
        this.memCache.put(key, image);
    }
    return image;
  }

  /**
   * Runs the same memory check as loadImage but never reads disk. It changes nothing except LRU
   * order and hit counters.
   */
  @Override
  public synchronized CachedImage peekImage(String key, int width, int height, boolean canEnlarge, int cropMode)
  {
    CachedImage image;
    if (this.memEnabled)
    {
      image = this.memCache.get(key);
      if ((image != null) && (width > 0) && (height > 0))
      {
        QImageParams params = image.getParams();
        if ((params != null) && ((width != params.mWidth) || (height != params.mHeight) || (cropMode != params.mCropMode)))
        {
          image = null;
        }
      }
    }
    else
    {
      image = null;
    }
    return image;
  }

  @Override
  public synchronized void trimMemory()
  {
    // A trigger of 0 means eviction always runs, removing keys from the LRU tail until memory is
    // at or below 40% of its maximum.
    this.memCache.evictTo(0.0F, 0.4F);
  }

  @Override
  public synchronized void flush()
  {
    if (this.diskEnabled)
      this.diskCache.flush();
  }

  @Override
  public synchronized byte[] getBytes(String key)
  {
    return this.diskEnabled ? this.diskCache.getBytes(key) : null;
  }

  @Override
  public boolean contains(String key)
  {
    return ((this.memEnabled) && (this.memCache.contains(key))) || ((this.diskEnabled) && (this.diskCache.contains(key)));
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    if (this.memEnabled)
    {
      sb.append("Cache[" + this.name + "] Statistics : \n");
      sb.append("L1 Count : " + this.memCache.size() + "\n");
      sb.append("L1 Size : " + this.memCache.getCurrentSize() + "\n");
      sb.append("L1 Hits : " + this.memCache.hits + "\n");
      sb.append("L1 Miss : " + this.memCache.misses + "\n");
      long l = this.memCache.hits + this.memCache.misses;
      // The hit rate is hits divided by lookups, and 0.0 before any lookup; 3 hits and 1 miss give
      // 0.75. Only memory statistics are reported, so a cache without memory returns an empty
      // string.
      sb.append("L1 HIT Rate : " + (l == 0L ? 0.0D : (double) this.memCache.hits / l) + "\n");
    }
    return sb.toString();
  }

  @Override
  public void trimDisk()
  {
    // Passes the disk directory, size limit and lifetime to FileUtils.shrinkDir. It does nothing
    // when disk is off.
    if (this.diskEnabled)
      FileUtils.shrinkDir(this.diskCache.getDirectory(), this.diskCache.getMaxSize(), this.diskCache.getLifetime());
  }
}
