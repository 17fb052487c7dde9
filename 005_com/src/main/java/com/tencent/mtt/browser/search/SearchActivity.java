/*
 * Runs the quick-search input as a standalone activity. onCreate either hands the activity to
 * FunctionWindowManager.restartActivity or keeps the launch intent in pendingIntent. It then
 * either shows the BdTips dialog first or builds the search view at once through
 * startSearchFromPending and showSearchInput. The one-shot suppressRestore flag ties the fresh
 * view to the next resetInputView, which would otherwise restore old input. The activity finishes
 * when the input view reports a stop or when FunctionWindowManager announces the finish state.
 */
package com.tencent.mtt.browser.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.LoginUtils;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.WupBinder;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.SettingPreferences;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * 快捷搜索窗口独立出来运行
 * 
 */
public class SearchActivity
		extends
			QbActivityBase
		implements
			FunctionWindowManager.AppStateListener,
			SearchInputView.Listener {
	/**
	 * Null until showSearchInput runs, for example while the tips dialog is still waiting for an
	 * answer.
	 */
	SearchInputView inputView = null;
	/**
	 * One-shot flag: set when a new view is built so the next resetInputView skips restore, then
	 * cleared by that call.
	 */
	boolean suppressRestore = false;
	public ConfigurableAlertDialog mTipsDialog = null;
	/**
	 * Holds the launch intent between onCreate and startSearchFromPending; it is cleared once the
	 * search view is shown.
	 */
	private Intent pendingIntent = null;

	@Override
	protected void onResume() {

		super.onResume();
		// While the tips dialog still needs an answer, resetting is left to the dialog's accept
		// path.
		if (!isBdTipsRequired()) {
			resetInputView();
		}

	}

	/**
	 * Deactivates the view, then restores its state unless a view was just built; in that case it
	 * only consumes the flag.
	 */
	private void resetInputView() {
		if (inputView == null) {
			return;
		}
		inputView.setActive(false);
		if (suppressRestore == false) {
			inputView.restore();
		} else {
			suppressRestore = false;
		}
	}

	/**
	 * Each call builds a new SearchInputView and replaces the content view, so a new intent drops
	 * the previous view's state.
	 */
	private void showSearchInput(Intent i) {
		BrowserEngineManager.getInstance().prepareSearch();

		inputView = new SearchInputView(this,
				5,
				i.getStringExtra("search_recog_name"));
		inputView.launchIntent = i;// 保存intent
		setContentView(inputView);

		inputView.setListener(this);
		inputView.show(false, false);
		SettingPreferences sp = BrowserEngineManager.getInstance()
				.getAppConfig();
		String last_login_qq = LoginUtils.getLastLoginQq();
		String last_login_qq_in_config = sp.getLastLoginQq();
		// A login is started with code 33 when the LoginUtils value is empty or differs, ignoring
		// case, from the one in SettingPreferences; otherwise "H70" is reported only for intents
		// carrying shortcut_type.
		if (TextUtils.isEmpty(last_login_qq)
				|| !last_login_qq.equalsIgnoreCase(last_login_qq_in_config)) {
			QBServiceProxy.getInstance(this).setLoacalService(new WupBinder());
			QBServiceProxy.getInstance(this).doLogin((byte) 33);

		} else {
			try {
				if (i != null && i.hasExtra("shortcut_type")) {
					StatManager2.getInstance().reportUserBehavior("H70");
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Extras are sanitized before showSearchInput reads them.
		IntentRouter.sanitizeExtras(intent);
		showSearchInput(intent);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// Sanitized before super.onCreate so the base class also sees the cleaned extras.
		IntentRouter.sanitizeExtras(getIntent());
		super.onCreate(arg0);
		// Registered before any branch and removed in onDestroy.
		FunctionWindowManager.getInstance().addAppStateListener(this);

		Intent i = getIntent();
		// A shut state of zero or above sends the intent to restartActivity instead of showing
		// search here.
		if (AppShutManager.getShutState() >= 0) {
			FunctionWindowManager.restartActivity(this, i);
		} else {
			pendingIntent = i;
			if (isBdTipsRequired()) {
				showBdTipsDialog();
			} else {
				startSearchFromPending();
			}
		}

	}

	/**
	 * Requires pendingIntent to be set. On the direct path the following onResume consumes
	 * suppressRestore; on the dialog path resetInputView runs right after.
	 */
	private void startSearchFromPending() {
		suppressRestore = true;

		DeviceUtils.applyWindowFlags(this);
		showSearchInput(pendingIntent);
		pendingIntent = null;
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		FunctionWindowManager.getInstance().removeAppStateListener(this);
	}

	@Override
	public void onInputWindowStop(SearchInputView searchInputView) {
		finish();
	}

	@Override
	public void onInputWindowDismiss(SearchInputView searchInputView) {

	}

	@Override
	public void onApplicationState(FunctionWindowManager.AppState state) {
		// Only the finish state closes the activity; other states are ignored.
		if (state == FunctionWindowManager.AppState.finish)
			finish();
	}

	/**
	 * The dialog is needed while notify-again is on and the pending flag is unset; accepting sets
	 * the pending flag, so later checks return false.
	 */
	private boolean isBdTipsRequired() {
		if (BrowserSettings.getInstance().isNotifyAgain()
				&& !BrowserSettings.getInstance().isPendingFlag()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The dialog cannot be cancelled and does not dismiss itself on click; dismissal and the
	 * choice are handled in the click listener.
	 */
	private void showBdTipsDialog() {
		BrowserEngineManager.getInstance().prepareBdTips();
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle(ResourceUtils.getString(R.string.bd_tiptitle));
		builder.setPositiveText(ResourceUtils.getString(R.string.ok));
		builder.setNegativeText(ResourceUtils.getString(R.string.cancel));
		builder.setMessage(ResourceUtils.getString(R.string.bd_start_tip));
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		mTipsDialog = builder.create();
		mTipsDialog.setDismissOnClick(false);
		final ThemeCheckBox checkBox = new ThemeCheckBox(this);
		checkBox.setChecked(false);
		ThemeLinearLayout layout = new ThemeLinearLayout(this);
		layout.setFocusable(true);
		int dialog_checkbox_right_margin = ResourceUtils
				.getDimensionPixelSize(R.dimen.dp_26);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
		lp.gravity = Gravity.LEFT;
		lp.topMargin = ResourceUtils
				.getDimensionPixelSize(R.dimen.dialog_content_top_space_height);
		lp.leftMargin = dialog_checkbox_right_margin;
		layout.setLayoutParams(lp);
		layout.setOrientation(ThemeLinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams checkboxlp = new LinearLayout.LayoutParams(
				checkBox.getCheckBoxWidth(), checkBox.getCheckBoxHeight());
		layout.addView(checkBox, checkboxlp);
		QBTextView itemview = new QBTextView(this);
		itemview
				.setPadding(
						ResourceUtils
								.getDimensionPixelSize(R.dimen.dialog_checkbox_right_margin),
						itemview.getPaddingTop(), itemview.getPaddingRight(),
						ResourceUtils
								.getDimensionPixelSize(R.dimen.dialog_content_margin_bottom));
		// Tapping anywhere on the row, including the text, toggles the checkbox.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean bChecked = checkBox.isChecked();
				checkBox.setChecked(!bChecked);
			}
		});
		itemview.setText(ResourceUtils
				.getString(R.string.bd_no_longer_notify));
		itemview.setTextColorId(com.tencent.mtt.R.color.theme_common_color_c2);
		LinearLayout.LayoutParams textlp = new LinearLayout.LayoutParams(-2, -2);
		layout.addView(itemview, textlp);
		mTipsDialog.setCustomView(layout);
		mTipsDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View item) {
				if (null != item) {
					mTipsDialog.dismiss();
					if (item.getId() == 100) {
						// A checked box turns notify-again off.
						BrowserSettings.getInstance()
								.setNotifyAgain(!checkBox
										.isChecked());
						BrowserSettings.getInstance()
								.setPendingFlag(true);
						Intent networkIntent = new Intent(
								"com.tencent.mtt.intl.action.BDTIPS.network");
						BrowserEngineManager.getInstance()
								.getContext().sendBroadcast(networkIntent);
						// The view is built and then reset at once, because onResume already ran
						// while no view existed.
						startSearchFromPending();
						resetInputView();
					} else if (item.getId() == 101) {
						// Id 101 finishes the activity and ends the whole process, so the code
						// after it is not reached.
						finish();
						Process.killProcess(Process.myPid());
						System.exit(0);
						return;
					}
					mTipsDialog = null;
				}
			}

		});
		mTipsDialog.show();
	}
}
