// Stands in for the web engine core's scrolling select-box list (part of the core's renderer UI,
// which can't be rebuilt): a vertical list of rows in a ScrollView.
package com.tencent.smtt.listbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class MenuView extends ScrollView {
    private final ArrayList<ListBoxItemView> mItems = new ArrayList<ListBoxItemView>();
    private final LinearLayout mList;

    public MenuView(Context context, ListBoxDialog dialog) {
        this(context, dialog, null);
    }

    public MenuView(Context context, ListBoxDialog dialog, AttributeSet attrs) {
        super(context, attrs);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        addView(mList);
    }

    public void addItem(ListBoxItemView item) {
        mItems.add(item);
        mList.addView(item);
    }

    public ArrayList<ListBoxItemView> getItemList() {
        return mItems;
    }

    /** Lays the rows out again after the window size is set. */
    public void layout() {
        requestLayout();
    }

    /** Scrolls so that the first checked row is in view. */
    public void ScrollToRightPos() {
        for (final ListBoxItemView item : mItems) {
            if (item.getIsChecked()) {
                post(new Runnable() {
                    public void run() {
                        scrollTo(0, item.getTop());
                    }
                });
                return;
            }
        }
    }
}
