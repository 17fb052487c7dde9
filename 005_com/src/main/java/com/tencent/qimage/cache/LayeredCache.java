package com.tencent.qimage.cache;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.bitmap.QImageParams;

/**
 * A memory layer in front of a disk layer. Either layer is off when its enable value is 0, and its
 * field then stays null.
 */
public class LayeredCache
  implements Cache
{
  String name;
  DiskCache diskCache;
  boolean diskEnabled;
  boolean memEnabled;
  MemoryCache memCache;

  public LayeredCache(String paramString)
  {
    this.name = paramString;
  }

  public LayeredCache enableMemory(long paramLong1, long paramLong2)
  {
    this.memEnabled = paramLong1 != 0L;
    if (this.memEnabled)
      this.memCache = new MemoryCache(this.name, paramLong2);
    return this;
  }

  public LayeredCache enableDisk(Context paramContext, long paramLong1, long paramLong2, long paramLong3, long paramLong4)
  {
    this.diskEnabled = paramLong1 != 0L;
    if (this.diskEnabled)
      this.diskCache = new DiskCache(paramContext, this.name, paramLong2, paramLong3, paramLong4);
    return this;
  }

  @Override
  public synchronized void put(String paramString, byte[] paramArrayOfByte)
  {
    // With disk enabled, put only writes to disk. The memory layer is then filled by loadImage.
    // Memory is only filled directly when disk is off.
    if (this.diskEnabled)
    {
      this.diskCache.put(paramString, paramArrayOfByte);
    }
    else if (this.memEnabled)
    {
      CachedImage localCachedImage = null;
      try
      {
        // Decoded at full size with no target dimensions. OutOfMemoryError trims memory and skips
        // the put. Other exceptions are dropped silently.
        localCachedImage = new CachedImage(paramArrayOfByte);
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        trimMemory();
        localCachedImage = null;
      }
      catch (Exception localException)
      {
      }
      if (localCachedImage != null)
        this.memCache.put(paramString, localCachedImage);
    }
  }

  @Override
  public synchronized CachedImage loadImage(String paramString, int paramInt1, int paramInt2, boolean paramBoolean, int paramInt3)
  {
    CachedImage localCachedImage1;
    if (this.memEnabled)
    {
      localCachedImage1 = this.memCache.get(paramString);
      // The size check runs only when both requested dimensions are positive. An image cached with
      // null params is returned for any requested size.
      if ((localCachedImage1 != null) && (paramInt1 > 0) && (paramInt2 > 0))
      {
        QImageParams localQImageParams = localCachedImage1.getParams();
        // drop a cached image decoded for other dimensions
        if ((localQImageParams != null) && ((paramInt1 != localQImageParams.mWidth) || (paramInt2 != localQImageParams.mHeight) || (paramInt3 != localQImageParams.mCropMode)))
        {
          localCachedImage1 = null;
        }
      }
    }
    else
    {
      localCachedImage1 = null;
    }
    // Falls back to disk on a miss and keeps any result in memory. OutOfMemoryError trims memory
    // and returns null.
    if ((localCachedImage1 == null) && (this.diskEnabled))
    {
      try
      {
        localCachedImage1 = this.diskCache.loadImage(paramString, paramInt1, paramInt2, paramBoolean, paramInt3);
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        trimMemory();
      }
      catch (Exception localException)
      {
      }
      if ((this.memEnabled) && (localCachedImage1 != null))
        this.memCache.put(paramString, localCachedImage1);
    }
    return localCachedImage1;
  }

  @Override
  public synchronized CachedImage peekImage(String paramString, int paramInt1, int paramInt2, boolean paramBoolean, int paramInt3)
  {
    CachedImage localCachedImage;
    if (this.memEnabled)
    {
      localCachedImage = this.memCache.get(paramString);
      if ((localCachedImage != null) && (paramInt1 > 0) && (paramInt2 > 0))
      {
        QImageParams localQImageParams = localCachedImage.getParams();
        if ((localQImageParams != null) && ((paramInt1 != localQImageParams.mWidth) || (paramInt2 != localQImageParams.mHeight) || (paramInt3 != localQImageParams.mCropMode)))
        {
          localCachedImage = null;
        }
      }
    }
    else
    {
      localCachedImage = null;
    }
    return localCachedImage;
  }

  @Override
  public synchronized void trimMemory()
  {
    // A trigger of 0 always evicts, down to 40% of the memory limit.
    this.memCache.evictTo(0.0F, 0.4F);
  }

  @Override
  public synchronized void flush()
  {
    if (this.diskEnabled)
      this.diskCache.flush();
  }

  @Override
  public synchronized byte[] getBytes(String paramString)
  {
    return this.diskEnabled ? this.diskCache.getBytes(paramString) : null;
  }

  @Override
  public boolean contains(String paramString)
  {
    return ((this.memEnabled) && (this.memCache.contains(paramString))) || ((this.diskEnabled) && (this.diskCache.contains(paramString)));
  }

  @Override
  public String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    // Only the memory layer is reported. The result is an empty string when memory is off.
    if (this.memEnabled)
    {
      localStringBuilder.append("Cache[" + this.name + "] Statistics : \n");
      localStringBuilder.append("L1 Count : " + this.memCache.size() + "\n");
      localStringBuilder.append("L1 Size : " + this.memCache.getCurrentSize() + "\n");
      localStringBuilder.append("L1 Hits : " + this.memCache.hits + "\n");
      localStringBuilder.append("L1 Miss : " + this.memCache.misses + "\n");
      long l = this.memCache.hits + this.memCache.misses;
      localStringBuilder.append("L1 HIT Rate : " + (l == 0L ? 0.0D : (double) this.memCache.hits / l) + "\n");
    }
    return localStringBuilder.toString();
  }

  @Override
  public void trimDisk()
  {
    // Shrinks the disk directory to the configured size and lifetime.
    if (this.diskEnabled)
      FileUtils.shrinkDir(this.diskCache.getDirectory(), this.diskCache.getMaxSize(), this.diskCache.getLifetime());
  }
}
