/*
 * Rebuilds the suggestion list's rows on each setData call. It copies the items into its own list,
 * optionally led by a search row for the query. It then makes one row view per item through
 * SuggestItemFactory, giving each row the query and the shared click listener.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the suggestion list with a row per item; row clicks go to the listener.
 */
public class SuggestController {
    private final SuggestListView list;
    private final SuggestItemView.ClickListener listener;
    private final boolean fromHome;
    private final SuggestProvider provider;
    final ArrayList<SearchItem> items = new ArrayList<SearchItem>();

    public SuggestController(SuggestListView list, SuggestItemView.ClickListener listener, boolean fromHome, SuggestProvider provider) {
        this.list = list;
        this.listener = listener;
        this.fromHome = fromHome;
        this.provider = provider;
    }

    /**
     * Shows these items from index start on. With addPreItem (pads, nothing typed) a row for the
     * typed text leads the list.
     */
    public void setData(List<SearchItem> data, int start, boolean addPreItem, String query) {
        // Old items and rows are dropped first, so each call replaces the list rather than
        // appending to it.
        items.clear();
        if (addPreItem) {
            items.add(new SearchItem(query, null, 3));
        }
        if (data != null) {
            // A negative start counts as 0. A start past the end adds no data rows: for example,
            // start 5 with 3 items leaves only the optional search row.
            for (int i = Math.max(start, 0); i < data.size(); i++) {
                items.add(data.get(i));
            }
        }
        list.rows.removeAllViews();
        int height = SkinUtils.getDimensionPixelSize2(R.dimen.search_list_item_height);
        for (SearchItem item : items) {
            SuggestItemView row = SuggestItemFactory.createItemView(list.getContext(), SuggestItemFactory.getViewType(item));
            row.setQuery(query);
            row.setListener(listener);
            row.setOnClickListener(row);
            row.bind(item);
            list.rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }

    public int getCount() {
        return items.size();
    }
}
