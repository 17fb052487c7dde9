/*
 * Holds decoded images by key within a size budget. entries maps keys to Entry records, lru orders
 * keys by use, and currentSize sums the sizes of stored entries. Lookups move a key to the recent
 * end, and inserts may evict from the LRU tail. Removing or replacing an entry recycles its
 * bitmap, so an image handed out earlier becomes unusable once its entry leaves. The class has no
 * locking of its own.
 */
package com.tencent.qimage.cache;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache
{
  protected String cacheName;
  protected Map<String, Entry> entries;
  protected long hits;
  protected LruList lru;
  protected long maxSize;
  protected long misses = 0L;
  protected int currentSize = 0;

  public MemoryCache(String cacheName, long maxSize)
  {
    this.cacheName = cacheName;
    this.maxSize = maxSize;
    this.entries = new HashMap();
    this.lru = new LruList();
  }

  /**
   * Putting the same image object again only refreshes its LRU position. Otherwise any old entry
   * is removed first, so a rejected image still clears the key.
   */
  public void put(String key, CachedImage image)
  {
    Entry existing = this.entries.get(key);
    if ((existing != null) && (existing.image == image))
    {
      existing.node.unlink();
      this.lru.relink(existing.node);
      return;
    }
    remove(key);
    // A maxSize of 0 or less accepts any size. Otherwise images larger than 90% of maxSize are
    // skipped; with maxSize 1000, an image of 950 is refused and one of 900 is kept.
    int size = image.getByteSize();
    // skip images that would take most of the cache on their own
    if ((this.maxSize <= 0L) || (size <= this.maxSize * 0.9D))
    {
      this.currentSize += size;
      Entry entry = new Entry(image, size);
      this.entries.put(key, entry);
      entry.node = this.lru.insert(key);
      // After an insert, eviction starts at 97% full and trims to 80%. With maxSize 1000, reaching
      // 970 evicts down to 800 or below.
      evictTo(0.97F, 0.8F);
    }
  }

  /**
   * An unknown key counts as a miss. A known key adds to hits and to the entry's hitCount, and
   * moves the key to the recent end.
   */
  public CachedImage get(String key)
  {
    Entry entry = this.entries.get(key);
    if (entry == null)
    {
      this.misses += 1L;
      return null;
    }
    this.hits += 1L;
    entry.hitCount += 1;
    entry.node.unlink();
    this.lru.relink(entry.node);
    return entry.image;
  }

  public void remove(String key)
  {
    Entry entry = this.entries.get(key);
    if (entry != null)
    {
      entry.image.recycle();
      this.entries.remove(key);
      entry.node.unlink();
      entry.node = null;
      this.currentSize -= entry.size;
    }
  }

  /**
   * Does nothing when maxSize is 0 or less. Once currentSize reaches trigger × maxSize, it removes
   * keys from the LRU tail until currentSize is at most target × maxSize. Both limits are cut to
   * int.
   */
  protected final void evictTo(float triggerFraction, float targetFraction)
  {
    if (this.maxSize > 0L)
    {
      int triggerSize = (int)(triggerFraction * (float)this.maxSize);
      if (this.currentSize >= triggerSize)
      {
        int targetSize = (int)(targetFraction * (float)this.maxSize);
        if (this.currentSize > targetSize)
        {
          do
          {
            LruNode node = this.lru.removeLast();
            if (node != null)
              remove((String)node.value);
          }
          while (this.currentSize > targetSize);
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

  public boolean contains(Object key)
  {
    return this.entries.containsKey(key);
  }

  public static class Entry
  {
    public LruNode node;
    public CachedImage image;
    public int hitCount = 0;
    /**
     * size is stored at insertion, so remove subtracts the same amount even though recycling makes
     * getByteSize return 0 later.
     */
    public int size;

    public Entry(CachedImage image, int size)
    {
      this.image = image;
      this.size = size;
    }
  }
}
