/*
 * Lets the user review the images chosen for upload and deselect some before uploading. The
 * toolbar pairs a checkbox item with an upload button; tapping the checkbox item marks or unmarks
 * the current page in unselectedPages, and the upload button is disabled once every page is
 * deselected. Pressing upload sets uploadClicked and backs out. finishWithResult then returns the
 * deselected indices and the chosen action to the calling activity.
 */
package com.tencent.mtt.external.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ImageUploadBrowser extends ImageFileBrowser
{
	/**
	 * Set only by the upload button; decides the ACTION extra.
	 */
	boolean uploadClicked = false;
	/**
	 * Deselected page indices, stored as both key and value, so containsValue and remove by key
	 * refer to the same entry.
	 */
	HashMap<Integer, Integer> unselectedPages = new HashMap<Integer, Integer>();
	ThemeCheckBox checkBox = null;
	StateTextView uploadButton = null;

	public ImageUploadBrowser(Activity activity, ThemeLinearLayout parentView, ImageViewerWindow listener)
	{
		super(activity, parentView, listener);
	}

	@Override
	protected View createToolbar()
	{
		ImageViewerToolbar.ToolbarItem item = null;

		ArrayList<ImageViewerToolbar.ToolbarItem> items = new ArrayList<ImageViewerToolbar.ToolbarItem>();
		//CheckBox 
		checkBox = new ThemeCheckBox(activity);
		// Not clickable on its own, so its state changes only through the item's click listener
		// below.
		checkBox.setClickable(false);

		//上传
		uploadButton = new StateTextView(activity);
		uploadButton.setText(SkinUtils.getString2(R.string.reader_pic_upload));
		uploadButton.setStateColorValuesAlt(com.tencent.mtt.R.color.barcode_viewfinder_text, com.tencent.mtt.R.color.barcode_text_press,
				com.tencent.mtt.R.color.theme_color_functionwindow_bar_button_text_disable, 255);
		uploadButton.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_14));
		uploadButton.setClickable(true);
		uploadButton.setEnabled(true);

		item = new ImageViewerToolbar.ToolbarItem();
		item.clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Checked means the page will be uploaded: a page already in the map is
					// re-checked and removed, any other page is unchecked and added. With 3
					// images, deselecting pages 0, 1 and 2 gives size 3, equal to the count, so
					// upload is disabled.
					int currentIndex = getCurrentIndex();
					if (unselectedPages.containsValue(currentIndex))
					{
						checkBox.setChecked(true);
						unselectedPages.remove(currentIndex);
					}
					else
					{
						checkBox.setChecked(false);
						unselectedPages.put(currentIndex, currentIndex);
					}

					if (unselectedPages.size() == getImageCount())
					{
						uploadButton.setEnabled(false);
					}
					else
					{
						uploadButton.setEnabled(true);
					}
				}
			};
		item.type = "checkbox";
		item.view = checkBox;
		items.add(item);

		item = new ImageViewerToolbar.ToolbarItem();
		item.view = uploadButton;
		item.type = "upload";
		uploadButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Recorded before onBack so finishWithResult reports the upload action.
					uploadClicked = true;
					onBack();
				}
			});
		items.add(item);

		bottomBar = new ImageViewerToolbar(activity, items);
		bottomBar.setVisibility(View.VISIBLE);
		bottomBar.setGravity(Gravity.BOTTOM);
		return bottomBar;
	}

	@Override
	public void onItemRangeRemoved(int positionStart, int itemCount)
	{
		super.onItemRangeRemoved(positionStart, itemCount);

		// After a deletion, the checkbox is synced to the page that is now current.
		int currentIndex = getCurrentIndex();
		if (unselectedPages != null && checkBox != null)
		{
			boolean needSelect = unselectedPages.containsValue(currentIndex);
			checkBox.setChecked(!needSelect);
		}
	}

	public void finishWithResult(boolean upload)
	{
		Intent intent = new Intent();
		// UN_SELECT_PIC is added only when at least one page is deselected; the indices come out
		// in HashMap iteration order.
		int count = unselectedPages.size();
		if (count != 0)
		{
			int[] unSelectedPics = new int[count];
			Collection<Integer> pics = unselectedPages.values();
			int i = 0;
			for (Integer pic : pics)
			{
				unSelectedPics[i] = pic;
				i++;
			}

			intent.putExtra("UN_SELECT_PIC", unSelectedPics);
		}

		if (uploadClicked)
		{
			// ACTION is 1 after the upload button was pressed, 0 otherwise.
			intent.putExtra("ACTION", 1);
		}
		else
		{
			intent.putExtra("ACTION", 0);
		}
		if (activity != null)
		{
			// The listener's window id is used as the result code, and the upload flag chooses the
			// exit animations.
			activity.setResult(this.listener.getWindowId(), intent);
			activity.finish();
			activity.overridePendingTransition(upload ? R.anim.fake_bg_dialog_exit : R.anim.function_no_anim, upload ? R.anim.function_dialog_exit : R.anim.function_no_anim);
		}
	}

}
