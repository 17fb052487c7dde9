package com.tencent.mtt.browser.plugin;

import com.tencent.mtt.base.stat.StatManager2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collects plugin events under a key (a plugin name or "requestlist") with a value (0 download
 * created, 1 done, 2 failed; 16-21 plugin list results) and reports them together.
 */
public class PluginStatReporter {
    private static PluginStatReporter sInstance;
    private final HashMap<String, ArrayList<Integer>> stats = new HashMap<String, ArrayList<Integer>>();

    public static synchronized PluginStatReporter getInstance() {
        if (sInstance == null) {
            sInstance = new PluginStatReporter();
        }
        return sInstance;
    }

    public synchronized void addStat(String key, int value) {
        ArrayList<Integer> list = stats.get(key);
        if (list == null) {
            list = new ArrayList<Integer>();
            stats.put(key, list);
        }
        list.add(value);
    }

    /** Reports and forgets the events collected under key. */
    public void reportStat(String key) {
        ArrayList<Integer> list;
        synchronized (this) {
            list = stats.remove(key);
        }
        if (list != null) {
            for (int value : list) {
                StatManager2.getInstance().reportUserBehavior("PLUGIN_" + key + "_" + value);
            }
        }
    }
}
