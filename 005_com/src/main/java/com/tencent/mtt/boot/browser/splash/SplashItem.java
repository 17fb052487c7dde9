package com.tencent.mtt.boot.browser.splash;

import android.graphics.Bitmap;
import android.view.View;

/**
 * One button on the splash: an image placed at a position (type 1), or a text button.
 */
public class SplashItem {
    /** 1: image item, otherwise a text button. */
    public int type;
    /** The button's text, or the address an image item opens. */
    public String text;
    public String imageUrl;
    public Bitmap bitmap;
    /** Centre of the image, in percent of the splash area inside its padding. */
    public int positionX;
    public int positionY;
    public View.OnClickListener listener;
}
