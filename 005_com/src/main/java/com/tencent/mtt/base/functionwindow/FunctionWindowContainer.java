/*
 * Hosts a stack of function windows in a vertical root layout: a title bar, a sliding window stack
 * that takes the remaining height, and a tool bar, with the bars styled after the top window's
 * ContainerStyle. windowList holds the windows in push order, while windowStack holds their views,
 * and windowIndex tracks the shown child. The container registers itself as the stack's listener
 * and implements ProgressCallback: onSelect moves the bars and builds a second, pending set of bar
 * contents; onProgress cross-fades and slides both sets by percent; onSwitch adopts the pending
 * set and posts handler messages that restyle and re-dock the bars. The switching, swiping and
 * animating flags are shared between these steps and the handler.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionContainer.ContainerStyle;
import com.tencent.mtt.base.functionwindow.FunctionButtonBar.AlphaAdjustable;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.ListItemLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ProgressCallback;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Container that hosts stacked function windows together with a shared title bar and tool bar.
 */
public class FunctionWindowContainer extends com.tencent.mtt.uifw2.base.ui.fragment.FragmentController implements ProgressCallback
{
	/**
	 * Callback run by notifyReleaseListeners, which empties the listener set before notifying, so
	 * each listener hears it at most once.
	 */
	public static interface ReleaseListener {
		void onRelease();
	}
	/**
	 * Width of the pad side panel, shared by every instance because it is static; initViews,
	 * updateWindowWidth and setFullWidth write it, e.g. 35% of a 2048 px screen gives 716.
	 */
	public static int sidePanelWidth = 0;
	/**
	 * Set only by setFullWidth on pads; updateWindowWidth reads it to choose between the total
	 * width and the 35% panel.
	 */
	private boolean fullWidthMode;
	
	/** Stack view for window management. */
	SlidingFlipper windowStack;
	
