package com.tencent.qimage.cache;

import android.graphics.Bitmap;

import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.common.utils.bitmap.QImageParams;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class CachedImage
{
  private Bitmap bitmap;
  private QImageParams params;

  public CachedImage(byte[] paramArrayOfByte)
  {
    this(paramArrayOfByte, 0, 0);
  }

  public CachedImage(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    this(paramArrayOfByte, paramInt1, paramInt2, true);
  }

  public CachedImage(byte[] paramArrayOfByte, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    this(paramArrayOfByte, paramInt1, paramInt2, paramBoolean, BitmapUtils.CROP_MODE_NORMAL);
  }

  /**
   * Target dimensions apply only when both are positive. Otherwise params stays null and null is
   * passed to decodeBitmap.
   */
  public CachedImage(byte[] paramArrayOfByte, int paramInt1, int paramInt2, boolean paramBoolean, int paramInt3)
  {
    if ((paramInt1 > 0) && (paramInt2 > 0))
      this.params = new QImageParams(paramInt1, paramInt2, paramBoolean, paramInt3);
    this.bitmap = BitmapUtils.decodeBitmap(paramArrayOfByte, this.params);
  }

  /**
   * Prefers the stored bytes for the key. When the key is null or has no bytes, it re-encodes the
   * bitmap. It returns null when both are missing.
   */
  public byte[] loadBytes(String paramString)
  {
    byte[] arrayOfByte = null;
    if (paramString != null)
      arrayOfByte = BrowserEngineManager.getInstance().getImageCache().getImageBytes(paramString);
    // fall back to re-encoding the decoded bitmap
    if (((paramString == null) || (arrayOfByte == null)) && (this.bitmap != null))
      return BitmapUtils.Bitmap2Bytes(this.bitmap);
    return arrayOfByte;
  }

  public Bitmap getBitmap()
  {
    return this.bitmap;
  }

  public QImageParams getParams()
  {
    return this.params;
  }

  public int getByteSize()
  {
    // Estimated at 2 bytes per pixel whatever the bitmap config: 100×50 gives 10000. After recycle
    // it returns 0.
    if (this.bitmap != null)
      return this.bitmap.getWidth() * this.bitmap.getHeight() * 2;
    return 0;
  }

  public void recycle()
  {
    // The bitmap is nulled after recycling, so a second call does nothing.
    if (this.bitmap != null)
    {
      this.bitmap.recycle();
      this.bitmap = null;
    }
  }
}
