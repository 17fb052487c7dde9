/*
 * Lays out a vertical suggestion row: a weighted inner container for subclass content sits above a
 * one-pixel divider that starts hidden. A caller binds a SearchItem, which makes the subclass
 * redraw through updateViews. The caller may also set the query, an action view and a
 * ClickListener, and resetState clears the row so it can be reused. onClick forwards to the
 * listener only when the clicked view is the row itself or the action view, and never for items
 * whose itemType is 4.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;

/**
 * Base row for one suggestion. Children passed to addView go into an inner container above a
 * divider, and subclasses fill the row in updateViews.
 */
public abstract class SuggestItemView extends ThemeLinearLayout implements View.OnClickListener {
	SearchItem item;
	public interface ClickListener{
		public void onItemClick(SuggestItemView item);
		public void onActionClick(SuggestItemView item);
	}
	public ClickListener listener;
	String query;
	public SuggestItemView(Context context) {
		super(context);

		// On tablets the row gets the list background colour; elsewhere it is transparent.
		if (DeviceUtils.isPad())
		{
    		setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.search_frame_list_bkg));
		}
		else
		{
			setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.transparent));
		}
		this.setOrientation(LinearLayout.VERTICAL);
		initViews();
	}

	private ThemeLinearLayout container;
	private ThemeView divider;
	private View actionView;

	public final String defaultTitle = SkinUtils.getString2(R.string.no_title);
	public int titleHighlightColor = com.tencent.mtt.R.color.theme_search_item_title_hight_light_color;
	public int urlHighlightColor = com.tencent.mtt.R.color.common_inputlist_url_highlight;

	private void initViews(){

		container = new ThemeLinearLayout(getContext());
		// A height of 0 with weight 1 lets the container take all the height the divider leaves
		// free.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		p.weight = 1;
		// super.addView is required here because this class's own addView redirects into
		// container, which would try to add the container to itself.
		super.addView(container, p );
		
		
		divider = new ThemeView(getContext());
		divider.setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line));
		p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		p.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_left_margin);
		super.addView(divider, p);
		
		this.divider.setVisibility(View.GONE);
	}
	
	@Override
	public void addView(View child) {
		container.addView(child);
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		container.addView(child, params);
	}
	
	
	@Override
	public void onClick(View view) {
		// A click does nothing when there is no listener, when no item is bound, or when the
		// item's itemType is 4. Clicks from any view other than the row and the action view are
		// ignored.
		if (listener != null && item != null && item.itemType != 4){
			
			if (view == this){
				listener.onItemClick(this);
			}else if( view == this.actionView){
				listener.onActionClick(this);
			}
		}
	}
	
	/**
	 * Rebinding calls updateViews at once, so the subclass redraws for the new item.
	 */
	public void bind(SearchItem item){
		this.item = item;
		updateViews();
	}
	
	/** Back to an empty row, before it is bound again. */
	public void resetState(){
		this.item = null;
		this.query = null;
		setPressed(false);
		setSelected(false);
	}

	public void setQuery(String query){
		this.query = query;
	}
	/**
	 * The row registers itself as the action view's click listener, so onClick can tell the two
	 * apart by identity.
	 */
	void setActionView(View actionBtnView) {
		this.actionView = actionBtnView;
		this.actionView.setOnClickListener(this);
	}
	public void setListener(ClickListener listener) {
		this.listener = listener;	
	}
	
	/**
	 * resetState does not hide the divider again, so a reused row keeps it once it has been shown.
	 */
	public void showDivider(){
		this.divider.setVisibility(View.VISIBLE);
	}

	abstract void updateViews();

}
