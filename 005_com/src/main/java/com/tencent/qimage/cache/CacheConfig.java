package com.tencent.qimage.cache;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.GdiMeasureImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registry with one cache per name. Config keys are "cache." + name + suffix; for example "qimage"
 * gives "cache.qimage.l2size". Names without an entry use each getter's fallback.
 */
public class CacheConfig
{
  static Map<String, Cache> caches = new HashMap();
  /**
   * 10485760 is 10 MiB when an SD card is present. Without one it is 5242880, which is 5 MiB.
   */
  public static final long defaultDiskSize = FileUtils.hasSDcard() ? 10485760L : 5242880L;
  public static boolean initialized = false;
  public static Object lock = new Object();
  static final Map<String, Long> defaultConfig = new HashMap();

  static
  {
    defaultConfig.put("cache.qimage.l1enable", Long.valueOf(1L));
    defaultConfig.put("cache.qimage.l2enable", Long.valueOf(1L));
    defaultConfig.put("cache.qimage.l2rawdatasize", Long.valueOf(2097152L));
    defaultConfig.put("cache.qimage.l2size", Long.valueOf(10485760L));
    // 259200000 ms is 3 days. The fallback in getL2Lifetime, 604800000 ms, is 7 days.
    defaultConfig.put("cache.qimage.l2lifetime", Long.valueOf(259200000L));
  }

  /**
   * The heap limit is taken in MiB. A heap over 180 MiB with a smaller screen side of at least
   * 1080 px gives 32 MiB. A heap over 90 MiB with a side of at least 720 px gives 14 MiB. A heap
   * of at least 40 MiB gives 7 MiB, and anything smaller gives 4 MiB.
   */
  static long computeMemoryCacheSize(Context paramContext)
  {
    int i = (int)(Runtime.getRuntime().maxMemory() / 1048576L);
    int j = Math.min(GdiMeasureImpl.getScreenWidth(paramContext), GdiMeasureImpl.getScreenHeight(paramContext));
    if (i > 90)
    {
      if ((j >= 1080) && (i > 180))
        return 33554432L;
      if (j >= 720)
        return 14680064L;
    }
    if (i >= 40)
      return 7340032L;
    return 4194304L;
  }

  static long getConfigLong(String paramString1, String paramString2, long paramLong)
  {
    String str = "cache." + paramString1 + paramString2;
    Long localLong = defaultConfig.get(str);
    if (localLong != null)
      return localLong.longValue();
    return paramLong;
  }

  public static long getL1Enable(String paramString)
  {
    return getConfigLong(paramString, ".l1enable", 1L);
  }

  public static long getL1Size(Context paramContext, String paramString)
  {
    synchronized (lock)
    {
      // The l1size entry needs a Context, so it is filled on first use. Without it, "qimage" would
      // fall back to 2 MiB.
      if (!initialized)
      {
        defaultConfig.put("cache.qimage.l1size", Long.valueOf(computeMemoryCacheSize(paramContext)));
        initialized = true;
      }
    }
    return getConfigLong(paramString, ".l1size", 2097152L);
  }

  public static long getL2Enable(String paramString)
  {
    return getConfigLong(paramString, ".l2enable", 1L);
  }

  public static long getL2RawDataSize(String paramString)
  {
    return getConfigLong(paramString, ".l2rawdatasize", 0L);
  }

  public static long getL2Size(String paramString)
  {
    return getConfigLong(paramString, ".l2size", defaultDiskSize);
  }

  public static long getL2Lifetime(String paramString)
  {
    return getConfigLong(paramString, ".l2lifetime", 604800000L);
  }

  /**
   * Each name is built once and then reused, so later calls with a different Context get the
   * cached instance.
   */
  public static synchronized Cache getCache(Context paramContext, String paramString)
  {
    synchronized (lock)
    {
      if (!initialized)
      {
        defaultConfig.put("cache.qimage.l1size", Long.valueOf(computeMemoryCacheSize(paramContext)));
        initialized = true;
      }
    }
    Cache localCache = caches.get(paramString);
    if (localCache == null)
    {
      long l1 = getL1Enable(paramString);
      long l2 = getL1Size(paramContext, paramString);
      long l3 = getL2Enable(paramString);
      long l4 = getL2RawDataSize(paramString);
      long l5 = getL2Size(paramString);
      long l6 = getL2Lifetime(paramString);
      localCache = new LayeredCache(paramString).enableMemory(l1, l2).enableDisk(paramContext, l3, l4, l5, l6);
      caches.put(paramString, localCache);
    }
    return localCache;
  }

  /**
   * Synchronized on the class like getCache, so the map is not modified while it is being
   * iterated.
   */
  public static synchronized void flushAll()
  {
    Iterator localIterator = caches.keySet().iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      String str = (String)localIterator.next();
      ((Cache)caches.get(str)).flush();
    }
  }

  public static synchronized void trimAllMemory()
  {
    Iterator localIterator = caches.keySet().iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      String str = (String)localIterator.next();
      ((Cache)caches.get(str)).trimMemory();
    }
  }
}
