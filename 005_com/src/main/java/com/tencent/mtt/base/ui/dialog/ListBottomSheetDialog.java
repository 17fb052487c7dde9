/*
 * Builds a list sheet of text or icon rows, each a horizontal row with a hidden check mark and a
 * bottom divider. Rows are appended to one vertical layout in call order. An optional title row is
 * always moved to the end of that layout, yet a custom layout pass places the rows below it, and
 * the base sheet pins it while scrolling. A tap reports the row's child index to the
 * ItemSelectListener.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class ListBottomSheetDialog extends BottomSheetDialog {

    ThemeLinearLayout contentLayout;
    Context context;
    /**
     * Receives row taps; while it is null, taps are ignored.
     */
    ItemSelectListener listener;
    int itemHeight = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.list_bottom_sheet_item_height);

    public void setListener(final ItemSelectListener listener) {

        this.listener = listener;

    }

    public ListBottomSheetDialog(Context context) {

        super(context);

        this.context = context;

        // A plain vertical LinearLayout would place the title last, at the bottom; this override
        // moves the rows back below it.
        contentLayout = new ThemeLinearLayout(getContext()) {

            @Override
            protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

                super.onLayout(changed, l, t, r, b);

                // After the normal vertical pass, the rows are shifted down by the title height.
                // The title itself is positioned by the base sheet's updateTitlePosition.
                if (mTitleView != null) {
                    initPos(mTitleView.getLayoutParams().height);
                }

            }

            // Lays out all rows except the last child (the title) below the title height
            void initPos(int titleHeight) {

                // Heights come from layout params, so each row needs a fixed height. With a title
                // height of 120 and two rows of 120, the rows land at 120 to 240 and 240 to 360,
                // leaving 0 to 120 for the title.
                int pos = titleHeight;
                for (int i = 0; i < this.getChildCount() - 1; i++) {
                    View child = getChildAt(i);
                    child.layout(child.getLeft(), pos, child.getRight(), pos + child.getLayoutParams().height);
                    pos += child.getLayoutParams().height;
                }

            }

        };
        contentLayout.setOrientation(ThemeLinearLayout.VERTICAL);
        contentLayout.setFocusable(false);
        contentLayout.setTint(0, R.color.theme_common_color_c7);

        // List sheets use their own height cap, set before the content is added so the first
        // measure already uses it.
        this.setContentMaxHeight(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bottom_sheet_linear_max_height));
        addContent(contentLayout);

    }

    public void addTitle(String title) {

        ListItemRow row = new ListItemRow(context);

        StateTextView titleView = new StateTextView(context);
        row.setTint(0, R.color.theme_common_color_c7);
        titleView.setPressedColorRes(R.color.theme_common_color_c2);
        titleView.setTextSize(SkinUtils.getDimension2(com.tencent.mtt.intl.R.dimen.textsize_T2));
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setPadding(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.list_bottom_sheet_title_left_padding), 0, 0, 0);
        titleView.setText(title);
        titleView.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        row.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        itemHeight));
        row.addView(titleView);
        contentLayout.addView(row);
        // The title row becomes mTitleView, and bringToFront moves it to the last child. Item rows
        // therefore keep 0-based indices in the order they were added.
        mTitleView = row;
        mTitleView.bringToFront();

    }

    public void addItem(String item, int align) {

        // Uses the default row height and the primary colour for the pressed state.
        addTextItem(item, itemHeight, align, R.color.theme_common_color_c1);

    }

    public void addCenteredItem(int color, String item, int align) {

        // Same as addItem but with the caller's pressed-state colour; any centring comes only from
        // align.
        addTextItem(item, itemHeight, align, color);

    }

    public void addTextItem(String item, int height, int align, int stateColor) {

        StateTextView txtItem = new StateTextView(context);
        // Left-aligned text gets the title's left padding. An align of exactly Gravity.CENTER also
        // drops the divider's left inset, so the line spans the full width.
        if ((align & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            txtItem.setPadding(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.list_bottom_sheet_title_left_padding), 0, 0, 0);
        }
        txtItem.setGravity(align);
        txtItem.setPressedColorRes(stateColor);
        txtItem.setTextSize(SkinUtils.getDimension2(com.tencent.mtt.intl.R.dimen.textsize_T3));
        txtItem.setText(item);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the text take all the row width not used by the check mark.
        txtParams.weight = 1;
        txtItem.setLayoutParams(txtParams);

        ListItemRow row = new ListItemRow(context);
        if (align == Gravity.CENTER) {
            row.dividerLeftMargin = 0;
        }
        row.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        height));
        row.setTintRange(
                BackgroundBase.NONE,
                R.color.transparent,
                BackgroundBase.NONE,
                R.color.theme_dialog_btn_pressed);
        row.addView(txtItem);
        row.setOrientation(LinearLayout.HORIZONTAL);

        // The check mark is tagged "check" and starts GONE; nothing in this class shows it.
        DrawableHost checkHost = new DrawableHost(context);
        checkHost.setTag("check");
        checkHost.setImageIds(R.drawable.uifw_theme_radiobutton_no_l_d_on_fg);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkParams.rightMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.list_bottom_sheet_item_check_right_margin);
        checkParams.gravity = Gravity.CENTER_VERTICAL;
        checkHost.setLayoutParams(checkParams);
        checkHost.setVisibility(View.GONE);
        row.addView(checkHost);
        contentLayout.addView(row);

        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                if (listener != null) {
                    // The reported index is the row's position in contentLayout. For example,
                    // addTitle, addItem("A"), addItem("B") leaves the children as A, B, title, so
                    // tapping B reports 1.
                    listener.onItemSelected(((ViewGroup) v.getParent()).indexOfChild(v));
                }

            }
        });

        // Moving the title back to the end after each new row keeps it the last child, which both
        // initPos and the reported indices depend on.
        if (mTitleView != null) {
            mTitleView.bringToFront();
        }

    }

    /**
     * Builds the same row structure as addTextItem, with an icon sized iconWidth by iconHeight
     * plus the text in one QBTextView. It always uses the default row height and the inset
     * divider.
     */
    public void addIconItem(Drawable drawable, String text, int iconWidth, int iconHeight) {

        QBTextView txtItem = new QBTextView(context, 1);
        txtItem.setFocusable(true);
        txtItem.setImageTextSpacing(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.list_bottom_sheet_item_icon_text_distance));
        txtItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        txtItem.setIcon(drawable);
        txtItem.setText(text);
        txtItem.setIconSize(iconWidth, iconHeight);
        txtItem.setTextColorId(R.color.theme_common_color_c1);
        txtItem.setTextSize(SkinUtils.getDimension2(com.tencent.mtt.intl.R.dimen.textsize_T3));
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        txtParams.weight = 1;
        txtItem.setLayoutParams(txtParams);
        txtItem.setPadding(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.list_bottom_sheet_item_left_padding), 0, 0, 0);
        // Masks the icon in night mode, as GridItemView does for its icons.
        txtItem.icon.setUseMaskForNightMode(true);

        ListItemRow row = new ListItemRow(context);
        row.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        itemHeight));
        row.setTintRange(
                BackgroundBase.NONE,
                R.color.transparent,
                BackgroundBase.NONE,
                R.color.theme_dialog_btn_pressed);
        row.addView(txtItem);
        row.setOrientation(LinearLayout.HORIZONTAL);

        DrawableHost checkHost = new DrawableHost(context);
        checkHost.setTag("check");
        checkHost.setImageIds(R.drawable.uifw_theme_radiobutton_no_l_d_on_fg);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkParams.rightMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.list_bottom_sheet_item_check_right_margin);
        checkParams.gravity = Gravity.CENTER_VERTICAL;
        checkHost.setLayoutParams(checkParams);
        checkHost.setVisibility(View.GONE);
        row.addView(checkHost);
        contentLayout.addView(row);
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                if (listener != null) {
                    listener.onItemSelected(((ViewGroup) v.getParent()).indexOfChild(v));
                }

            }
        });

        if (mTitleView != null) {
            mTitleView.bringToFront();
        }

    }

    @Override
    public void show() {

        if (contentLayout != null) {
            // Focus is requested on the list before the window is shown.
            contentLayout.requestFocus();
        }

        super.show();

    }

    /**
     * Row layout that draws a 1 px divider along its bottom edge, over its children, starting
     * dividerLeftMargin from the left.
     */
    class ListItemRow extends ThemeLinearLayout {

        public ListItemRow(final Context context) {

            super(context);

        }

        int dividerColor = SkinUtils.getColor(R.color.theme_common_color_c8);
        Paint dividerPaint = new Paint();
        /**
         * Per-row inset; addTextItem sets it to 0 for centred rows.
         */
        int dividerLeftMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.list_bottom_sheet_item_line_left_margin);

        @Override
        public void dispatchDraw(final Canvas canvas) {

            super.dispatchDraw(canvas);

            dividerPaint.setColor(dividerColor);
            canvas.drawRect(dividerLeftMargin, getHeight() - 1, getWidth(), getHeight(), dividerPaint);

        }

        @Override
        public void onThemeChanged() {

            super.onThemeChanged();

            // Re-reads the divider colour on a theme change; the next draw uses it.
            dividerColor = SkinUtils.getColor(R.color.theme_common_color_c8);

        }

    }

}
