package com.tencent.mtt.browser.download.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Pending look-ups of a download by its address: what the server knows of the file (a saved copy,
 * its page, its cookie). Each request is answered once through its callback, or removed.
 */
public class Md5CheckManager {
    public interface Callback {
        void onMd5Result(Result result);
    }

    /** What is known of a file; code -1 means nothing was found. */
    public static class Result {
        public int code = -1;
        public Info info;
    }

    public static class Info {
        public String filePath;
        public String cookie;
        public String saveName;
        public String referer;
        public int progress;
        public long startTime;
        public int state;
    }

    private static Md5CheckManager sInstance;
    private final Map<String, Callback> mRequests = new HashMap<String, Callback>();

    public static synchronized Md5CheckManager getInstance() {
        if (sInstance == null) {
            sInstance = new Md5CheckManager();
        }
        return sInstance;
    }

    /** The callback of the request for url is not called any more. */
    public synchronized void removeRequest(String url) {
        mRequests.remove(url);
    }
}
