/*
 * Builds a two-field credential prompt on top of ConfigurableAlertDialog and reports the typed
 * login name and password through a Callback. The constructor attaches the body with the default
 * title and button labels. configure then sets the title, any prefilled values and the callback.
 * show focuses the login field after a short delay, and each button click dismisses the dialog
 * after the callback runs.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.base.EditBox;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class AuthDialog extends ConfigurableAlertDialog implements View.OnClickListener {
	
	/**
	 * Height of each input field; removeEmptyTitle also uses it to size the container.
	 */
	protected final int inputHeight = SkinUtils.getDimensionPixelSize2(R.dimen.func_page_edit_box_height);
	protected final int marginTop = SkinUtils.getDimensionPixelOffset2(R.dimen.func_page_margin_top);
	
	EditBox loginInput;
	private EditBox passwordInput;
	private ThemeLinearLayout container;
	private Context context;
	private Callback callback;
	
	public AuthDialog(Context context) {
		super(context, SkinUtils.getString2(R.string.http_auth_title_ok), 
				SkinUtils.getString2(R.string.http_auth_btn_positive), 
				SkinUtils.getString2(R.string.http_auth_btn_negative));
		this.context = context;
		 
		// Despite its name, this builds and attaches the body that holds both input fields.
		removeEmptyTitle();
		// The two labels don't fit side by side: one above the other, each on one line.
		setButtonMode(1);

		this.setBodyBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_func_content_bkg_normal));
		this.setClickListener(this);
	}
	
	private void removeEmptyTitle() {
        container = new ThemeLinearLayout(getContext());
        // The container height fits two fields plus one gap. Example: with inputHeight 48 and
        // marginTop 16 it is 48 + 16 + 48 = 112.
        final LinearLayout.LayoutParams theParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, inputHeight * 2 + marginTop);
		theParam.setMargins(marginTop, 0, marginTop, 0);
    	container.setLayoutParams(theParam);
    	container.setOrientation(LinearLayout.VERTICAL);
    	container.setClickable(false);

		loginInput = this.createInputField(R.string.http_auth_loginname);
		passwordInput = this.createInputField(R.string.http_auth_password);
		LinearLayout.LayoutParams passwordParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, inputHeight);
		// The top margin sets the password field marginTop below the login field.
		passwordParam.setMargins(0, marginTop, 0, 0);
		passwordInput.setLayoutParams(passwordParam);
		passwordInput.setPasswordMode();

        container.addView(loginInput);
        container.addView(passwordInput);

        addBodyView(container);
	}
	
	/**
	 * Shared styling for both fields; hintResId is the string resource shown as the hint.
	 */
	protected EditBox createInputField(int hintResId) {
		EditBox tmpInput = new EditBox(context);
		tmpInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, inputHeight));
		tmpInput.setInputTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_15));
		int inputHorPadding = SkinUtils.getDimensionPixelOffset2(R.dimen.bookmark_input_text_hor_padding);
        tmpInput.setInputPadding(inputHorPadding, 0, inputHorPadding, 0);
        tmpInput.setClickable(true);
        tmpInput.setGravity(Gravity.CENTER);
        tmpInput.setHintTextSize((float) SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16));
        tmpInput.setHintText(hintResId);
        tmpInput.setHintTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_bookmark_item_text_disable));
        tmpInput.setBackgroundStyle(com.tencent.mtt.R.drawable.theme_item_bg_normal,BackgroundBase.NONE);
        tmpInput.setEditable(true);
        return tmpInput;
	}
	
	/**
	 * callback must already be set through configure, since it is called without a null check. A
	 * click on any view, including ids other than 100 and 101, dismisses the dialog.
	 */
	@Override
	public void onClick(View view) {
		// 101 为取消按钮，100 为确认按钮
		if(view.getId() == 101) {
			callback.onCancel();
		} else if(view.getId() == 100) {
			callback.onConfirm(loginInput.getInputText(), passwordInput.getInputText());
		}
		this.dismiss();
	}

	/**
	 * An empty title falls back to the default one, and an empty login name or password leaves its
	 * field as it is. cb replaces any earlier callback.
	 */
	public void configure(String title, String loginname, String password, Callback cb) {
		if(!StringUtils.isEmpty(title)) {
			this.setTitle(title);
		} else {
			this.setTitle(SkinUtils.getString2(R.string.http_auth_title_ok));
		}

		if(!StringUtils.isEmpty(loginname) && loginInput != null) {
			loginInput.setInputText(loginname);
		}
		if(!StringUtils.isEmpty(password) && passwordInput != null) {
			passwordInput.setInputText(password);
		}
		
		callback = cb;
	}
	

	@Override
	public void show() {
		super.show();
		// The 500 ms delay lets the dialog appear before the login field takes focus and the soft
		// keyboard opens.
		refreshHandler.sendEmptyMessageDelayed(0, 500);
	}

	public static interface Callback {
		void onConfirm(String user, String pass);
		void onCancel();
	}

	/**
	 * Uses the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates the dialog. Any message, whatever its what value, refocuses the login field.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loginInput.requestInputFocus();
			loginInput.showSoftInput();
		}
	};
}