	/** Title bar view related objects. */
	static int titleBarHeight = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.common_function_window_titlebar_height);
	/**
	 * Title bar frame; it normally sits first in rootView, but updateTitleBarPosition may move it
	 * into a page view during a transition and resetBarLayout puts it back.
	 */
	ThemedFrameLayout titleBarView;
	ListItemLayout titleBarContainer;
	/**
	 * Fills titleBarContainer; onSwitch trades it with pendingTitleBarHelper when the pending
	 * content was attached.
	 */
	private FunctionButtonBar titleBarHelper;
	private View titleStartView;
	private View titleEndView;
	private View titleCenterView;
	/**
	 * The pending* views are children of the second bar container taking part in a transition;
	 * clearTransitionViews nulls them so later alpha calls change nothing.
	 */
	private View pendingTitleStartView;
	private View pendingTitleEndView;
	private View pendingTitleCenterView;
	private TranslateAnimation titleAnimation;
	/**
	 * Built lazily by the transition preparers and reused; after a title swap it holds the helper
	 * that was shown before.
	 */
	private FunctionButtonBar pendingTitleBarHelper;
	ListItemLayout pendingTitleBarContainer;
	
	/** Tool bar view related objects. */
	static int toolBarHeight = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.toolbar_height);
	/**
	 * Tool bar frame, kept last in rootView except while updateToolBarPosition has moved it into a
	 * page view.
	 */
	ThemedFrameLayout toolBarView;
	ListItemLayout toolBarContainer;
	/**
	 * Created lazily by ensureToolBarHelper the first time a style shows the tool bar, so it may
	 * be null until then; setBarWidth checks for that.
	 */
	private FunctionButtonBar toolBarHelper;
	private View toolStartView;
	private View toolEndView;
	private View toolCenterView;
	private TranslateAnimation toolAnimation;
	private View pendingToolStartView;
	private View pendingToolEndView;
	private View pendingCustomView;
	/**
	 * Search view of the style being returned to on a back transition; fadeToolBarIn fades it with
	 * the tool-side alpha.
	 */
	private View backCustomView;
	private View pendingToolCenterView;
	private FunctionButtonBar pendingToolBarHelper;
	ListItemLayout pendingToolBarContainer;
	
	/** Commands and messages to switch windows. */
	final int operationBack = 0;
	/**
	 * These values serve both as operation codes passed to the ProgressCallback methods and as
	 * Message.what codes in messageHandler, so each must stay distinct; being compile-time
	 * constants lets them appear as switch labels.
	 */
	final int operationClear = 1;
	final int operationForward = 2;
	final int msgUpdateBars = 3;
	final int msgResetBars = 4;
	final int msgAnimationEnd = 6;
	final int msgSwipeStart = 7;
	/**
	 * Milliseconds for the bar slide animations and the stack bounds animation.
	 */
	final int animationDuration = 250;
	
	final int noIndex = -1;
	
	/**
	 * Holds msgUpdateBars when the title bar is being hidden or msgSwipeStart when it is being
	 * shown; applyBarStyleAnimated reads it to pick the bounds animation for the stack.
	 */
	private int pendingOperation = -1;
	
	final int stateIdle = 0;
	final int stateShowing = 1;
	final int stateStacked = 2;
	final int stateHidden = 3;
	final int stateExpanded = 4;
	final int stateCollapsed = 5;
	final int stateFull = 6;
	final int stateMinimized = 7;
	
	/**
	 * Recorded by the immediate paths of showTopWindow and showWindow; the delayed path of
	 * showTopWindow does not set it.
	 */
	private int lastOperation = -1;
	protected Context context = null;
	protected WindowCallback host = null;
	/**
	 * True from the first onProgress call until onSwitch finishes; showTopWindow and showWindow do
	 * nothing while it is set, and isBusy reports it.
	 */
	private boolean switching = false;
	private boolean swiping = false;
	private boolean closing = false;
	/**
	 * Set when a bar slide animation starts and cleared when it ends; while true,
	 * applyBarStyleAnimated starts no new bar slide.
	 */
	boolean animating = false;
	/**
	 * When true, the stack bounds animation is not started; the msgAnimationEnd message clears it.
	 */
	boolean skipAnimation = false;
	
	private boolean animationEnabled = true;
	
	/**
	 * Created when an animated style change must move the stack's bounds; it is started only when
	 * animation is enabled and not skipped.
	 */
	private ViewAnimator containerAnimator;
	
	/**
	 * Windows in push order; the last entry is the top window whose style the bars follow.
	 */
	List<FunctionWindow2> windowList = new ArrayList<FunctionWindow2>();
	/**
	 * Index of the shown child in windowStack; onSwitch steps it by one, while removeTopView and
	 * addWindowViewAt reset it to the child count minus one.
	 */
	int windowIndex = 0;
	
	protected ThemeLinearLayout rootView;
	public boolean interceptEnabled = true;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * created the container. onSwitch sends msgUpdateBars before msgResetBars, so the restyle is
	 * handled before the bars are re-docked.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case operationBack:
				{
					// Delayed requests from showTopWindow and showWindow arrive here. Clear slides
					// back; the slide's end drops the top view.
					Bundle data = msg.getData();
					windowStack .animateNext(data.getBoolean("key_need_animation"));
					break;
				}
				case operationClear: {
					Bundle data = msg.getData();
					windowStack.slideToPrevious(data.getBoolean("key_need_animation"), data.getBoolean("key_can_intercept"));
					break;
				}
				// Drops the top page view first, then restyles the bars after the window now last
				// in windowList.
				case operationForward:
					removeTopView();
					applyTopWindow();
					break;
				case msgUpdateBars:
					applyTopWindow();
					break;
				// Re-docks both bars in rootView after a transition may have moved them into page
				// views.
				case msgResetBars:
					resetBarLayout();
					break;
				// Follows the end of a bar slide; the listener has already cleared animating, and
				// the top window is told the bar animation is over.
				case msgAnimationEnd:
					animating = false;
					skipAnimation = false;
					if (currentWindow != null) currentWindow.onBarAnimationEnd();
					break;
			}

		}
	};
	public void onRecycle() {}
	
	/**
	 * Builds the view tree once from the constructor. The title bar, the stack and then the tool
	 * bar are added in that order, so the vertical LinearLayout stacks them top to bottom.
	 */
	private void initViews(boolean externalInput)
	{
		rootView = new ThemeLinearLayout(context)
		{
			private Rect srcRect = new Rect();
			private Rect dstRect = new Rect();
			private Paint paint = new Paint();
			
			@Override
			protected void onDraw(Canvas canvas)
			{
				super.onDraw(canvas);
				
				int height = DeviceUtils.getScreenHeight();
				int width = DeviceUtils.getScreenWidth();
				if(backgroundImage != null && backgroundImage instanceof BitmapDrawable)
				{
					BitmapDrawable bmpDrawable = (BitmapDrawable) backgroundImage;
					Bitmap bmp = bmpDrawable.getBitmap();
					
					if(bmp != null && !bmp.isRecycled())
					{
						// Taking the larger scale makes the bitmap cover the screen in both
						// directions. For example, a 1080x1920 screen and a 540x1200 bitmap give
						// scaleX 2.0, scaleY 1.6 and scale 2.0, so with top 0 the source rect runs
						// from 0,0 to 540,960.
						float scaleX = width / (float) bmp.getWidth();
						float scaleY = height / (float) bmp.getHeight();
						float scale = Math.max(scaleX, scaleY);
						
						canvas.save();
						
						// With a tinted status bar, the crop starts lower by the status bar height
						// in bitmap units. For example, 72 px at scale 2.0 shifts the source rect
						// to rows 36 through 996.
						int top = 0;
						
						MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
						if (mainActivity != null && mainActivity.isStatusbarTinted()) {
							top = DeviceUtils.getStatusBarHeight();
						}
						
						// The source rect starts at this view's left edge in bitmap units, so a
						// right-aligned pad panel draws from that offset into the image. The
						// destination spans the view's width and the full screen height.
						int left = getLeft();
						srcRect.set((int)(left / scale), (int)(top/ scale), (int)(width / scale), (int)((height + top) / scale));
						dstRect.set(0,0,getWidth(),height);
						
						BitmapUtils2.drawBitmap(canvas, paint, srcRect, dstRect, bmp, false);
						
						canvas.restore();
					}
				}
			}
		};

		// On pads the root becomes a right-aligned panel 35% of the screen wide, e.g. 716 px on a
		// 2048 px screen; on other devices no layout params are set here.
		if (DeviceUtils.isPad())
		{
			sidePanelWidth = (int) (DeviceUtils.getScreenWidth() * 0.35f);
			FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(sidePanelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			rootParams.gravity = Gravity.RIGHT;
			rootView.setLayoutParams(rootParams);
		}

		// ViewGroups skip drawing by default, and clearing willNotDraw lets onDraw paint the
		// background bitmap. Being clickable makes the root consume touches on its empty areas.
		rootView.setWillNotDraw(false);
		rootView.setClickable(true);
		rootView.setOrientation(LinearLayout.VERTICAL);
		
		// The title helper is made eagerly with type byte 0; the tool helper (byte 1) waits for
		// ensureToolBarHelper.
		titleBarHelper = new FunctionButtonBar(context, (byte) 0, this.host);
		titleBarView = new ThemedFrameLayout(context) {
			private int bkgColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_func_content_bkg_normal);
			@Override
			public void draw(Canvas canvas) {
				
				// Without an image background, the theme colour is painted first, so the bar
				// drawable (whose alpha applyBarStyle may lower) is drawn over a solid fill.
				if(!BrowserEngineManager.getInstance().getSettingsStore().imageBackground){
					canvas.drawColor(bkgColor);
			    }
				super.draw(canvas);
			}

			@Override
			public void onThemeChanged() {
				super.onThemeChanged();
				bkgColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_func_content_bkg_normal);
				invalidate();
			}
		};
		titleBarView.setId(101);
		titleBarView.setWillNotDraw(false);
		LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
		// addContentLayout places the helper's content container in the title frame and returns
		// it; later code reads that container's children 0, 1 and 2 as the start, centre and end
		// views.
		titleBarContainer = titleBarHelper.addContentLayout(titleBarView);
		titleBarParams.gravity = Gravity.TOP;
		titleBarView.setLayoutParams(titleBarParams);

		windowStack = new SlidingFlipper(context);
		windowStack.setId(102);
		windowStack.setMaskVisible(true);
		windowStack.addListener(this);
		// Zero height with weight 1 makes the stack take exactly the height left between the two
		// fixed-height bars.
		LinearLayout.LayoutParams windowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		windowParams.weight = 1.0f;
		windowStack.setLayoutParams(windowParams);
		// The stack's slide animation follows the user's animation preference, and interceptable
		// starts false.
		windowStack.useAnimation = BrowserEngineManager.getInstance().getPrefsStore().isAnimationEnabled();
		windowStack.interceptable = false;

		rootView.addView(titleBarView);
		rootView.addView(windowStack);

		toolBarView = new ThemedFrameLayout(context) {
			private int bkgColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_func_content_bkg_normal);
			@Override
			public void draw(Canvas canvas) {
				if(!BrowserEngineManager.getInstance().getSettingsStore().imageBackground)
				{
					canvas.drawColor(bkgColor);
				}
				super.draw(canvas);
			}

			@Override
			public void onThemeChanged() {
				super.onThemeChanged();
				bkgColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_func_content_bkg_normal);
				invalidate();
				
			}
		};
		toolBarView.setId(103);
		toolBarView.setWillNotDraw(false);
		LinearLayout.LayoutParams toolParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolBarHeight);
		toolParams.gravity = Gravity.BOTTOM;
		toolBarView.setLayoutParams(toolParams);
		rootView.addView(toolBarView);
		
		// With an image background, the root paints the bitmap and the stack gets a mask colour
		// over it. Otherwise the stack is transparent, and only on pads does the root get the
		// solid theme colour.
		if(BrowserEngineManager.getInstance().getSettingsStore().imageBackground) {
			updateBackground();
			windowStack.setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_home_wallpaper_mask_bkg));
		} else {
			if (DeviceUtils.isPad()) {
				int windowBkg = SkinUtils.getColor(com.tencent.mtt.R.color.theme_func_content_bkg_normal);
				rootView.setBackgroundColor(windowBkg);
			}
			windowStack.setBackgroundColor(0x00);
		}
		
		// Runs last because it sets backgrounds on both bar views, which must already exist.
		applyBarBackgrounds();

	}
	
	/**
	 * Fields are set before initViews because the views and helpers read context and host. The
	 * listener set is created here and later nulled by notifyReleaseListeners.
	 */
	public FunctionWindowContainer(Context context, Bundle arg, WindowCallback callback, boolean externalInput) 
	{
		this.context = context;
		this.host = callback;
		listeners = new HashSet<ReleaseListener>();

		rotateManager = BrowserEngineManager.getInstance().getFeatureSettings();
		initViews(externalInput);
	}

	public FunctionWindowContainer(Context context, WindowCallback callback, boolean externalInput)
	{
		
		this(context, null, callback, externalInput);
		

	}
	
	/**
	 * Creates the tool helper and adds its container to toolBarView on first use; later calls do
	 * nothing, so the container is added only once.
	 */
	private void ensureToolBarHelper() {
		if (toolBarHelper == null) {
			toolBarHelper = new FunctionButtonBar(context, (byte) 1, this.host);
			toolBarContainer = toolBarHelper.addContentLayout(toolBarView);
		}
	}
	
	/**
	 * Styles the bars after the last window; with an empty list the index is -1, which
	 * applyWindowAt ignores.
	 */
	void applyTopWindow() {
		if (windowList != null) {
			applyWindowAt(windowList.size() - 1);
		}
	}
	
	/**
	 * Falls back one step to the window below when the chosen window has no style. For example,
	 * index 2 with a null style uses window 1's style; if that style is also null, nothing is
	 * applied.
	 */
	private void applyWindowAt(int index) {
		if (windowList != null && index >= 0 && windowList.size() > index) {
			ContainerStyle style = windowList.get(index).getContainerStyle();
			
			if(style == null && windowList.size() > index && index > 0)
			{
				style = windowList.get(index-1).getContainerStyle();
			}
			
			applyBarStyle(style);
		}
	}
	
	/**
	 * Applies a style's content, background and alphas to the bars without touching their
	 * visibility, which applyBarStyleAnimated handles.
	 */
	void applyBarStyle(ContainerStyle style) {		
		if (style != null)
		{
			Drawable titleBack = titleBarView.getBackground();
			Drawable toolBack = toolBarView.getBackground();
			
			if (style.backgroundDrawable != null) {
				titleBack = style.backgroundDrawable;
				titleBarView.setBackgroundDrawable(titleBack);
			}
			// Alpha is applied only when no image background is used: the title drawable takes
			// maxAlpha and the tool drawable takes minAlpha.
			if(!BrowserEngineManager.getInstance().getSettingsStore().imageBackground)
			{
				if (titleBack != null) {
					titleBack.setAlpha(style.maxAlpha);
				}
				
				if (toolBack != null) {
					toolBack.setAlpha(style.minAlpha);
				}
			}
			if (style.showTitle) {
				titleBarHelper.bindContent(titleBarContainer, style);
			}
			// showShadow governs the tool bar: here it fills the tool helper and sets showMasks on
			// the stack, and elsewhere it decides tool bar visibility.
			if (style.showShadow) {
				ensureToolBarHelper();
				toolBarHelper.bindContent(toolBarContainer, style);
			}
			if (style.centerView != null) {
				style.centerView.setVisibility(View.VISIBLE);
			}
			windowStack.showMasks = style.showShadow;
			
			titleBarView.invalidate();
			toolBarView.invalidate();
		}
	}
	
	/**
	 * Uses the last window's own style with no fallback; an empty list gives n = -1, which
	 * applyBarStyleAt skips.
	 */
	void applyTopBarStyle() {
		applyBarStyleAt(windowList.size() - 1);
	}
	
	/**
	 * Only a negative index is guarded, so n must be below windowList.size().
	 */
	void applyBarStyleAt(int n) {
		if (windowList != null && n >= 0) {
			applyBarStyleOf(windowList.get(n).getContainerStyle());
		}
	}
	
	void applyBarStyleOf(ContainerStyle style) {
		applyBarStyleAnimated(style, false);
	}
	
	/**
	 * With doAnimate false, this only sets each bar VISIBLE or GONE from showTitle and showShadow.
	 * With doAnimate true, a bar animates only when its visibility must change: the title slides
	 * between 0 and -titleBarHeight, the tool bar between 0 and +toolBarHeight, and the stack's
	 * bounds move to match.
	 */
	void applyBarStyleAnimated(ContainerStyle style, boolean doAnimate) {
		if (style != null) {
			if (doAnimate) {
				if (titleBarView != null) {
					titleAnimation = null;
					
					// Hiding the title marks msgUpdateBars, so the stack's top edge moves from
					// titleBarHeight up to 0 and its bottom edge grows.
					if (titleBarView.getVisibility() == View.VISIBLE && !style.showTitle) {
						pendingOperation = msgUpdateBars;
						titleAnimation = createSlideAnimation(titleBarView, 0, -titleBarHeight, style.showTitle);
					}
					// Showing the title marks msgSwipeStart, so the stack's top edge moves from 0
					// down to titleBarHeight and its bottom edge shrinks by toolOffset.
					if (titleBarView.getVisibility() == View.GONE && style.showTitle) {
						pendingOperation = msgSwipeStart;
						titleAnimation = createSlideAnimation(titleBarView, -titleBarHeight, 0, style.showTitle);
					}
				}
				
				// toolOffset is toolBarHeight only when the tool bar is being hidden. For example,
				// with a 120 px title, a 144 px tool bar and a 1000 px stack, hiding both moves
				// the bounds from top 120 and bottom 1120 to top 0 and bottom 1264.
				int toolOffset = 0;
				if (toolBarView != null) {
					toolAnimation = null;
					
					if (toolBarView.getVisibility() == View.VISIBLE && !style.showShadow) {
						toolAnimation = createSlideAnimation(toolBarView, 0, toolBarHeight, style.showShadow);
					}
					if (toolBarView.getVisibility() == View.GONE && style.showShadow) {
						toolAnimation = createSlideAnimation(toolBarView, toolBarHeight, 0, style.showShadow);
					}
					
					if (toolBarView.getVisibility() == View.VISIBLE && !style.showShadow) {
						toolOffset = toolBarHeight;
					}
				}
				
				// -1 means unset and operationBack (0) is excluded; only msgUpdateBars and
				// msgSwipeStart lead to a bounds animation.
				if (pendingOperation != -1 && pendingOperation != operationBack) {
					if (pendingOperation == msgUpdateBars) {
						containerAnimator = ViewAnimator.create(windowStack);
						containerAnimator.animateBounds(0, titleBarHeight, windowStack.getWidth(), titleBarHeight + windowStack.getHeight()
								, 0, 0, windowStack.getWidth(), toolOffset + titleBarHeight + windowStack.getHeight());
					} else if (pendingOperation == msgSwipeStart) {
						containerAnimator = ViewAnimator.create(windowStack);
						containerAnimator.animateBounds(0, 0, windowStack.getWidth(), windowStack.getHeight()
								, 0, titleBarHeight, windowStack.getWidth(), windowStack.getHeight() - toolOffset);
					}
				}
				
				if (containerAnimator != null) {
					// The stack animator honours skipAnimation and animationEnabled, but the bar
					// slides below are gated only by animating.
					if (!skipAnimation && animationEnabled) {
						containerAnimator.setDuration(animationDuration);
						containerAnimator.start();
					}
				}
				
				// A bar is made VISIBLE before its slide even when it is being hidden, because a
				// GONE view is not drawn; the animation's end listener sets the final visibility.
				if (!animating) {
					if (titleAnimation != null && titleBarView != null) {
						titleBarView.setVisibility(View.VISIBLE);
						titleBarView.startAnimation(titleAnimation);
					}
					if (toolAnimation != null && toolBarView != null) {
						toolBarView.setVisibility(View.VISIBLE);
						toolBarView.startAnimation(toolAnimation);
					}
				}
			} else {
				if (toolBarView != null) {
					toolBarView.setVisibility(style.showShadow ? View.VISIBLE : View.GONE);
				}
				
				if (titleBarView != null) {
					titleBarView.setVisibility(style.showTitle ? View.VISIBLE : View.GONE);
				}
			}
		}
	}
	
	/**
	 * Builds a vertical TranslateAnimation from start to end pixels; show decides whether the
	 * target ends VISIBLE or GONE. Each end posts msgAnimationEnd, so the top window is notified
	 * on the handler's thread.
	 */
	private TranslateAnimation createSlideAnimation(final View target, int start, int end, final boolean show) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, start, end);
		animation.setDuration(animationDuration);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (show) {
					target.setVisibility(View.VISIBLE);
				} else {
					target.setVisibility(View.GONE);
				}
				
				animating = false;
				messageHandler.sendEmptyMessage(msgAnimationEnd);
			}
		});
		
		return animation;
	}
	
	/**
	 * Counts the windows in windowList, not the child views in windowStack.
	 */
	int getWindowCount() {
		return windowList.size();
	}

	/**
	 * Last pushed window still in windowList, or null once popWindow removes the last one; the
	 * handler and onSwitch forward events to it.
	 */
	FunctionWindow2 currentWindow;
	
	
	/** View parameters. */
	Drawable backgroundImage;
	
	/**
	 * Loads the theme image only when the image background setting is on, and clears it otherwise;
	 * the root's onDraw draws it only if it is a BitmapDrawable.
	 */
	void updateBackground() {
		if(BrowserEngineManager.getInstance().getSettingsStore().imageBackground)
		{
			backgroundImage = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_func_content_image_bkg_normal);
		}
		else
		{
			backgroundImage = null;
		}
		
		if (rootView != null) {
			rootView.invalidate();
		}
	}
	
	/**
	 * Moves the stack forward only when windowIndex lags behind the last child, e.g. 3 children
	 * with windowIndex 1, and does nothing while switching. A positive delay posts an
	 * operationBack message whose handler calls animateNext later.
	 */
	public void showTopWindow(boolean bnAnim, int nDelay) {
		if (!switching && windowIndex != (windowStack.getChildCount() - 1)) {
			if (nDelay > 0) {
				Bundle data = new Bundle();
				Message msg = new Message();
				data.putBoolean("key_need_animation", bnAnim);
				
				msg.what = operationBack;
				msg.setData(data);
				
				messageHandler.sendMessageDelayed(msg, nDelay);
			} else {
				lastOperation = operationBack;
				windowStack.animateNext(bnAnim);
			}
		}
	}
	
	/**
	 * Starts a slide to the previous view unless a switch or slide is under way or the stack holds
	 * exactly one child. A positive delay defers the slide through an operationClear message that
	 * carries both flags.
	 */
	public void showWindow(boolean bnAnim, int nDelay, boolean canIntercept) {	
		if (!switching && !isSingleWindow() && !windowStack.sliding) {
			lastOperation = operationClear;
			
			if (nDelay > 0) {
				Bundle data = new Bundle();
				Message msg = new Message();
				
				data.putBoolean("key_need_animation", bnAnim);
				data.putBoolean("key_can_intercept", canIntercept);
				
				msg.what = operationClear;
				msg.setData(data);
				
				messageHandler.sendMessageDelayed(msg, nDelay);
			} else {
				windowStack.slideToPrevious(bnAnim, canIntercept);
			}
		}
	}
	
	public void showWindowWithIntercept(boolean bnAnim, int nDelay) {
		showWindow(bnAnim, nDelay, true);
	}
	
	/**
	 * removeViewsInLayout takes the last child off without requesting a new layout pass.
	 * windowIndex then becomes the new last index, or -1 when the stack is empty.
	 */
	public void removeTopView() {
		if (windowStack != null && windowStack.getChildCount() > 0) {
			windowStack.removeViewsInLayout(windowStack.getChildCount() - 1, 1);
			updateWindowIndex();
		}
	}
	
	void updateWindowIndex() {
		windowIndex = windowStack.getChildCount() - 1;
	}
	
	int getWindowIndex() {
		return windowIndex;
	}
	
	/**
	 * beginSwipe and endSwipe only switch the stack between useSpecialEdge and resetEdgeWidth.
	 */
	void beginSwipe() {
		windowStack.useSpecialEdge();
	}
	
	void endSwipe() {
		windowStack.resetEdgeWidth();
	}
	
	/**
	 * Last drawables set by applyBarBackgrounds.
	 */
	Drawable titleBackground = null;
	Drawable toolBackground = null;
	
	/**
	 * Each bar ends with the theme bar drawable. Padding is reset to zero afterwards because
	 * setting a drawable background can carry the drawable's own padding into the view.
	 */
	public void applyBarBackgrounds() {
		titleBackground = null;
		toolBackground = null;
		
		
		if (DeviceUtils.useBarBackgrounds()) {
			titleBackground = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_titlebar_bkg_normal);
			toolBackground = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_toolbar_bkg_normal);
		}
		
		if (titleBackground == null) {
			titleBackground = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_titlebar_bkg_normal);
		}
		
		if (toolBackground == null) {
			toolBackground = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_toolbar_bkg_normal);
		}
		
		if (titleBarView != null) {			
			titleBarView.setBackgroundDrawable(titleBackground);
			titleBarView.setPadding(0, 0, 0, 0);
		}
		
		if (toolBarView != null) {
			toolBarView.setBackgroundDrawable(toolBackground);
			toolBarView.setPadding(0, 0, 0, 0);
		}
	}
	
	
	
	public ViewGroup getRootView() {
		return rootView;
	}
	
	/**
	 * Enabling swipe maps to the stack's wrap-around setting.
	 */
	public void setSwipeEnabled(boolean bEnable) {
		windowStack.setWrapAround(bEnable);
	}
	
	/**
	 * True only for exactly one child; an empty stack counts as not single.
	 */
	public boolean isSingleWindow() {
		return windowStack.getChildCount() == 1;
	}

	/**
	 * Drops every reference to the two sets of transition views. Because setViewAlpha and
	 * setViewClickable skip nulls, progress calls made after this change nothing.
	 */
	private void clearTransitionViews() {
		titleStartView = null;
		titleEndView = null;
		titleCenterView = null;
		
		toolStartView = null;
		toolEndView = null;
		toolCenterView = null;
		
		pendingTitleStartView = null;
		pendingTitleEndView = null;
		pendingTitleCenterView = null;
		
		pendingToolStartView = null;
		pendingToolEndView = null;
		pendingToolCenterView = null;
		
		backCustomView = null;
		pendingCustomView = null;
	}
	
	/**
	 * Detaches each bar from whatever holds it, whether a page view or the root, and reinserts
	 * both with fresh layout params. It then reapplies the top window's visibility. Fresh params
	 * are needed because the bars may have been living in a page view.
	 */
	void resetBarLayout() {
		if (titleBarView.getParent() != null) {
			((ViewGroup) titleBarView.getParent()).removeView(titleBarView);
		}
		
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
		titleParams.gravity = Gravity.TOP;
		titleBarView.setLayoutParams(titleParams);
		// Index 0 puts the title above the stack; the tool bar is appended after it.
		rootView.addView(titleBarView, 0);
		
		if (toolBarView.getParent() != null) {
			((ViewGroup) toolBarView.getParent()).removeView(toolBarView);
		}
		
		LinearLayout.LayoutParams toolParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolBarHeight);
		toolParams.gravity = Gravity.BOTTOM;
		toolBarView.setLayoutParams(toolParams);
		rootView.addView(toolBarView);
		
		applyTopBarStyle();
	}
	
	/** Slide transitions and animation controls. */
	
	private void updateTitleBarPosition() {
		// When the top window and the style it returns to differ in showTitle, this moves the
		// title bar into a page view so it travels with that page. It goes into the top page if
		// the top style shows the title, otherwise into the page below. The new style is the top
		// window's previous style or, failing that, the style of the window below it.
		if (isSingleWindow()) return;
		
		if(0 == windowList.size()) return;
		
		ContainerStyle oldStyle = windowList.get(windowList.size() - 1).getContainerStyle();
		ContainerStyle newStyle = windowList.get(windowList.size() - 1).getPreviousContainerStyle();
		
		if (newStyle == null && windowList.size() > 1) {
			newStyle = windowList.get(windowList.size() - 2).getContainerStyle();
		}
		
		if (newStyle != null && oldStyle != null) {
			if (oldStyle.showTitle ^ newStyle.showTitle) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
				lp.gravity = Gravity.TOP;
				titleBarView.setLayoutParams(lp);
				if (oldStyle.showTitle) {
					if (((ViewGroup) titleBarView.getParent()) != null) {
						((ViewGroup) titleBarView.getParent()).removeView(titleBarView);
					}
					// Stack children are cast to LinearLayout, so each page view must be one;
					// inserting at index 0 puts the bar above the page content.
					LinearLayout currentView = (LinearLayout) windowStack.getChildAt(windowStack.getChildCount() - 1);
					currentView.addView(titleBarView, 0);
					titleBarView.setVisibility(View.VISIBLE);
				} else if (newStyle.showTitle){
					if (((ViewGroup) titleBarView.getParent()) != null) {
						((ViewGroup) titleBarView.getParent()).removeView(titleBarView);
					}
					// The page below the top is the child at count minus two.
					LinearLayout currentView = (LinearLayout) windowStack.getChildAt(windowStack.getChildCount() - 2);
					currentView.addView(titleBarView, 0);
					titleBarView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Mirror of updateTitleBarPosition for showShadow and the tool bar, which is appended at the
	 * end of the page view so it sits below the content.
	 */
	private void updateToolBarPosition() {
		if (isSingleWindow()) return;
		if(0 == windowList.size()) return;
		
		ContainerStyle oldStyle = windowList.get(windowList.size() - 1).getContainerStyle();
		ContainerStyle newStyle = windowList.get(windowList.size() - 1).getPreviousContainerStyle();
		
		if (newStyle == null && windowList.size() > 1) {
			newStyle = windowList.get(windowList.size() - 2).getContainerStyle();
		}
		
		if (newStyle != null && oldStyle != null) {
			if (newStyle.showShadow ^ oldStyle.showShadow) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolBarHeight);
				lp.gravity = Gravity.BOTTOM;
				toolBarView.setLayoutParams(lp);
				if (oldStyle.showShadow) {
					if (((ViewGroup) toolBarView.getParent()) != null) {
						((ViewGroup) toolBarView.getParent()).removeView(toolBarView);
					}
					LinearLayout currentView = (LinearLayout) windowStack.getChildAt(windowStack.getChildCount() - 1);
					currentView.addView(toolBarView);
					toolBarView.setVisibility(View.VISIBLE);
				} else if (newStyle.showShadow){
					if (((ViewGroup) toolBarView.getParent()) != null) {
						((ViewGroup) toolBarView.getParent()).removeView(toolBarView);
					}
					LinearLayout currentView = (LinearLayout) windowStack.getChildAt(windowStack.getChildCount() - 2);
					currentView.addView(toolBarView);
					toolBarView.setVisibility(View.VISIBLE);
				}
				rootView.invalidate();
			}
		}
	}
	
	private void detachFromParent(View view) {
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
	}
	
	/**
	 * titleSwapActive is set when a forward preparation builds a pending tool container, and it
	 * gates the tool swap in onSwitch; toolSwapActive does the same for back transitions. Each
	 * flag is cleared when its swap happens.
	 */
	private boolean titleSwapActive;
	private boolean toolSwapActive;

	/**
	 * Prepares a forward move. The pending containers are filled from the top window's style
	 * (oldStyle) and compared with newStyle. Each slot whose content changes gets its pending view
	 * set to alpha 0, for onProgress to fade in.
	 */
	private void prepareForwardTransition() {
		clearTransitionViews();
		
		if (windowList.size() >= 1) {
			ContainerStyle oldStyle = windowList.get(windowList.size() - 1).getContainerStyle();
			ContainerStyle newStyle = windowList.get(windowList.size() - 1).getPreviousContainerStyle();
			
			if (newStyle == null && windowList.size() > 1) {
				newStyle = windowList.get(windowList.size() - 2).getContainerStyle();
			}
			
			if (newStyle != null && oldStyle != null) {
				if (pendingTitleBarHelper == null) {
					pendingTitleBarHelper = new FunctionButtonBar(context, (byte) 0, this.host);
				}
				if (pendingToolBarHelper == null) {
					pendingToolBarHelper = new FunctionButtonBar(context, (byte) 1, this.host);
				}
				
				// A new pending container is added to the title frame on every preparation, beside
				// the current one, so both show while their alphas cross.
				pendingTitleBarContainer = pendingTitleBarHelper.addContentLayout(titleBarView);
				pendingTitleBarHelper.bindContent(pendingTitleBarContainer, oldStyle);
				
				// A pending tool container is used only when both styles show the tool bar. If
				// only the top style shows it, the existing tool helper is filled directly and no
				// tool swap happens.
				if (oldStyle.showShadow) {
					if (newStyle.showShadow) {
						pendingToolBarContainer = pendingToolBarHelper.addContentLayout(toolBarView);
						pendingToolBarHelper.bindContent(pendingToolBarContainer, oldStyle);
						
						titleSwapActive = true;
					} else {
						ensureToolBarHelper();
						toolBarHelper.bindContent(toolBarContainer, oldStyle);
					}
				}
				
				// equalsIgnoreCase is called on oldStyle's texts, so titleText, subtitleText,
				// leftButtonText and rightButtonText must not be null. The start and end slots
				// fade only when their text differs, while the centre slot always fades and moves.
				if (!oldStyle.titleText.equalsIgnoreCase(newStyle.titleText)) {
					titleStartView = titleBarContainer.getChildAt(0);
					pendingTitleStartView = pendingTitleBarContainer.getChildAt(0);
					setViewAlpha(pendingTitleStartView, 0);
				}
				
				titleCenterView = titleBarContainer.getChildAt(1);
				pendingTitleCenterView = pendingTitleBarContainer.getChildAt(1);
				setViewAlpha(pendingTitleCenterView, 0);
				
				if (!oldStyle.subtitleText.equalsIgnoreCase(newStyle.subtitleText)) {
					titleEndView = titleBarContainer.getChildAt(2);
					pendingTitleEndView = pendingTitleBarContainer.getChildAt(2);
					setViewAlpha(pendingTitleEndView, 0);
				}
				
				// A search view replaces the three tool slots: it fades as one view, and the
				// per-slot tool fades are skipped.
				if (oldStyle.searchView != null && titleSwapActive) {
					pendingCustomView = oldStyle.searchView;
				} else {
					if ((!oldStyle.leftButtonText.equalsIgnoreCase(newStyle.leftButtonText) || oldStyle.menuView != newStyle.menuView)
							&& titleSwapActive) {
						toolStartView = toolBarContainer.getChildAt(0);
						pendingToolStartView = pendingToolBarContainer.getChildAt(0);
						setViewAlpha(pendingToolStartView, 0);
					}
					
					if (titleSwapActive) {
						toolCenterView = toolBarContainer.getChildAt(1);
						pendingToolCenterView = pendingToolBarContainer.getChildAt(1);
						setViewAlpha(pendingToolCenterView, 0);
					}
					
					// When both styles own a centre view, the top style's view is shown and the
					// other hidden; the back preparer does the reverse.
					if ((oldStyle.centerView != null) && (newStyle.centerView != null)){
						newStyle.centerView.setVisibility(View.GONE);
						oldStyle.centerView.setVisibility(View.VISIBLE);
					}
					
					if ((!oldStyle.rightButtonText.equalsIgnoreCase(newStyle.rightButtonText) || oldStyle.rightView != newStyle.rightView)
							&& titleSwapActive) {
						toolEndView = toolBarContainer.getChildAt(2);
						pendingToolEndView = pendingToolBarContainer.getChildAt(2);
						setViewAlpha(pendingToolEndView, 0);
					}
				}
			}
		}
	}
	
	private void prepareBackTransition() {
		if (isSingleWindow()) return;
		
		clearTransitionViews();
		
		if(0 == windowList.size()) return;
		
		ContainerStyle oldStyle = windowList.get(windowList.size() - 1).getContainerStyle();
		ContainerStyle newStyle = windowList.get(windowList.size() - 1).getPreviousContainerStyle();
		
		if (newStyle == null && windowList.size() > 1) {
			newStyle = windowList.get(windowList.size() - 2).getContainerStyle();
		}
		
		if (newStyle != null && oldStyle != null) {
			if (pendingTitleBarHelper == null) {
				pendingTitleBarHelper = new FunctionButtonBar(context, (byte) 0, this.host);
			}
			
			if (pendingToolBarHelper == null) {
				pendingToolBarHelper = new FunctionButtonBar(context, (byte) 1, this.host);
			}
			
			pendingTitleBarContainer = pendingTitleBarHelper.addContentLayout(titleBarView);
			pendingTitleBarHelper.bindContent(pendingTitleBarContainer, newStyle);
			
			// A pending tool container is used only when both styles show the tool bar;
			// toolSwapActive then lets onSwitch adopt it.
			if (newStyle.showShadow) {
				if (oldStyle.showShadow) {
					pendingToolBarContainer = pendingToolBarHelper.addContentLayout(toolBarView);
					pendingToolBarHelper.bindContent(pendingToolBarContainer, newStyle);
					
					toolSwapActive = true;
				} else {
					ensureToolBarHelper();
					toolBarHelper.bindContent(toolBarContainer, newStyle);
				}
			}
			
			if (!oldStyle.titleText.equalsIgnoreCase(newStyle.titleText)) {
				pendingTitleStartView = titleBarContainer.getChildAt(0);
				titleStartView = pendingTitleBarContainer.getChildAt(0);
				setViewAlpha(titleStartView, 0);
			}
			
			pendingTitleCenterView = titleBarContainer.getChildAt(1);
			titleCenterView = pendingTitleBarContainer.getChildAt(1);
			setViewAlpha(titleCenterView, 0);
			
			if (!oldStyle.subtitleText.equalsIgnoreCase(newStyle.subtitleText)) {
				pendingTitleEndView = titleBarContainer.getChildAt(2);
				titleEndView = pendingTitleBarContainer.getChildAt(2);
				setViewAlpha(titleEndView, 0);
			}
			
			if (newStyle.searchView != null && toolSwapActive) {
				backCustomView = newStyle.searchView;
			} else {
				if ((!oldStyle.leftButtonText.equalsIgnoreCase(newStyle.leftButtonText) || oldStyle.menuView != newStyle.menuView)
						&& toolSwapActive) {
					pendingToolStartView = toolBarContainer.getChildAt(0);
					toolStartView = pendingToolBarContainer.getChildAt(0);
					setViewAlpha(toolStartView, 0);
				}
				
				if (toolSwapActive) {
					pendingToolCenterView = toolBarContainer.getChildAt(1);
					toolCenterView = pendingToolBarContainer.getChildAt(1);
					setViewAlpha(toolCenterView, 0);
				}
				
				if ((oldStyle.centerView != null)&&(newStyle.centerView != null)){
					newStyle.centerView.setVisibility(View.VISIBLE);
					oldStyle.centerView.setVisibility(View.GONE);
				}
				
				if ((!oldStyle.rightButtonText.equalsIgnoreCase(newStyle.rightButtonText) || oldStyle.rightView != newStyle.rightView)
						&& toolSwapActive) {
					pendingToolEndView = toolBarContainer.getChildAt(2);
					toolEndView = pendingToolBarContainer.getChildAt(2);
					setViewAlpha(toolEndView, 0);
				}
			}
		}
	}
	
	/**
	 * On pads the width is the total in full-width mode, or 35% of the screen otherwise; other
	 * devices use the total width. Both bars and the stack get the same value.
	 */
	public void updateWindowWidth(int curTotalWidth, int curContentWidth) {
		try {
			
			if (DeviceUtils.isPad())
			{
				if (fullWidthMode)
				{
					sidePanelWidth = curTotalWidth;
				}
				else
				{
					sidePanelWidth = (int) (DeviceUtils.getScreenWidth() * 0.35f);
				}
				setBarWidth(sidePanelWidth);
				windowStack.setWidth(sidePanelWidth);
			} else {
				setBarWidth(curTotalWidth);
				windowStack.setWidth(curTotalWidth);
			}
		} catch (Exception ex) {
		}
	}
	
	public void setBarWidth(int width) {
		if (titleBarHelper != null) {
			titleBarHelper.setBarWidth(width);
		}
		
		if (toolBarHelper != null) {
			toolBarHelper.setBarWidth(width);
		}
	}

	/**
	 * Clamps alpha to 0..1. AlphaAdjustable views take it as an int in 0..255 (e.g. 0.5 becomes
	 * 127), and other views go through ViewAnimUtils.
	 */
	private void setViewAlpha(View target, float alphaPercent) {
		if (target != null) {
			float alpha = alphaPercent;
			if (alphaPercent < 0) alpha = 0.0f;
			if (alphaPercent > 1) alpha = 1.0f;
			
			if (target instanceof AlphaAdjustable) {
				AlphaAdjustable aAdjust = (AlphaAdjustable) target;
				aAdjust.applyAlpha((int) (alpha * 255));
			}else
				ViewAnimUtils.setAlpha(target, alpha);
		}
	}
	
	/**
	 * Fades the pending title views in as percent runs from 0 to 100 and slides the pending centre
	 * view leftward. For example, with 100 px of buttons, a 600 px centre and 200 px of text,
	 * textLeft is 500, so targetLeft is 600 at 0%, 350 at 50% and 100 at 100%.
	 */
	private void slideTitleTransition(float percent) {
		float alpha = percent / 100;
		
		setViewAlpha(pendingTitleStartView, alpha);
		
		if (pendingTitleCenterView != null) {
			int titleButtonsWidth = titleBarHelper.getTitleButtonWidth();
			int centerWidth = titleBarHelper.getTitleCenterWidth();
			int textWidth = titleBarHelper.getTitleTextWidth();
			int textLeft = (centerWidth - textWidth) / 2 + textWidth + titleButtonsWidth;
			int targetLeft = (int) (titleButtonsWidth + textLeft - (textLeft * percent / 100));
			
			// When a pending end view is showing, the centre view starts fading only after percent
			// passes alphaEntry. For example, a 200 px end view in a 1000 px container gives 80,
			// so at 90% the alpha is (90 - 80) / 20 = 0.5; lower values clamp to 0.
			int alphaEntry = 0;
			if (pendingTitleEndView != null) {
				if (pendingTitleEndView.getVisibility() == View.VISIBLE && (pendingTitleEndView.getWidth() > 0)) {
					if ((pendingTitleBarContainer) != null && (pendingTitleBarContainer.getWidth() > 0)) {
						alphaEntry = 100 - (pendingTitleEndView.getWidth() * 100 / pendingTitleBarContainer.getWidth());
					}
				}
			}
			
			alpha = (percent - alphaEntry) / (100 - alphaEntry);
			setViewAlpha(pendingTitleCenterView, alpha);
			pendingTitleCenterView.offsetLeftAndRight(targetLeft - pendingTitleCenterView.getLeft());
		}
		
		// Uses alpha as the centre block left it, so the end view follows the delayed fade
		// whenever a centre view exists.
		setViewAlpha(pendingTitleEndView, alpha);
	}
	
	/**
	 * Fades the pending-side custom view and tool slots linearly with percent, e.g. 40 gives alpha
	 * 0.4.
	 */
	private void fadeCustomViews(float percent) {
		float alpha = percent / 100;
		setViewAlpha(pendingCustomView, alpha);
		setViewAlpha(pendingToolStartView, alpha);
		setViewAlpha(pendingToolCenterView, alpha);
		setViewAlpha(pendingToolEndView, alpha);
	}
	
	/**
	 * Fades the title*-side views 1.2 times as fast as percent, so they reach 0 at about 83%, and
	 * slides the centre view left. For example, with 100 px of buttons, a 600 px centre and 200 px
	 * of text, textLeft is 100 at 0% and 100 - 400 * 0.5 = -100 at 50%.
	 */
	private void slideTitleBarOut(float percent) {
		float alpha = (100.0f - percent * 1.2f) / 100;
		
		setViewAlpha(titleStartView, alpha);
		
		if (titleCenterView != null) {
			int titleButtonsWidth = titleBarHelper.getTitleButtonWidth();
			int centerWidth = titleBarHelper.getTitleCenterWidth();
			int textWidth = titleBarHelper.getTitleTextWidth();
			int textLeft = (int) (titleButtonsWidth - ((centerWidth - textWidth) / 2 + textWidth) * percent / 100);
			titleCenterView.offsetLeftAndRight(textLeft - titleCenterView.getLeft());
			setViewAlpha(titleCenterView, alpha);
		}
		
		setViewAlpha(titleEndView, alpha);
	}
	
	/**
	 * Sets the tool*-side views and backCustomView to (100 - percent) / 100, the opposite
	 * direction to fadeCustomViews.
	 */
	private void fadeToolBarIn(float percent) {
		float alpha = (100 - percent) / 100;
		
		setViewAlpha(backCustomView, alpha);
		setViewAlpha(toolStartView, alpha);
		setViewAlpha(toolCenterView, alpha);
		setViewAlpha(toolEndView, alpha);
	}
	
	private void setViewClickable(View view, boolean bnClickable) {
		if (view != null) {
			view.setClickable(bnClickable);
		}
	}
	
	/**
	 * The start and end views of both sets are made unclickable during a transition, while the
	 * centre views are left alone. onSwitch restores them before it clears the references.
	 */
	private void setBarsClickable(boolean bnEnabled) {
		setViewClickable(titleStartView, bnEnabled);
		setViewClickable(titleEndView, bnEnabled);
		setViewClickable(toolStartView, bnEnabled);
		setViewClickable(toolEndView, bnEnabled);
		setViewClickable(pendingTitleStartView, bnEnabled);
		setViewClickable(pendingTitleEndView, bnEnabled);
		setViewClickable(pendingToolStartView, bnEnabled);
		setViewClickable(pendingToolEndView, bnEnabled);
	}
	
	/**
	 * Busy while a switch runs or the stack is sliding.
	 */
	public boolean isBusy() {
		return switching || windowStack.sliding;
	}
	
	/** Implements of ProgressCallback */
	
	@Override
	public void onStart() {
	}
	
	/**
	 * Fills the transition views, then calls onProgress with 0 so each view starts at its initial
	 * alpha and position and switching turns on. Any operation other than forward, including
	 * operationClear, uses the back preparer.
	 */
	private void prepareTransition(int operation) {
		if (isSingleWindow()) return;
		
		if (operation == operationForward) {
			prepareForwardTransition();
			onProgress(0, operation);
		} else {
			prepareBackTransition();
			onProgress(0, operation);
		}
	}
	
	@Override
	public void onSelect(int operation) {
		// While swiping, preparation is left to the first onProgress call. Otherwise the bars are
		// moved into page views before the transition views are filled.
		if (!swiping) {
			updateTitleBarPosition();
			updateToolBarPosition();
			prepareTransition(operation);
		}
	}
	
	/**
	 * Method called during transition to do actual effect. When transition processes,
	 * do text moves, button fades and bar slides.
	 */
	@Override
	public void onProgress(final float percent, int operation) {
		System.currentTimeMillis();
		// During a swipe, the first progress call prepares the transition. switching is set first,
		// so the nested onProgress(0) inside prepareTransition does not prepare again.
		if (swiping && !switching) {
			switching = true;
			prepareTransition(operation);
		}
		switching = true;
		setBarsClickable(false);
		
		// Back and clear run the helpers with 100 - percent, and forward runs them with percent.
		// For example, at 25% of a back move the pending side sits at alpha 0.75 and the title
		// side at (100 - 1.2 * 75) / 100 = 0.1.
		switch (operation) {
			case operationClear: {
				slideTitleTransition(100 - percent);
				slideTitleBarOut(100 - percent);
				
				fadeCustomViews(100 - percent);
				fadeToolBarIn(100 - percent);
				break;
			}
			case operationBack: {
				slideTitleTransition(100 - percent);
				slideTitleBarOut(100 - percent);
				
				fadeCustomViews(100 - percent);
				fadeToolBarIn(100 - percent);
				break;
			}
			case operationForward: {
				slideTitleTransition(percent);
				slideTitleBarOut(percent);
				
				fadeCustomViews(percent);
				fadeToolBarIn(percent);
				break;
			}
		}
	}
	
	/**
	 * Finishes a transition: it re-enables clicks, drops the transition references, adopts the
	 * pending bar content, updates windowIndex and the windows, then clears the flags. The posted
	 * messages restyle and re-dock the bars after this returns.
	 */
	@Override
	public void onSwitch(int operation, boolean dismiss) {
		// Clicks are restored before clearTransitionViews, because clearing first would lose the
		// views to re-enable.
		setBarsClickable(true);
		clearTransitionViews();
		
		switch (operation) {
			// Clear keeps the current bar content, and the pending containers are detached from
			// the bar frames.
			case operationClear: {
				detachFromParent(this.pendingTitleBarContainer);
				detachFromParent(pendingToolBarContainer);
				applyTopBarStyle();
				messageHandler.sendEmptyMessage(msgUpdateBars);
				break;
			}
			case operationBack: {
				// Back with more than one view drops the top page view; removeTopView then
				// recomputes windowIndex from the child count.
				windowIndex --;
				
				// Index -1 means back was taken from the first window. The current window may
				// consume it; otherwise the host is told to show. This path restores the index and
				// clears the flags, then returns before the reset message.
				if (windowIndex == -1) {
					if (currentWindow != null) {
						if (!currentWindow.handleBack()){
							host.onShow();
						}
					} else {
						host.onShow();
					}
					
					windowIndex++;
					closing = false;
					switching = false;
					swiping = false;
					return;
				} else {
					removeTopView();
				}
				
				// If the pending title content is attached, it becomes current. The old container
				// is detached and kept as the next pending one, and the two helpers trade places.
				if (this.pendingTitleBarContainer != null && this.pendingTitleBarContainer.getParent() != null) {
					detachFromParent(this.titleBarContainer);
					
					ListItemLayout temp = this.titleBarContainer;
					this.titleBarContainer = this.pendingTitleBarContainer;
					
					FunctionButtonBar helper = titleBarHelper;
					titleBarHelper = pendingTitleBarHelper;
					pendingTitleBarHelper = helper;
					
					this.pendingTitleBarContainer = temp;
				}
				
				// Tool content is adopted only when the back preparer set toolSwapActive.
				// pendingToolBarHelper is nulled here, so the next preparation creates a fresh
				// one.
				if (pendingToolBarContainer != null && pendingToolBarContainer.getParent() != null && toolSwapActive) {
					detachFromParent(toolBarContainer);
					
					ListItemLayout temp = toolBarContainer;
					toolBarContainer = pendingToolBarContainer;
					toolBarHelper = pendingToolBarHelper;
					pendingToolBarHelper = null;
					
					pendingToolBarContainer = temp;
					toolSwapActive = false;
				}
				
				// The current window is told the move went from index windowIndex + 1 to
				// windowIndex.
				if (windowIndex >= 0) {
					if (currentWindow != null) {
						currentWindow.onWindowSwitched(windowIndex + 1, windowIndex, operation);
					}
				}
				
				// the bars show the page now on top, after a slide too (the slider reports it with true)
				applyTopBarStyle();
				messageHandler.sendEmptyMessage(msgUpdateBars);
				
				// Makes the page now at windowIndex visible when it exists.
				if (windowStack.getChildCount() >= windowIndex + 1) {
					windowStack.getChildAt(windowIndex + 0).setVisibility(View.VISIBLE);
				}
				
				break;
			}
			// Forward raises windowIndex without changing the stack's children.
			case operationForward: {
				windowIndex ++;
				
				
				if (currentWindow != null) {
					currentWindow.onWindowSwitched(windowIndex - 1, windowIndex, operation);
				}
				
				if (this.pendingTitleBarContainer != null && pendingTitleBarContainer.getParent() != null) {
					detachFromParent(this.titleBarContainer);
					
					ListItemLayout temp = titleBarContainer;
					titleBarContainer = pendingTitleBarContainer;
					
					FunctionButtonBar helper = titleBarHelper;
					titleBarHelper = pendingTitleBarHelper;
					pendingTitleBarHelper = helper;
					
					pendingTitleBarContainer = temp;
				}
				
				// Forward adopts tool content under titleSwapActive, the flag
				// prepareForwardTransition sets when both styles show the tool bar; here the
				// helpers are traded rather than dropped.
				if (pendingToolBarContainer != null && pendingToolBarContainer.getParent() != null && titleSwapActive) {
					detachFromParent(toolBarContainer);
					
					ListItemLayout temp = toolBarContainer;
					toolBarContainer = pendingToolBarContainer;
				
					FunctionButtonBar helper = toolBarHelper;
					toolBarHelper = pendingToolBarHelper;
					pendingToolBarHelper = helper;
					
					titleSwapActive = false;
					pendingToolBarContainer = temp;
				}
				
				// the bars show the page now on top, after a slide too (the slider reports it with true)
				applyTopBarStyle();
				messageHandler.sendEmptyMessage(msgUpdateBars);
				
				break;
			}
			default:
				break;
		}
		
		// Sent after msgUpdateBars in the branches that post it, so the bars are restyled and then
		// re-docked; the back case at index -1 returned before this point.
		messageHandler.sendEmptyMessage(msgResetBars);
		
		closing = false;
		switching = false;
		swiping = false;
	}
	
	/**
	 * Set by the constructor and nulled by notifyReleaseListeners.
	 */
	private HashSet<ReleaseListener> listeners = null;
	
	public void notifyReleaseListeners() {
		if (listeners != null) {
			HashSet<ReleaseListener> releaseListeners = listeners;
			// The field is nulled before the loop, so a second call, including one made from
			// inside onRelease, finds nothing to notify.
			listeners = null;
			
			for (ReleaseListener listener : releaseListeners) {
				listener.onRelease();
			}
		}
	}
	
	/**
	 * Shows or hides the stack's masks.
	 */
	public void setStackEnabled(boolean enable) {
		if (windowStack != null) {
			windowStack.setMaskVisible(enable);
		}
	}
	
	void addWindowView(View view, ViewGroup.LayoutParams params) {
		addWindowViewAt(view, -1, params);
	}
	
	/**
	 * -1 appends without touching windowIndex, and any other non-negative index inserts and resets
	 * windowIndex to the last child. An index equal to the child count is ignored. For example,
	 * with 3 children, index 1 inserts and sets windowIndex to 3, while index 3 adds nothing.
	 */
	void addWindowViewAt(View view, int nIndex, ViewGroup.LayoutParams params) {
		if (view != null) {
			if (nIndex == -1) {
				windowStack.addView(view, params);
			} else if (nIndex > -1 && nIndex != windowStack.getChildCount()) {
				windowStack.addView(view, nIndex, params);
				updateWindowIndex();
			}
		}
	}
	
	/**
	 * Passes the flag to the stack's intercept setting.
	 */
	void setStackInteractive(boolean bnEnable) {
		windowStack.setInterceptEnabled(bnEnable);
	}
	
	/**
	 * Stores the text as the style's hintText, then writes it into the first child of the title
	 * container's centre slot, which must be a ViewGroup whose first child is a StateTextView.
	 */
	void setTitleText(ContainerStyle style, String text) {
		if (style != null) style.hintText = text;
		
		if (titleBarContainer != null && titleBarContainer.getChildAt(1) != null) {
			ViewGroup currentView = (ViewGroup) titleBarContainer.getChildAt(1);
			StateTextView titleView = (StateTextView) currentView.getChildAt(0);
			if (titleView != null) titleView.setText(text);
		}
	}

	/**
	 * Deactivates the previous top before activating the new one and appending it; no view is
	 * added to the stack here.
	 */
	public void pushWindow(FunctionWindow2 window) {
		if (currentWindow != null) {
			currentWindow.onDeactivate();
		}
		
		window.onActivate();
		windowList.add(window);
		currentWindow = window;
	}
	
	/**
	 * Removes the window by equals. When windows remain, the new last one is reactivated, marked
	 * resumed and reported to the host through onPrepare; otherwise currentWindow becomes null.
	 */
	void popWindow(FunctionWindow2 window) {
		window.onDeactivate();
		windowList.remove(window);
		if(windowList.size() > 0)
		{
			currentWindow = windowList.get((windowList.size() - 1));
			currentWindow.onActivate();
			currentWindow.resumed = true;
			if(host != null)
			{
				host.onPrepare();
			}
		}
		else
		{
			currentWindow = null;
		}
		
	}

	/**
	 * Pads only. Full width makes the root match its parent and uses the screen width; otherwise
	 * the right-aligned 35% panel is restored. The bars and the stack then take the new width.
	 */
	public void setFullWidth(boolean isFullWidth) {
		if (DeviceUtils.isPad())
		{
			fullWidthMode = isFullWidth;

			if (isFullWidth) {
				ViewGroup.LayoutParams params = rootView.getLayoutParams();
				params.width = FrameLayout.LayoutParams.MATCH_PARENT;
				rootView.setLayoutParams(params);
				sidePanelWidth = DeviceUtils.getScreenWidth();
			} else {
				sidePanelWidth = (int) (DeviceUtils.getScreenWidth() * 0.35f);
				FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(sidePanelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				rootParams.gravity = Gravity.RIGHT;
				rootView.setLayoutParams(rootParams);
			}

			
			setBarWidth(sidePanelWidth);
			windowStack.setWidth(sidePanelWidth);
		}
	}

	/**
	 * Filled from the engine's feature settings in the constructor.
	 */
	com.tencent.mtt.browser.setting.prefs.RotateScreenManager rotateManager;

}
