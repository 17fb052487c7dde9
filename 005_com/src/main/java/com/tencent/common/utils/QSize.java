package com.tencent.common.utils;

/**
 * A width and height in pixels, filled by GdiMeasure.
 */
public class QSize {
    public int mWidth;
    public int mHeight;
}
