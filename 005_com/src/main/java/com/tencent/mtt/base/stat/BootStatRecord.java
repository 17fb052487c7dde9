package com.tencent.mtt.base.stat;

import java.util.HashMap;

/**
 * The timing of one start of the browser: total time, kind of start, whether it is recorded,
 * and the time of each step by name.
 */
public class BootStatRecord {
    /** Milliseconds from start to first screen. */
    public long elapsed = 0;
    /** The kind of start (cold, warm, from an intent, ...). */
    public int type = 0;
    /** Reported only when set. */
    public boolean recordFlag = false;
    /** Step name to its duration in milliseconds. */
    public HashMap<String, Float> items = new HashMap<String, Float>();

    public void addItem(String key, float value) {
        items.put(key, value);
    }
}
