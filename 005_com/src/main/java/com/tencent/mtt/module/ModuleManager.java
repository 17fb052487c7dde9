package com.tencent.mtt.module;

import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.boot.browser.StartupCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Optional modules, loaded in the background at startup and told of the exit. This version
 * builds in no module, so the list stays empty unless one is added.
 */
public class ModuleManager implements Loadable, StartupCallback {
    private static ModuleManager instance;

    private final List<Object> modules = new ArrayList<Object>();

    public static synchronized ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    @Override
    public void load() {
        for (Object module : modules) {
            if (module instanceof Loadable) {
                ((Loadable) module).load();
            }
        }
    }

    @Override
    public void onAppExit() {
        for (Object module : modules) {
            if (module instanceof StartupCallback) {
                ((StartupCallback) module).onAppExit();
            }
        }
    }
}
