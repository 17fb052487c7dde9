/*
 * Shows a short styled text message in a floating system window, with optional tap handling and
 * auto-hide. All instances share one static text view, window layout params, duration and flags,
 * so a new toast replaces the previous one's text and listener. Construction resets the view and
 * places it above the toolbar, `updateText` colours the message, and `show` posts a message to a
 * main-looper handler. The handler adds or updates the window, fades it in and schedules a delayed
 * hide. `hideWindow` fades the view out and then removes it and its container from the window
 * manager.
 */
package com.tencent.mtt.base.ui.notify;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BrowserDimens;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

public class NotifyToast {
	static WindowManager.LayoutParams layoutParams;
	static StateTextView toastView;
	static int displayDuration = -1;
	static boolean hasClickListener = false;
	static boolean showing = false;

	/**
	 * Field initializers run before the constructor body, so these paddings are ready when
	 * `initView` reads them.
	 */
	final int horizontalPadding = SkinUtils.getDimensionPixelSize2(R.dimen.notify_text_lr_margine);
	final int verticalPadding = SkinUtils.getDimensionPixelSize2(R.dimen.notify_text_tb_margine);

	private static final int Show = 0;
	private static final int Hide = 1;

	/**
	 * Bound to the main looper so window add, update and remove always happen on the UI thread,
	 * whatever thread calls `show`.
	 */
	static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NotifyToast.Show:
					NotifyToast.showWindow();
					break;
				case NotifyToast.Hide:
					NotifyToast.hideWindow();
					break;
			}
		}
	};

	public NotifyToast()
	{
		initView();
		setPosition(Gravity.BOTTOM, 0, BrowserDimens.getToolbarHeight() + SkinUtils.getDimensionPixelSize2(R.dimen.push_tips_bar_margine_bottom));
	}

	public NotifyToast(String likeInfo,String title, int displayDurationTime)  {
		this();
		setDisplayDuration(displayDurationTime);
		updateText(likeInfo, title);
	}

	/**
	 * Builds the shared view and window params once; later calls skip that and only clear the old
	 * state.
	 */
	void initView() {
		if (toastView == null) {

			toastView = new StateTextView(BrowserEngineManager.getInstance().getContext());
			FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			toastView.setLayoutParams(rlp);
			toastView.setStateAlphaFull(com.tencent.mtt.R.drawable.theme_notification_toast_bkg_normal,0, 0);
			toastView.setPadding(horizontalPadding,
					verticalPadding, horizontalPadding, verticalPadding);
			toastView.setTextSize(SkinUtils.getDimension2(R.dimen.textsize_T2));

			layoutParams = new WindowManager.LayoutParams();
			layoutParams.windowAnimations = R.style.notifyAnimation;

			// API 22 devices use `TYPE_PHONE`; every other SDK version uses the fixed numeric
			// window type below.
			if (DeviceUtils.getSdkVersion() == Build.VERSION_CODES.LOLLIPOP_MR1) {
				layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else {
				layoutParams.type = 3001;
			}

			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			// These flags let touches outside the toast reach the windows behind it and keep the
			// toast from taking key focus.
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

			layoutParams.format = PixelFormat.TRANSPARENT;
		}
		// Clears the text and listener left by an earlier toast, so a previous click action cannot
		// fire on the new message.
		toastView.setText(null);
		hasClickListener = false;
		toastView.setOnClickListener(null);
	}

	public void showText(String info) {
		updateText(info, "");
	}

	public void showTextRes(int resId) {
		updateText(SkinUtils.getString2(resId), "");
	}

	/**
	 * Concatenates and trims both parts, then colours the first part and the rest differently;
	 * e.g. "Saved，" (6 chars) plus "Pictures" (8) gives spans [0,6) and [6,14).
	 */
	void updateText(String firstText, String secondText) {

		String totalText = firstText + secondText;
		totalText = totalText.trim();
		SpannableStringBuilder style = new SpannableStringBuilder(totalText);

		int totalTextLength = totalText == null ? 0 : totalText.length();
		// Clamped to the trimmed length so the span cannot end past the text when trimming
		// shortened it.
		int firstTextLength = Math.min(firstText == null ? 0 : firstText.length(), totalTextLength);
		style.setSpan(new ForegroundColorSpan(SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_a5)), 0, firstTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (!TextUtils.isEmpty(secondText)) {
			style.setSpan(new ForegroundColorSpan(SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_b1)), firstTextLength, totalTextLength,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (toastView != null)
			toastView.setText(style);
	}

	public void setPosition(int gravity, int x, int y)  {
		setGravity(gravity);
		setX(x);
		setY(y);
	}

	void setGravity(int val) {
		if (layoutParams != null)
			layoutParams.gravity = val;
	}

	public void setOnClickListener(View.OnClickListener l) {
		if (toastView != null) {
			hasClickListener = true;
			toastView.setOnClickListener(l);
		}
	}

	/**
	 * A value of 0 or 1 selects a preset, larger values are milliseconds, and a negative value
	 * leaves the previous setting unchanged.
	 */
	public static void setDisplayDuration(int durationTime) {
		if (durationTime > 1)
			displayDuration = durationTime;
		else if (durationTime == 0)
			displayDuration = 0;
		else if (durationTime == 1)
			displayDuration = 1;
	}

	void setY(int val) {
		if (layoutParams != null)
			layoutParams.y = val;
	}

	void setX(int val) {
		if (layoutParams != null)
			layoutParams.x = val;
	}

	/**
	 * Cancels a pending hide first, so showing again before the timer fires keeps the toast up.
	 */
	public void show() {

		handler.removeMessages(Hide);
		handler.sendEmptyMessage(Show);
	}


	public static void showWindow() {

		if (toastView != null) {
			try {
				WindowManager wm = (WindowManager) BrowserEngineManager.getInstance().getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				// The window is touchable only while a click listener is set; otherwise taps pass
				// through it.
				if (hasClickListener)
					layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
				else
					layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

				// If a container still holds the view, only its params are updated; otherwise a
				// new container is wrapped around it and added.
				if (toastView.getParent() != null) {
					wm.updateViewLayout((ViewGroup) toastView.getParent(), layoutParams);
				} else {
					FrameLayout container = new FrameLayout(BrowserEngineManager.getInstance().getContext());
					container.addView(toastView);
					wm.addView(container, layoutParams);
				}
				ViewAnimUtils.setAlpha(toastView, 0);
				ViewAnimator.animate(toastView).alpha(1).setDuration(200).start();
				showing = true;
			} catch (Exception e) {

			}

			// The preset is overwritten in the static field, so a later show reuses 2000 or 4000
			// directly. The hide is scheduled even if adding the window threw.
			if (displayDuration > -1) {

				// 0 and 1 are short and long presets; larger values are milliseconds
				if (displayDuration == 0)
					displayDuration = 2000;
				else if (displayDuration == 1)
					displayDuration = 4000;

				handler.sendEmptyMessageDelayed(Hide, displayDuration);
			}
		}
	}

	public static void hideWindow() {
		if (toastView != null) {
			try {
				if (toastView.getParent() != null) {
					// The view and its container are removed only after the 200 ms fade ends, so
					// the next show builds a fresh container.
					ViewAnimator.animate(toastView).alpha(0).withEndAction(new Runnable() {
						@Override
						public void run() {
							try {
								ViewGroup container = (ViewGroup) toastView.getParent();
								container.removeView(toastView);
								WindowManager wm = (WindowManager) BrowserEngineManager.getInstance().getContext()
										.getSystemService(Context.WINDOW_SERVICE);
								wm.removeView(container);
							} catch (Exception e) {
	
							}
						}
					}).setDuration(200).start();
				}
			} catch (Exception e) {

			}
			// Cleared at once, before the fade-out and removal finish.
			showing = false;
		}
	}

	public static boolean isShowing() {
		return showing;
	}

}
