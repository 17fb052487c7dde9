package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The tab strip above the address bar on pads: one TabItem per window, the current one selected.
 */
public class TabBar extends LinearLayout {
    /** Told when a tab is picked. */
    public interface Listener {
        void onTabSelected(TabItem item);
    }

    private Listener listener;
    private TabItem currentItem;

    public TabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        addItem();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Adds a tab and makes it current. */
    public TabItem addItem() {
        final TabItem item = new TabItem(getContext());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(item);
            }
        });
        addView(item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        select(item);
        return item;
    }

    void select(TabItem item) {
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        currentItem = item;
        item.setSelected(true);
        if (listener != null) {
            listener.onTabSelected(item);
        }
    }

    public TabItem getCurrentItem() {
        return currentItem;
    }
}
