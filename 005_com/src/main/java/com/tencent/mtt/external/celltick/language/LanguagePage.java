/*
 * Recycler page set up like LanguageListView but backed by LanguageListAdapter, with an
 * OnResultListener for passing results out. onComplete and refresh both call release on the
 * adapter.
 */
package com.tencent.mtt.external.celltick.language;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.WindowController;
import com.tencent.mtt.external.celltick.callback.OnDoneListener;
import com.tencent.mtt.external.celltick.callback.OnResultListener;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

public class LanguagePage extends EditableRecyclerView implements OnDoneListener{

	private LanguageListAdapter page = null;
	private OnResultListener listener;
	private WindowController functionWindow;
	public LanguagePage(Context context, WindowController windowController) {
		super(context);
		functionWindow = windowController;
		page = new LanguageListAdapter(this);
		setItemClickable(true);
		setEditMode(defaultEditMode);
		setDragEnabled(false);
		setOverScrollEnabled(true);
		setVerticalScrollBarEnabled(false);
		setItemDividerEnabled(true);
		setAdapter(page);
	}
	
	public void setListener(OnResultListener listener){
		this.listener = listener;		
	}
	
	/**
	 * Forwards to the listener set through setListener; with none set, the result is dropped.
	 */
	public void dispatchResult(int type,Bundle data){
		if(listener != null){
			listener.onResult(type, data);
		}
	}
	
	public void refresh(){
		if(page != null){
			page.release();
		}
	}

	@Override
	public void onComplete() {
		if(page != null){
			page.release();
		}
	}
}
