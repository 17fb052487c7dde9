/*
 * A floating button that stays inside a screen-sized rectangle and remembers where it was dragged.
 * The constructor sizes it and sets its bounds, and onReady places it at the stored position or
 * the bottom-right corner. onDragMoved saves each move to the prefs store, and onScreenChange
 * recomputes the bounds for the main activity and pulls the button back inside. A tap adds flag
 * 128 through FullscreenManager.
 */
package com.tencent.mtt.browser.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.model.FloatingButtonPosition;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;

/**
 * A draggable floating button whose position is kept in the preferences.
 */
public class FullscreenButton extends DraggableView {

	//Margin and size of the button
	private int marginSize = SkinUtils.getDimensionPixelSize2(R.dimen.hover_tool_button_portrait_margin);
	/**
	 * Both stay 0 when the background drawable is missing, which gives a 0 by 0 layout.
	 */
	private int buttonWidth, buttonHeight;
	
	public FullscreenButton(Context context) {
		super(context);

		Drawable drawable = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.fullscreen_btn_bg_normal);
		if(drawable != null){
			setBackgroundDrawable(drawable);

			// On a pad the size follows the drawable's intrinsic size; elsewhere it is a square
			// taken from a dimension resource.
			if (DeviceUtils.isPad()) {
				buttonWidth = drawable.getIntrinsicWidth();
				buttonHeight = drawable.getIntrinsicHeight();
			} else {
				buttonWidth = SkinUtils.getDimensionPixelSize2(R.dimen.fullscreen_button_size);
				buttonHeight = SkinUtils.getDimensionPixelSize2(R.dimen.fullscreen_button_size);
			}
		}

		super.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, buttonHeight));

		Activity activity = FunctionWindowManager.getInstance().getMainActivity();
		Window window = null;
		if(activity != null){
			window = activity.getWindow();
		}
		BrowserEngineManager.getInstance().getWidgetManager();
		boolean canShowStatusBar = FullscreenManager.canShowStatusBar(window);

		// The status bar height is subtracted only when the bar can show. A 1080x1920 phone with a
		// 60px status bar passes 0, 0, 1080, 1860; a pad of that size with a 20px margin passes
		// 20, 20, 1040, 1820.
		if (DeviceUtils.isPad()) {
			super.setBounds(marginSize, marginSize, 
					DeviceUtils.getScreenWidth() - marginSize * 2,
					DeviceUtils.getScreenHeight() - (canShowStatusBar ? DeviceUtils.getStatusBarHeight() : 0) - marginSize * 2); 
		} else {
			super.setBounds(0, 0, 
					DeviceUtils.getScreenWidth(),
					DeviceUtils.getScreenHeight() - (canShowStatusBar ? DeviceUtils.getStatusBarHeight() : 0));
		}
	}

	/**
	 * Reports every touch as handled, so touches on the button do not reach views beneath it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	@Override
	public void onScreenChange(Activity act, int secondayNavBoundHeight) {
		//	Fast-fail if not for the current activity
		if (act != FunctionWindowManager.getInstance().getMainActivity()) {
			return;
		}
		Activity activity = FunctionWindowManager.getInstance().getMainActivity();
		Window window = null;
		if(activity != null){
			window = activity.getWindow();
		}
		BrowserEngineManager.getInstance().getWidgetManager();
		boolean canShowStatusBar = FullscreenManager.canShowStatusBar(window);

		if (DeviceUtils.isPad()) {
			super.setBounds(marginSize, marginSize, 
					DeviceUtils.getScreenWidth() - marginSize * 2,
					DeviceUtils.getScreenHeight() - (canShowStatusBar ? DeviceUtils.getStatusBarHeight() : 0) - marginSize * 2); 
		} else {
			super.setBounds(0, 0, 
					DeviceUtils.getScreenWidth(),
					DeviceUtils.getScreenHeight() - (canShowStatusBar ? DeviceUtils.getStatusBarHeight() : 0));
		}
		// The current position is clamped into the new bounds before snapping, since the new
		// bounds may no longer contain it.
		moveWithinBounds((int) ViewAnimUtils.getX(this), (int) ViewAnimUtils.getY(this));
		snapToEdge();
	}

	@Override
	protected void onTap() {
		FullscreenManager.getInstance().addFlag(null, 128);
	}

	@Override
	protected void onDragMoved(int x, int y) {
		// Persists each drag position so onReady can restore it.
		BrowserEngineManager.getInstance().getPrefsStore().saveFullscreenButtonPosition(x, y);
	}
	
	@Override
	protected void onReady() {
		FloatingButtonPosition position = BrowserEngineManager.getInstance().getPrefsStore().getFullscreenButtonPosition();
		// no saved position yet: start at the bottom right corner
		if (position.x == -1 || position.y == -1) {
			// For example, bounds.right 1080 and a 120px button width give x 960.
			position.x = bounds.right - buttonWidth;
			position.y = bounds.bottom - buttonHeight;
		} 
		moveWithinBounds(position.x, position.y);
	}

}
