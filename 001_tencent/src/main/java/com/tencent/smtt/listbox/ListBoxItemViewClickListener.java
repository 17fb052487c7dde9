/*
 * Handles taps on list items for one dialog: it remembers the last tapped view, unchecks it in
 * single-select mode, toggles the tapped item in multi-select mode, and closes after a single
 * choice.
 */
package com.tencent.smtt.listbox;

import android.view.View;

public class ListBoxItemViewClickListener implements View.OnClickListener
{
	private int mSelectId;
	private ListBoxItemView mSelectView;
	private ListBoxDialog mDialog;

	public ListBoxItemViewClickListener(ListBoxDialog dlg)
	{
		mDialog = dlg;
		
	}
	
	public void onClick(View v)
	{
		ListBoxItemView currentView = (ListBoxItemView) v;
		if (currentView.getDisabled()) {
			return;
		}
		if (mSelectView != null) {
			// In multi-select the previous view keeps its check and only loses its pressed look.
			if (!mDialog.isMulSel()) {
				mSelectView.setIsChecked(false);
				mSelectView.setIsPressed(false);
			} else
				mSelectView.setIsPressed(false);

            mSelectView.invalidate();
		}
		mSelectId = currentView.getId();
		mSelectView = currentView;
		if (mDialog.isMulSel()) {
			if (mSelectView.getIsChecked()) {
				mSelectView.setIsChecked(false);
				mSelectView.setIsPressed(false);
			} else {
				mSelectView.setIsChecked(true);
				mSelectView.setIsPressed(true);
			}
		} else {
			mSelectView.setIsChecked(true);
			mSelectView.setIsPressed(true);
		}
		mSelectView.invalidate();
		mDialog.setSelectedItem(mSelectId);

		// Dismissal depends on the item's own isMul(), not on the dialog's isMulSel().
		if (!currentView.isMul()) {
			mDialog.dismiss();
		}
	}
	
	public void setSelect(int selectid, ListBoxItemView selectView) {
		mSelectId = selectid;
		mSelectView = selectView;
	}
}
