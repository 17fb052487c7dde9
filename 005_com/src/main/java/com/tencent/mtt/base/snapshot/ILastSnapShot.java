package com.tencent.mtt.base.snapshot;

import android.graphics.Bitmap;

/**
 * A page that keeps a picture of how it last looked, for fading it in.
 */
public interface ILastSnapShot {
    Bitmap getLastSnapShot();
}
