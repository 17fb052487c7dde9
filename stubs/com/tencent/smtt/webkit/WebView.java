// Stands in for the web engine core's own WebView class (its renderer is native and can't be
// rebuilt): the platform WebView, plus the history calls the core's Java parts make.
package com.tencent.smtt.webkit;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    private boolean mIsForVideoSniff;

    public WebView(Context context) {
        super(context);
    }

    /** Index of the current entry in the back/forward list. */
    public int getCurrentHistoryItemIndex() {
        return copyBackForwardList().getCurrentIndex();
    }

    /** The platform list can't drop a single entry; the whole history goes only when it is the current one. */
    public void removeHistoryItem(int index) {
        if (index == getCurrentHistoryItemIndex()) clearHistory();
    }

    /** Whether this is the page the user sees: shown in a window. */
    public boolean isActive() {
        return isAttachedToWindow();
    }

    /** Marks a hidden view used only to find the videos of a page. */
    public void setIsForVideoSniff(boolean forVideoSniff) {
        mIsForVideoSniff = forVideoSniff;
    }

    public boolean isForVideoSniff() {
        return mIsForVideoSniff;
    }
}
