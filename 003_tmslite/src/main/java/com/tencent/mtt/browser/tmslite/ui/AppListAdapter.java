/*
 * Adapter for the app-close list, driven by a flat list of AppItem whose category decides each
 * row: the banner view owned by AppCloseView, a group header (AppFstItemView) or a checkable app
 * row (AppSndItemView). The item list and the checked-item list come in through the setters and
 * are kept by reference. Binding and check events keep the checked list and each item's checked
 * flag in step, and each check change is passed to AppCloseView with the item's size. Row heights
 * come from fixed per-type heights, not from measured views.
 */
package com.tencent.mtt.browser.tmslite.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.browser.tmslite.AppItem;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

import java.util.ArrayList;

public class AppListAdapter extends EditableRecyclerAdapter implements EditableRecyclerAdapter.ItemListener
{
	
	/**
	 * Returned for out-of-range positions and unknown categories; onCreateViewHolder then returns
	 * null and the row height is 0.
	 */
	static final int VIEW_TYPE_INVALID = -1;
	static final int VIEW_TYPE_BANNER  = 0;
	static final int VIEW_TYPE_FST     = 1;
	static final int VIEW_TYPE_SND     = 2;
	
	/**
	 * Supplies the banner view and its height and is told of check changes; when it is null,
	 * banner rows get no content and zero height.
	 */
	AppCloseView mCloseView;
	
	ArrayList<AppItem> mItemData;
	/**
	 * When this is null, check changes still update each item's flag, but no checked list is kept.
	 */
	ArrayList<AppItem> mCheckedData;
	
	public AppListAdapter(EditableRecyclerView recyclerView, AppCloseView closeView) 
	{
		super(recyclerView);
		this.mCloseView = closeView;
		setItemListener(this);
	}
	
	@Override
	public EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
	{	
		EditableViewHolder holder = null;
		Context mContext = parent.getContext();
		switch (viewType) 
		{
		case VIEW_TYPE_BANNER : 
			holder = new EditableViewHolder();
			if (mCloseView != null && mCloseView.mVBanner != null) {
				holder.contentView = mCloseView.mVBanner;
			}
			holder.focusable = false;
			holder.animateModeChange = false;
			holder.setCheckable(false);
			break;
		case VIEW_TYPE_FST : 
			holder = new EditableViewHolder();
			AppFstItemView fstView = new AppFstItemView(mContext);
			holder.contentView = fstView;
			holder.focusable = false;
			holder.animateModeChange = false;
			holder.setCheckable(false);
			break;
		case VIEW_TYPE_SND : 
			holder = new EditableViewHolder();
			AppSndItemView sndView = new AppSndItemView(mContext);
            holder.contentView = sndView;
            // Records the row's left padding on the holder; onBindViewHolder sets it again on
            // every bind.
            holder.contentPaddingLeft = sndView.getPaddingLeft();
			break;	
		}
		
		return holder;
	}
	
