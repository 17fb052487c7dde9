/*
 * Fills a recycler list with the language names of one group. When it is built, the adapter
 * registers with the language manager from BrowserEngineManager and asks for that group. The
 * answer arrives on a background thread in onLanguagesLoaded, which builds the items there and
 * posts the swap to the main thread. A click looks up the code for the chosen name and either
 * opens a change dialog or, when the code matches the current locale, shows a toast. onDestroy
 * must be called to unregister.
 */
package com.tencent.mtt.external.celltick.language;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.style.SettingItemStyle;
import com.tencent.mtt.external.celltick.config.LocaleManager;
import com.tencent.mtt.external.celltick.callback.OnLanguagesLoadedListener;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;

import java.util.ArrayList;

public class LanguageAdapter extends EditableRecyclerAdapter implements OnLanguagesLoadedListener,EditableRecyclerAdapter.ItemListener {
	private ArrayList<ItemData> listData;
	Context context;
	protected SettingItemStyle settingsManager;
	LanguageListView owner;
	Handler mainHandler = new Handler(Looper.getMainLooper());
	String language;

	public LanguageAdapter(LanguageListView owner,String language) {
		super(owner);
		this.language = language;
		listData = null;
		this.owner = owner;
		context = owner.getContext();
		settingsManager = SettingItemStyle.getInstance();
		init();
	}

	/**
	 * The listener is added before the request, so the background answer cannot arrive before the
	 * adapter is registered.
	 */
	private void init() {
		setItemListener(this);
		BrowserEngineManager.getInstance().getLanguageManager().addListener(this);
		BrowserEngineManager.getInstance().getLanguageManager().requestLanguages(language, null, 1);
	}

	@Override
	public void onItemClick(View view, int pos, EditableViewHolder cv) {
		if (listData != null && pos >= 0 && pos < listData.size()) {
			ItemData listItem = listData.get(pos);
			if (listItem != null && listItem instanceof LanguageItem) {
				String targetLanguage = ((LanguageItem)listItem).getLanguage();
				String currentLocale = LocaleManager.getInstance().getCurrentLocale();
				// The list's group is passed as the group name. When the pair has no entry, the
				// manager returns the current locale, so the comparison below matches and the
				// toast is shown.
				String targetLocale = BrowserEngineManager.getInstance().getLanguageManager().lookupLanguageCode(language, targetLanguage);
				if(targetLocale != null && !targetLocale.equals(currentLocale)){
					LanguageChangeDialog dialog = new LanguageChangeDialog(targetLocale,language);
					dialog.showDialog();
				}else{
					ToastUtils.show(R.string.setting_language_tip_same, 0);
				}
			}
		}
	}

	@Override
	public void onItemEditClick(View view, int pos, EditableViewHolder cv) {

	}

	@Override
	public void onItemCheckChanged(View view, int pos, boolean arg2) {

	}

	@Override
	public boolean onItemLongClick(View view, int pos) {

		return false;
	}

	@Override
	public void onLanguagesLoaded(ArrayList<String> languages, boolean arg1,
			int loadType) {
		// Only successful answers to a group request are used; an all-groups answer or a failure
		// leaves the current list as it is.
		if(loadType == 1 && arg1 && languages != null && languages.size() > 0){
			final ArrayList<ItemData> newData = new ArrayList<ItemData>();
			for(String string : languages){
				LanguageItem item2 = new LanguageItem(string);
				item2.updateHeight();
				newData.add(item2);
			}

			// The items are built on the calling background thread, but the adapter's list is
			// replaced only on the main looper.
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					listData = newData;
					setItems(listData);
					refreshItems();
				}
			});
		}
	}

	@Override
	public EditableViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		EditableViewHolder holder = new EditableViewHolder();
		// Arguments 103 and 101 make each row draw its title left-aligned with no arrow, plus a
		// bottom divider (see LanguageItemView.setup).
		holder.contentView = new LanguageItemView(context,103,101, settingsManager);
		return holder;
	}

	@Override
	public void onBindViewHolder(EditableViewHolder holder, int position, int type) {
		super.onBindViewHolder(holder, position, type);
		ItemData data = getItemData(position);
		if(data != null){
			if (data instanceof LanguageItem) {
				((LanguageItemView)holder.contentView).setTitle(((LanguageItem)data).getLanguage());
			}
		}
	}
	
	
	public class LanguageItem extends ItemData{
		private String language;
		public LanguageItem(String language) {
			this.language = language;
		}
		
		/**
		 * Refreshes the inherited height h from the setting item dimension and reports whether it
		 * changed.
		 */
		public boolean updateHeight() {
            int oldHeight = h ;
            h = ResourceUtils.getDimension(R.dimen.setting_item_height);
            return oldHeight != h;
        }
		
		public String getLanguage(){
			return language;
		}
	}
	
	
	/**
	 * Without this call, the manager keeps the adapter in its listener list and goes on calling
	 * it.
	 */
	public void onDestroy(){
		BrowserEngineManager.getInstance().getLanguageManager().removeListener(this);
	}
}
