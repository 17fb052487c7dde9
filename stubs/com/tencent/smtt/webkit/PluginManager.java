// Stands in for the web engine core's browser-plugin (NPAPI) manager (part of the native renderer,
// which can't be rebuilt): no plug-ins are found, so there is no Flash.
package com.tencent.smtt.webkit;

import android.content.Context;

public class PluginManager {
    private static PluginManager sInstance;

    public static synchronized PluginManager getInstance(Context context) {
        if (sInstance == null) sInstance = new PluginManager();
        return sInstance;
    }

    /** Version of the installed Flash plug-in, "" for none. */
    public static String getAdobeFlashVersion() {
        return "";
    }
}
