package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A list row laid out left to right in numbered slots (for example 1 icon, 2 content,
 * 4 trailing button): views are kept in slot order whatever order they are added in.
 */
public class ListItemLayout extends LinearLayout {
    private final java.util.WeakHashMap<View, Integer> slots = new java.util.WeakHashMap<View, Integer>();

    public ListItemLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Adds the view in the given slot with its own layout params (wrap content if it has none). */
    public void addItemView(View view, int slot) {
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        addItemView(view, lp == null ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                : lp instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) lp : new LinearLayout.LayoutParams(lp), slot);
    }

    /** Adds the view in the given slot, after the views of lower or equal slots. */
    public void addItemView(View view, LinearLayout.LayoutParams params, int slot) {
        slots.put(view, slot);
        int index = 0;
        for (; index < getChildCount(); index++) {
            Integer s = slots.get(getChildAt(index));
            if (s != null && s > slot) {
                break;
            }
        }
        addView(view, index, params);
    }
}
