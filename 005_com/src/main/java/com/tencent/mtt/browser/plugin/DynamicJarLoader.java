package com.tencent.mtt.browser.plugin;

import android.content.Context;

import com.tencent.mtt.browser.engine.BrowserEngineManager;

import dalvik.system.DexClassLoader;

import java.io.File;

/** Creates objects from jars that the browser downloaded into its private "jars" folder. */
public class DynamicJarLoader {
    /**
     * A new instance of className from the jar, or null when the jar is missing or the class can't
     * be loaded. version names the optimized-code folder, so a newer jar is loaded afresh.
     */
    public static Object createInstance(String jarName, String className, String version) {
        try {
            Context context = BrowserEngineManager.getInstance().getContext();
            File jar = new File(context.getDir("jars", Context.MODE_PRIVATE), jarName);
            if (!jar.exists()) {
                return null;
            }
            File optDir = new File(context.getDir("jars_opt", Context.MODE_PRIVATE), version);
            optDir.mkdirs();
            DexClassLoader loader = new DexClassLoader(jar.getAbsolutePath(), optDir.getAbsolutePath(), null,
                    DynamicJarLoader.class.getClassLoader());
            return loader.loadClass(className).newInstance();
        } catch (Throwable e) {
            return null;
        }
    }
}
