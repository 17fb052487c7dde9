/*
 * Builds a bottom sheet of icon grids. addItem only queues items per grid index; show turns them
 * into views by rebuilding GRID_TYPE grid areas, separated by divider lines, inside a padded
 * vertical layout under an optional title. A GridClickListener receives the tapped item's id, and
 * receives a cancel callback 500 ms after each dismiss if it is still set by then. While started,
 * the dialog listens for page changes and dismisses when one arrives; a configuration change also
 * dismisses it.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.PageChangeListener;
import com.tencent.mtt.uifw2.base.ui.widget.GridLayoutView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.util.ArrayList;

public class GridBottomSheetDialog extends BottomSheetDialog implements PageChangeListener {
    private int mColNum = 4;
    /**
     * Queued items keyed by grid index. addItems reads keys 0 through size()-1 and indexes
     * mGridAreas with them, so keys must be contiguous from 0 and fewer than GRID_TYPE.
     */
    protected SparseArray<ArrayList<GridItemView>> mMenuItems = new SparseArray<ArrayList<GridItemView>>();
    GridClickListener mListener = null;
    /**
     * Number of grid areas initGridList builds; subclasses may raise it.
     */
    protected int GRID_TYPE = 1;

    private GridLayoutView[] mGridAreas;
    /**
     * Inner vertical layout passed to addContent. It is distinct from the base class's field of
     * the same name.
     */
    private ThemeLinearLayout mContentView;
    private int mItemHeight = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.share_box_line_height);

    public GridBottomSheetDialog(Context context) {
        this(context, null);
    }

    public GridBottomSheetDialog(Context context, String title) {

        super(context);

        mContentView = new ThemeLinearLayout(getContext());
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setPadding(0, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bottom_sheet_grid_tb_padding),
                0, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bottom_sheet_grid_tb_padding));

        mContentView.setFocusable(false);
        mContentView.setTint(0, R.color.theme_common_color_c7);

        // Registers this layout as the sheet's single content, so the title and the grids are
        // added inside it rather than to the scroll view.
        addContent(mContentView);

        if (title != null) {
            setTitle(title);
        }

    }

    public interface GridClickListener {

        void onItemClick(int index);

        void onButtonCancel();

    }

    /** Tints the grid background with colorId; redraws at once when refresh is set. */
    public void changeBackgroundNormalIds(int colorId, boolean refresh) {
        mContentView.setTint(0, colorId);
        if (refresh) {
            mContentView.invalidate();
        }
    }

    public void setGridClickListener(GridClickListener listener) {
        mListener = listener;
    }

    /**
     * The item is only stored here; it becomes visible on the next show.
     */
    public void addItem(int gridIndex, GridItemView menuItem) {

        if (mMenuItems.get(gridIndex) == null) {
            ArrayList<GridItemView> list = new ArrayList<GridItemView>();
            mMenuItems.put(gridIndex, list);
        }

        mMenuItems.get(gridIndex).add(menuItem);
    }

    @Override
    public void show() {

        // The grids are rebuilt before the window shows, so items added since the last show
        // appear.
        initGridList();
        super.show();

    }

    /**
     * On a repeated show, the previous grids are emptied and their shared container (each grid's
     * parent) is removed, so the items can be re-added without an existing parent. Dividers go
     * only between grids: GRID_TYPE 3 gives grid, line, grid, line, grid.
     */
    private void initGridList() {

        if (mGridAreas != null) {
            for (GridLayoutView grid : mGridAreas) {
                grid.removeAllViews();
                mContentView.removeView((View) grid.getParent());
            }
        }
        mGridAreas = new GridLayoutView[GRID_TYPE];
        ThemeLinearLayout container = new ThemeLinearLayout(this.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < GRID_TYPE; i++) {
            mGridAreas[i] = createGridArea();
            container.addView(mGridAreas[i]);
            if (i != (GRID_TYPE - 1)) {
                container.addView(createDeviderLine());
            }
        }
        mContentView.addView(container);
        addItems();

    }

    public void setTitle(String title) {

        StateTextView titleView = new StateTextView(mContext);
        titleView.setStateColorRes(0, R.color.theme_common_color_c7);
        titleView.setPressedColorRes(R.color.theme_common_color_c2);
        titleView.setTextSize(SkinUtils.getDimension2(com.tencent.mtt.intl.R.dimen.textsize_T2));
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setPadding(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.list_bottom_sheet_title_left_padding), 0, 0, 0);
        titleView.setText(title);
        titleView.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.list_bottom_sheet_item_height)));
        // Inserting at index 0 keeps the title above the grid container whatever the call order.
        mContentView.addView(titleView, 0);

    }

    private ThemeView createDeviderLine() {
        ThemeView view = new ThemeView(getContext());
        // A 1 px line, inset by the same horizontal margin as the grid rows, with 2 px of space
        // above and below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        view.setBackgroundColor(SkinUtils.getColor(R.color.theme_common_color_d4));
        params.leftMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.share_box_horizontal_border_margin);
        params.rightMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.share_box_horizontal_border_margin);
        params.bottomMargin = 2;
        params.topMargin = 2;
        view.setLayoutParams(params);
        return view;
    }

    private GridLayoutView createGridArea() {
        GridLayoutView gridArea = new GridLayoutView(getContext());
        gridArea.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridArea.setColumnCount(mColNum);
        gridArea.setStretchColumns(true);
        gridArea.setBackgroundColor(SkinUtils.getColor(R.color.transparent));
        return gridArea;
    }

    private void addItems() {

        for (int row = 0; row < mMenuItems.size(); row++) {
            ArrayList<GridItemView> items = mMenuItems.get(row);
            // The row count rounds the item count up to whole rows. For example, 5 items in 4
            // columns give (5-1)/4+1 = 2 rows, and 4 items give 1.
            mGridAreas[row].setRowCount((items.size() - 1) / mColNum + 1);
            for (int col = 0; col < items.size(); col++) {
                final GridItemView item = items.get(col);
                item.label.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                item.setFocusable(true);
                mGridAreas[row].addView(item);
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
                mGridAreas[row].setHorizontalMargin(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.share_box_horizontal_border_margin));
                item.setImageTextSpacing(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.share_box_item_text_margine));
                item.setTextColorId(R.color.share_grid_text);
                item.setTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_11));
                item.setIconSize(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.dp_60),
                        SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.dp_60));
                item.setBackgroundIds(0, 0, 0, R.color.theme_menu_pressed);
                // Click handlers are attached only if a listener was set before show.
                if (mListener != null) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onItemClick(item.itemId);
                            }
                            // Clearing the listener after the first click means later clicks
                            // report nothing and the delayed onButtonCancel from dismiss is
                            // skipped.
                            mListener = null;

                        }
                    });
                }
                item.onThemeChanged();
            }

        }

    }

    @Override
    public void onConfigChange() {
        super.onConfigChange();
        // Dismisses on any configuration change instead of re-laying out the grids.
        dismiss();
    }

    /**
     * Subclasses return false to skip page-change tracking. onStart and onStop both consult it, so
     * it must give the same answer at both points.
     */
    protected boolean needWatchPageChangeStatus() {
        return true;
    }

    @Override
    protected void onStart() {
        // Registering here and removing in onStop keeps the page listener attached only while the
        // dialog is started.
        super.onStart();
        if (needWatchPageChangeStatus()) {
            BrowserEngineManager.getInstance().getWindowData().addListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (needWatchPageChangeStatus()) {
            BrowserEngineManager.getInstance().getWindowData().removeListener(this);
        }
    }

    @Override
    public void onPageChanged() {
        // The dismiss is posted to the engine's handler rather than run inside the callback.
        BrowserEngineManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }

        });
    }

    @Override
    public void dismiss() {

        super.dismiss();
        // A new Handler binds to the calling thread's looper. The cancel callback runs 500 ms
        // later and only if the listener is still set at that moment.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onButtonCancel();
                }
            }
        }, 500);

    }

}
