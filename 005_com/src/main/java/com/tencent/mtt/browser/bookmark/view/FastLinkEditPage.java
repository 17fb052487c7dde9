/*
 * Page for entering a fast link from a title and a URL, built into pageView and window from
 * BookmarkEditPage2. setupViews adds the two edit boxes with a divider between them and links them
 * so the next-input action cycles between them. Half a second later it focuses the title and opens
 * the keyboard. getContainerStyle shows the save button only when computeChecked finds both fields
 * non-empty, and a save click runs checkInput before finishInput.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionContainer.ContainerStyle;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.base.EditBox;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;

public class FastLinkEditPage extends BookmarkEditPage2 implements View.OnClickListener{

	EditBox titleInput;
	
	EditBox urlInput;
	
	/**
	 * Message 0 focuses the title box and opens the soft keyboard; setupViews posts it with a 500
	 * ms delay.
	 */
	Handler focusHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(null != titleInput)
				{
					titleInput.requestFocus();
					titleInput.showSoftInput();
				}
				break;
			default:
				break;
			}
		}
	};
	
		
	public FastLinkEditPage(Context context, BookmarkController controller,
			FunctionWindow2 window, Bookmark bookmark, Bookmark parent) {
		super(context, controller, window, bookmark, parent);
		setupViews();
	}

		
	public void setupViews()
	{			
		titleInput = createEditBox();
		// Reuses the params made by createEditBox, so that call must give
		// LinearLayout.LayoutParams for this cast to hold.
		LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleInput.getLayoutParams();
		titleParams.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.func_page_margin_top);
		titleInput.setHintText(R.string.edit_bookmark_name_hit_text);
		pageView.addView(titleInput);		
			
		ThemeView line = new ThemeView(context);
		// A one-pixel divider, indented on the left by the list item padding.
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		lineParams.leftMargin = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_hor_padding);
		line.setLayoutParams(lineParams);
		line.setBackgroundIds(BackgroundBase.NONE, com.tencent.mtt.R.color.theme_common_color_d4);
		pageView.addView(line);
		
		urlInput =  createEditBox();
		urlInput.setHintText(R.string.edit_bookmark_url_hit_text);
		//setdefault input mode for IME
		urlInput.setInputType(BookmarkHistoryItemView.URL_INPUT_TYPE);
		// no length limit for the URL
		urlInput.setMaxLength(0);
		pageView.addView(urlInput);					
		
		// Each box names the other as next, so the next action goes from title to URL and from URL
		// back to title.
		titleInput.setNextInput(urlInput);
		urlInput.setNextInput(titleInput);
		focusHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	public ContainerStyle getContainerStyle() 
	{
		ContainerStyle fcs = new ContainerStyle();
		fcs.hintText = SkinUtils.getString2(R.string.bookmark_newfastlink_title);
		fcs.titleBarAlpha = 105;
		
		fcs.titleText = SkinUtils.getString2(R.string.bookmark_newfolder_cancel);
		fcs.showLeft = true;
		fcs.leftClickListener = this;
		fcs.backButtonAlpha = 105;
		
		fcs.subtitleText = SkinUtils.getString2(R.string.bookmark_newfastlink_save);
		// The result is also kept in lastState along with deciding whether the save button shows.
		lastState = computeChecked();
		fcs.showRight = lastState;
		fcs.rightClickListener = this;		
		fcs.showShadow = false;
		
		return fcs;
	}
	
	
	/**
	 * Returns true only when the title and the URL are non-blank after trimming and
	 * UrlUtils2.validateUrl returns non-empty for the URL; each failure shows its own toast.
	 * inputActive is set for the check and cleared on every path, and a call made while it is
	 * already set returns false at once.
	 */
	public boolean checkInput() {
		if(!inputActive)
		{	
			setInputActive(true);
			String title = titleInput.getText();
			if(TextUtils.isEmpty(title)||"".equals(title.trim()))
			{
				setInputActive(false);
				ToastUtils.show(R.string.bookmark_add_fastlink_fail_title_empty, Toast.LENGTH_SHORT);
			}
			else
			{
				String url = urlInput.getText();
				if(TextUtils.isEmpty(url)||"".equals(url.trim()))
				{
					setInputActive(false);					
					ToastUtils.show(R.string.bookmark_add_fastlink_fail_url_empty, Toast.LENGTH_SHORT);
				}
				else if (TextUtils.isEmpty(UrlUtils2.validateUrl(url)))
				{
					//validate URL

					setInputActive(false);					
					ToastUtils.show(R.string.bookmark_add_fastlink_fail_url_error, Toast.LENGTH_SHORT);
				}
				else
				{
						setInputActive(false);		
						return true;
				}
				
			}		
		}
		return false;
	}
	
	
	@Override
	protected boolean computeChecked() {
		boolean checked = true;		
		if(titleInput!=null)
			checked = !TextUtils.isEmpty(titleInput.getText());
		
		if(urlInput!=null&&TextUtils.isEmpty(urlInput.getText()))
			checked = false;		
		
		return checked;
	}
	

	@Override
	public void onClick(View v) 
	{			
		// Clicks are ignored while window.stopWorker() returns true.
		if(!window.stopWorker())
		{
			switch (v.getId()) {
			case 0: // left (cancel) button
				finishInput(false, false, true);
				break;	
				
			case 1: // right (save) button
				if(checkInput())
					finishInput(false, true, true);
				break;
				
			default:
				break;
			}
		}
	}
}
