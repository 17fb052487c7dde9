package com.tencent.mtt.browser.addressbar.suggest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import MTT.AssociationalWordInfo;

/**
 * Keeps the words the suggestion server sent for each typed keyword and tells the listener when
 * words arrive or a request fails.
 */
public class SmartBoxWordManager {
    public interface SuggestListener {
        void onWordsLoaded(String query, ArrayList<AssociationalWordInfo> suggestions);

        void onFailed();
    }

    private final HashMap<String, ArrayList<AssociationalWordInfo>> cache = new HashMap<String, ArrayList<AssociationalWordInfo>>();
    private SuggestListener listener;

    public SmartBoxWordManager(SuggestListener listener) {
        this.listener = listener;
    }

    /** Words received for the keyword; the listener hears of them. */
    public void onWordsReceived(String query, ArrayList<AssociationalWordInfo> words) {
        if (words == null) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        cache.put(query, words);
        if (listener != null) {
            listener.onWordsLoaded(query, words);
        }
    }

    public List<AssociationalWordInfo> getCachedWords(String keyword) {
        return cache.get(keyword);
    }

    public void release() {
        cache.clear();
        listener = null;
    }
}
