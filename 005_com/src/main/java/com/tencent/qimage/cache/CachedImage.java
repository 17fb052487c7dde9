/*
 * Wraps a bitmap that the constructor decodes once from encoded bytes, optionally at a target size
 * and crop mode kept in params. The shorter constructors pass sizes of 0, canEnlarge true and the
 * normal crop mode. The cache layers use getParams to check a request, getByteSize to count
 * memory, and recycle to free the bitmap.
 */
package com.tencent.qimage.cache;

import android.graphics.Bitmap;

import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.common.utils.bitmap.QImageParams;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class CachedImage
{
  private Bitmap bitmap;
  private QImageParams params;

  public CachedImage(byte[] data)
  {
    this(data, 0, 0);
  }

  public CachedImage(byte[] data, int width, int height)
  {
    this(data, width, height, true);
  }

  public CachedImage(byte[] data, int width, int height, boolean canEnlarge)
  {
    this(data, width, height, canEnlarge, BitmapUtils.CROP_MODE_NORMAL);
  }

  public CachedImage(byte[] data, int width, int height, boolean canEnlarge, int cropMode)
  {
    // Params are made only when both sizes are positive. A size of 0 or less leaves params null
    // when it is passed to decodeBitmap.
    if ((width > 0) && (height > 0))
      this.params = new QImageParams(width, height, canEnlarge, cropMode);
    this.bitmap = BitmapUtils.decodeBitmap(data, this.params);
  }

  /**
   * Returns the bytes stored for key in the browser's image cache. If the key is null or not
   * found, it encodes the bitmap again instead. Returns null when neither exists.
   */
  public byte[] loadBytes(String key)
  {
    byte[] bytes = null;
    if (key != null)
      bytes = BrowserEngineManager.getInstance().getImageCache().getImageBytes(key);
    // fall back to re-encoding the decoded bitmap
    if (((key == null) || (bytes == null)) && (this.bitmap != null))
      return BitmapUtils.Bitmap2Bytes(this.bitmap);
    return bytes;
  }

  public Bitmap getBitmap()
  {
    return this.bitmap;
  }

  public QImageParams getParams()
  {
    return this.params;
  }

  /**
   * Counts 2 bytes per pixel; for example, 100 × 50 gives 10000. Returns 0 after recycling or when
   * decoding produced no bitmap.
   */
  public int getByteSize()
  {
    if (this.bitmap != null)
      return this.bitmap.getWidth() * this.bitmap.getHeight() * 2;
    return 0;
  }

  public void recycle()
  {
    // Setting the field to null after recycling makes later getBitmap calls return null and
    // getByteSize return 0.
    if (this.bitmap != null)
    {
      this.bitmap.recycle();
      this.bitmap = null;
    }
  }
}
