/*
 * Adapter for a flat list of RubbishItem rows that turns each item's category into one of three
 * row kinds: a banner that reuses the clean view's single banner view, non-checkable first-level
 * header rows, and checkable second-level rows. Check state lives in three places kept in step:
 * the item's own flag, the base adapter's checked selection, and the shared mCheckedData list.
 * Binding pushes the item flag outward, and onItemCheckChanged pulls user changes back into the
 * item and the list, then tells RubbishCleanView to adjust its clean size. setItemData and
 * setCheckedData must be called first; until then the count is zero and every position maps to
 * VIEW_TYPE_INVALID.
 */
package com.tencent.mtt.browser.tmslite.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.tmslite.RubbishItem;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

import java.util.ArrayList;

public class RubbishListAdapter
  extends EditableRecyclerAdapter
  implements EditableRecyclerAdapter.ItemListener
{
  static final int VIEW_TYPE_BANNER = 0;
  static final int VIEW_TYPE_FST = 1;
  static final int VIEW_TYPE_INVALID = -1;
  static final int VIEW_TYPE_SND = 2;
  /**
   * Owner view that supplies the banner view and receives clean-size updates when a row's check
   * changes.
   */
  RubbishCleanView mCleanView = null;
  /**
   * Caller's list held by reference, so items added or removed here are seen by whoever passed it
   * to setCheckedData.
   */
  ArrayList<RubbishItem> mCheckedData = null;
  ArrayList<RubbishItem> mItemData = null;
  
  public RubbishListAdapter(EditableRecyclerView recyclerView, RubbishCleanView cleanView)
  {
    super(recyclerView);
    this.mCleanView = cleanView;
    // The adapter listens to its own item events, which is how onItemCheckChanged gets called.
    setItemListener(this);
  }
  
  public void onBindViewHolder(EditableViewHolder holder, int position, int layoutType)
  {
    super.onBindViewHolder(holder, position, layoutType);
    // Out-of-range positions and null items are skipped, so the holder keeps only what the super
    // call set up.
    if ((this.mItemData != null) && (position >= 0) && (position < this.mItemData.size()))
    {
      RubbishItem item = this.mItemData.get(position);
      if (item != null)
      {
        if ((holder.contentView instanceof RubbishSndItemView))
        {
          RubbishSndItemView sndItemView = (RubbishSndItemView)holder.contentView;
          sndItemView.setRubbishItem(item);
          boolean checked = item.isChecked();
          // Restores a saved checked state into the adapter's selection when the row is rebound.
          if (checked) {
            setItemChecked(position, true);
          }
          if (this.mCheckedData != null) {
            if (checked)
            {
              // The contains check keeps the shared list free of duplicates across repeated binds
              // of the same item.
              if (!this.mCheckedData.contains(item)) {
                this.mCheckedData.add(item);
              }
            }
            else {
              this.mCheckedData.remove(item);
            }
          }
          // Checkable rows are editable and focusable and animate when edit mode changes; header
          // and banner rows below get the opposite settings.
          holder.contentPaddingLeft = sndItemView.getPaddingLeft();
          holder.animateModeChange = true;
          holder.focusable = true;
          holder.setEditable(true);
          holder.setCheckable(true);
        }
        else if ((holder.contentView instanceof RubbishFstItemView))
        {
          ((RubbishFstItemView)holder.contentView).setTextType(item.getCategory());
          holder.focusable = false;
          holder.animateModeChange = false;
          holder.setEditable(false);
          holder.setCheckable(false);
        }
        else if ((holder.contentView instanceof RubbishCleanView.BannerView))
        {
          holder.focusable = false;
          holder.animateModeChange = false;
          holder.setEditable(false);
          holder.setCheckable(false);
        }
      }
    }
  }
  
  public EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    EditableViewHolder holder;
    Context context;
    switch (viewType)
    {
    case VIEW_TYPE_BANNER: 
      holder = new EditableViewHolder();
      // The banner holder reuses the one mVBanner instance; if the clean view or its banner is
      // null, contentView stays unset.
      if ((this.mCleanView != null) && (this.mCleanView.mVBanner != null)) {
        holder.contentView = this.mCleanView.mVBanner;
      }
      holder.focusable = false;
      holder.animateModeChange = false;
      holder.setCheckable(false);
      return holder;
    case VIEW_TYPE_FST: 
      holder = new EditableViewHolder();
      context = parent.getContext();
      RubbishFstItemView fstItemView = new RubbishFstItemView(context);
      holder.contentView = fstItemView;
      holder.focusable = false;
      holder.animateModeChange = false;
      holder.setCheckable(false);
      return holder;
    case VIEW_TYPE_SND: 
      holder = new EditableViewHolder();
      context = parent.getContext();
      RubbishSndItemView sndItemView = new RubbishSndItemView(context);
      holder.contentView = sndItemView;
      // Checkable and editable flags for second-level rows are set at bind time rather than here.
      holder.contentPaddingLeft = sndItemView.getPaddingLeft();
      return holder;
    default: 
      // Any other type, including VIEW_TYPE_INVALID, produces no holder.
      return null;
    }
  }
  
  public int getCardItemViewType(int index)
  {
    int viewType = getItemViewType(index);
    // Header rows report card type 0; every other row returns the fixed constant below.
    if (viewType == VIEW_TYPE_FST) {
      return 0;
    }
    return 2147483543;
  }
  
  public ArrayList<RubbishItem> getCheckedItems()
  {
    return this.mCheckedData;
  }
  
  public int getItemCount()
  {
    if (this.mItemData == null) {
      return 0;
    }
    return this.mItemData.size();
  }
  
  /**
   * Height per row kind; the banner height comes from the live banner view and is 0 when it is
   * absent.
   */
  public int getItemHeight(int position)
  {
    int viewType = getItemViewType(position);
    switch (viewType)
    {
    case VIEW_TYPE_BANNER: 
      if ((this.mCleanView != null) && (this.mCleanView.mVBanner != null)) {
        return this.mCleanView.mVBanner.mHeight;
      }
      return 0;
    case VIEW_TYPE_FST: 
      return RubbishFstItemView.ITEM_HEIGHT;
    case VIEW_TYPE_SND: 
      return RubbishSndItemView.ITEM_HEIGHT;
    default: 
      return 0;
    }
  }
  
  public int getItemViewType(int position)
  {
    if ((this.mItemData != null) && (position >= 0) && (position < this.mItemData.size()))
    {
      RubbishItem item = this.mItemData.get(position);
      // Assumes a non-null item at a valid position, since getCategory is called without a null
      // check.
      int category = item.getCategory();
      switch (category)
      {
      case RubbishItem.CATEGORY_BANNER: 
        return VIEW_TYPE_BANNER;
      case RubbishItem.CATEGORY_FST_APP_CACHE: 
      case RubbishItem.CATEGORY_FST_APK: 
      case RubbishItem.CATEGORY_FST_UNIN_REMAIN: 
      case RubbishItem.CATEGORY_FST_TRASH: 
        return VIEW_TYPE_FST;
      case RubbishItem.CATEGORY_SND_APP_CACHE: 
      case RubbishItem.CATEGORY_SND_APK: 
      case RubbishItem.CATEGORY_SND_UNIN_REMAIN: 
      case RubbishItem.CATEGORY_SND_TRASH: 
        return VIEW_TYPE_SND;
      default: 
        return VIEW_TYPE_INVALID;
      }
    }
    return VIEW_TYPE_INVALID;
  }
  
  /**
   * Gives the same result as adding getItemHeight over every position; e.g. a banner of 300 px,
   * one header of 100 px and two rows of 150 px add up to 700 px.
   */
  public int getTotalHeight()
  {
    if (this.mItemData == null) {
      return 0;
    }
    int total = 0;
    int size = this.mItemData.size();
    for (int i = 0; i < size; i++)
    {
      switch (getItemViewType(i))
      {
      case VIEW_TYPE_BANNER: 
        if ((this.mCleanView != null) && (this.mCleanView.mVBanner != null)) {
          total += this.mCleanView.mVBanner.mHeight;
        }
        break;
      case VIEW_TYPE_FST: 
        total += RubbishFstItemView.ITEM_HEIGHT;
        break;
      case VIEW_TYPE_SND: 
        total += RubbishSndItemView.ITEM_HEIGHT;
        break;
      default: 
        // Invalid rows add nothing to the total.
        break;
      }
    }
    return total;
  }
  
  protected boolean hasDivider(int position)
  {
    return getItemViewType(position) == VIEW_TYPE_SND;
  }
  
  /**
   * Header rows are the ones the list pins, which RubbishListView turns on with
   * setHasSuspentedItem(true).
   */
  public boolean isSuspentedItem(int position)
  {
    return getItemViewType(position) == VIEW_TYPE_FST;
  }
  
  public void onItemCheckChanged(View view, int position, boolean isChecked)
  {
    LogUtils.d("wyl-RubbishListAdapter", "onCheckedChanged isChecked = " + isChecked);
    // When getCheckedPositions() returns null, the change is ignored entirely, including the item
    // flag and the clean-size update.
    if (getCheckedPositions() == null) {
      return;
    }
    if ((position >= 0) && (position < getItemCount()))
    {
      RubbishItem item = this.mItemData.get(position);
      if (item != null)
      {
        LogUtils.d("wyl-RubbishListAdapter", "onCheckedChanged (mCheckedData != null) = " + (this.mCheckedData != null));
        if (this.mCheckedData != null) {
          if (isChecked)
          {
            if (!this.mCheckedData.contains(item)) {
              this.mCheckedData.add(item);
            }
          }
          else {
            this.mCheckedData.remove(item);
          }
        }
        // Writing the flag back to the item lets a later bind re-check the row after it is
        // recycled.
        item.setChecked(isChecked);
        if (this.mCleanView != null) {
          // Passes the item's size with the new state so the clean view can add it to or take it
          // away from the selected total.
          this.mCleanView.changeCleanSize(item.getSize(), isChecked);
        }
      }
    }
  }
  
  public void onItemClick(View view, int position, EditableViewHolder contentHolder) {}
  
  public void onItemClickInEditMode(View view, int position, EditableViewHolder contentHolder) {}
  
  public boolean onItemLongClick(View view, int position)
  {
    return false;
  }
  
  /**
   * Must be set before rows are bound or checked, or check changes are not recorded in any list.
   */
  public void setCheckedData(ArrayList<RubbishItem> checkedData)
  {
    this.mCheckedData = checkedData;
  }
  
  public void setItemData(ArrayList<RubbishItem> itemData)
  {
    this.mItemData = itemData;
  }
}
