/*
 * Shows a horizontal row of small rounded chips, each with its own text and fill color. The
 * constructor reads the text color, text size, left margin, corner radius and padding from skin
 * resources once. setLabels then clears the row and adds one chip per string through addLabel,
 * pairing texts[i] with colors[i].
 */
package com.tencent.mtt.browser.addressbar.suggest;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class LabelContainer extends ThemeLinearLayout {
    /**
     * These values are read once in the constructor and shared by every chip. Nothing re-reads
     * them later.
     */
    private int textColor;
    private int textSize;
    private int leftMargin;
    private int cornerRadius;
    private int labelHorPadding;
    private int labelVerPadding;

    public LabelContainer(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        textColor = SkinUtils.getColor(R.color.theme_search_lable_text_color);
        textSize = SkinUtils.getDimensionPixelOffset2(
                com.tencent.mtt.intl.R.dimen.search_item_direct_label_text_size);
        leftMargin = SkinUtils.getDimensionPixelOffset2(
                com.tencent.mtt.intl.R.dimen.search_item_direct_label_left_margin);
        cornerRadius = SkinUtils.getDimensionPixelOffset2(
                com.tencent.mtt.intl.R.dimen.search_item_bg_radius);
        labelHorPadding = SkinUtils.getDimensionPixelOffset2(
                com.tencent.mtt.intl.R.dimen.search_item_direct_label_hor_padding);
        labelVerPadding = SkinUtils.getDimensionPixelOffset2(
                com.tencent.mtt.intl.R.dimen.search_item_direct_label_ver_padding);
    }

    /**
     * Replaces all chips. A null or empty texts array leaves the row empty. Otherwise colors must
     * be non-null and hold at least texts.length entries, or the loop throws.
     */
    public void setLabels(String[] texts, int[] colors) {
        removeAllViews();

        if (texts == null)
            return;

        int count = texts.length;

        for (int i = 0; i < count; i++) {
            addLabel(texts[i], colors[i]);
        }
    }

    /**
     * Each chip gets its own new GradientDrawable, so the fill color belongs to that chip alone.
     * All chips share the same text color, whatever fill they get. Single-line text with an end
     * ellipsis keeps a long label on one row.
     */
    private void addLabel(String text, int color) {
        StateTextView label = new StateTextView(getContext());
        label.setTextColor(textColor);
        label.setTextSize(textSize);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.leftMargin = leftMargin;
        llp.gravity = Gravity.CENTER_VERTICAL;
        label.setLayoutParams(llp);

        label.setSingleLine(true);
        label.setEllipsize(TruncateAt.END);
        label.setPadding(labelHorPadding, labelVerPadding,
                labelHorPadding, labelVerPadding);

        GradientDrawable bkg = new GradientDrawable();
        bkg.setColor(color);
        bkg.setCornerRadius(cornerRadius);
        label.setBackgroundDrawable(bkg);
        label.setText(text);

        addView(label);
    }
}
