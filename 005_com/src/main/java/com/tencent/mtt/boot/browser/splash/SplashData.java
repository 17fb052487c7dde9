/*
 * Mutable holder for one splash: its type, main and background bitmaps, image URL, items with
 * scale and padding, button controls, share fields, and a clicked flag that SplashBaseView checks
 * before recycling the image.
 */
package com.tencent.mtt.boot.browser.splash;

import MTT.SplashButtonCtl;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class SplashData {
    
    // 开屏类型
    public byte type = 0;
    
    // 开屏图片
    public Bitmap image = null;
    
    public Bitmap backgroundImage = null;
    
    public String imageUrl = null;
    
    public ArrayList<SplashItem> items = null;
    
    public float imageScale = 1.0f;
    
    public int paddingX = 0;
    public int paddingY = 0;
    
    public long timestamp = 0;
    
    public byte flags = 0;
    
    public int extra = 0;
    
    public int displayMode = 1;
    
    MTT.SplashButtonCtl skipButtonCtl = null;
    
    MTT.SplashButtonCtl downloadButtonCtl = null;
    
    MTT.SplashButtonCtl shareButtonCtl = null;
    
    String shareText = null;
    
    String shareTitle = null;
    
    String link = null;
    
    /**
     * Set once the splash is shared; releaseResources then leaves the image unrecycled.
     */
    boolean clicked = false;
    
    @Override
    public String toString() {
        return "type: " + type + ", image: " + image;
    }
}
