package com.tencent.mtt.external.download;

import com.tencent.mtt.intl.R;

/**
 * Icon resource ids of the plain share channels.
 */
public final class IconRes {
    public static final int share_default_icon = R.drawable.share_app_icon;
    public static final int share_unsupported_icon = R.drawable.share_img_defualt_small;

    private IconRes() {
    }
}
