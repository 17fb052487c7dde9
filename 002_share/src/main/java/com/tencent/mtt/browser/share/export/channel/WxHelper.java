package com.tencent.mtt.browser.share.export.channel;

import android.content.Context;

/**
 * WeChat app id of the build.
 */
public class WxHelper {
    public static final String APP_ID = "YOUR_WX_APP_ID_A";

    public static String getAppId(Context context) {
        return APP_ID;
    }
}
