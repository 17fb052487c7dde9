package com.tencent.mtt.browser.plugin;

import android.content.Context;

import com.tencent.mtt.MttApplication;

import java.io.File;

/**
 * Where plugins live: installed plugins under the app's "plugins" directory, their data under
 * "plugin_data".
 */
public class PluginDirs {

    public static File getRootDir(Context context) {
        return context.getDir("plugins", Context.MODE_PRIVATE);
    }

    public static File getRootDir() {
        return getRootDir(MttApplication.sContext);
    }

    public static File getDataDir() {
        return MttApplication.sContext.getDir("plugin_data", Context.MODE_PRIVATE);
    }
}
