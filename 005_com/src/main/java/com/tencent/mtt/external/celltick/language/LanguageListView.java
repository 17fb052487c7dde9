/*
 * Recycler list of the language names in one group, driven by LanguageAdapter. The group comes
 * from the "language" entry of the Bundle or, when there is no Bundle, from LocaleManager's
 * language code. onComplete and refresh both unregister the adapter from the language manager,
 * after which the list no longer receives language answers.
 */
package com.tencent.mtt.external.celltick.language;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.WindowController;
import com.tencent.mtt.external.celltick.config.LocaleManager;
import com.tencent.mtt.external.celltick.callback.OnDoneListener;
import com.tencent.mtt.external.celltick.callback.OnResultListener;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

public class LanguageListView extends EditableRecyclerView implements OnDoneListener{

	private LanguageAdapter adapter = null;
	private OnResultListener listener;
	private WindowController functionWindow;
	private String language;
	public LanguageListView(Context context, WindowController windowController, Bundle data) {
		super(context);
		functionWindow = windowController;
		if(data != null){
			// Bundle.getString gives null when the key is absent; the adapter then requests group
			// null, the manager answers with a failure, and the list stays empty.
			language = data.getString("language");
		}else{
			language = LocaleManager.getInstance().getLanguageCode();
		}
		adapter = new LanguageAdapter(this,language);
		setItemClickable(true);
		setEditMode(defaultEditMode);
		setDragEnabled(false);
		setOverScrollEnabled(true);
		setVerticalScrollBarEnabled(false);
		setItemDividerEnabled(true);
		setAdapter(adapter);
	}
	
	public void setListener(OnResultListener listener){
		this.listener = listener;		
	}

	@Override
	public void onComplete() {
		if(adapter != null){
			adapter.onDestroy();
		}
	}
	
	public void refresh(){
		if(adapter != null){
			adapter.onDestroy();
		}
	}
	

}
