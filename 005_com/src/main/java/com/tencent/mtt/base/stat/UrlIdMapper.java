package com.tencent.mtt.base.stat;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives every predefined page address a small number for the statistics; the same address
 * always gets the same number in a run.
 */
public class UrlIdMapper {
    private static UrlIdMapper sInstance;
    private final Map<String, Integer> ids = new HashMap<String, Integer>();

    public static synchronized UrlIdMapper getInstance() {
        if (sInstance == null) {
            sInstance = new UrlIdMapper();
        }
        return sInstance;
    }

    /** The number of an address; 0 for none. */
    public synchronized int getId(String url) {
        if (url == null || url.length() == 0) {
            return 0;
        }
        Integer id = ids.get(url);
        if (id == null) {
            id = ids.size() + 1;
            ids.put(url, id);
        }
        return id;
    }
}
