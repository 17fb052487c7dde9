package com.tencent.qimage.cache;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.bitmap.BitmapUtils;

import java.io.File;

/**
 * Image bytes kept as files named by the MD5 of their key, in the app cache directory under the
 * cache name. Entries larger than the raw data size (when that is above 0) are not kept. flush
 * trims the directory to the size and lifetime limits, oldest first; reads refresh a file's age.
 */
public class DiskCache
{
  private final File directory;
  private final long rawDataSize;
  private final long maxSize;
  private final long lifetime;

  public DiskCache(Context paramContext, String paramString, long paramLong1, long paramLong2, long paramLong3)
  {
    this.directory = new File(paramContext.getCacheDir(), paramString);
    this.rawDataSize = paramLong1;
    this.maxSize = paramLong2;
    this.lifetime = paramLong3;
  }

  private File fileFor(String paramString)
  {
    return new File(this.directory, Md5Utils.getMD5(paramString));
  }

  public synchronized void put(String paramString, byte[] paramArrayOfByte)
  {
    if ((paramString == null) || (paramArrayOfByte == null))
      return;
    if ((this.rawDataSize > 0L) && (paramArrayOfByte.length > this.rawDataSize))
      return;
    FileUtils.save(fileFor(paramString), paramArrayOfByte);
  }

  public synchronized byte[] getBytes(String paramString)
  {
    if (paramString == null)
      return null;
    File localFile = fileFor(paramString);
    byte[] arrayOfByte = FileUtils.read(localFile);
    if (arrayOfByte != null)
      localFile.setLastModified(System.currentTimeMillis());
    return arrayOfByte;
  }

  /** Decodes the stored bytes for the size; null when nothing is stored or the bytes don't decode. */
  public CachedImage loadImage(String paramString, int paramInt1, int paramInt2, boolean paramBoolean, int paramInt3)
  {
    byte[] arrayOfByte = getBytes(paramString);
    if (arrayOfByte == null)
      return null;
    CachedImage localCachedImage = new CachedImage(arrayOfByte, paramInt1, paramInt2, paramBoolean, paramInt3);
    if (!BitmapUtils.isAvailable(localCachedImage.getBitmap()))
      return null;
    return localCachedImage;
  }

  public boolean contains(String paramString)
  {
    return (paramString != null) && (fileFor(paramString).isFile());
  }

  public synchronized void flush()
  {
    FileUtils.shrinkDir(this.directory, this.maxSize, this.lifetime);
  }

  /** Deletes every stored entry. */
  public synchronized void clear()
  {
    FileUtils.deleteQuietly(this.directory);
  }

  public File getDirectory()
  {
    return this.directory;
  }

  public long getMaxSize()
  {
    return this.maxSize;
  }

  public long getLifetime()
  {
    return this.lifetime;
  }
}
