// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.sdk;

import android.content.Context;

/** The SDK face of the core: only its version is asked for. */
public class WebView {
    /** Version of the core SDK this stand-in speaks for. */
    public static final int TBS_SDK_VERSION = 1;

    private WebView() {
    }

    public static int getTbsSDKVersion(Context context) {
        return TBS_SDK_VERSION;
    }
}
