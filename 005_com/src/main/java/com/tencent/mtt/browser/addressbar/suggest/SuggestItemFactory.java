package com.tencent.mtt.browser.addressbar.suggest;

import android.content.Context;

/**
 * Makes the row view for a suggestion: rich rows (app matches, words with weather, lottery,
 * horoscope or video data) use SearchItemView, the others the plain SearchItemView2.
 */
public class SuggestItemFactory {
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_RICH = 1;

    public static int getViewType(SearchItem item) {
        return item != null && (item.kind == 11 || item.type == 11 || (item.isExtraValid() && !item.isVideoDetail()))
                ? TYPE_RICH : TYPE_PLAIN;
    }

    public static SuggestItemView createItemView(Context context, int viewType) {
        return viewType == TYPE_RICH ? new SearchItemView(context) : new SearchItemView2(context);
    }
}
