package com.tencent.qimage.cache;

/**
 * Keyed image store. In LayeredCache the three int arguments of loadImage and peekImage are width,
 * height and crop mode.
 */
public abstract interface Cache
{
  public abstract CachedImage loadImage(String paramString, int paramInt1, int paramInt2, boolean paramBoolean, int paramInt3);

  public abstract void put(String paramString, byte[] paramArrayOfByte);

  public abstract void trimDisk();

  public abstract void trimMemory();

  public abstract void flush();

  public abstract byte[] getBytes(String paramString);

  public abstract boolean contains(String paramString);

  public abstract CachedImage peekImage(String paramString, int paramInt1, int paramInt2, boolean paramBoolean, int paramInt3);
}
