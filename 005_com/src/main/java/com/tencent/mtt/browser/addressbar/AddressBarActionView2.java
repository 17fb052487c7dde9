/*
 * Shows one of two overlaid children at the right end of the address bar: an icon button, or a
 * text button labelled cancel, search or go. updateMode maps an AddressBarState mode (0 to 5) to
 * which child is visible and which icon color it uses, then stores the mode in currentMode. As a
 * TextWatcher on the address text, afterTextChanged classifies each edit with classifyInput and
 * relabels the text button through applyAlpha and applyButtonMode, but only while currentMode is
 * 5. classifyInput is static and needs no view instance.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

/**
 * Action view on the right of the address bar. Depending on the state it
 * shows an icon button or a text button ("cancel", "search" or "go"); the
 * text button follows the text typed into the address bar.
 */
public class AddressBarActionView2 extends ThemedFrameLayout implements TextWatcher {
	private static final int ICON_SIZE = SkinUtils.getDimensionPixelSize2(R.dimen.dp_24);
	private static final int PADDING_8 = SkinUtils.getDimensionPixelSize2(R.dimen.dp_8);
	/**
	 * Width of the icon plus an 8dp gap on each side, all in pixels.
	 */
	private static final int TOTAL_WIDTH = ICON_SIZE + PADDING_8 * 2;

	DrawableHost iconButton;
	StateTextView textButton;

	int primaryIconColor;
	int secondaryIconColor;

	/**
	 * currentMode holds the last mode applied by updateMode, and applyAlpha acts only when it is
	 * 5. searchEnabled set to 0 makes updateMode turn states into icon modes 3 or 4.
	 */
	byte currentMode = 0;
	byte searchEnabled = 1;

	public AddressBarActionView2(Context context) {
		super(context);
		setFocusable(true);
		applyDayMode();
	}

