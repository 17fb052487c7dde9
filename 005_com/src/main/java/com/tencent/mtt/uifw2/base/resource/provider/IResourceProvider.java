package com.tencent.mtt.uifw2.base.resource.provider;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Source of skin resources for the UI framework, looked up by id or by resource name.
 */
public interface IResourceProvider {
    int getColorByName(String name);

    int getColor(int id);

    DisplayMetrics getDisplayMetrics();

    Bitmap getBitmapByName(String name);

    Bitmap getBitmapResized(int resId, int w, int h);

    Bitmap getBitmapResizedByName(String name, int w, int h);

    Bitmap getBitmap(int id);

    Resources getResources();

    Drawable getDrawableByName(String name);

    Drawable getDrawable(int id);

    Drawable getScaledDrawableByName(String name, int w, int h);

    Drawable getScaledDrawable(int id, int w, int h);
}
