/*
 * Draws one list-box entry as a single line of left-aligned text, cut with an ellipsis at the end,
 * with its colour chosen from the entry's state. bind stores that state and the row position. When
 * a row is clicked, the adapter reads back whether it is disabled through buildCache and its
 * position through getEllipsizedText.
 */
package com.tencent.mtt.base.listbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

public class ListItemView extends StateTextView {
    private String text;
    private int position = 0;
    private boolean marked = false;
    private boolean selected = false;
    private boolean disabled = false;
    private boolean emphasized = false;

    protected int colorNormal = 0xffffff;
    protected int colorSelected = 0xff4d4d4d;
    protected int colorSecondary = 0xff248bf2;
    protected int colorDisabled = 0x7f646974;

    protected int paddingEnd = 0;
    private TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;

    private int textSize = 16;
    private int padding = 16;
    protected int paddingStart = 4;
    protected int paddingTop = 2;
    protected int paddingBottom = 2;
    protected int paddingLeft = 2;

    /**
     * Returns the disabled flag from the last bind; true tells the adapter to ignore a click on
     * this row.
     */
    public boolean buildCache() {
        return disabled;
    }

    public ListItemView(Context context, int contentWidth) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.END);
        // The text size is ListBoxAdapter.textPaddingDp, 16 dp by default.
        textSize = ListBoxAdapter.textPaddingDp;
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // The left padding is the pixel value from the adapter, which depends on the view type;
        // the right padding is 4 px.
        setPadding(contentWidth, 0, 4, 0);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setLines(1);
    }

    public void bind(String text, boolean selected, boolean enabled, boolean emphasized, int pixelsWide, int pos) {
        this.disabled = !enabled;
        this.selected = selected;
        this.emphasized = emphasized;
        this.text = text;
        this.position = pos;
        // Colours are applied in order so the last match wins: disabled beats everything, then
        // selected but not emphasized gets the secondary colour, otherwise colorSelected stays; a
        // row both selected and disabled shows colorDisabled.
        setTextColor(colorSelected);
        if (selected && ! emphasized)
            setTextColor(colorSecondary);
        if (disabled)
            setTextColor(colorDisabled);
        setText(this.text);
    }

    /**
     * Returns the position stored by the last bind, which the adapter sends as the chosen index.
     */
    public int getEllipsizedText() {
        return position;
    }

}
