package com.tencent.qimage.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * LRU cache bounded by the sum of getByteSize estimates. A maxSize of 0 or less disables both the
 * size check and eviction.
 */
public class MemoryCache
{
  protected String cacheName;
  protected Map<String, Entry> entries;
  protected long hits;
  protected LruList lru;
  protected long maxSize;
  protected long misses = 0L;
  protected int currentSize = 0;

  public MemoryCache(String paramString, long paramLong)
  {
    this.cacheName = paramString;
    this.maxSize = paramLong;
    this.entries = new HashMap();
    this.lru = new LruList();
  }

  public void put(String paramString, CachedImage paramCachedImage)
  {
    Entry localEntry1 = (Entry)this.entries.get(paramString);
    if ((localEntry1 != null) && (localEntry1.image == paramCachedImage))
    {
      localEntry1.node.unlink();
      this.lru.relink(localEntry1.node);
      return;
    }
    // Removing first recycles any old image under the key and subtracts its size, even when the
    // new image is then rejected.
    remove(paramString);
    int i = paramCachedImage.getByteSize();
    // skip images that would take most of the cache on their own
    if ((this.maxSize <= 0L) || (i <= this.maxSize * 0.9D))
    {
      // With maxSize 10000000, images over 9000000 bytes are skipped.
      this.currentSize += i;
      Entry localEntry = new Entry(paramCachedImage, i);
      this.entries.put(paramString, localEntry);
      localEntry.node = this.lru.insert(paramString);
      // Evicts only once the total reaches 97% of the limit, and then down to 80%. With a limit of
      // 1000, a size of 975 is evicted to 800 or less.
      evictTo(0.97F, 0.8F);
    }
  }

  public CachedImage get(String paramString)
  {
    Entry localEntry = (Entry)this.entries.get(paramString);
    if (localEntry == null)
    {
      this.misses += 1L;
      return null;
    }
    this.hits += 1L;
    localEntry.hitCount += 1;
    // A hit refreshes the entry's recency, so eviction through removeLast reaches it later.
    localEntry.node.unlink();
    this.lru.relink(localEntry.node);
    return localEntry.image;
  }

  public void remove(String paramString)
  {
    Entry localEntry = (Entry)this.entries.get(paramString);
    if (localEntry != null)
    {
      // Recycling here leaves any caller still holding this CachedImage with a null bitmap.
      localEntry.image.recycle();
      this.entries.remove(paramString);
      localEntry.node.unlink();
      localEntry.node = null;
      this.currentSize -= localEntry.size;
    }
  }

  /**
   * The first fraction of maxSize triggers eviction. Least recently used entries are then removed
   * until the size is at or below the second fraction.
   */
  protected final void evictTo(float paramFloat1, float paramFloat2)
  {
    if (this.maxSize > 0L)
    {
      int i = (int)(paramFloat1 * (float)this.maxSize);
      if (this.currentSize >= i)
      {
        int j = (int)(paramFloat2 * (float)this.maxSize);
        if (this.currentSize > j)
        {
          long l = System.currentTimeMillis();
          do
          {
            LruNode localLruNode = this.lru.removeLast();
            if (localLruNode != null)
              remove((String)localLruNode.value);
          }
          while (this.currentSize > j);
          long l1 = System.currentTimeMillis() - l;
        }
      }
    }
  }

  public int size()
  {
    return this.entries.size();
  }

  public int getCurrentSize()
  {
    return this.currentSize;
  }

  public boolean contains(Object paramObject)
  {
    return this.entries.containsKey(paramObject);
  }

  public static class Entry
  {
    public LruNode node;
    public CachedImage image;
    public int hitCount = 0;
    public int size;

    public Entry(CachedImage paramCachedImage, int paramInt)
    {
      this.image = paramCachedImage;
      this.size = paramInt;
    }
  }
}
