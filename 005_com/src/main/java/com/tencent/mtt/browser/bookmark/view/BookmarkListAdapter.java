/*
 * Adapts a list of BookmarkListItem rows to an editable recycler list of bookmarks, folders,
 * per-platform entries, spacers and a history entry. getItemViewType turns each item's kind and
 * bookmark type into a view type, and onCreateViewHolder builds the matching row and holder.
 * onBindViewHolder then sets drag, select and edit permissions from the readOnly flag and from
 * whether the list is in edit mode (mode 1). Clicks open a URL, a folder, the edit page or a
 * function window, and check changes report the selection to the controller's bar. During a drag,
 * toolbar buttons and gestures are turned off, and they are restored when the drag ends.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.functionwindow.FunctionContainer.ContainerStyle;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkListItem;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;

import java.util.ArrayList;
import java.util.List;

public class BookmarkListAdapter extends EditableRecyclerAdapter
        implements EditableRecyclerAdapter.ItemListener {
    /**
     * Backing list, held by reference: setItems stores it, deleteItem removes from it in place,
     * and each lookup first checks it against null and its size.
     */
    List<BookmarkListItem> items;
    /**
     * When it is set, it is dimmed and disabled while the list is in edit mode.
     */
    HistoryItemView footerView;
    BookmarkController actionHandler;
    boolean showIndicator;
    /**
     * The showCenter value saved by onDragStarted and put back by onDragEnded.
     */
    boolean savedToolbarState;
    /**
     * Told the from and to positions after each drag.
     */
    ProgressListener listener;
    /**
     * When true, bookmark and folder rows cannot be selected or edited, and platform and history
     * rows cannot be selected.
     */
    boolean readOnly;

    public BookmarkListAdapter(EditableRecyclerView listView, boolean showIndicator, BookmarkController actionHandler, boolean readOnly) {
        super(listView);
        this.showIndicator = showIndicator;
        this.actionHandler = actionHandler;
        this.readOnly = readOnly;
        // The adapter handles its own item clicks, check changes and edit mode changes.
        setItemListener(this);
    }

    @Override
    public EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EditableViewHolder holder = null;
        Context context = parent.getContext();
        // View types come from getItemViewType: 0 to 2 are platform rows, 3 folder, 4 bookmark, 5
        // spacer and 6 history entry. Any other type leaves holder null.
        switch (viewType) {
            case 0:
            case 1:
            case 2:
                // Platform rows are dimmed to 40% with the arrow hidden when disabled. enableItem
                // first reports the selection state to the bar, then restores the row.
                holder = new EditableViewHolder() {
                    @Override
                    public void disableItem(boolean animate) {
                        if ((contentView instanceof BookmarkHistoryItemView)) {
                            BookmarkHistoryItemView itemView = (BookmarkHistoryItemView) contentView;
                            itemView.arrow.setVisibility(View.GONE);
                            ViewAnimUtils.setAlpha(itemView, 0.4F);
                            setItemEnabled(false);
                        }
                    }

                    @Override
                    public void enableItem() {
                        BookmarkListAdapter.this.notifySelectionChanged(false);
                        if ((contentView instanceof BookmarkHistoryItemView)) {
                            BookmarkHistoryItemView itemView = (BookmarkHistoryItemView) contentView;
                            itemView.arrow.setVisibility(View.VISIBLE);
                            ViewAnimUtils.setAlpha(itemView, 1.0F);
                            setItemEnabled(true);
                        }
                    }
                };
                BookmarkHistoryItemView historyItemView = new BookmarkHistoryItemView(context);
                holder.contentView = historyItemView;
                // Type 0 maps to PC, 1 to PAD and 2 to APP.
                if (viewType == 0) {
                    historyItemView.setPlatform(BookmarkHistoryItemView.Platform.PC);
                } else if (viewType == 1) {
                    historyItemView.setPlatform(BookmarkHistoryItemView.Platform.PAD);
                } else if (viewType == 2)
                    historyItemView.setPlatform(BookmarkHistoryItemView.Platform.APP);
                break;
            case 3:
                // Hides the folder arrow in edit mode; INVISIBLE keeps the arrow's space, so the
                // row layout does not shift.
                holder = new EditableViewHolder() {
                    @Override
                    public void onEditModeEntered() {
                        if ((contentView instanceof FolderItemView)) {
                            ((FolderItemView) contentView).arrow.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onEditModeExited() {
                        if ((contentView instanceof FolderItemView))
                            ((FolderItemView) contentView).arrow.setVisibility(View.VISIBLE);
                    }
                };
                FolderItemView folderItemView = new FolderItemView(context);
                holder.contentView = folderItemView;
                holder.contentPaddingLeft = folderItemView.getPaddingLeft();
                break;
            case 4:
                holder = new EditableViewHolder();
                BookmarkItemView bookmarkItemView = new BookmarkItemView(context, this.showIndicator);
                holder.contentView = bookmarkItemView;
                holder.contentPaddingLeft = bookmarkItemView.getPaddingLeft();
                break;
            case 5:
                holder = new EditableViewHolder();
                holder.contentView = new BookmarkSpaceItemView(context);
                // Spacer rows cannot be swiped; getItemSwipeLimit also gives them 0.
                holder.swipeEnabled = false;
                break;
            case 6:
                holder = new EditableViewHolder() {
                    @Override
                    public void disableItem(boolean animate) {
                        if ((contentView instanceof HistoryItemView)) {
                            ViewAnimUtils.setAlpha(contentView, 0.4F);
                            setItemEnabled(false);
                        }
                    }

                    @Override
                    public void enableItem() {
                        if ((contentView instanceof HistoryItemView)) {
                            ViewAnimUtils.setAlpha(contentView, 1.0F);
                            setItemEnabled(true);
                        }
                    }
                };
                HistoryItemView historyView = new HistoryItemView(context);
                holder.contentView = historyView;
                // History entry rows cannot be long clicked.
                holder.longClickEnabled = false;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(EditableViewHolder holder, int position, int flags) {
        // The base binding runs first; the settings below then apply for each row class.
        super.onBindViewHolder(holder, position, flags);
        // Out of range positions keep only the base binding.
        if ((this.items != null) && (position >= 0) && (position < this.items.size())) {
            Bookmark bookmark = this.items.get(position).bookmark;
            if ((holder.contentView instanceof BookmarkItemView)) {
                ((BookmarkItemView) holder.contentView).bindBookmark(bookmark);
                holder.setDraggable(true);
                if (readOnly) {
                    holder.setSelectable(false);
                    holder.setEditable(false);
                } else {
                    holder.setSelectable(true);
                    holder.setEditable(true);
                }
            } else if ((holder.contentView instanceof FolderItemView)) {
                ((FolderItemView) holder.contentView).bindBookmark(bookmark);
                holder.setDraggable(true);
                if (readOnly) {
                    holder.setSelectable(false);
                    holder.setEditable(false);
                } else {
                    holder.setSelectable(true);
                    holder.setEditable(true);
                }
                // Mode 1 is edit mode here: the arrow is shown outside it and hidden inside it.
                setIndicatorVisible(holder, recyclerView.mode != 1);
            } else if ((holder.contentView instanceof BookmarkHistoryItemView)) {
                ((BookmarkHistoryItemView) holder.contentView).setBookmark(bookmark);
                holder.setDraggable(false);
                if (readOnly) {
                    holder.setSelectable(false);
                } else {
                    holder.setSelectable(true);
                }
                // Platform rows are never editable or draggable and show no check box; in edit
                // mode they are disabled and dimmed.
                holder.setEditable(false);
                holder.checkBoxVisible = false;
                setSelectionModeCompat(holder, recyclerView.mode != 1);
            } else if ((holder.contentView instanceof HistoryItemView)) {
                // No bookmark is bound to a history entry row; only its permissions and enabled
                // state follow the mode.
                holder.setDraggable(false);
                if (readOnly) {
                    holder.setSelectable(false);
                } else {
                    holder.setSelectable(true);
                }
                holder.setEditable(false);
                holder.checkBoxVisible = false;
                setSelectionMode(holder, recyclerView.mode != 1);
            } else if ((holder.contentView instanceof BookmarkSpaceItemView)) {
                holder.setDraggable(false);
                holder.setSelectable(false);
                holder.setEditable(false);
            }
        }
    }

    /**
     * Enables the row when true, otherwise disables it without animation; setSelectionModeCompat
     * does the same.
     */
    private void setSelectionMode(EditableViewHolder holder, boolean enabled) {
        if (enabled) holder.enableItem();
        else {
            holder.disableItem(false);
        }
    }

    /**
     * Maps visibility onto the edit mode hooks: visible calls onEditModeExited and hidden calls
     * onEditModeEntered.
     */
    private void setIndicatorVisible(EditableViewHolder holder, boolean visible) {
        if (visible) holder.onEditModeExited();
        else
            holder.onEditModeEntered();
    }

    private void setSelectionModeCompat(EditableViewHolder holder, boolean selectionMode) {
        if (selectionMode)
            holder.enableItem();
        else
            holder.disableItem(false);
    }

    @Override
    public View onCreateCustomView(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Only folder and bookmark rows (types 3 and 4) get the edit icon; every other type
        // returns null.
        switch (viewType) {
            case 3:
            case 4:
                DrawableHost editIcon = new DrawableHost(context);
                int size = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_edit_icon_length);
                // The row's end padding, as its start has, keeps the icon off the screen edge.
                int padding = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_hor_padding);
                // The width includes the padding so the icon keeps its full size inside it; for
                // example, a 24 px icon with 16 px padding takes 40 by 24 px.
                editIcon.setLayoutParams(new ViewGroup.LayoutParams(size + padding, size));
                editIcon.setPadding(0, 0, padding, 0);
                editIcon.setImageIds(com.tencent.mtt.R.drawable.bookmark_edit_icon);
                return editIcon;
        }
        return null;
    }

    @Override
    public void onBindCustomView(EditableViewHolder itemHolder, int position, int flags) {
        // Skips holders without a content view and positions outside the list.
        if ((itemHolder.contentView == null) || (this.items == null) || (position < 0) || (position >= this.items.size())) {
            return;
        }
        switch (getItemViewType(position)) {
            case 3:
            case 4:
                super.onBindCustomView(itemHolder, position, flags);
                // A new listener is set on each bind. It reads itemHolder.position at click time
                // and acts only in edit mode on an enabled row, opening that bookmark's edit page
                // and logging two stats.
                itemHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((recyclerView.mode == 1) && (itemHolder.isItemEnabled())) {
                            Bookmark bookmark = BookmarkListAdapter.this.items.get(itemHolder.position).bookmark;
                            StatReport.getInstance().recordCode(30);
                            actionHandler.openEditPage(bookmark);
                            StatManager2.getInstance().reportUserBehavior("N203");
                        }
                    }
                });
        }

    }

    @Override
    public void onEditModeChanged(int mode) {
        // Mode 1 enters edit mode through the controller; any other mode only restores the footer
        // and does not call the controller.
        if (mode == 1) {
            this.actionHandler.enterEditMode();
            if (this.footerView != null) {
                ViewAnimUtils.setAlpha(this.footerView, 0.4F);
                this.footerView.setEnabled(false);
            }
        } else if (this.footerView != null) {
            ViewAnimUtils.setAlpha(this.footerView, 1.0F);
            this.footerView.setEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemHeight(int position) {
        return ((this.items != null) && (position >= 0) && (position < this.items.size())) ? this.items.get(position).height : 0;
    }

    @Override
    public int getTotalHeight() {
        // Sum of all row heights; 0 when the list is null or empty.
        int total = 0;
        if (this.items != null) {
            for (int index = 0; index < this.items.size(); index++) {
                total += this.items.get(index).height;
            }
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Out of range positions fall back to the bookmark row type 4.
        if ((this.items == null) || (position < 0) || (position >= this.items.size())) {
            return 4;
        }
        // Row kind takes precedence over bookmark type: kind 1 is the spacer and kind 2 the
        // history entry.
        if (this.items.get(position).kind == 1) {
            return 5;
        }
        if (this.items.get(position).kind == 2) {
            return 6;
        }
        // maps the bookmark type to the view types created in onCreateContentViewHolder
        switch (this.items.get(position).bookmark.type) {
            case 8:
                return 0;
            case 9:
                return 1;
            case 13:
                return 2;
            case 1:
            case 5:
            case 7:
            case 12:
                return 3;
            case 0:
            case 2:
            case 4:
            case 6:
            case 11:
        }
        // Bookmark types 0, 2, 4, 6, 11 and any type not listed end here as bookmark rows.
        return 4;
    }

    @Override
    public int getItemSwipeLimit(int position) {
        // Spacer rows get a limit of 0, so they cannot swipe; every other position, even out of
        // range, gets the fixed value below.
        if ((this.items != null) && (position >= 0) && (position < this.items.size()) && (this.items.get(position).kind == 1)) {
            return 0;
        }
        return 2147483543;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.listener = progressListener;
    }

    public BookmarkListItem getItem(int position) {
        return (this.items != null) && (position >= 0) && (position < this.items.size()) ? this.items.get(position) : null;
    }

    public int getMarkedCount() {
        // Counts rows whose bookmark is marked; rows with no bookmark add nothing.
        int count = 0;
        if (this.items != null) {
            for (int index = 0; index < this.items.size(); index++) {
                Bookmark bookmark = this.items.get(index).bookmark;
                if (bookmark != null) {
                    count += (bookmark.isMarked() ? 1 : 0);
                }
            }
        }
        return count;
    }

    public ArrayList<Bookmark> getSelectedBookmarks() {
        // Walks the checked positions from last to first, so the result is in reverse order, and
        // positions outside the list are dropped. For example, checked [2, 5, 9] over 6 items
        // gives [item 5, item 2]. Returns null rather than an empty list when there are no checked
        // positions or no items.
        ArrayList<Integer> selectedPositions = getCheckedPositions();
        ArrayList<Bookmark> selectedBookmarks = null;
        if ((selectedPositions != null) && (this.items != null)) {
            int itemCount = this.items.size();
            int selectedCount = selectedPositions.size();
            selectedBookmarks = new ArrayList<Bookmark>(selectedCount);
            for (int index = selectedCount - 1; index >= 0; index--) {
                int position = selectedPositions.get(index).intValue();
                if ((position >= 0) && (position < itemCount)) {
                    selectedBookmarks.add(this.items.get(position).bookmark);
                }
            }
        }
        return selectedBookmarks;
    }

    /** The number of folder rows in the list. */
    public int getFolderCount() {
        int count = 0;
        if (this.items != null) {
            for (BookmarkListItem item : this.items) {
                // Only ordinary rows (kind 0) count; spacer and history entry rows never do.
                if (item != null && item.kind == 0 && item.bookmark != null && item.bookmark.isFolder()) {
                    count++;
                }
            }
        }
        return count;
    }

    // returns the number of selected bookmarks at [0] and of selected folders at [1]
    public int[] getSelectedTypeCounts() {
        int[] counts = {0, 0};
        ArrayList<Integer> selectedPositions = getCheckedPositions();
        if ((selectedPositions != null) && (this.items != null)) {
            for (int index = 0; index < selectedPositions.size(); index++) {
                Integer position = selectedPositions.get(index);
                // Null or out of range positions are skipped; a row that is neither a bookmark nor
                // a folder adds to neither count.
                if ((position == null) || (position.intValue() < 0) || (position.intValue() >= this.items.size())) {
                    continue;
                }
                BookmarkListItem item = this.items.get(position.intValue());
                if (item != null) {
                    if (item.bookmark.isBookmark()) {
                        counts[0] += 1;
                    } else if (item.bookmark.isFolder()) {
                        counts[1] += 1;
                    }
                }
            }
        }
        return counts;
    }

    public void setItems(List<BookmarkListItem> items) {
        // Stores the list itself, without copying it and without refreshing the view.
        this.items = items;
    }

    @Override
    public void deleteItem(int position) {
        if ((this.items != null) && (position >= 0) && (position < this.items.size())) {
            BookmarkManager bookmarkManager = BrowserEngineManager.getInstance().getBookmarkManager();
            // The manager is enabled before the delete is attempted.
            bookmarkManager.setEnabled(true);
            List<Bookmark> toDelete = new ArrayList<Bookmark>(1);
            toDelete.add(this.items.get(position).bookmark);
            // The row leaves the list only if the delete succeeds, and the bar is then updated
            // with (false, true).
            if (bookmarkManager.deleteBookmarks(toDelete)) {
                this.items.remove(position);
                this.actionHandler.updateBarState(false, true);
            }
        }
    }

    @Override
    public void onDragStarted() {
        // Uses the edit style in mode 1 and the normal style otherwise.
        ContainerStyle style = recyclerView.mode == 1 ? this.actionHandler.window.getEditStyle() : this.actionHandler.window.getNormalStyle();
        if (style != null) {
            style.showRight = false;
            // showCenter is saved before it is hidden so onDragEnded can restore it; the right
            // button and menu are hidden and later simply turned back on.
            this.savedToolbarState = style.showCenter;
            style.showCenter = false;
            style.showMenu = false;
            this.actionHandler.window.updateStyle(null, style);
        }
        // Gestures are disabled for the drag and re-enabled with the same arguments in
        // onDragEnded.
        BrowserEngineManager.getInstance().getGestureManager().disable(null, 5, 2);
    }

    @Override
    public boolean onDragEnded(int fromPosition, int toPosition) {
        // Base handling comes first, then the progress listener gets the positions, and then
        // gestures and the toolbar come back.
        boolean result = super.onDragEnded(fromPosition, toPosition);
        if (this.listener != null) {
            this.listener.onProgress(fromPosition, toPosition);
        }
        BrowserEngineManager.getInstance().getGestureManager().enable(null, 5, 2);
        ContainerStyle style = recyclerView.mode == 1 ? this.actionHandler.window.getEditStyle() : this.actionHandler.window.getNormalStyle();
        if (style != null) {
            style.showRight = true;
            // Restores the value saved at drag start; without an earlier onDragStarted it is the
            // field's default, false.
            style.showCenter = this.savedToolbarState;
            style.showMenu = true;
            this.actionHandler.window.updateStyle(null, style);
        }
        return result;
    }

    @Override
    public void notifyDataSetChanged() {
        // Refresh requests made before the list's layout has finished are dropped, not queued.
        if (recyclerView.layoutFinished)
            super.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position, EditableViewHolder holder) {
        if ((this.items == null) || (position < 0) || (position >= this.items.size())) {
            return;
        }
        BookmarkListItem item = this.items.get(position);
        // Spacer rows and null items ignore clicks.
        if ((item == null) || (item.kind == 1)) {
            return;
        }
        Bookmark bookmark = this.items.get(position).bookmark;
        if (bookmark == null) {
            return;
        }
        // A history entry row starts function window 103, but only if it carries a non-null
        // bookmark, because that check comes first.
        if (item.kind == 2) {
            FunctionWindowManager.getInstance().startWindow(103);
            return;
        }
        if (bookmark.isBookmark()) {
            String url = bookmark.url;
            // A bookmark with an empty or null URL does nothing; the stat is logged only when the
            // controller's fromWhere is 5.
            if (!TextUtils.isEmpty(url)) {
                if ((this.actionHandler != null) && (this.actionHandler.fromWhere == 5))
                    StatManager2.getInstance().reportUserBehavior("AWND010");
                BrowserEngineManager.getInstance().getWindowManager().openUrl(url, (byte) 3);
            }
        } else if (bookmark.isFolder()) {
            this.actionHandler.openFolder(bookmark);
        }
    }

    @Override
    public void onItemCheckChanged(View view, int index, boolean selected) {
        // Every check change reports the bar state with true as the second flag.
        notifySelectionChanged(true);
    }

    @Override
    public void onItemEditClick(View view, int position, EditableViewHolder holder) {
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    protected void notifySelectionChanged(boolean allItemSelected) {
        ArrayList<Integer> selectedPositions = getCheckedPositions();
        // noneSelected is true when nothing is checked, and the argument goes unchanged to
        // updateBarState as its second value.
        boolean noneSelected = (selectedPositions == null) || (selectedPositions.size() == 0);
        this.actionHandler.updateBarState(noneSelected, allItemSelected);
    }

    public void setItemDragEnabled(boolean enabled) {
        recyclerView.itemDragEnabled = enabled;
    }

    public boolean hasHistoryEntry() {
        int count;
        int index;
        BookmarkListItem item;
        if (this.items != null) {
            count = this.items.size();
            // Returns true as soon as one row is a history entry (kind 2).
            for (index = 0; index < count; index++) {
                item = this.items.get(index);
                if ((item != null) && (item.kind == 2)) {
                    return true;
                }
            }
        }
        return false;
    }
}
