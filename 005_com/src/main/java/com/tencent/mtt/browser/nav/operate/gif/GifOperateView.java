package com.tencent.mtt.browser.nav.operate.gif;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The operations picture shown above the main menu; an animated drawable plays until stopGif.
 */
public class GifOperateView extends ImageView {

    public GifOperateView(Context context) {
        super(context);
    }

    public void stopGif() {
        Drawable d = getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).stop();
        }
    }
}
