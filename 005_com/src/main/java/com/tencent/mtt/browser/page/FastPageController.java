/*
 * Shows a vertical pair of page-up and page-down buttons floating over the current page, built
 * lazily from the main activity and added to the window manager's content view. updateLayout is
 * the central step. It builds the views on first need, hides them when the current page or the
 * stored fast page mode rules them out, and re-attaches the container with side- and
 * orientation-dependent margins while attachPending is set. scheduleUpdate defers updateLayout
 * through a Handler, and handleTouch hides the buttons while a finger is down outside them. The
 * disabled flag and a null container both make updateLayout and handleTouch do nothing.
 */
package com.tencent.mtt.browser.page;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class FastPageController {
	private LinearLayout container;
	/**
	 * hiddenDownButton is an invisible spacer placed between the two visible buttons, and its
	 * height sets the gap between them.
	 */
	private LongPressImageView pageUpButton, pageDownButton, hiddenDownButton;
	private int margin = 0, spacing = 0;

	/**
	 * While true, the next updateLayout that reaches the attach step removes and re-adds the
	 * container with fresh layout params, then clears it. It starts true, so the first such update
	 * attaches with the proper margins.
	 */
	boolean attachPending = true;
	private boolean disabled = false;

	/**
	 * Built with no Looper argument, so it is bound to the thread that constructs this controller;
	 * message 0 is the only one acted on.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // update layout
				updateLayout();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Rebuilds both state drawables on every call so a night mode change is picked up; the down
	 * drawable is shared by the down button and the spacer. A null result from createStateDrawable
	 * clears the icons.
	 */
	public void refreshIcons() {
		StateListDrawable stateDrawableUp = createStateDrawable(R.drawable.fastpage_btn_up);
		StateListDrawable stateDrawableDown = createStateDrawable(R.drawable.fastpage_btn_down);
		if (pageUpButton != null)
			pageUpButton.setImageDrawable(stateDrawableUp);
		if (pageDownButton != null)
			pageDownButton.setImageDrawable(stateDrawableDown);
		if (hiddenDownButton != null)
			hiddenDownButton.setImageDrawable(stateDrawableDown);
	}

	/**
	 * Returns null when the skin bitmap is missing or the two ARGB_8888 copies cannot be
	 * allocated, including on OutOfMemoryError.
	 */
	private StateListDrawable createStateDrawable(int nResId) {
		final boolean night = BrowserEngineManager.getInstance().getSettingsStore().isNightMode();
		StateListDrawable bgState = new StateListDrawable();

		Bitmap bm_bg = SkinUtils.getBitmap(nResId);
		if (bm_bg != null) {
			final int width = bm_bg.getWidth();
			final int height = bm_bg.getHeight();
			Bitmap normalBmp = null;
			Bitmap pushedBmp = null;
			try {
				normalBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				pushedBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				return null;
			} catch (Exception e) {
				return null;
			}
			if (normalBmp == null || pushedBmp == null)
				return null;

			Canvas mCanvas = new Canvas(normalBmp);
			final Paint mPaint = new Paint();
			// The idle icon is drawn translucent, at alpha 80 of 255 at night and 140 by day.
			if (night) {
				mPaint.setAlpha(80);
			} else {
				mPaint.setAlpha(140);
			}
			mCanvas.drawBitmap(bm_bg, 0, 0, mPaint);

			Resources res = BrowserEngineManager.getInstance().getContext().getResources();
			Drawable normalDrawable = new BitmapDrawable(res, normalBmp);

			// The pressed look is a copy at alpha 160 at night, and by day the unmodified skin
			// bitmap at full opacity.
			Drawable pushedDrawable = null;
			if (night) {
				mCanvas = new Canvas(pushedBmp);

				mPaint.setAlpha(160);
				mCanvas.drawBitmap(bm_bg, 0, 0, mPaint);
				pushedDrawable = new BitmapDrawable(res, pushedBmp);
			} else {
				pushedDrawable = new BitmapDrawable(res, bm_bg);
			}

			// Order matters: StateListDrawable uses the first matching entry, and a pressed button
			// is also enabled, so the pressed entry must come first.
			bgState.addState(new int[] { android.R.attr.state_pressed }, pushedDrawable);
			bgState.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		} else
			bgState = null;
		return bgState;
	}

	public View getView() {
		return container;
	}

	public void setAttachPending(boolean b) {
		attachPending = b;
	}

	private void buildViews() {
		// Without a main activity nothing is built and container stays null, so the next
		// updateLayout tries again.
		if (FunctionWindowManager.getInstance().getMainActivity() == null) return;
		
		container = new LinearLayout(FunctionWindowManager.getInstance().getMainActivity());
		container.setOrientation(LinearLayout.VERTICAL);

		spacing = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.distance_between_fastpagebtn);
		margin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.margin_fastpagebtn);

		pageUpButton = new LongPressImageView(FunctionWindowManager.getInstance().getMainActivity());
		pageDownButton = new LongPressImageView(FunctionWindowManager.getInstance().getMainActivity());
		hiddenDownButton = new LongPressImageView(FunctionWindowManager.getInstance().getMainActivity());

		pageUpButton.setVisibility(View.VISIBLE);
		pageUpButton.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		pageDownButton.setVisibility(View.VISIBLE);
		pageDownButton.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		hiddenDownButton.setVisibility(View.INVISIBLE);

		refreshIcons();

		// The spacer is half the configured spacing in landscape, e.g. 40px spacing gives a 20px
		// gap.
		if (DeviceUtils.isLandscape()) {
			hiddenDownButton.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					spacing / 2));
		} else {
			hiddenDownButton.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					spacing));
		}

		container.addView(pageUpButton);
		container.addView(hiddenDownButton);
		container.addView(pageDownButton);
		// Starts GONE; updateLayout decides visibility once a current page is known.
		container.setVisibility(View.GONE);

		// mode 0 puts the buttons on the left, any other mode on the right
		FrameLayout.LayoutParams par = null;
		if (BrowserEngineManager.getInstance().getPrefsStore().getFastPageMode() == 0) {
			par = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			par.setMargins(margin, 0, 0, 0);
		} else {
			par = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			par.setMargins(0, 0, margin, 0);
		}

		// Click and long click do the same thing on each button: hide the toolbars, then move the
		// current page one step. Nothing happens when no page is current.
		pageUpButton.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageController pc = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
				if (pc != null) {
					BrowserWindowManager.getInstance().hideToolbars(true, false, 0);
					pc.pageUp(false);
				}
			}
		});

		pageUpButton.setLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PageController pc = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
				if (pc != null) {
					BrowserWindowManager.getInstance().hideToolbars(true, false, 0);
					pc.pageUp(false);
				}
				// Returning true consumes the long press so it does not also produce a click.
				return true;
			}
		});

		pageDownButton.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageController pc = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
				if (pc != null) {
					BrowserWindowManager.getInstance().hideToolbars(true, false, 0);
					pc.pageDown(false);
				}
			}
		});

		pageDownButton.setLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PageController pc = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
				if (pc != null) {
					BrowserWindowManager.getInstance().hideToolbars(true, false, 0);
					pc.pageDown(false);
				}
				return true;
			}
		});

		BrowserEngineManager.getInstance().getWindowManager().addContentView(container, par);
	}

	/**
	 * Posts message 0 so updateLayout runs later on the handler's thread rather than inside the
	 * caller.
	 */
	public void scheduleUpdate() {
		messageHandler.sendEmptyMessage(0);
	}

	public void updateLayout() {
		if (disabled) return;
		
		if (container == null) {
			// Mode -1 means no buttons are wanted, so the views are not even built.
			if (BrowserEngineManager.getInstance().getPrefsStore().getFastPageMode() == -1) return;
						
			buildViews();
		}

		PageController pc = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
		if (pc == null) return;
		
		// The buttons are hidden whenever the current page does not allow function 6 or blocks fast
		// paging.
		if (!pc.isFunctionAllowed(6) || pc.isFastPageBlocked()) {
			setButtonsVisibility(View.GONE);
			return;
		}

		// modes -1 and 2 keep the buttons hidden
		if (BrowserEngineManager.getInstance().getPrefsStore().getFastPageMode() != -1 &&
		    BrowserEngineManager.getInstance().getPrefsStore().getFastPageMode() != 2) {
			setButtonsVisibility(View.VISIBLE);
		}

		// Only runs while attachPending is set, which setAttachPending(true) re-arms; it is
		// cleared after one re-attach.
		if (attachPending) {
			FrameLayout.LayoutParams par = null;

			// On the chosen side the margin is the same in both orientations; landscape adds an
			// equal bottom margin.
			if (BrowserEngineManager.getInstance().getPrefsStore().getFastPageMode() != -1 &&
			    BrowserEngineManager.getInstance().getPrefsStore().getFastPageMode() != 2) {
				setButtonsVisibility(View.VISIBLE);

				if (BrowserEngineManager.getInstance().getPrefsStore().getFastPageMode() == 0) {
					par = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
					if (DeviceUtils.isLandscape()) {
						par.setMargins(margin, 0, 0, margin);
					} else {
						par.setMargins(margin, 0, 0, 0);
					}
				} else {
					par = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if (DeviceUtils.isLandscape()) {
						par.setMargins(0, 0, margin, margin);
					} else {
						par.setMargins(0, 0, margin, 0);
					}
				}
			} else {
				// In mode -1 or 2 the container is re-attached hidden with plain wrap-content
				// params.
				setButtonsVisibility(View.GONE);
				par = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
			}

			// The container is removed first because it already has a parent from buildViews;
			// re-adding applies the new params.
			BrowserEngineManager.getInstance().getWindowManager().removeContentView(container);
			BrowserEngineManager.getInstance().getWindowManager().addContentView(container, par);
			attachPending = false;
		}
	}

	/**
	 * VISIBLE reloads the icons and falls through to set the visibility; GONE and INVISIBLE also
	 * drop both button images. Other values are ignored.
	 */
	public void setButtonsVisibility(int visibility) {
		if (container != null) {
			switch (visibility) {
			case View.VISIBLE:
				refreshIcons();
			case View.GONE:
			case View.INVISIBLE:
				container.setVisibility(visibility);
				if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
					pageUpButton.setImageDrawable(null);
					pageDownButton.setImageDrawable(null);
				}
				break;
			}
		}
	}
	
	
	
	public void setDisabled(boolean b){
		disabled = b;
	}

	/**
	 * Never consumes the event, because it always returns false; it only toggles the container's
	 * visibility.
	 */
	public boolean handleTouch(MotionEvent event) {
		if (disabled) return false;
		if (container == null)
			return false;

		if (BrowserEngineManager.getInstance().getPrefsStore().getFastPageMode() == -1 ||
		    BrowserEngineManager.getInstance().getPrefsStore().getFastPageMode() == 2)
			return false;

		final float left = container.getLeft();
		final float right = container.getRight();
		final float top = container.getTop();
		final float bottom = container.getBottom();

		final int visibility = container.getVisibility();
		// A container whose top is under 1px, or one that is GONE, is left untouched.
		if ((top < 1.0f) || (visibility == View.GONE))
			return false;

		float offset = 0.0f;
		final float x = event.getX();
		float y = event.getY();
		// When isHideBottom() is false, the status bar height is subtracted from y before the
		// bounds test. For example, a raw y of 300 with a 50px status bar is tested as 250.
		if (BrowserSettings.getInstance().isHideBottom() == false) {
			offset = DeviceUtils.getStatusBarHeight();
			y = y - offset;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE: {
			// A touch outside the container's rectangle makes a VISIBLE container INVISIBLE, which
			// keeps its space in the layout.
			if ((x < left) || (x > right) || (y < top) || (y > bottom)) {
				if (visibility == View.VISIBLE) {
					container.setVisibility(View.INVISIBLE);
				}
			}
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// Releasing or cancelling restores a container left INVISIBLE by the branch above.
			if (visibility == View.INVISIBLE) {
				container.setVisibility(View.VISIBLE);
			}
		}
			break;
		case MotionEvent.ACTION_OUTSIDE:
		default:
			break;
		}

		return false;
	}
}
