/*
 * Builds a horizontal row entirely in code. A vertical column holds a larger black title over a
 * smaller dark-gray value, and a blue action label sits at the right edge. The three setters only
 * change the text of these views, so the layout is fixed at construction.
 */
package com.tencent.mtt.debug;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the debug page: a title, the current value below it, and the action label on the
 * right.
 */
public class DebugItemView extends LinearLayout {
    private final TextView titleView;
    private final TextView valueView;
    private final TextView actionView;

    public DebugItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp is turned into pixels for this screen, e.g. 24 px at density 2, and used on all
        // four sides.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.BLACK);
        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        valueView.setTextColor(Color.DKGRAY);
        texts.addView(titleView);
        texts.addView(valueView);
        // Width 0 with weight 1 gives the text column all the width left after the action label.
        // Long titles and values then wrap instead of pushing the label out of the row.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        actionView = new TextView(context);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        actionView.setTextColor(Color.BLUE);
        // The action label takes only the width of its own text.
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setValueText(String text) {
        valueView.setText(text);
    }

    public void setActionText(String text) {
        actionView.setText(text);
    }
}
