package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Adapter of an {@link EditableRecyclerView}. Subclasses make and bind the row holders; this class
 * wires the row clicks to the item listener (the adapter itself unless another is set) and keeps
 * the rows checked in edit mode.
 */
public abstract class EditableRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /** Receives the row events of the list. */
    public interface ItemListener {
        void onItemClick(View view, int position, EditableViewHolder holder);

        boolean onItemLongClick(View view, int position);

        void onItemCheckChanged(View view, int position, boolean checked);

        void onItemEditClick(View view, int position, EditableViewHolder holder);
    }

    protected EditableRecyclerView recyclerView;
    private ItemListener itemListener;
    private final HashSet<Integer> checked = new HashSet<Integer>();
    private long lastClickTime;
    private int lastClickPosition = -1;

    public EditableRecyclerAdapter(EditableRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    public abstract EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Binds the row: clicks go to onItemClick (in edit mode they toggle the row's check), long
     * clicks to onItemLongClick (unhandled, they enter edit mode). Subclasses fill the content and call this.
     */
    public void onBindViewHolder(final EditableViewHolder holder, final int position, int flags) {
        holder.position = position;
        View v = holder.contentView;
        if (v == null) {
            return;
        }
        if (holder.contentPaddingLeft > 0) {
            v.setPadding(holder.contentPaddingLeft, v.getPaddingTop(), holder.contentPaddingLeft, v.getPaddingBottom());
        }
        v.setSelected(isItemChecked(position));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.disabled) {
                    return;
                }
                if (recyclerView != null && recyclerView.mode == EditableRecyclerView.MODE_EDIT) {
                    onItemClickInEditMode(view, holder.position, holder);
                }
                if (recyclerView != null && recyclerView.mode == EditableRecyclerView.MODE_EDIT && holder.selectable) {
                    boolean now = !isItemChecked(holder.position);
                    setItemChecked(holder.position, now);
                    view.setSelected(now);
                    if (itemListener != null) {
                        itemListener.onItemCheckChanged(view, holder.position, now);
                    } else {
                        onItemCheckChanged(view, holder.position, now);
                    }
                } else {
                    long now = android.os.SystemClock.uptimeMillis();
                    boolean doubleClick = lastClickPosition == holder.position
                            && now - lastClickTime < android.view.ViewConfiguration.getDoubleTapTimeout();
                    lastClickTime = now;
                    lastClickPosition = holder.position;
                    if (doubleClick) {
                        onItemDoubleClick(view, holder.position, holder);
                    } else if (itemListener != null) {
                        itemListener.onItemClick(view, holder.position, holder);
                    } else {
                        onItemClick(view, holder.position, holder);
                    }
                }
            }
        });
        onBindContentView(holder, position, flags);
        v.setOnLongClickListener(holder.longClickEnabled ? new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (holder.disabled) {
                    return false;
                }
                if (holder.draggable && recyclerView != null && recyclerView.startDrag(view, holder.position)) {
                    return true;
                }
                if (itemListener != null ? itemListener.onItemLongClick(view, holder.position) : onItemLongClick(view, holder.position)) {
                    return true;
                }
                // a long press the adapter leaves alone puts an editable list into edit mode
                if (recyclerView != null && recyclerView.editEnabled && recyclerView.mode == EditableRecyclerView.MODE_NORMAL) {
                    recyclerView.setEditMode(true);
                    return true;
                }
                return false;
            }
        } : null);
    }

    /**
     * Fills the row's content; called at the end of onBindViewHolder. Adapters that bind the row
     * frame and its content separately override this.
     */
    public void onBindContentView(EditableViewHolder holder, int position, int flags) {
    }

    /** Connects the adapter to its list (for adapters made before the list). */
    public void attachRecyclerView(EditableRecyclerView view) {
        this.recyclerView = view;
    }

    /** Flags handed to onBindViewHolder for the item; 0 unless a subclass says otherwise. */
    public int getItemFlags(int position) {
        return 0;
    }

    /**
     * A view shown at the end of rows of this type while the list is in edit mode (for example an
     * edit button), or null for none.
     */
    public View onCreateCustomView(ViewGroup parent, int viewType) {
        return null;
    }

    /** Binds the trailing custom view of the row at position (its holder's contentView). */
    public void onBindCustomView(EditableViewHolder customHolder, int position, int flags) {
        customHolder.position = position;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        EditableViewHolder h = onCreateViewHolder(parent, viewType);
        if (recyclerView != null && recyclerView.itemConfig != null) {
            h.contentPaddingLeft = recyclerView.itemConfig.horizontalPadding;
        }
        if (recyclerView != null && recyclerView.editEnabled && h.contentView != null) {
            // a row checked in edit mode is selected: it shows tinted
            android.graphics.drawable.StateListDrawable checkedLook = new android.graphics.drawable.StateListDrawable();
            checkedLook.addState(new int[] { android.R.attr.state_selected }, new android.graphics.drawable.ColorDrawable(0x661E88E5));
            h.contentView.setForeground(checkedLook);
        }
        View custom = onCreateCustomView(parent, viewType);
        if (custom != null && h.contentView != null) {
            android.widget.LinearLayout row = new android.widget.LinearLayout(parent.getContext());
            row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.addView(h.contentView, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            ViewGroup.LayoutParams clp = custom.getLayoutParams();
            row.addView(custom, clp == null ? new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new android.widget.LinearLayout.LayoutParams(clp));
            custom.setVisibility(recyclerView != null && recyclerView.mode == EditableRecyclerView.MODE_EDIT ? View.VISIBLE : View.GONE);
            h.customHolder = new EditableViewHolder();
            h.customHolder.contentView = custom;
            h.rowView = row;
        }
        return h;
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
        EditableViewHolder h = (EditableViewHolder) holder;
        int flags = getItemFlags(position);
        onBindViewHolder(h, position, flags);
        if (h.customHolder != null) {
            onBindCustomView(h.customHolder, position, flags);
        }
    }

    /** The height of all items together. */
    public int getTotalHeight() {
        int total = 0;
        for (int i = 0; i < getItemCount(); i++) {
            total += Math.max(0, getItemHeight(i));
        }
        return total;
    }

    public boolean isItemChecked(int position) {
        return checked.contains(position);
    }

    public void setItemChecked(int position, boolean check) {
        if (check) {
            checked.add(position);
        } else {
            checked.remove(position);
        }
    }

    /** Positions of the checked rows, ascending. */
    public ArrayList<Integer> getCheckedPositions() {
        ArrayList<Integer> list = new ArrayList<Integer>(checked);
        java.util.Collections.sort(list);
        return list;
    }

    public void clearChecked() {
        checked.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        checked.clear();
        super.notifyDataSetChanged();
        onItemCountChanged(getItemCount());
    }

    /** Called after the rows were made again, with their new count. */
    public void onItemCountChanged(int count) {
    }

    /**
     * Click on a view inside a row (for example a button in it): handled as a click on that row.
     */
    @Override
    public void onClick(View v) {
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            if (isInside(v, row) && row.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                RecyclerView.ViewHolder h = ((RecyclerView.LayoutParams) row.getLayoutParams()).mViewHolder;
                if (h instanceof EditableViewHolder && ((EditableViewHolder) h).contentView != null) {
                    ((EditableViewHolder) h).contentView.performClick();
                }
                return;
            }
        }
    }

    private static boolean isInside(View v, View ancestor) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** Two clicks on the same row within the double-tap time. */
    public void onItemDoubleClick(View view, int position, EditableViewHolder holder) {
    }

    /** Rows of one card share a card type; dividers are drawn only between rows of one card. */
    public int getCardItemViewType(int position) {
        return 0;
    }

    /** Whether a divider is drawn below the row; by default while the next row is of the same card. */
    protected boolean hasDivider(int position) {
        return position + 1 < getItemCount() && getCardItemViewType(position) == getCardItemViewType(position + 1);
    }

    /** A suspended row stays pinned at the top while the rows below it scroll under it. */
    public boolean isSuspentedItem(int position) {
        return false;
    }

    /** How far (pixels) the row may be swiped open; 0 keeps it from being swiped. */
    public int getItemSwipeLimit(int position) {
        return Integer.MAX_VALUE;
    }

    /** The edit actions the row at position allows, as bits (0: none beyond the list's own). */
    public int getItemEditMask(int position) {
        return 0;
    }

    /** The right-hand button of the row at position was tapped at this screen point. */
    protected void rightButtonClick(float rawX, float rawY, int position) {
    }

    /** Removes the row at position: its data goes (deleteItem), then the list redraws. */
    public void removeItem(int position) {
        deleteItem(position);
        notifyDataSetChanged();
    }

    /** Removes the row at position after it was swiped away; subclasses delete the data. */
    public void deleteItem(int position) {
    }

    /** A row starts being dragged. */
    public void onDragStarted() {
    }

    /**
     * A dragged row was dropped at toPosition. Returns true when the data was moved; the list is
     * then rebuilt.
     */
    public boolean onDragEnded(int fromPosition, int toPosition) {
        return fromPosition != toPosition;
    }

    /** A row was clicked while the list is in edit mode (before its check toggles). */
    public void onItemClickInEditMode(View view, int position, EditableViewHolder holder) {
    }

    /** The divider below the row at position, or null for the list's default divider. */
    protected EditableRecyclerView.DividerInfo getDividerInfo(int position) {
        return null;
    }

    /** Called when the list enters (mode 1) or leaves (mode 0) edit mode. */
    public void onEditModeChanged(int mode) {
    }

    /** A row was clicked outside edit mode. */
    public void onItemClick(View view, int position, EditableViewHolder holder) {
    }

    /** A row was long-clicked; true consumes the click. */
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    /** A row was checked or unchecked in edit mode. */
    public void onItemCheckChanged(View view, int position, boolean checked) {
    }

    /** The edit button of a row was clicked. */
    public void onItemEditClick(View view, int position, EditableViewHolder holder) {
    }
}
