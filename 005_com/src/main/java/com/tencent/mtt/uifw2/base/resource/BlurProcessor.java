package com.tencent.mtt.uifw2.base.resource;

import android.graphics.Bitmap;

/** Blurs a bitmap in place with the given radius. */
public interface BlurProcessor {
    void blur(Bitmap bitmap, int radius);
}
