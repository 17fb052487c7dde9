/*
 * Builds the switcher's bottom bar: two equal-width text buttons, a localized close on the left
 * and "+" in the centre, with fixed dark colours. Click handling belongs to the owner, which
 * reaches the buttons through the getters.
 */
package com.tencent.mtt.browser.multiwindow.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;

/**
 * The bar at the bottom of the window switcher: back (close the switcher) and, in the centre,
 * a new window.
 */
public class WindowSwitcherOverlay extends LinearLayout {
    private final TextView backButton;
    private final TextView centerButton;

    public WindowSwitcherOverlay(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        backButton = makeButton(context, SkinUtils.getString2(R.string.close));
        centerButton = makeButton(context, "+");
        // Platform ids let code find the buttons by id: button1 is the "+" button and button2 is
        // close.
        centerButton.setId(android.R.id.button1);
        backButton.setId(android.R.id.button2);
        // Both buttons have width 0 and weight 1, so each takes half the bar.
        addView(backButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(centerButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        refreshSkin();
    }

    private static TextView makeButton(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(18);
        return tv;
    }

    public TextView getBackButton() {
        return backButton;
    }

    public TextView getCenterButton() {
        return centerButton;
    }

    /**
     * Sets fixed colours that do not come from the skin: a dark grey bar with white text on both
     * buttons.
     */
    public void refreshSkin() {
        setBackgroundColor(0xff222222);
        backButton.setTextColor(Color.WHITE);
        centerButton.setTextColor(Color.WHITE);
    }
}
