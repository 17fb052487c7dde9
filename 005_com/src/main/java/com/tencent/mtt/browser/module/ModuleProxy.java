package com.tencent.mtt.browser.module;

import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;

import java.lang.reflect.Method;

/**
 * Loads a module's entry class on demand. The modules were separate jars ({@code jarName}); here their classes are
 * built into the app, so the entry class is looked up in the app's own class loader (its static
 * getInstance(), else its no-argument constructor).
 */
public class ModuleProxy<T extends IModuleImpl> {
    private final String mClassName;
    private int mRetryCount;
    private boolean mCheckVersion;
    private T mModule;

    public ModuleProxy(String jarName, String className) {
        mClassName = className;
    }

    /** Extra load attempts after a failed one. */
    public void setRetryCount(int count) {
        mRetryCount = count;
    }

    /** With the check on, a module without a version stamp counts as failed. */
    public void setCheckVersionEnable(boolean enable) {
        mCheckVersion = enable;
    }

    /** Loads the module on a background thread and reports it to {@code callback}. */
    public void accessInterfaceAsync(final ModuleLoadCallback<T> callback) {
        BrowserExecutorSupplier.postForIoTasks(new Runnable() {
            @Override
            public void run() {
                T module = load();
                if (module != null) {
                    callback.onLoaded(module);
                } else {
                    callback.onFailed();
                }
            }
        });
    }

    synchronized T load() {
        for (int i = 0; mModule == null && i <= mRetryCount; i++) {
            mModule = loadOnce();
        }
        return mModule;
    }

    @SuppressWarnings("unchecked")
    private T loadOnce() {
        try {
            Class<?> cls = Class.forName(mClassName);
            Object instance;
            try {
                Method getInstance = cls.getMethod("getInstance");
                instance = getInstance.invoke(null);
            } catch (NoSuchMethodException e) {
                instance = cls.getDeclaredConstructor().newInstance();
            }
            if (!(instance instanceof IModuleImpl)) {
                return null;
            }
            if (mCheckVersion && TextUtils.isEmpty(((IModuleImpl) instance).getVersion())) {
                return null;
            }
            return (T) instance;
        } catch (Throwable e) {
            // the module's classes are missing or broken
            return null;
        }
    }
}
