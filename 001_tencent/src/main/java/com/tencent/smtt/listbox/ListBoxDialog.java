/*
 * Shows a web view's option list as a centered, dimmed dialog of item views inside a MenuView, and
 * sends the user's choice back to the WebViewClassic when the dialog closes. The caller builds the
 * dialog, then calls setSelectBoxPos to fix the item height and addItems to create one
 * ListBoxItemView per option with a background for its position. computeListBoxPos then sizes the
 * window from the screen size, the item height and the item count, so it must run after those two
 * calls, and show scrolls the menu before displaying it. A ListBoxItemViewClickListener shared by
 * all items records the selection in the dialog, and onDismiss reports either the single selected
 * index or an array of checked flags.
 */
package com.tencent.smtt.listbox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.smtt.util.StringUtil;
import com.tencent.smtt.webkit.SmttResource;
import com.tencent.smtt.webkit.WebViewClassic;

import java.util.ArrayList;

public class ListBoxDialog extends Dialog implements
DialogInterface.OnDismissListener
{
	/**
	 * Only a default: the constructor replaces it with the requested size scaled by the display's
	 * scaledDensity.
	 */
	protected int mFontSize = 16;
	protected int mFontColor = 0xffff0000;

	/** 多选项 */
	private boolean mMultiSelect = false;
	
	int xSelectPos, ySelectPos;    //方框真实左上角位置
	int xPos, yPos;                //list box界面左上角位置  
	int mWidth, mHeight;           //list box界面高宽
	int mSelectBoxWidth, mSelectBoxHeight;  //方框真实宽高
	/**
	 * These arrays are set by addItems and used by reference, indexed by option position;
	 * arrChecked and arrEnables must be at least as long as arrSelectValue.
	 */
	String []arrSelectValue;
	boolean []arrSelected;
	boolean []arrChecked;
	boolean[] arrEnables;
	/**
	 * Index of the chosen option, set by addItems for checked options and by the click listener on
	 * each tap; onDismiss sends it back in single-select mode.
	 */
	private int mSelectedItemId;
	private WebViewClassic mWebViewClassic;
	/**
	 * mDisplayItemCount is the number of rows the window shows, worked out in adjustSelectBoxYPos;
	 * mItemCount only changes through setSelectItemCount.
	 */
	private int mDisplayItemCount = 0, mItemCount = 0;
	int mDisplayHeight;
	boolean mNightMode = false;  // 是否是夜间模式
	/**
	 * Set to true in the constructor, which makes addItems pick the 2px background set.
	 */
	private boolean m_itemHeightmorethan30;
	/**
	 * Row content height in pixels, without padding; getItemTotalHeight and adjustSelectBoxYPos
	 * add the top and bottom padding to it.
	 */
	int mItemHeight;
	int mItemHeightPaddingLeft = 8;
	int mItemHeightPaddingRight = 8;
	int mItemHeightPaddingTop = 2;
	int mItemHeightPaddingBottom = 2;
	int mScrollTo = 0;
	private Window mWindow;
	private MenuView mMenuView;
	/**
	 * Field initializers run after the Dialog constructor returns, so getContext() already has the
	 * dialog's context here.
	 */
	private Context mContext = this.getContext();
	
	/**
	 * Sixteen shared backgrounds, one per row position (first, middle, last, single), border
	 * thickness and day or night mode, loaded once when the class initializes; addItems reloads
	 * any that are still null and stores the result back.
	 */
	static Drawable drawable_first_2px_bg_day = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_first_2px_bg_day");
	static Drawable drawable_mid_2px_bg_day = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_mid_2px_bg_day");
	static Drawable drawable_last_2px_bg_day = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_last_2px_bg_day");
	static Drawable drawable_single_2px_bg_day = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_single_2px_bg_day");
	
	static Drawable drawable_first_2px_bg_night = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_first_2px_bg_night");
	static Drawable drawable_mid_2px_bg_night = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_mid_2px_bg_night");
	static Drawable drawable_last_2px_bg_night = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_last_2px_bg_night");
	static Drawable drawable_single_2px_bg_night = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_single_2px_bg_night");
	
	
	static Drawable drawable_first_1px_bg_day = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_first_1px_bg_day");
	static Drawable drawable_mid_1px_bg_day = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_mid_1px_bg_day");
	static Drawable drawable_last_1px_bg_day = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_last_1px_bg_day");
	static Drawable drawable_single_1px_bg_day = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_single_1px_bg_day");

	static Drawable drawable_first_1px_bg_night = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_first_1px_bg_night");
	static Drawable drawable_mid_1px_bg_night = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_mid_1px_bg_night");
	static Drawable drawable_last_1px_bg_night = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_last_1px_bg_night");
	static Drawable drawable_single_1px_bg_night = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
			"x5_word_single_1px_bg_night");
	
	public MenuView getMenuView()
	{
		return mMenuView;
	}
	
	/**
	 * @return the mDisplayItemCount
	 */
	public int getDisplayItemCount() {
		return mDisplayItemCount;
	}
	
	public int getItemPaddingTop() {
		return mItemHeightPaddingTop;
	}
	
	/**
	 * @return the mItemHeightPaddingBottom
	 */
	public int getItemPaddingBottom() {
		return mItemHeightPaddingBottom;
	}


	/**
	 * @return the mItemHeightPaddingLeft
	 */
	public int getItemPaddingLeft() {
		return mItemHeightPaddingLeft;
	}

	/**
	 * @return the mItemHeightPaddingRight
	 */
	public int getItemPaddingRight() {
		return mItemHeightPaddingRight;
	}
		
	public boolean isNightMode()
	{
		return mNightMode;
	}
	
	public boolean isHeigher()
	{
		return this.m_itemHeightmorethan30;
	}
	
	public int getTotalHeight()
	{
		return mHeight;
	}
	
	public int getDisplayHeight()
	{
		return mDisplayHeight;
	}
	
	public int getScrollTo()
	{
		return mScrollTo;
	}
	
	public int getHeight()
	{
		return mHeight;
	}
	
	public int getWidth()
	{
		return mWidth;
	}
	
	public int getItemHeight()
	{
		return mItemHeight;
	}

	/**
	 * Full row height; for example 108 px of content plus 2 px top and 2 px bottom padding gives
	 * 112.
	 */
	public int getItemTotalHeight()
	{
		return mItemHeight + mItemHeightPaddingTop + mItemHeightPaddingBottom;
	}
	
	public void setSelectItemCount(int count)
	{
		mItemCount = count;
	}
	
	public void setSelectedItem(int selectedItemId) {
		this.mSelectedItemId = selectedItemId;
	}

	public int getSelectedItem() {
		return mSelectedItemId;
	}

	/**
	 * @return 返回 mMultiSelect。
	 */
	public boolean isMulSel() {
		return mMultiSelect;
	}

	public ListBoxDialog(Context context,int itemHeight, boolean nightMode, boolean multiSelect, 
			WebViewClassic wb, int fontsize)
	{
		// The window setup below turns off animations, centers the window and dims what is behind
		// it to half strength, writing dimAmount directly on releases before Ice Cream Sandwich.
		super(context, SmttResource.loadIdentifierResource("x5_MttFuncWindowTheme", "style"));
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
        mWindow = this.getWindow();
		
        mWindow.setWindowAnimations(0);
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        mWindow.setGravity(Gravity.CENTER);
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        mWindow.setDimAmount(0.5f);
		} else {
			mWindow.getAttributes().dimAmount = 0.5f;
		}

        mWebViewClassic = wb;

		float scaleDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// For example fontsize 16 at scaledDensity 2.0 becomes 32 px; the cast truncates any
		// fraction.
		mFontSize = (int) (fontsize * scaleDensity);
		mNightMode = nightMode;
		mMultiSelect = multiSelect;

		m_itemHeightmorethan30=true;
		// The three-argument MenuView constructor is tried first; if it throws, the two-argument
		// one is used instead.
		try {
			mMenuView = new MenuView(getContext(), this, null);
		} catch (Exception e) {
			e.printStackTrace();
			mMenuView = new MenuView(getContext(), this);
		}
		mMenuView.setHorizontalFadingEdgeEnabled(false);
		mMenuView.setVerticalFadingEdgeEnabled(false);
		mMenuView.setPadding(0, 0, 0, 0);
		setContentView(mMenuView);
		
        ViewGroup p = (ViewGroup)mMenuView.getParent();
        //防止contentview重写了padding
        p.setPadding(0,0,0,0);
		// The window takes the MenuView's background drawable as its own.
		mWindow.setBackgroundDrawable(mMenuView.getBackground());
		setCanceledOnTouchOutside(true);
        // The dialog listens to its own dismissal, so closing it by a tap on an item, a touch
        // outside or a cancel always reaches onDismiss and replies to the web view.
        setOnDismissListener(this);
	}
	
	/**
	 * Stores the select box geometry; the itemHeight argument is replaced right away, and
	 * ySelectPos is later reset to 0 by adjustSelectBoxYPos.
	 */
	public void setSelectBoxPos(int xPos, int yPos, int width, int selectBoxHeight, int itemHeight)
	{
		xSelectPos = xPos;
		ySelectPos = yPos;
		mSelectBoxWidth = width;
		mSelectBoxHeight = selectBoxHeight;
		mItemHeight = itemHeight;
		// the item height is always a fixed 36dp, whatever the page passes
		mItemHeight = DpToPx(mContext, 36);
	}
	
	/**
	 * Uses density rather than scaledDensity and truncates, so 36 dp is 108 px at density 3.0 and
	 * 54 px at density 1.5.
	 */
	public static int DpToPx(Context context, int DpUnit) {
		float scaleDensity = context.getResources().getDisplayMetrics().density;
		return ((int) (DpUnit * scaleDensity));
	}
	
	/**
	 * Builds one item view per entry of values; a textIndent below 0 or above 20 is replaced by 6.
	 */
	public void addItems(String []values,boolean []checked,boolean[] enables,int textIndent)
	{
		arrSelectValue = values;
		arrEnables = enables;
		arrChecked = checked;
		Drawable drawable_first = null ,drawable_mid = null, drawable_last = null, drawable_single = null;
		if (textIndent < 0 || textIndent > 20)
			textIndent = 6;
		
		// For each of the four positions the cached drawable is used if present, otherwise it is
		// loaded and cached; an exception is only printed, leaving any drawable not yet assigned
		// as null.
		try
		{
			if(this.isHeigher())
			{
				if(!isNightMode())
				{
					if(drawable_first_2px_bg_day!=null)
					{
						drawable_first = drawable_first_2px_bg_day;
					}
					else
					{
						drawable_first = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_first_2px_bg_day");
						drawable_first_2px_bg_day = drawable_first;
					}
					if(drawable_mid_2px_bg_day!=null)
					{
						drawable_mid = drawable_mid_2px_bg_day;
					}
					else
					{
						drawable_mid = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_mid_2px_bg_day");
						drawable_mid_2px_bg_day = drawable_mid;
					}
					if(drawable_last_2px_bg_day!=null)
					{
						drawable_last = drawable_last_2px_bg_day;
					}
					else
					{
						drawable_last = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_last_2px_bg_day");
						drawable_last_2px_bg_day = drawable_last;
					}
					if(drawable_single_2px_bg_day!=null)
					{
						drawable_single = drawable_single_2px_bg_day;
					}
					else
					{
						drawable_single = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_single_2px_bg_day");
						drawable_single_2px_bg_day = drawable_single;
					}
				}
				else
				{
					if(drawable_first_2px_bg_night!=null)
					{
						drawable_first = drawable_first_2px_bg_night;
					}
					else
					{
						drawable_first = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_first_2px_bg_night");
						drawable_first_2px_bg_night =drawable_first;
					}
					if(drawable_mid_2px_bg_night!=null)
					{
						drawable_mid = drawable_mid_2px_bg_night;
					}
					else
					{
						drawable_mid = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_mid_2px_bg_night");
						drawable_mid_2px_bg_night = drawable_mid;
					}
					if(drawable_last_2px_bg_night!=null)
					{
						drawable_last = drawable_last_2px_bg_night;
					}
					else
					{
						drawable_last = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_last_2px_bg_night");
						drawable_last_2px_bg_night = drawable_last;
					}
					if(drawable_single_2px_bg_night!=null)
					{
						drawable_single = drawable_single_2px_bg_night;
					}
					else
					{
						drawable_single = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_single_2px_bg_night");
						drawable_single_2px_bg_night = drawable_single;
					}
				}
			}
			else
			{
				if(!isNightMode())
				{
					if(drawable_first_1px_bg_day!=null)
					{
						drawable_first = drawable_first_1px_bg_day;
					}
					else
					{
						drawable_first = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_first_1px_bg_day");
						drawable_first_1px_bg_day =drawable_first;
					}
					if(drawable_mid_1px_bg_day!=null)
					{
						drawable_mid = drawable_mid_1px_bg_day;
					}
					else
					{
						drawable_mid = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_mid_1px_bg_day");
						drawable_mid_1px_bg_day = drawable_mid;
					}
					if(drawable_last_1px_bg_day!=null)
					{
						drawable_last = drawable_last_1px_bg_day;
					}
					else
					{
						drawable_last = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_last_1px_bg_day");
						drawable_last_1px_bg_day =drawable_last;
					}
					if(drawable_single_1px_bg_day!=null)
					{
						drawable_single = drawable_single_1px_bg_day;
					}
					else
					{
						 drawable_single = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_single_1px_bg_day");
						 drawable_single_1px_bg_day =drawable_single;
					}
				}
				else
				{
					if(drawable_first_1px_bg_night!=null)
					{
						drawable_first = drawable_first_1px_bg_night;
					}
					else
					{
						 drawable_first = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_first_1px_bg_night");
						 drawable_first_1px_bg_night = drawable_first;
					}
					if(drawable_mid_1px_bg_night!=null)
					{
						drawable_mid = drawable_mid_1px_bg_night;
					}
					else
					{
						drawable_mid = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_mid_1px_bg_night");
						drawable_mid_1px_bg_night = drawable_mid;
					}
					if(drawable_last_1px_bg_night!=null)
					{
						drawable_last = drawable_last_1px_bg_night;
					}
					else
					{
						drawable_last = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_last_1px_bg_night");
						drawable_last_1px_bg_night = drawable_last;
					}
					if(drawable_single_1px_bg_night!=null)
					{
						drawable_single = drawable_single_1px_bg_night;
					}
					else
					{
						drawable_single = NinePatchUtils.createListboxDrawable(SmttResource.getResourceContext(),
								"x5_word_single_1px_bg_night");
						drawable_single_1px_bg_night = drawable_single;
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// One listener serves every item so it can remember which view was last selected.
		ListBoxItemViewClickListener listener = new ListBoxItemViewClickListener(this); 
		// The loop length comes from values, so a shorter checked or enables array throws
		// ArrayIndexOutOfBoundsException.
		for(int index = 0; index < arrSelectValue.length; index++)
		{
			ListBoxItemView listboxitem = new ListBoxItemView(mContext, values[index],
					arrChecked[index], arrEnables[index], mMultiSelect, index, mFontSize);
			
			listboxitem.setOnClickListener(listener);
			listboxitem.setTextIndent(textIndent);
			
			listboxitem.setContentMargin(mItemHeightPaddingLeft, mItemHeightPaddingTop,
					mItemHeightPaddingRight, mItemHeightPaddingBottom);

			// Background by position: a single item gets the single drawable; otherwise the first
			// row gets first, the last row gets last and every other row gets mid, so three items
			// get first, mid, last.
			if (arrSelectValue.length == 1) {
				listboxitem.setBgDrawable(drawable_single, drawable_single);
			} else if (index == 0) {
				listboxitem.setBgDrawable(drawable_first, drawable_first);
			} else if (index == arrSelectValue.length - 1) {
				listboxitem.setBgDrawable(drawable_last, drawable_last);
			} else {
				listboxitem.setBgDrawable(drawable_mid, drawable_mid);
			}
			
			// If several options are checked, the last checked one ends up as both the selected
			// index and the listener's current view.
			if(arrChecked[index])
				this.setSelectedItem(index);
			
			if (arrChecked[index])
				listener.setSelect(index, listboxitem);
			mMenuView.addItem(listboxitem);
		}
	}
	
	/**
	 * The width and display height must be computed before setWindowSize copies them into the
	 * window attributes, and the menu is laid out last.
	 */
	public void computeListBoxPos()
	{
		adjustSelectBoxXPos();
		adjustSelectBoxYPos();

		setWindowSize();
		mMenuView.layout();
	}
		
	/**
	 * In multi-select mode every item's checked state goes back as a boolean array; otherwise only
	 * the selected index is sent.
	 */
	public void onDismiss(DialogInterface dialog) {
		if (isMulSel()) {
			ArrayList<ListBoxItemView> listBoxItemViewList = mMenuView
					.getItemList();
			int itemCount = listBoxItemViewList.size();

			boolean[] checked = new boolean[itemCount];
			for(int i = 0 ; i < itemCount;i++)
				checked[i] = false;
			
			for (int index = 0; index < itemCount; index++) {
				ListBoxItemView listBoxItemView = listBoxItemViewList
						.get(index);

				if (listBoxItemView.getIsChecked()) {
					// The flag is stored at the view's id rather than its list position.
					checked[listBoxItemView.getId()] = true;
				}
				
			}

			mWebViewClassic.replyMultiListBox(itemCount, checked);
		} else
			mWebViewClassic.replyListBox(getSelectedItem());

	}
	
	/**
	 * Measures the widest label at the current font size plus left and right padding, raised to
	 * the select box width if that is wider; the window width is then set from the screen alone,
	 * for example 756 px on a 1080 px wide screen.
	 */
	private void adjustSelectBoxXPos()
	{
		int itemPadding = getItemPaddingLeft() + getItemPaddingRight();

		int maxActWidth = 0;
		if (null != arrSelectValue) {
			for (int i = 0; i < arrSelectValue.length; i++) {
				int itemlength = StringUtil.getStringWidth(arrSelectValue[i], getFontSize());
				if (itemlength > maxActWidth)
					maxActWidth = itemlength;
			}
		}
		int canvasWidth = GdiMeasureImpl.getScreenWidth(mContext);
		maxActWidth += itemPadding;

		if (mSelectBoxWidth >= maxActWidth) {
			maxActWidth = mSelectBoxWidth;
		}		

		// the measured width is not used; the list always takes 70% of the screen width
		xPos = 0;
		mWidth = (int) (canvasWidth * 0.7);
	}
	
	/**
	 * Rows shown are 90% of the screen height divided by the full row height, capped at the item
	 * count and at 9. With a 1920 px screen and 112 px rows: 1728 / 112 = 15 rows, so 20 items
	 * show 9 rows (1008 px) and 4 items show 4 rows (448 px). If the row height is 0 or there is
	 * no item list, the method returns and earlier values stay.
	 */
	private void adjustSelectBoxYPos() {
		int itemPadding = mItemHeightPaddingBottom + mItemHeightPaddingTop;

		int itemTotalHeight = mItemHeight + itemPadding;
		if (itemTotalHeight == 0 || mMenuView.getItemList() == null)
			return;
		int maxDisplayPosY = (int) (GdiMeasureImpl.getScreenHeight(mContext) * 0.9);

		int len = mMenuView.getItemList().size();
		ySelectPos = 0;

		mDisplayItemCount = maxDisplayPosY / (itemTotalHeight);
		if (mDisplayItemCount > len) {
			mDisplayItemCount = len;
		}

		mDisplayItemCount = mDisplayItemCount > 9 ? 9 : mDisplayItemCount;

		mDisplayHeight = mDisplayItemCount * itemTotalHeight;
	}
	
	@Override
	public void show() {
		// The menu is scrolled before the dialog becomes visible.
		mMenuView.ScrollToRightPos();
		
		super.show();
	}

	int getFontSize() {
		return mFontSize;
	}
	
	/**
	 * Copies the computed width and visible height into the window; x and y are offsets from the
	 * centered position.
	 */
	private void setWindowSize()
	{
		WindowManager.LayoutParams wl = mWindow.getAttributes();

	       wl.width = mWidth;
		   wl.height = mDisplayHeight;			
		wl.x = xPos;
		wl.y = yPos;
		mWindow.setGravity(Gravity.CENTER);

		mWindow.setAttributes(wl);
	}
}
