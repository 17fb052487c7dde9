package com.tencent.mtt.base.ui.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * The picture view of the image viewer: fits the picture inside itself.
 */
public class ImageWidget extends ImageView {

    public ImageWidget(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