	@Override
	public void onBindViewHolder(EditableViewHolder holder, int position, int layoutType) 
	{
		super.onBindViewHolder(holder, position, layoutType);
		if (mItemData == null || position < 0 || position >= mItemData.size()) {
			return;
		}
		
		AppItem item = mItemData.get(position);
		if (item == null) {
			return;
		}
		
		if (holder.contentView instanceof AppSndItemView) {
			AppSndItemView sndView = (AppSndItemView)holder.contentView;
			sndView.setAppItem(item);
			
			// 选中状态
			boolean isChecked = item.isChecked();
			// Restores the stored flag so a checked item stays checked after its row is recycled;
			// an unchecked item is not cleared here.
			if (isChecked) {
				setItemChecked(position, true);
			}
            // Rebinding also repairs the checked list, and contains() keeps an item from being
            // added twice.
            if (mCheckedData != null) {
                if (isChecked) {
                    if (!mCheckedData.contains(item)) {
                        mCheckedData.add(item);
                    }
                } else {
                    mCheckedData.remove(item);
                }
            }
			
	        holder.contentPaddingLeft = sndView.getPaddingLeft();			
			holder.animateModeChange = true;
			holder.focusable = true;
			holder.setEditable(true);
			holder.setCheckable(true);
		} else if (holder.contentView instanceof AppFstItemView) {
			AppFstItemView fstView = (AppFstItemView)holder.contentView;
			fstView.setAppItem(item);
			holder.focusable = false;
			holder.animateModeChange = false;
			holder.setEditable(false);
			holder.setCheckable(false);
		} else if (holder.contentView instanceof AppCloseView.BannerView) {
		    holder.focusable = false;
		    holder.animateModeChange = false;
		    holder.setEditable(false);
		    holder.setCheckable(false);
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// The height, divider, card and header queries all use this method, so out-of-range
		// positions count as invalid there too.
		if (mItemData == null || position < 0 || position >= mItemData.size()) {
			return VIEW_TYPE_INVALID;
		}
		
		AppItem item = mItemData.get(position);
		switch (item.getCategory()) {
		case AppItem.CATEGORY_BANNER : return VIEW_TYPE_BANNER;
		case AppItem.CATEGORY_FST : return VIEW_TYPE_FST;
		case AppItem.CATEGORY_SND : return VIEW_TYPE_SND;
		}
		return VIEW_TYPE_INVALID;	
	}

	@Override
	public int getCardItemViewType(int position)
	{
		// Header rows get card type 0; every other row, banner and invalid ones included, gets the
		// same other constant.
		return (getItemViewType(position) == VIEW_TYPE_FST) ? 0 : 2147483543;
	}
	
	@Override
	public boolean isSuspentedItem(int position) 
	{
		// Headers are the suspended rows that AppListView turns on with setHasSuspentedItem(true).
		return (getItemViewType(position) == VIEW_TYPE_FST);
	}

	@Override
	public int getItemCount()
	{
		return (mItemData == null) ? 0 : mItemData.size();
	}

	@Override
	public int getItemHeight(int position)
	{
		int height = 0;
		int viewType = getItemViewType(position);
		switch (viewType) {
		case VIEW_TYPE_BANNER : {
			if (mCloseView != null && mCloseView.mVBanner != null) {
				height = mCloseView.mVBanner.mHeight;
			}
			break;				
		}
		case VIEW_TYPE_FST : {
			height = AppFstItemView.ITEM_HEIGHT;
			break;
		}
		case VIEW_TYPE_SND : {
			height = AppSndItemView.ITEM_HEIGHT;
			break;
		}
		}
		
		return height;
	}
	
	@Override
	public int getTotalHeight() 
	{
		// Adds the same per-type heights that getItemHeight returns, so the two must change
		// together; for banner, header and app rows the total is mVBanner.mHeight +
		// AppFstItemView.ITEM_HEIGHT + AppSndItemView.ITEM_HEIGHT.
		int totalHeight = 0;
		if (mItemData == null) {
			return totalHeight;
		}
		
		for (int i = 0; i < mItemData.size(); i++) {
			int viewType = getItemViewType(i);
			switch (viewType) {
				case VIEW_TYPE_BANNER : {
					if (mCloseView != null && mCloseView.mVBanner != null) {
						totalHeight += mCloseView.mVBanner.mHeight;
					}
					break;				
				}
				case VIEW_TYPE_FST : {
					totalHeight += AppFstItemView.ITEM_HEIGHT;
					break;
				}
				case VIEW_TYPE_SND : {
					totalHeight += AppSndItemView.ITEM_HEIGHT;
					break;
				}
			}
		}
		
		return totalHeight;
	}
	
	@Override
	protected boolean hasDivider(int position) 
	{
		// Only app rows get a divider.
		return (getItemViewType(position) == VIEW_TYPE_SND);
	}
	
	public void setItemData(ArrayList<AppItem> itemData) {
		this.mItemData = itemData;
	}
	
	public ArrayList<AppItem> getItemData() {
		return mItemData;
	}
	
	public void setCheckedData(ArrayList<AppItem> checkedData) {
		this.mCheckedData = checkedData;
	}
	
	public ArrayList<AppItem> getCheckedItems() {
		return mCheckedData;
	}

	@Override
	public void onItemClickInEditMode(View item, int position, EditableViewHolder holder) 
	{
	}

	@Override
	public void onItemClick(View item, int position, EditableViewHolder holder) 
	{
	}

	@Override
	public boolean onItemLongClick(View item, int position) 
	{
		return false;
	}
	
	@Override
	public void onItemCheckChanged(View item, int position, boolean isChecked) 
	{
		// The positions list is only tested for null; the item itself is taken from mItemData by
		// position.
		ArrayList<Integer> checkedItems = getCheckedPositions();
		if (checkedItems == null || position < 0 || position >= getItemCount()) {
			return;
		}
		
		AppItem checkedItem = mItemData.get(position);
		if (checkedItem != null) {
          if (mCheckedData != null) {
              if (isChecked) {
                  if (!mCheckedData.contains(checkedItem)) {
                      mCheckedData.add(checkedItem);
                  }
              } else {
                  mCheckedData.remove(checkedItem);
              }
          }
			
			// Storing the flag lets a later rebind restore the same check state; AppCloseView then
			// receives the item's size and the new state.
			checkedItem.setChecked(isChecked);
			if (mCloseView != null) {
				mCloseView.changeCloseSizeNCount(checkedItem.getSize(), isChecked);
			}
		}
	}
}
