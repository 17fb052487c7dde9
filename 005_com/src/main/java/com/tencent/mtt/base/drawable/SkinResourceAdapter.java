/*
 * Exposes the skin lookups to the UI framework through its provider interface. Every method
 * forwards unchanged to the matching static method of SkinUtils. The adapter holds no state of its
 * own, so on id 0, empty names or failed decodes it returns whatever SkinUtils returns.
 */
package com.tencent.mtt.base.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.tencent.mtt.uifw2.base.resource.provider.IResourceProvider;

public class SkinResourceAdapter implements IResourceProvider {
    @Override
    public int getColorByName(String name) {
        return SkinUtils.getColorByName(name);
    }

    @Override
    public int getColor(int id) {
        return SkinUtils.getColor(id);
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        // Returns null while the application context is not set, because SkinUtils checks for
        // that.
        return SkinUtils.getDisplayMetrics2();
    }

    @Override
    public Bitmap getBitmapByName(String divideImageName) {
        return SkinUtils.getBitmapByName(divideImageName);
    }

    @Override
    public Bitmap getBitmapResized(int resId, int w, int h) {
        // Returns the stored bitmap itself when it already has the requested width and height;
        // otherwise it returns a scaled copy.
        return SkinUtils.getBitmapResized(resId, w, h);
    }

    @Override
    public Bitmap getBitmapResizedByName(String imageName, int w, int h) {
        return SkinUtils.getBitmapResizedByName(imageName, w, h);
    }

    @Override
    public Bitmap getBitmap(int id) {
        return SkinUtils.getBitmap(id);
    }

    @Override
    public Resources getResources() {
        return SkinUtils.getResources();
    }

    @Override
    public Drawable getDrawableByName(String name) {
        return SkinUtils.getDrawableByName(name);
    }

    @Override
    public Drawable getDrawable(int id) {
        return SkinUtils.getDrawable(id);
    }

    @Override
    public Drawable getScaledDrawableByName(String drawableName, int w, int h) {
        return SkinUtils.getScaledDrawableByName(drawableName, w, h);
    }

    @Override
    public Drawable getScaledDrawable(int id, int w, int h) {
        return SkinUtils.getScaledDrawable(id, w, h);
    }
}
