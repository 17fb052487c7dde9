package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;

/**
 * Holder of one row of an {@link EditableRecyclerView}: its content view and what the row allows
 * in edit mode (check, drag, delete). Subclasses may react to edit mode changes.
 */
public class EditableViewHolder extends RecyclerView.ViewHolder {
    /** Defaults that a list hands to every holder it makes. */
    public static class Config {
        /** Left and right padding of the row content, in pixels. */
        public int horizontalPadding = 0;
    }

    public boolean editable = true;
    public boolean draggable = false;
    public boolean deletable = true;
    public boolean selectable = true;
    public boolean checkBoxVisible = true;
    public boolean swipeEnabled = false;
    public boolean longClickEnabled = true;
    public boolean focusable = true;
    public boolean animateModeChange = true;
    public boolean isHeader = false;
    public boolean disabled = false;
    public int contentPaddingLeft = 0;
    /** Slide and check state of the row while it is edited. */
    public EditableItemState itemState = new EditableItemState();
    boolean editMode = false;
    /** Holder of the row's trailing custom view (see EditableRecyclerAdapter.onCreateCustomView), or null. */
    public EditableViewHolder customHolder;

    /** How a row is shown: as a normal row, or in its list's edit mode. */
    public enum ItemMode { DEFAULT, EDIT }

    public void setItemMode(ItemMode mode) {
        editMode = mode == ItemMode.EDIT;
    }

    /** Whether the row's list is in edit mode. */
    public boolean isEditMode() {
        return editMode;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Whether a check box is shown in edit mode. */
    public void setCheckable(boolean checkable) {
        this.checkBoxVisible = checkable;
    }

    public boolean isItemEnabled() {
        return !disabled;
    }

    public void setItemEnabled(boolean enabled) {
        disabled = !enabled;
    }

    /** Makes the row usable again. */
    public void enableItem() {
        disabled = false;
        if (contentView != null) {
            contentView.setEnabled(true);
            contentView.setAlpha(1f);
        }
    }

    /** Greys the row out and ignores its clicks. */
    public void disableItem(boolean animate) {
        disabled = true;
        if (contentView != null) {
            contentView.setEnabled(false);
            if (animate) {
                contentView.animate().alpha(0.4f).setDuration(200).start();
            } else {
                contentView.setAlpha(0.4f);
            }
        }
    }

    /** Called when the list enters edit mode. */
    public void onEditModeEntered() {
    }

    /** Called when the list leaves edit mode. */
    public void onEditModeExited() {
    }

    /** Hooks for holders whose item comes into view, leaves it, or gets a message. */
    public void onShow() {
    }

    public void onHide() {
    }

    public void onNotify(int msg, int arg1) {
    }
}
