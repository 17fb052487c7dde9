/*
 * Contract for a keyed image cache that stores raw bytes, returns decoded images at a requested
 * size and crop mode, and can be trimmed, flushed or queried.
 */
package com.tencent.qimage.cache;

public abstract interface Cache
{
  public abstract CachedImage loadImage(String key, int width, int height, boolean canEnlarge, int cropMode);

  public abstract void put(String key, byte[] data);

  public abstract void trimDisk();

  public abstract void trimMemory();

  public abstract void flush();

  public abstract byte[] getBytes(String key);

  public abstract boolean contains(String key);

  public abstract CachedImage peekImage(String key, int width, int height, boolean canEnlarge, int cropMode);
}
