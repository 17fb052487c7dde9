package com.tencent.mtt.browser.plugin;

import android.content.Context;

import java.io.File;

/** Where installed plugins live. */
public class PluginHelper {
    /** The private plugin folder of the app, e.g. /data/data/pkg/app_plugins. */
    public static String getPluginDir(Context context) {
        File dir = context.getDir("plugins", Context.MODE_PRIVATE);
        return dir.getAbsolutePath();
    }
}
