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

  public DiskCache(Context context, String name, long rawDataSize, long maxSize, long lifetime)
  {
    this.directory = new File(context.getCacheDir(), name);
    this.rawDataSize = rawDataSize;
    this.maxSize = maxSize;
    this.lifetime = lifetime;
  }

  private File fileFor(String key)
  {
    return new File(this.directory, Md5Utils.getMD5(key));
  }

  public synchronized void put(String key, byte[] data)
  {
    if ((key == null) || (data == null))
      return;
    if ((this.rawDataSize > 0L) && (data.length > this.rawDataSize))
      return;
    FileUtils.save(fileFor(key), data);
  }

  public synchronized byte[] getBytes(String key)
  {
    if (key == null)
      return null;
    File file = fileFor(key);
    byte[] bytes = FileUtils.read(file);
    if (bytes != null)
      file.setLastModified(System.currentTimeMillis());
    return bytes;
  }

  /** Decodes the stored bytes for the size; null when nothing is stored or the bytes don't decode. */
  public CachedImage loadImage(String key, int width, int height, boolean canEnlarge, int cropMode)
  {
    byte[] bytes = getBytes(key);
    if (bytes == null)
      return null;
    CachedImage image = new CachedImage(bytes, width, height, canEnlarge, cropMode);
    if (!BitmapUtils.isAvailable(image.getBitmap()))
      return null;
    return image;
  }

  public boolean contains(String key)
  {
    return (key != null) && (fileFor(key).isFile());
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