	/**
	 * Both children share one centered slot, so toggling their visibility decides which one shows.
	 * The whole view starts GONE until updateMode picks a visible mode.
	 */
	private void applyDayMode() {
		this.iconButton = new DrawableHost(this.getContext());
		this.iconButton.setImageSize(ICON_SIZE, ICON_SIZE);
		
		this.setPadding(0, 0, SkinUtils.getDimensionPixelSize2(R.dimen.dp_8), 0);
		
		this.textButton = new StateTextView(this.getContext());
		this.textButton.setSelectedColors(com.tencent.mtt.R.color.theme_adrbar_btn_search_text_normal, com.tencent.mtt.R.color.theme_adrbar_btn_search_text_pressed);
		this.textButton.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_15));
		this.textButton.setGravity(Gravity.CENTER);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		this.addView(this.iconButton, lp);
		this.addView(this.textButton, lp);

		this.setVisibility(View.GONE);
		// These two ids become the first argument of iconButton.setImageIds: the primary one in
		// modes 3 and 4, the secondary one in mode 2.
		this.primaryIconColor = 41229014;
		this.secondaryIconColor = 41229004;
	}

	/**
	 * Update view for different modes.
	 */
	void updateMode(AddressBarState state) {
		// A null state becomes mode 0, which hides the whole view.
		byte mode;
		if (state == null)
			mode = 0;
		else
			mode = state.mode;

		// With search disabled, any non-null state other than 2 becomes icon mode 3. It becomes
		// mode 4 (the icon shown but disabled) when the active tab does not allow function 7.
		if (this.searchEnabled == 0 && state != null && mode != 2) {
			mode = 3;
			{
				PageController page = BrowserEngineManager.getInstance().getActiveTab();
				if (page != null && !page.isFunctionAllowed(7))
					mode = 4;
			}
		}

		switch (mode) {
		case 0:
			this.setVisibility(View.GONE);
			break;
		// Text mode shows the "search" label through applyButtonMode(2).
		case 1: {
			if (this.searchEnabled == 0)
				return;
			this.setVisibility(View.VISIBLE);
			this.iconButton.setVisibility(View.GONE);
			this.textButton.setVisibility(View.VISIBLE);
			applyButtonMode(2);
		}
			break;
		case 2:
			this.setVisibility(View.VISIBLE);
			this.iconButton.setVisibility(View.VISIBLE);
			this.textButton.setVisibility(View.GONE);
			this.iconButton.setImageIds(secondaryIconColor, 
					com.tencent.mtt.R.color.theme_color_adrbar_btn_normal, 
					0,
					com.tencent.mtt.R.color.theme_toolbar_item_pressed,
					0,
					127);
			this.iconButton.setEnabled(true);
			break;
		case 3: {
			this.setVisibility(View.VISIBLE);
			this.iconButton.setVisibility(View.VISIBLE);
			this.textButton.setVisibility(View.GONE);
			this.iconButton.setImageIds(primaryIconColor,
					com.tencent.mtt.R.color.theme_color_adrbar_btn_normal, 
					0,
					com.tencent.mtt.R.color.theme_toolbar_item_pressed,
					0, 127);
			this.iconButton.setEnabled(true);
		}
			break;

		case 4: {
			this.setVisibility(View.VISIBLE);
			this.iconButton.setVisibility(View.VISIBLE);
			this.textButton.setVisibility(View.GONE);
			this.iconButton.setImageIds(primaryIconColor,
					com.tencent.mtt.R.color.theme_color_adrbar_btn_normal,
					0,
					com.tencent.mtt.R.color.theme_toolbar_item_pressed,
					0,
					127);
			// Mode 4 draws the same icon as mode 3, but the button is disabled.
			this.iconButton.setEnabled(false);
			break;
		}

		case 5:
			this.setVisibility(View.VISIBLE);
			this.iconButton.setVisibility(View.GONE);
			this.textButton.setVisibility(View.VISIBLE);
			// Only an empty button is set to "cancel". Otherwise the label left by the last
			// afterTextChanged stays.
			String text = this.textButton.getText().toString();
			if (TextUtils.isEmpty(text)) {
				applyButtonMode(0);
			}
			break;
		default:
			break;
		}
		// Recorded for every mode, including values the switch ignores, because applyAlpha checks
		// it for mode 5.
		this.currentMode = mode;
	}

	/**
	 * Classifies the typed text: 0 for empty input (cancel), 1 for a site
	 * address (go), 2 for a search keyword (search).
	 */
	public static int classifyInput(String inputString) {
		// Starts as 2 (search). Every early "return type" below therefore answers search unless
		// type was changed first.
		int type = 2;
		if (StringUtils.isEmpty(inputString))
			type = 0;
		else {
			// The ideographic full stop is treated as an ASCII dot, so "qq。com" is classified like
			// "qq.com".
			inputString = inputString.replace("。", ".");

			String inputLower = inputString.toLowerCase();
			// check if it's a url
			if (UrlUtils2.isValidUrl(inputLower))
				return 1;

			int slash = inputString.indexOf('/');
			if (slash == -1 && inputString.endsWith("\\."))
				return 2;

			String noDots = inputString.replaceAll("\\.", "");

			// check if it's IP
			if (StringUtils.isEmpty(noDots) || !StringUtils.isNumeric(noDots)) {
				// check if it's a site name, only when there's no slash
				if (slash == -1) {
					// check the trailing dots
					int dots = 0;
					// Counts trailing dots from the end. A single trailing dot is allowed, but
					// "abc.." returns search at the second dot.
					int lastPos = inputLower.length() - 1;
					for (int i = lastPos; i >= 0; --i) {
						if (inputLower.charAt(i) == '.') {
							++dots;
							if (dots > 1)
								return type;
						} else
							break;
					}

					// split drops trailing empty strings, so "abc." gives ["abc"] and "." gives an
					// empty array, which returns search.
					String[] parts = inputLower.split("\\.");
					if (parts.length == 0)
						return type;

					if (parts != null && parts.length > 1) {
						// check for tld
						String tld = parts[parts.length - 1];
						if (StringUtils.haveChineseChar(tld)) {
							if (matchesKeyword(tld)) {
								type = 1;
							}
							return type;
						} else {
							if (tld.length() < 2 || StringUtils.isNumeric(tld))
								return type;
						}
					}
				}

				// check for spaces
				String bundle = UrlUtils.stripPath(inputString);
				// A space or '@' in the result of UrlUtils.stripPath means search.
				if (!StringUtils.isEmpty(bundle) && (bundle.indexOf(' ') != -1 || bundle.indexOf('@') != -1))
					return type;

				// check for scheme
				String scheme = UrlUtils2.getScheme(inputString);
				if ("http:".equals(inputLower) || "http:/".equals(inputLower) || inputString.startsWith("http://")
						|| scheme != null)
					type = 1;

				// A leading colon forces search even when a scheme was found above.
				if (inputString.startsWith(":"))
					type = 2;
			} else {
				try {
					// Digits-and-dots input is go only when UrlUtils.isIpUrl accepts it. An
					// exception from that call leaves search.
					if (UrlUtils.isIpUrl(inputString))
						type = 1;
				} catch (Exception e) {

				}
			}
		}
		return type;
	}

	/**
	 * True only for exactly one of the four listed words. Null or empty gives false.
	 */
	private static boolean matchesKeyword(String keyword) {
		if (StringUtils.isEmpty(keyword))
			return false;

		if ("中国".equals(keyword) || "网络".equals(keyword) || "公司".equals(keyword) || "世界".equals(keyword)) {
			return true;
		} else
			return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit, so the label tracks the text keystroke by keystroke.
		int suggestion = classifyInput(s.toString());
		applyAlpha(suggestion);
	}

	/**
	 * Starts at -1 so the first classification is always applied.
	 */
	int lastSuggestion = -1;

	/**
	 * Updates the text button for the suggestion value while editing.
	 */
	void applyAlpha(int suggestion) {
		// Skips repeats: typing "q" then "qq" gives 2 twice, so the second call changes nothing.
		// Clearing the text gives 0 and relabels the button to cancel.
		if (this.currentMode == 5 && this.lastSuggestion != suggestion) {
			this.textButton.setVisibility(View.VISIBLE);
			this.lastSuggestion = suggestion;
			applyButtonMode(suggestion);
		}
	}

	/**
	 * Apply the text and colors of the text button for the suggestion value:
	 * 0 "cancel", 2 "search", 1 "go", anything else no text.
	 * 
	 * @param suggestionValue
	 */
	void applyButtonMode(int suggestionValue) {
		if (suggestionValue == 0) {
			this.textButton.setText(SkinUtils.getString2(R.string.cancel));
			this.textButton.setSelectedColors(com.tencent.mtt.R.color.theme_adrbar_btn_cancel_text_normal, com.tencent.mtt.R.color.theme_adrbar_btn_cancel_text_pressed);
		} else if (suggestionValue == 2) {
			this.textButton.setText(SkinUtils.getString2(R.string.search));
			this.textButton.setSelectedColors(com.tencent.mtt.R.color.theme_adrbar_btn_search_text_normal, com.tencent.mtt.R.color.theme_adrbar_btn_search_text_pressed);
		} else if (suggestionValue == 1) {
			this.textButton.setText(SkinUtils.getString2(R.string.go));
			this.textButton.setSelectedColors(com.tencent.mtt.R.color.theme_adrbar_btn_site_text_normal, com.tencent.mtt.R.color.theme_adrbar_btn_site_text_pressed);
		} else
			this.textButton.setText("");
	}
}
