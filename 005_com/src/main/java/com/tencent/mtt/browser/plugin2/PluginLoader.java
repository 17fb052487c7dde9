package com.tencent.mtt.browser.plugin2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.plugin.IPluginBase;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * Loads a plugin's entry class from its file. The class is named by the "plugin_class" meta-data
 * of the plugin's application; it must implement IPluginBase and have a no-argument constructor.
 * Returns null when the file, the entry or the class can't be had.
 */
public class PluginLoader {

    public static IPluginBase load(String path, ClassLoader parent, Bundle data, boolean show) {
        try {
            PackageInfo info = PluginParser.getPackageInfo(path, PackageManager.GET_META_DATA);
            if (info == null || info.applicationInfo == null || info.applicationInfo.metaData == null) {
                return null;
            }
            String entry = info.applicationInfo.metaData.getString("plugin_class");
            if (entry == null) {
                return null;
            }
            File optDir = MttApplication.sContext.getDir("plugin_dex", 0);
            ClassLoader loader = new DexClassLoader(path, optDir.getAbsolutePath(), null,
                    parent != null ? parent : PluginLoader.class.getClassLoader());
            Object plugin = loader.loadClass(entry).getDeclaredConstructor().newInstance();
            return plugin instanceof IPluginBase ? (IPluginBase) plugin : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
