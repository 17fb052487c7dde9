package com.tencent.mtt.browser.engine;

import android.view.View;

/**
 * The floating entry view that a page can put over the windows (kept above the pages). This
 * version shows none, so there is no entry view until one is set.
 */
public class PageEntryManager {
    private View entryView;

    public View getEntryView() {
        return entryView;
    }
}
