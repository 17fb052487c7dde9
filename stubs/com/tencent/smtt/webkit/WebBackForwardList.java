// Stands in for the web engine core's page history (kept by the native renderer, which can't be
// rebuilt): a plain list of entries.
package com.tencent.smtt.webkit;

import java.util.ArrayList;

public class WebBackForwardList {
    private final ArrayList<WebHistoryItem> mItems = new ArrayList<WebHistoryItem>();
    private int mCurrentIndex = -1;
    private boolean mClearPending;

    public synchronized WebHistoryItem getCurrentItem() {
        return mCurrentIndex < 0 ? null : mItems.get(mCurrentIndex);
    }

    public synchronized int getCurrentIndex() {
        return mCurrentIndex;
    }

    public synchronized int getSize() {
        return mItems.size();
    }

    /** True while a history clear waits for the current load. */
    public synchronized boolean getClearPending() {
        return mClearPending;
    }
}
