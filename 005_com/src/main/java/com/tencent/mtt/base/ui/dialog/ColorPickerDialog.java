/*
 * Shows eight colour swatches in one row inside a ConfigurableAlertDialog that has only a Cancel
 * button. A tap on a swatch reports its colour to the listener and then dismisses the dialog. The
 * swatch equal to initialColor gets a thicker outline.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A colour picker dialog (for a page's colour input): a row of swatches; picking one tells the
 * listener and closes the dialog.
 */
public class ColorPickerDialog extends ConfigurableAlertDialog {
    private static final int[] COLORS = {0xff000000, 0xffffffff, 0xffff0000, 0xffff9800, 0xffffeb3b,
            0xff4caf50, 0xff2196f3, 0xff9c27b0};

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, final OnColorSelectedListener listener, int initialColor) {
        // A null title and a null first button leave only the Cancel button, which keeps id 101.
        super(context, null, null, "Cancel");
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // 32 dp per swatch: at density 2 that is 64 px, with a 16 px right margin.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            View swatch = new View(context);
            GradientDrawable d = new GradientDrawable();
            d.setColor(color);
            // Only an exact ARGB match gets the 4 px outline; every other swatch gets 1 px.
            d.setStroke(color == initialColor ? 4 : 1, 0xff888888);
            swatch.setBackgroundDrawable(d);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                    // Dismisses after the listener, and also when no listener was given.
                    dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = size / 4;
            row.addView(swatch, lp);
        }
        addBodyView(row);
    }
}
