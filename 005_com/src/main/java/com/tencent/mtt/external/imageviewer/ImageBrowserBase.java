/*
 * Builds and drives a full-screen image viewer. show() lays out a black container holding the
 * pager, a dimming overlay in night mode, a title bar and a toolbar supplied by a subclass, then
 * lets the subclass load its data and attach an adapter. Subclasses override the data hooks
 * (count, index, path, bitmap) and the action hooks (share, delete, save, detail), whose base
 * versions return empty values or do nothing. The barsVisible flag is shared state:
 * toggleFullScreen flips it, then updates page focus, the window flags and both bars' controls
 * together. Pager callbacks come back here to refresh the title's page indicator.
 */
package com.tencent.mtt.external.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.viewpager.OnPageChangeListener;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerDataListener;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class ImageBrowserBase implements ImageViewerTitleBar.OnBackListener, PagerDataListener, OnPageChangeListener
{
	protected ImageViewerPager pagerContainer;
	protected QBRelativeLayout container;
	/**
	 * 主布局
	 */
	protected ThemeLinearLayout parentView;

	/**
	 * True while the bar controls are shown; starts true and only toggleFullScreen changes it.
	 */
	public boolean barsVisible = true;
	protected Activity activity = null;
	protected ImageViewerTitleBar titleBar = null;
	protected ImageViewerToolbar bottomBar = null;
	/**
	 * Receives closeViewer when the user backs out; when null, onBack does nothing.
	 */
	protected ImageViewerWindow listener = null;

	public ImageBrowserBase(Activity activity, ThemeLinearLayout parentView, ImageViewerWindow listener)
	{
		this.activity = activity;
		this.parentView = parentView;
		this.listener = listener;
	}

	/**
	 * Order matters: buildLayout creates pagerContainer, which onSetupAdapter attaches its adapter
	 * to, and onPrepareData runs first so the adapter is built from prepared data.
	 */
	public void show()
	{
		buildLayout();
		onPrepareData();
		onSetupAdapter();
	}

	protected void buildLayout()
	{
		container = new QBRelativeLayout(activity);
		container.setBackgroundColor(Color.BLACK);
		this.parentView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		pagerContainer = new ImageViewerPager(activity);
		pagerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pagerContainer.setPageChangeListener(this);
		pagerContainer.setDataListener(this);

		QBViewPager pager = pagerContainer.getPager();
		if (pager != null)
		{
			// Leaves a 20dp gap between neighbouring pages while swiping.
			pager.setPageMargin(SkinUtils.getDimensionPixelSize2(R.dimen.dp_20));
		}

		titleBar = new ImageViewerTitleBar(activity, this);
		titleBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = null;

		//titlebar		
		int barHeight =  SkinUtils.getDimensionPixelSize2(R.dimen.dp_48);
		int statusBarHeight = DeviceUtils.getStatusBarHeight();
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		//加个statusBarHeight；
		params.setMargins(0, statusBarHeight, 0, 0);
		titleBar.setLayoutParams(params);

		ThemeView downView = new ThemeView(activity);
		downView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		downView.setClickable(false);

		//toolbar
		int toolbarHeight = SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_height);
		// Subclasses assign bottomBar inside createToolbar. toggleFullScreen skips bottomBar
		// when a subclass returns null here.
		View toolbar = createToolbar();
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		if (toolbar != null)
		{
			toolbar.setLayoutParams(params);
		}

		// Children are stacked in this order: pager at the bottom, then the night overlay, then
		// title bar and toolbar on top, so the bars are drawn above the dimming.
		container.addView(pagerContainer);

		if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode())
		{
			ThemeView overlay = new ThemeView(activity);
			overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Translucent black (alpha 0x99 out of 0xFF) that darkens the images in night mode.
			overlay.setBackgroundColor(0x99000000);
			// Disabled and not clickable so that it does not consume the taps meant for the pager.
			overlay.setEnabled(false);
			overlay.setClickable(false);
			container.addView(overlay);
		}
		container.addView(titleBar);

		if (toolbar != null)
			container.addView(toolbar);
	}

	protected void onPrepareData()
	{
	}

	protected void onSetupAdapter()
	{
	}

	protected int getImageCount()
	{
		return 0;
	}

	protected int getCurrentIndex()
	{
		return 0;
	}

	public String getCurrentPath()
	{
		return null;
	}

	protected Bitmap getCurrentBitmap()
	{
		return null;
	}

	protected View createToolbar()
	{
		return null;
	}

	public void resetPager()
	{
		// Drops the adapter and its pages; nothing shows until another adapter is set.
		pagerContainer.setAdapter(null);
	}

	/**
	 * Shows a no-image title when the list is empty; otherwise converts the zero-based index to
	 * one-based, e.g. index 2 of 5 images shows as 3 of 5.
	 */
	protected void showCurrentPosition()
	{
		int count = getImageCount();
		if (count == 0)
		{
			titleBar.setTitle(SkinUtils.getString2(R.string.reader_img_no_img));
		}
		else
		{
			int index = getCurrentIndex();
			titleBar.setPageIndicator(index + 1, count);
		}
	}

	/**
	 * Toggles only when the request differs from the current state: fullscreen true with bars
	 * visible hides them, fullscreen false with bars hidden shows them, and the other two cases do
	 * nothing.
	 */
	public void onFullscreenRequested(boolean fullscreen)
	{
		if (fullscreen == barsVisible)
		{
			toggleFullScreen();
		}
	}

	public void toggleFullScreen()
	{
		// Flipped first because updateFocusable and the branch below read the new value.
		barsVisible = !barsVisible;
		updateFocusable();

		// With bars shown, FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN so the status bar
		// stays; with bars hidden that flag is cleared and the status bar is hidden too.
		if (barsVisible)
		{
			enterFullScreen();
		}
		else
		{
			exitFullScreen();
		}

		titleBar.setControlsVisible(barsVisible);
		// bottomBar stays null when a subclass builds no toolbar.
		if (bottomBar != null)
			bottomBar.setControlsVisible(barsVisible);
	}

	void updateFocusable()
	{
		// Pages take focus only while the bars are hidden
		View[] childs = pagerContainer.getChildViews();
		// Does nothing when the pager reports no child views.
		if (childs != null)
		{
			for (int i = 0; i < childs.length; i++)
			{
				if (this.barsVisible)
				{
					childs[i].setFocusable(false);
				}
				else
				{
					childs[i].setFocusable(true);
				}
			}
		}
	}

	void enterFullScreen()
	{
		Activity activity = this.activity;
		if (activity == null)
		{
			// Falls back to the activity registered for window id 115; if that is also null the
			// window is left unchanged.
			activity = FunctionWindowManager.getInstance().getActivityByWindowId(115);
		}
		if (activity != null)
		{
			Window win = activity.getWindow();
			if (win != null && win.getAttributes() != null)
			{
				WindowManager.LayoutParams params = win.getAttributes();
				// The flags are changed on the attributes object and only take effect when written
				// back with setAttributes.
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				params.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
				win.setAttributes(params);
			}
		}
	}

	void exitFullScreen()
	{
		Activity activity = this.activity;
		if (activity == null)
		{
			activity = FunctionWindowManager.getInstance().getActivityByWindowId(115);
		}
		if (activity != null)
		{
			Window win = activity.getWindow();

			if (win != null && win.getAttributes() != null)
			{
				WindowManager.LayoutParams params = win.getAttributes();
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				params.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
				win.setAttributes(params);
			}
		}
	}

	public void onActivityResult(int requstCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onBack()
	{
		// Passes null to closeViewer.
		if (listener != null)
			listener.closeViewer(null);
	}

	protected void onShare()
	{
	}

	protected void onDelete()
	{
	}

	protected void onSave()
	{
	}

	protected void onDetail()
	{
	}

	@Override
	public void onItemRangeInserted(int positionStart, int itemCount)
	{
		// Newly inserted items request full screen, hiding the bars if they are showing.
		onFullscreenRequested(true);
	}

	@Override
	public void onItemRangeRemoved(int positionStart, int itemCount)
	{
		// After removal the indicator is refreshed, switching to the no-image title once the list
		// is empty.
		showCurrentPosition();
	}

	@Override
	public void onItemChanged(int index)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
	}
}
