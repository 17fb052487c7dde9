package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.ui.recyclerview.GridLayoutManager;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;

/**
 * A list whose rows can be checked in edit mode. It draws dividers between rows, and an empty
 * watermark (image and text) while the adapter has no rows.
 */
public class EditableRecyclerView extends RecyclerView {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;

    /** How the divider below a row looks; an adapter may return one per row. */
    public static class DividerInfo {
        public int height = 1;
        public int color = 0x1f000000;
        public int leftMargin = 0;
        public int rightMargin = 0;
    }

    /**
     * Size and margins of an overlay laid over a row, and the views or texts shown at its left and
     * right ends (views win over texts).
     */
    public static class ItemLayoutParams {
        public int height;
        public int leftMargin;
        public int rightMargin;
        public View leftView;
        public View rightView;
        public String leftText;
        public String rightText;
    }

    /** MODE_NORMAL or MODE_EDIT. */
    public int mode = MODE_NORMAL;
    /** Set once the rows have been laid out. */
    public boolean layoutFinished = false;
    /** When set the list is as high as the adapter's total height. */
    public boolean useAdapterHeight = false;

    /** Whether the list can enter edit mode. */
    public boolean editEnabled;
    /** Scroll offset in pixels applied at the next layout (0: none). */
    public int itemOffset = 0;
    /** Vertical offset of the watermark from the centre, in pixels. */
    public int watermarkOffset = 0;
    /** In edit mode a long press picks a row up and drops it where the finger is lifted. */
    public boolean itemDragEnabled = false;
    /** The edit mode a list starts in. */
    public boolean defaultEditMode = false;
    /** Row height a list uses when its rows give none: 56dp. */
    public int defaultItemHeight;

    EditableViewHolder.Config itemConfig;
    private final boolean multiSelect;
    private boolean dividerEnabled = true;
    private DividerInfo defaultDivider = new DividerInfo();
    private boolean watermarkEnabled = false;
    private boolean watermarkVisible = false;
    private Bitmap watermarkImage;
    private String watermarkText;
    private boolean touchEnabled = true;
    private boolean swipeDeleteEnabled = false;
    private boolean hasSuspentedItem = false;
    private boolean itemClickable = true;
    private boolean footerEnabled = false;
    private boolean headerEnabled = false;
    private LoadingFooterView footer;
    private View dragView;
    private int dragFrom = -1;
    private float dragStartY;
    private View swipeView;
    private float swipeStartX;
    private float lastTouchY;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditableRecyclerView(Context context) {
        this(context, false, false);
    }

    public EditableRecyclerView(Context context, int columnCount) {
        this(context, false, false);
        setLayoutManager(new GridLayoutManager(context, columnCount));
    }

    /**
     * @param editEnabled whether the list can enter edit mode
     * @param multiSelect whether more than one row can be checked at once
     */
    public EditableRecyclerView(Context context, boolean editEnabled, boolean multiSelect) {
        super(context);
        this.editEnabled = editEnabled;
        this.multiSelect = multiSelect;
        this.touchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
        this.defaultItemHeight = (int) (56 * context.getResources().getDisplayMetrics().density + 0.5f);
        setWillNotDraw(false);
    }

    public void setEditEnabled(boolean enabled) {
        editEnabled = enabled;
        if (!enabled) {
            setEditMode(false);
        }
    }

