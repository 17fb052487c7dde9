/*
 * Backs the language selection list. It asks the language manager for the available languages,
 * turns each returned string into a LanguageItem of fixed row height and shows them. A tapped
 * language is reported to the owning LanguagePage. Registration happens in the constructor, and
 * release detaches the adapter from the language manager again. The items field is assigned only
 * inside the Runnable posted to the main-looper handler.
 */
package com.tencent.mtt.external.celltick.language;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.manager.SettingManager;
import com.tencent.mtt.external.celltick.callback.OnLanguagesLoadedListener;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;

import java.util.ArrayList;

public class LanguageListAdapter extends EditableRecyclerAdapter implements OnLanguagesLoadedListener,  EditableRecyclerAdapter.ItemListener
{
    LanguagePage page;
    Context context;

    /**
     * Null until the first successful load, which is why onItemClick checks it before indexing.
     */
    private ArrayList<Item> items = null;

    protected SettingManager settingManager;
    Handler handler = new Handler(Looper.getMainLooper());

    public LanguageListAdapter(LanguagePage page)
    {
        super(page);

        this.page = page;
        context = page.getContext();
        settingManager = SettingManager.getInstance();

        registerListeners();
    }

    /**
     * The adapter listens to its own item clicks and to the language manager, then asks for the
     * list. The result arrives in onLanguagesLoaded.
     */
    private void registerListeners() {
        this.setItemListener(this);
        BrowserEngineManager.getInstance().getLanguageManager().addListener(this);
        BrowserEngineManager.getInstance().getLanguageManager().requestLanguages(null, null, 0);
    }

    @Override
    public void onItemClick(View view, int pos, EditableViewHolder viewHolder)
    {
        // Positions outside the current list, and clicks before any list has loaded, are ignored.
        // The chosen language goes out in a Bundle under "language" with result code 1. Code 1 is
        // the one LanguageSettingController.onResult answers by pushing a LanguageListView.
        if(items != null && pos >= 0 && pos < items.size())
        {
            Item item = items.get(pos);
            if(item != null && item instanceof LanguageItem)
            {
                Bundle b = new Bundle();
                b.putString("language",((LanguageItem) item).getLanguage());

                if(page != null)
                {
                    page.dispatchResult(1,b);
                }
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int pos, EditableViewHolder viewHolder) {

    }

    @Override
    public void onItemSwiped(View view, int pos, boolean isSwipe) {

    }

    /**
     * Swiping is disabled for every row.
     */
    @Override
    public boolean canSwipe(View swipView, int pos)
    {
        return false;
    }

    @Override
    public void onLanguagesLoaded(final ArrayList<String> langList , boolean success, int statusCode)
    {
        // A failed load, a nonzero status code, a null list or an empty list leaves the current
        // items untouched. For a list of three names, three items are built here, each with its
        // height set, and then swapped in together.
        if(statusCode==0 && success && langList != null && langList.size() > 0)
        {
            final ArrayList<Item> newItems = new ArrayList<Item>();

            for (String language : langList)
            {
                LanguageItem item = new LanguageItem(language);
                item.refreshItemHeight();
                newItems.add(item);

            }

            // The list is replaced and refreshed on the main thread
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    items = newItems;
                    setItems(items);
                    refreshList();
                }
            });
        }
    }

    @Override
    public EditableViewHolder onCreateItemHolder(ViewGroup viewGroup, int index)
    {
        EditableViewHolder viewHolder = new EditableViewHolder();
        // Every holder gets a LanguageItemView, which onBindItemHolder relies on when it casts
        // contentView.
        LanguageItemView itemView = new LanguageItemView(context, 100, 101, settingManager);
        viewHolder.contentView = itemView;

        return viewHolder;
    }

    @Override
    public void onBindItemHolder(EditableViewHolder viewHolder, int pos, int realPos)
    {
        super.onBindItemHolder(viewHolder, pos, realPos);
        Item item = getItem(pos);
        if(item instanceof LanguageItem)
        {
            ((LanguageItemView)viewHolder.contentView).setTitle(((LanguageItem) item).getLanguage());
        }
    }


    /**
     * Removes the language manager listener added in registerListeners.
     */
    public void release(){
        BrowserEngineManager.getInstance().getLanguageManager().removeListener(this);
    }

    public class LanguageItem extends Item
    {
        private String language;

        public LanguageItem(String language)
        {
            this.language = language;
        }

        /**
         * Sets the height to the setting row dimension and returns true only when that differs
         * from the previous height.
         */
        public boolean refreshItemHeight()
        {
            boolean isChanged = false;
            int oldHeight = height;
            height = ResourceUtils.getDimension(R.dimen.setting_item_height);
            isChanged = oldHeight != height;
            return isChanged;
        }
        public String getLanguage(){
            return language;
        }

    }

}
