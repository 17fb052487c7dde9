/*
 * Keeps one cache per name. Each cache is built from settings looked up as cache.<name><suffix> in
 * a static table, which only has entries for the name qimage; other names get each getter's
 * fallback. The qimage memory size is computed from heap and screen size the first time getL1Size
 * or getCache runs, guarded by lock and the initialized flag. getCache feeds the six settings into
 * a LayeredCache. flushAll and trimAllMemory walk every cache created so far.
 */
package com.tencent.qimage.cache;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.GdiMeasureImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CacheConfig
{
  static Map<String, Cache> caches = new HashMap();
  /**
   * The disk fallback is 10485760 (10 × 1048576) with an SD card and half that without one.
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
    defaultConfig.put("cache.qimage.l2lifetime", Long.valueOf(259200000L));
  }

  /**
   * Picks the memory budget from the maximum heap in whole MB and the shorter screen side. Heap
   * 256 with side 1080 gives 33554432 (32 MiB). Heap 128 with side 1080 fails the 180 check and
   * gets 14680064 (14 MiB) through the 720 check. Heap 128 with side 480 gets 7340032, and heap 32
   * gets 4194304.
   */
  static long computeMemoryCacheSize(Context context)
  {
    int heapMb = (int)(Runtime.getRuntime().maxMemory() / 1048576L);
    int minSide = Math.min(GdiMeasureImpl.getScreenWidth(context), GdiMeasureImpl.getScreenHeight(context));
    if (heapMb > 90)
    {
      if ((minSide >= 1080) && (heapMb > 180))
        return 33554432L;
      if (minSide >= 720)
        return 14680064L;
    }
    if (heapMb >= 40)
      return 7340032L;
    return 4194304L;
  }

  static long getConfigLong(String name, String suffix, long fallback)
  {
    // With name qimage and suffix .l2size, the key is cache.qimage.l2size. A key that is not in
    // the table returns fallback.
    String key = "cache." + name + suffix;
    Long value = defaultConfig.get(key);
    if (value != null)
      return value.longValue();
    return fallback;
  }

  public static long getL1Enable(String name)
  {
    return getConfigLong(name, ".l1enable", 1L);
  }

  public static long getL1Size(Context context, String name)
  {
    // The qimage l1size entry is filled only once, under lock, before the lookup below. The
    // 2097152 fallback applies to other names.
    synchronized (lock)
    {
      if (!initialized)
      {
        defaultConfig.put("cache.qimage.l1size", Long.valueOf(computeMemoryCacheSize(context)));
        initialized = true;
      }
    }
    return getConfigLong(name, ".l1size", 2097152L);
  }

  public static long getL2Enable(String name)
  {
    return getConfigLong(name, ".l2enable", 1L);
  }

  public static long getL2RawDataSize(String name)
  {
    return getConfigLong(name, ".l2rawdatasize", 0L);
  }

  public static long getL2Size(String name)
  {
    return getConfigLong(name, ".l2size", defaultDiskSize);
  }

  public static long getL2Lifetime(String name)
  {
    return getConfigLong(name, ".l2lifetime", 604800000L);
  }

  /**
   * The method is synchronized on the class, so only one instance is made per name. Later calls
   * with the same name return the stored instance, built with the settings read the first time.
   */
  public static synchronized Cache getCache(Context context, String name)
  {
    synchronized (lock)
    {
      if (!initialized)
      {
        defaultConfig.put("cache.qimage.l1size", Long.valueOf(computeMemoryCacheSize(context)));
        initialized = true;
      }
    }
    Cache cache = caches.get(name);
    if (cache == null)
    {
      long l1Enable = getL1Enable(name);
      long l1Size = getL1Size(context, name);
      long l2Enable = getL2Enable(name);
      long l2RawDataSize = getL2RawDataSize(name);
      long l2Size = getL2Size(name);
      long l2Lifetime = getL2Lifetime(name);
      cache = new LayeredCache(name).enableMemory(l1Enable, l1Size).enableDisk(context, l2Enable, l2RawDataSize, l2Size, l2Lifetime);
      caches.put(name, cache);
    }
    return cache;
  }

  /**
   * Both walks are synchronized on the class, as getCache is, so no cache is added while they run.
   */
  public static synchronized void flushAll()
  {
    Iterator iterator = caches.keySet().iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      String name = (String)iterator.next();
      caches.get(name).flush();
    }
  }

  public static synchronized void trimAllMemory()
  {
    Iterator iterator = caches.keySet().iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      String name = (String)iterator.next();
      caches.get(name).trimMemory();
    }
  }
}