    /** While disabled the list ignores touches (its rows don't get them either). */
    public void setRecyclerViewTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
        }
        if (dragView != null && handleDrag(ev)) {
            return true;
        }
        if (swipeDeleteEnabled && mode == MODE_NORMAL && handleSwipe(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Rows swiped left by more than half their width are deleted through the adapter. */
    public void setSwipeDeleteEnabled(boolean enabled) {
        swipeDeleteEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        itemDragEnabled = enabled;
    }

    /** Whether suspended rows (see EditableRecyclerAdapter.isSuspentedItem) stay pinned at the top. */
    public void setHasSuspentedItem(boolean has) {
        hasSuspentedItem = has;
        pinSuspendedItem();
    }

    /** Whether rows react to clicks. */
    public void setItemClickable(boolean clickable) {
        itemClickable = clickable;
        for (RecyclerView.ViewHolder h : holders) {
            if (h.contentView != null) {
                h.contentView.setClickable(clickable);
            }
        }
    }

    /** A loading footer below the rows (see LoadingFooterView). */
    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
        rebuildItems();
    }

    public LoadingFooterView getFooter() {
        return footer;
    }

    /** Whether the list offers pull-to-refresh at its top. */
    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    @Override
    protected void onItemsChanged() {
        if (footerEnabled) {
            if (footer == null) {
                footer = new LoadingFooterView(getContext(), com.tencent.mtt.uifw2.base.ui.widget.ImageTextView.Style.ImageLeftTextRight, true);
            }
            addView(footer, new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        if (!itemClickable) {
            setItemClickable(false);
        }
    }

    /** Starts dragging the row when drag is allowed; called by a long press in edit mode. */
    boolean startDrag(View row, int position) {
        float y = lastTouchY;
        if (!itemDragEnabled || mode != MODE_EDIT || getListAdapter() == null) {
            return false;
        }
        dragView = row;
        dragFrom = position;
        dragStartY = y;
        row.setAlpha(0.7f);
        getListAdapter().onDragStarted();
        return true;
    }

    private boolean handleDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragView.setTranslationY(ev.getY() - dragStartY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float y = ev.getY() + getScrollY();
                int to = dragFrom;
                for (int i = 0; i < holders.size(); i++) {
                    View v = holders.get(i).getRowView();
                    if (v != null && y >= v.getTop() && y < v.getBottom()) {
                        to = i;
                    }
                }
                dragView.setTranslationY(0);
                dragView.setAlpha(1f);
                dragView = null;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && getListAdapter().onDragEnded(dragFrom, to)) {
                    getListAdapter().notifyDataSetChanged();
                }
                dragFrom = -1;
                return true;
        }
        return false;
    }

    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swipeView = null;
                swipeStartX = ev.getX();
                float y = ev.getY() + getScrollY();
                for (RecyclerView.ViewHolder h : holders) {
                    View row = h.getRowView();
                    if (row != null && y >= row.getTop() && y < row.getBottom()
                            && getListAdapter() != null && getListAdapter().getItemSwipeLimit(h.position) > 0) {
                        swipeView = row;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (swipeView != null && swipeStartX - ev.getX() > 2 * touchSlop) {
                    int limit = getListAdapter().getItemSwipeLimit(((RecyclerView.LayoutParams) swipeView.getLayoutParams()).mViewHolder.position);
                    swipeView.setTranslationX(-Math.min(limit, swipeStartX - ev.getX()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipeView != null && swipeView.getTranslationX() != 0) {
                    boolean delete = ev.getActionMasked() == MotionEvent.ACTION_UP && -swipeView.getTranslationX() > swipeView.getWidth() / 2f;
                    int position = ((RecyclerView.LayoutParams) swipeView.getLayoutParams()).mViewHolder.position;
                    swipeView.setTranslationX(0);
                    swipeView = null;
                    if (delete) {
                        getListAdapter().deleteItem(position);
                        getListAdapter().notifyDataSetChanged();
                    }
                    return true;
                }
                swipeView = null;
                return false;
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        pinSuspendedItem();
    }

    /** Keeps the last suspended row above the scroll position drawn at the top edge. */
    private void pinSuspendedItem() {
        EditableRecyclerAdapter a = getListAdapter();
        View pinned = null;
        for (RecyclerView.ViewHolder h : holders) {
            View row = h.getRowView();
            if (row == null) {
                continue;
            }
            row.setTranslationY(0);
            row.setTranslationZ(0);
            if (hasSuspentedItem && a != null && a.isSuspentedItem(h.position) && row.getTop() <= getScrollY()) {
                pinned = row;
            }
        }
        if (pinned != null) {
            pinned.setTranslationY(getScrollY() - pinned.getTop());
            pinned.setTranslationZ(1);
        }
    }


    /** Sets every row to this height in pixels (a negative value measures the rows). */
    public void setItemHeight(int height) {
        getLayoutManager().setItemHeight(height);
    }

    /** Rows are at least this high, in pixels. */
    public void setMinItemHeight(int height) {
        getLayoutManager().setMinItemHeight(height);
    }

    public EditableRecyclerAdapter getListAdapter() {
        return (EditableRecyclerAdapter) getAdapter();
    }

    public void setItemConfig(EditableViewHolder.Config config) {
        this.itemConfig = config;
    }

    /** Enters or leaves edit mode; holders and the adapter are told. */
    public void setEditMode(boolean edit) {
        int newMode = edit && editEnabled ? MODE_EDIT : MODE_NORMAL;
        if (newMode == mode) {
            return;
        }
        mode = newMode;
        EditableRecyclerAdapter a = getListAdapter();
        if (a != null) {
            a.clearChecked();
            a.onEditModeChanged(mode);
        }
        for (RecyclerView.ViewHolder h : holders) {
            if (h instanceof EditableViewHolder) {
                ((EditableViewHolder) h).editMode = mode == MODE_EDIT;
                if (mode == MODE_EDIT) {
                    ((EditableViewHolder) h).onEditModeEntered();
                } else {
                    ((EditableViewHolder) h).onEditModeExited();
                }
                if (h.contentView != null) {
                    h.contentView.setSelected(false);
                }
                View custom = ((EditableViewHolder) h).customHolder == null ? null : ((EditableViewHolder) h).customHolder.contentView;
                if (custom != null) {
                    custom.setVisibility(mode == MODE_EDIT ? VISIBLE : GONE);
                }
            }
        }
        onShown(); // the adapter binds the mode's state too (e.g. rows disabled while editing)
        invalidate();
    }

    public boolean isEditMode() {
        return mode == MODE_EDIT;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setColumnCount(int columnCount) {
        if (getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) getLayoutManager()).setColumnCount(columnCount);
        } else {
            setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }
    }

    public void setItemDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
        invalidate();
    }

    /** The divider drawn below rows for which the adapter has no DividerInfo. */
    public void setDividerInfo(DividerInfo info) {
        defaultDivider = info == null ? new DividerInfo() : info;
        invalidate();
    }

    /** Whether the watermark is shown while the list has no rows. */
    public void setWatermarkEnabled(boolean enabled) {
        watermarkEnabled = enabled;
        invalidate();
    }

    /** Shows the watermark even while the list has rows. */
    public void setWatermarkVisible(boolean visible) {
        watermarkVisible = visible;
        invalidate();
    }

    /** Image and text of the watermark, drawn centred (moved down by watermarkOffset). */
    public void setWatermark(Bitmap image, String text) {
        watermarkImage = image;
        watermarkText = text;
        invalidate();
    }

    /** Binds the row at position again. */
    public void refreshItem(int position) {
        rebindItem(position);
    }

    /** The view of the row at position, or null. */
    public View getItemViewAt(int position) {
        RecyclerView.ViewHolder h = findViewHolderForPosition(position);
        return h == null ? null : h.contentView;
    }

    /** Scrolls so that the row at position starts offset pixels below the top. */
    public void scrollToOffset(int position, int offset) {
        View v = getItemViewAt(position);
        if (v != null) {
            scrollTo(0, Math.max(0, Math.min(v.getTop() - getPaddingTop() - offset,
                    Math.max(0, getContentHeight() + getPaddingTop() + getPaddingBottom() - getHeight()))));
        }
    }

    /** Background: a drawable id, else the color of colorId. */
    public void setBackgroundIds(int backgroundId, int colorId) {
        if (backgroundId > 0) {
            setBackground(ResourceManager.getDrawable(backgroundId));
        } else if (colorId != 0) {
            setBackground(new ColorDrawable(ResourceManager.getColor(colorId)));
        } else {
            setBackground(null);
        }
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /** Called when the list is shown again; it rebinds its rows. */
    public void onShown() {
        if (getAdapter() != null) {
            for (int i = 0; i < holders.size(); i++) {
                rebindItem(i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before its first layout the list may have missed change notices (adapters drop them
        // until then): it reads its adapter now, as the platform list does when first laid out.
        if (!layoutFinished && getAdapter() != null && holders.size() != getAdapter().getItemCount()) {
            rebuildItems();
        }
        if (useAdapterHeight && getListAdapter() != null) {
            int h = getListAdapter().getTotalHeight() + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (itemOffset != 0) {
            scrollTo(0, Math.max(0, Math.min(itemOffset, Math.max(0, getContentHeight() + getPaddingTop() + getPaddingBottom() - getHeight()))));
            itemOffset = 0;
        }
        layoutFinished = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerEnabled && !(getLayoutManager() instanceof GridLayoutManager)) {
            EditableRecyclerAdapter a = getListAdapter();
            for (int i = 0; i < holders.size() - 1; i++) {
                View v = holders.get(i).contentView;
                if (v == null || v.getVisibility() == GONE) {
                    continue;
                }
                if (a != null && !a.hasDivider(i)) {
                    continue;
                }
                DividerInfo info = a == null ? null : a.getDividerInfo(i);
                if (info == null) {
                    info = defaultDivider;
                }
                if (info.height <= 0) {
                    continue;
                }
                paint.setColor(info.color);
                canvas.drawRect(v.getLeft() + info.leftMargin, v.getBottom() - info.height, v.getRight() - info.rightMargin, v.getBottom(), paint);
            }
        }
        if (watermarkVisible || (watermarkEnabled && holders.isEmpty())) {
            int cx = getWidth() / 2;
            int cy = getScrollY() + getHeight() / 2 + watermarkOffset;
            if (watermarkImage != null) {
                canvas.drawBitmap(watermarkImage, cx - watermarkImage.getWidth() / 2f, cy - watermarkImage.getHeight(), null);
            }
            if (watermarkText != null) {
                paint.setColor(Color.GRAY);
                paint.setTextSize(14 * getResources().getDisplayMetrics().density);
                canvas.drawText(watermarkText, cx - paint.measureText(watermarkText) / 2, cy - paint.ascent() + 8, paint);
            }
        }
    }

}
