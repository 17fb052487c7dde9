package com.tencent.common.utils.bitmap;

/**
 * Target of a decode: size in pixels, whether a smaller image may be enlarged, and the crop mode
 * (BitmapUtils.CROP_MODE_*). A zero size means the image's own size.
 */
public class QImageParams {
    public int mWidth;
    public int mHeight;
    public boolean mCanEnlarge = true;
    public int mCropMode = BitmapUtils.CROP_MODE_NORMAL;

    public QImageParams() {
    }

    public QImageParams(int width, int height, boolean canEnlarge, int cropMode) {
        mWidth = width;
        mHeight = height;
        mCanEnlarge = canEnlarge;
        mCropMode = cropMode;
    }
}
