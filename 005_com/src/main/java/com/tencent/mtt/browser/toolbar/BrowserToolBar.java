/*
 * Builds the browser's bottom toolbar as one shared layout holding five buttons (back, forward,
 * menu, home, multi-window), created by the numeric ids 100–104, and turns their clicks into
 * numbered toolbar actions for the window manager. The constructor registers the toolbar with the
 * tab manager and the engine. After that, tab add, activate and remove events keep the window
 * count current, and theme or incognito toggles redraw the bar. Button enabled states follow a
 * PageState given to setNavState, and its onSelected callback re-runs refreshState. Drawing puts
 * an optional wallpaper slice under the child buttons and an incognito badge over them.
 */
package com.tencent.mtt.browser.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.actionmode.ActionModeManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.menu.MenuCallback;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.PageState;
import com.tencent.mtt.browser.page.TaskStateListener;
import com.tencent.mtt.browser.page.ToggleListener;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.IntPair;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * Implements click, long-click, menu, window, incognito-toggle and page-state callbacks, so one
 * object receives all of them and every registration made in the constructor points back to this
 * toolbar.
 */
public class BrowserToolBar extends ThemeLinearLayout
		implements
			View.OnClickListener,
			View.OnLongClickListener,
			MenuCallback,
			TaskStateListener,
			ToggleListener,
			PageState.StateListener
{
	/**
	 * Created on first use by getInstance; nothing in this class sets it back to null, so the
	 * first Context passed is the one the toolbar keeps.
	 */
	private static BrowserToolBar instance = null;
	
	private BrowserTabManager tabManager = null;

	private MultiWindowButton multiWindowButton;

	private ToolBarButton menuButton;
	private ToolBarButton homeButton;
	private ToolBarButton forwardButton;
	private ToolBarButton backButton;

	/**
	 * Incognito badge drawn at the top right in dispatchDraw; it is loaded only while incognito is
	 * true and set to null by onToggled(false).
	 */
	Bitmap incognitoBkg;

	public static final int TOOLBAR_HEIGHT = SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_height);

	/**
	 * Read once at construction; later changes arrive through onToggled.
	 */
	boolean incognito = BrowserEngineManager.getInstance().getAppConfig().isIncognito();

	/**
	 * Gap in pixels between the incognito badge's right edge and the toolbar's right edge.
	 */
	int incognitoMarginRight = SkinUtils.getDimensionPixelOffset2(R.dimen.toolbar_incognito_right_margin);

	/**
	 * Recomputed on each dispatchDraw while the image background setting is on; the source rect
	 * selects the strip of the scaled wallpaper that lies behind the toolbar.
	 */
	private Rect bkgSrcRect, bkgDstRect;

	private Drawable bkgDrawable;

	/**
	 * Selects the _pad icon variants in updateButtons and createButton, while updateBackButton and
	 * updateForwardButton call DeviceUtils.isPad() directly.
	 */
	boolean padMode = DeviceUtils.isPad();

	/**
	 * initViews runs first so the buttons exist before any registered listener (updateTabCount,
	 * onThemeChanged) can touch them; the toolbar then registers as window listener, menu callback
	 * and theme/incognito listener.
	 */
	private BrowserToolBar(Context context)
	{
		super(context);

		this.initViews();

		tabManager = BrowserEngineManager.getInstance().getWindowManager();

		tabManager.addWindowListener(this);

		BrowserEngineManager.getInstance().addMenuItem(this);

		BrowserEngineManager.getInstance().getWindowManager().addThemeListener((ToggleListener) this);

	}

	/**
	 * Returns the single toolbar, building it on the first call; on later calls the context
	 * argument has no effect.
	 */
	public static BrowserToolBar getInstance(Context context)
	{

		if (instance == null)
		{
			instance = new BrowserToolBar(context);
		}

		return instance;
	}

	/**
	 * @return true if the BrowserToolBar instance has been created, false
	 *         otherwise.
	 */
	public static boolean hasInstance()
	{

		return instance != null;
	}

	/**
	 * Last mode passed to applyAlpha: 1 tints the bar with its background, while 0 and 3 clear it;
	 * because it starts at 0, the first applyAlpha(1) does real work.
	 */
	int mode = 0;

	int spare = 0;

	/**
	 * Loads the incognito badge if needed and picks the background mode from the image-background
	 * setting. It then adds the buttons in on-screen order back, forward, menu, home,
	 * multi-window, since createButton appends each one with addView.
	 */
	private void initViews()
	{
		long start = System.nanoTime();

		if (incognito)
			incognitoBkg = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_toolbar_incognito_bkg_normal);

		if (BrowserEngineManager.getInstance().getSettingsStore().imageBackground)
			applyAlpha(3);
		else
			applyAlpha(1);

		backButton = createButton(100);
		forwardButton = createButton(101);
		menuButton = createButton(104);
		homeButton = createButton(102);
		multiWindowButton = (MultiWindowButton) createButton(103);

		setPadding(0, 0, 0, 0);
		bkgDrawable = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_toolbar_bkg_normal);
	}

	private Paint paint = new Paint();

	/**
	 * Order matters: the wallpaper slice and the background drawable are painted before
	 * super.dispatchDraw so the buttons sit above them, and the incognito badge is painted after
	 * it so it covers the buttons.
	 */
	@Override
	public void dispatchDraw(Canvas canvas)
	{

		if (BrowserEngineManager.getInstance().getSettingsStore().imageBackground)
		{
			// Uses the tile image, or the landscape image on landscape screens, and falls back to
			// the full ARGB image only when the chosen one is null.
			Bitmap bitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal_tile);
			if (DeviceUtils.isLandscape())
			{
				bitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal_land);

			}

			if (bitmap == null)
			{
				bitmap = SkinUtils.getBitmapArgb(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal, true);
			}

			MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
			// When the activity tints the status bar, the wallpaper also spans the status bar, so
			// its height is added to the content height below.
			int statusbarHeight = 0;
			if (activity != null && activity.isStatusbarTinted())
			{
				statusbarHeight = DeviceUtils.getStatusBarHeight();
			}

			if (bitmap != null)
			{
				// Scale that makes the bitmap cover both the screen width and the
				// content-plus-status-bar height. Example: screen width 1080, content 1800 plus
				// status bar 72 gives 1872, and a 720×1280 bitmap gives max(1.5, 1.4625) = 1.5.
				float scale = Math.max((float) DeviceUtils.getScreenWidth() / bitmap.getWidth(), (float) (BrowserEngineManager
						.getInstance().getStateListener().getContentHeight() + statusbarHeight)
						/ bitmap.getHeight());

				// Source rows are the bottom getHeight() pixels of the covered area, mapped back
				// into bitmap space. With scale 1.5 and a 1080×144 toolbar: top = (1872−144)/1.5 =
				// 1152, right = 1080/1.5 = 720, bottom = 1872/1.5 = 1248, so bitmap rows 1152–1248
				// fill the toolbar.
				bkgSrcRect = new Rect(0, (int) ((BrowserEngineManager.getInstance().getStateListener().getContentHeight()
						+ statusbarHeight - getHeight()) / scale), (int) (getWidth() / scale),
						(int) ((statusbarHeight + BrowserEngineManager.getInstance().getStateListener().getContentHeight()) / scale));

				bkgDstRect = new Rect(0, 0, getWidth(), getHeight());

				BitmapUtils2.drawBitmap(canvas, paint, bkgSrcRect, bkgDstRect, bitmap, false);

			}
			if (bkgDrawable != null)
			{

				bkgDrawable.setBounds(0, 0, getWidth(), getHeight());

				bkgDrawable.draw(canvas);
			}
		}
		super.dispatchDraw(canvas);
		// Right-aligned at y 0 and shifted left by incognitoMarginRight; a recycled bitmap is
		// skipped because drawing one throws.
		if (incognito && incognitoBkg != null && !incognitoBkg.isRecycled())
		{
			int left = getWidth() - incognitoBkg.getWidth() - incognitoMarginRight;
			canvas.save();
			canvas.drawBitmap(incognitoBkg, left, 0, null);
			canvas.restore();
		}

	}

	/**
	 * Resets every button to its default look: back and forward disabled with normal icons, the
	 * menu update badge shown if the preference asks for it, and the window count set to 1 without
	 * animation. It does not read navState; refreshState restores states that match the page.
	 */
	public void updateButtons()
	{
		if (BrowserEngineManager.getInstance().getSettingsStore().imageBackground)
		{
			applyAlpha(3);
		}
		else
		{
			applyAlpha(1);
		}
		int tint;
		int backId = com.tencent.mtt.R.drawable.theme_toolbar_btn_back_fg_normal;
		if (padMode)
		{
			backId = com.tencent.mtt.R.drawable.theme_toolbar_btn_back_fg_normal_pad;
		}
		tint = 0;
		backButton.setEnabled(false);
		backButton.setIcon(backId, tint, com.tencent.mtt.R.color.theme_toolbar_item_pressed);

		int forwardId = com.tencent.mtt.R.drawable.theme_toolbar_btn_forward_fg_normal;

		if (padMode)
		{
			forwardId = com.tencent.mtt.R.drawable.theme_toolbar_btn_forward_fg_normal_pad;
		}
		tint = 0;
		forwardButton.setEnabled(false);
		forwardButton.setIcon(forwardId, tint, com.tencent.mtt.R.color.theme_toolbar_item_pressed);

		// menu button
		int menuId = com.tencent.mtt.R.drawable.theme_toolbar_btn_menu_fg_normal;
		if (padMode)
		{
			menuId = com.tencent.mtt.R.drawable.theme_toolbar_btn_menu_fg_normal_pad;
		}
		// Only turns the badge on; updateMenuButton is what clears it.
		if (BrowserEngineManager.getInstance().getPrefsStore().isToolbarMenuUpdationIcon())
		{
			menuButton.setNotifyIcon(true, null, SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_btn_updateicon_top_margin), SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_btn_updateicon_right_margin), 0);
		}

		tint = 0;
		menuButton.setIcon(menuId, tint, com.tencent.mtt.R.color.theme_toolbar_item_pressed);
		int homeId = com.tencent.mtt.R.drawable.theme_toolbar_btn_home_fg_normal;
		if (padMode)
		{
			homeId = com.tencent.mtt.R.drawable.theme_toolbar_btn_home_fg_normal_pad;
		}
		tint = 0;
		homeButton.setIcon(homeId, tint, com.tencent.mtt.R.color.theme_toolbar_item_pressed);
		multiWindowButton.setCount(1, false);

		tint = 0;
		multiWindowButton.setIcon(com.tencent.mtt.R.drawable.theme_toolbar_btn_multi_fg_normal, tint, com.tencent.mtt.R.color.theme_toolbar_item_pressed);

		setPadding(0, 0, 0, 0);
	}

	public boolean isToolbarVisible()
	{
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * Builds one button with weight 1, so all buttons share the width equally. The id also becomes
	 * the view id that onClick and onLongClick switch on. Id 103 yields a MultiWindowButton, which
	 * initViews relies on when it casts the result.
	 */
	private ToolBarButton createButton(int id)
	{

		ToolBarButton button = null;

		if (id == 103)
			button = new MultiWindowButton(getContext());
		else
			button = new ToolBarButton(getContext());

		long start = System.nanoTime();

		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

		int res = 0;
		int tint = 0;
		switch (id)
		{
			case 100 : // back
				res = com.tencent.mtt.R.drawable.theme_toolbar_btn_back_fg_normal;
				if (padMode)
				{
					res = com.tencent.mtt.R.drawable.theme_toolbar_btn_back_fg_normal_pad;
				}
				// Back and forward start disabled until a PageState enables them through
				// refreshState.
				button.setEnabled(false);
				break;
			case 101 : // forward
				res = com.tencent.mtt.R.drawable.theme_toolbar_btn_forward_fg_normal;
				if (padMode)
				{
					res = com.tencent.mtt.R.drawable.theme_toolbar_btn_forward_fg_normal_pad;
				}
				button.setEnabled(false);
				break;
			case 105 : // bookmark
				res = com.tencent.mtt.R.drawable.theme_toolbar_btn_bookmark_fg_normal;
				break;
			case 102 : // home
				res = com.tencent.mtt.R.drawable.theme_toolbar_btn_home_fg_normal;
				if (padMode)
				{
					res = com.tencent.mtt.R.drawable.theme_toolbar_btn_home_fg_normal_pad;
				}
				break;
			case 104 : // menu
				res = com.tencent.mtt.R.drawable.theme_toolbar_btn_menu_fg_normal;
				if (padMode)
				{
					res = com.tencent.mtt.R.drawable.theme_toolbar_btn_menu_fg_normal_pad;
				}
				if (BrowserEngineManager.getInstance().getPrefsStore().isToolbarMenuUpdationIcon())
				{
					button.setNotifyIcon(true, null, SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_btn_updateicon_top_margin), SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_btn_updateicon_right_margin), 0);
				}
				break;
			case 103 : // multi window
				((MultiWindowButton) button).setCount(1, false);

				res = com.tencent.mtt.R.drawable.theme_toolbar_btn_multi_fg_normal;
				break;
		}

		button.setIcon(res, tint, com.tencent.mtt.R.color.theme_toolbar_item_pressed);

		button.setId(id);
		// The toolbar itself handles clicks and long clicks for every button it creates.
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

		addView(button);

		return button;
	}

	/**
	 * When false, onInterceptTouchEvent returns true and takes every touch away from the buttons,
	 * so none of them can be pressed.
	 */
	private boolean interceptTouch = true;

	public void setInterceptTouch(boolean b)
	{
		interceptTouch = b;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return interceptTouch ? super.onInterceptTouchEvent(ev) : true;
	}

	/**
	 * For a float window that cannot reload, back is enabled and shows the 3rd-party back icon.
	 * Otherwise it gets the normal icon and is enabled while the page reports isLoading. Without a
	 * PageState it returns early and leaves the button unchanged.
	 */
	private void updateBackButton()
	{
		if (navState == null)
			return;

		if (navState.isFloatWindow() && !navState.canReload())
		{
			backButton.setEnabled(true);

			if (DeviceUtils.isPad())
			{
				backButton.setIcon(com.tencent.mtt.R.drawable.theme_toolbar_btn_3rd_back_fg_normal_pad, 0,
						com.tencent.mtt.R.color.theme_toolbar_item_pressed);
			}
			else
			{
				backButton.setIcon(com.tencent.mtt.R.drawable.theme_toolbar_btn_3rd_back_fg_normal, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed);

			}

		}
		else
		{

			backButton.setEnabled(navState.isLoading());
			if (DeviceUtils.isPad())
			{
				backButton.setIcon(com.tencent.mtt.R.drawable.theme_toolbar_btn_back_fg_normal_pad, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed);
			}
			else
			{

				backButton.setIcon(com.tencent.mtt.R.drawable.theme_toolbar_btn_back_fg_normal, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed);

			}
		}
	}

	/**
	 * In full screen the forward slot shows the stop icon; in every case it is enabled only when
	 * the page reports history.
	 */
	private void updateForwardButton()
	{
		if (navState == null)
			return;

		if (navState.isFullScreen())
		{
			forwardButton.setIcon(com.tencent.mtt.R.drawable.theme_toolbar_btn_stop_fg_normal, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed);
		}
		else if (DeviceUtils.isPad())
		{
			forwardButton
					.setIcon(com.tencent.mtt.R.drawable.theme_toolbar_btn_forward_fg_normal_pad, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed);

		}
		else
		{
			forwardButton.setIcon(com.tencent.mtt.R.drawable.theme_toolbar_btn_forward_fg_normal, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed);

		}
		forwardButton.setEnabled(navState.hasHistory());

	}

	/**
	 * Ignored while the menu animates. Each button records its stat code and then passes a numeric
	 * action to BrowserWindowManager.onToolbarAction: back 2, forward 3, menu 4, home 5,
	 * multi-window 6. Bookmark instead opens function window 101.
	 */
	@Override
	public void onClick(View v)
	{
		if (BrowserMenu.getIsAnimation())
		{
			return;
		}

		ActionModeManager.getInstance().clearFocus2();
		switch (v.getId())
		{

			case 100 : // back
				StatReport.getInstance().recordCode(201);

				// N241 is reported only when back is pressed while the current window is the home
				// page.
				if (BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().isHomePage())
					StatManager2.getInstance().reportUserBehavior("N241");

				// Only the menu closes here: onToolbarAction(2) goes back (postHideMenu would go back too).
				if (BrowserMenu.isShowing()) BrowserMenu.getInstance().hide(false);

				BrowserWindowManager.getInstance().onToolbarAction(2);
				break;

			case 101 : // forward
				StatReport.getInstance().recordCode(202);
				BrowserEngineManager.getInstance().postUpdateMenu();

				BrowserWindowManager.getInstance().onToolbarAction(3);
				break;

			case 102 : // home
				StatReport.getInstance().recordCode(204);

				BrowserEngineManager.getInstance().postByteMessage((byte) 0);

				BrowserWindowManager.getInstance().onToolbarAction(5);
				break;

			case 103 : // multi window
				StatReport.getInstance().recordCode(205);

				BrowserEngineManager.getInstance().postLayoutChange(false);

				BrowserWindowManager.getInstance().onToolbarAction(6);
				break;

			case 104 : // menu
				StatReport.getInstance().recordCode(203);
				BrowserEngineManager.getInstance().setToolbarVisible(true);

				BrowserWindowManager.getInstance().onToolbarAction(4);
				break;
			case 105 : // bookmark
				StatReport.getInstance().recordCode(52);
				FunctionWindowManager.getInstance().startWindow(101);

				StatManager2.getInstance().reportUserBehavior("N9");

				break;

			default :
				break;
		}
	}

	/**
	 * One-shot: if the update-badge preference is set, it hides the badge, refreshes the menu
	 * contents and clears the preference, so later calls do nothing until the preference is set
	 * again.
	 */
	public void updateMenuButton()
	{
		if (BrowserEngineManager.getInstance().getPrefsStore().isToolbarMenuUpdationIcon())
		{
			menuButton.setNotifyIcon(false, null, 0, 0, 0);
			com.tencent.mtt.browser.menu.BrowserMenu.getInstance().getContentView().refresh();
			BrowserEngineManager.getInstance().getPrefsStore().setToolbarMenuUpdationIcon(false);
		}
	}

	/**
	 * Only the menu button handles a long press, with a short vibration followed by the window
	 * manager's menu long-click. Returning false for the other buttons leaves the long press
	 * unconsumed, so their normal click still follows.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		switch (v.getId())
		{
			case 104 : // menu
				DeviceUtils.vibrate(new long[]{10, 20}, true);
				BrowserWindowManager.getInstance().onMenuLongClick();

				StatManager2.getInstance().reportUserBehavior("H14");
				return true;
		}

		return false;
	}

	/**
	 * After the base theme update, reloads the skin-dependent parts: back and forward icons from
	 * the page state, count text colors, the incognito badge and the background drawable.
	 * applyAlpha acts only if the mode it is given differs from the current one.
	 */
	@Override
	public void onThemeChanged()
	{
		super.onThemeChanged();

		updateBackButton();

		updateForwardButton();

		multiWindowButton.setNormalColor(SkinUtils
				.getColor(com.tencent.mtt.R.color.theme_toolbar_multi_windows_number_text_normal));
		multiWindowButton.setPressedColor(SkinUtils
				.getColor(com.tencent.mtt.R.color.theme_toolbar_multi_windows_number_text_pressed));

		if (incognito)
			incognitoBkg = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_toolbar_incognito_bkg_normal);

		bkgDrawable = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_toolbar_bkg_normal);
		if (BrowserEngineManager.getInstance().getSettingsStore().imageBackground)
			applyAlpha(3);
		else
			applyAlpha(1);

		setPadding(0, 0, 0, 0);
	}

	@Override
	public void onWindowAdded(WebPageView view, boolean newCreate)
	{
		updateTabCount(newCreate);

	}

	@Override
	public void onWindowActivated(WebPageView view)
	{
		updateTabCount(false);
	}

	/**
	 * Copies the tab manager's window count to the multi-window button; a count of 0 is skipped,
	 * so the button keeps its last value. Removals always animate, additions animate only for
	 * newly created windows, and activation never does.
	 */
	private void updateTabCount(boolean animate)
	{
		int count = tabManager.getWindowCount();

		if (count > 0)
			multiWindowButton.setCount(count, animate);
	}

	@Override
	public void onWindowRemoved(WebPageView view)
	{
		updateTabCount(true);
	}

	/**
	 * May be null; updateBackButton and updateForwardButton then leave their buttons as they are.
	 */
	private PageState navState;

	/** The page the buttons follow; each refresh of its state (page started, finished) reaches them. */
	public void setNavState(PageState state)
	{
		// Detaches from the old state first so that state no longer refreshes this toolbar.
		if (navState != null)
			navState.removeListener(this);
		navState = state;
		if (navState != null)
			navState.addListener(this);
		refreshState();

	}

	/**
	 * Any selection of the followed state re-runs the full refresh, while deselection changes
	 * nothing.
	 */
	@Override
	public void onSelected(PageState state)
	{
		refreshState();
	}

	@Override
	public void onDeselected(PageState state)
	{
	}

	/**
	 * Home is disabled while the engine's active tab is loading and enabled otherwise, including
	 * when there is no active tab.
	 */
	void updateHomeButton()
	{
		PageController tab = BrowserEngineManager.getInstance().getActiveTab();
		if (tab != null && tab.isLoading())
		{
			homeButton.setEnabled(false);
		}
		else
		{
			homeButton.setEnabled(true);
		}
	}

	/**
	 * Updates home, back and forward from the current state, then queues a redraw with
	 * postInvalidate, which unlike invalidate may be called off the UI thread.
	 */
	private void refreshState()
	{

		updateHomeButton();

		updateBackButton();
		updateForwardButton();

		postInvalidate();
	}

	/**
	 * The menu button shows as selected while the menu is open.
	 */
	@Override
	public void onMenuShown()
	{
		menuButton.setSelected(true);
	}

	@Override
	public void onMenuHidden()
	{
		menuButton.setSelected(false);
	}

	public IntPair getMultiWindowSize()
	{
		return new IntPair(multiWindowButton.getWidth(), multiWindowButton.getHeight());
	}

	/**
	 * Adds the button's offset inside the toolbar to the toolbar's own on-screen location; the
	 * result only has meaning after layout.
	 */
	public Point getMultiWindowLocation()
	{
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		return new Point(loc[0] + multiWindowButton.getLeft(), loc[1] + multiWindowButton.getTop());
	}

	/**
	 * Loads the badge on entering incognito and drops it on leaving; invalidate must be called on
	 * the UI thread.
	 */
	@Override
	public void onToggled(boolean incognito)
	{
		this.incognito = incognito;
		if (this.incognito)
		{
			incognitoBkg = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_toolbar_incognito_bkg_normal);

		}
		else
		{
			incognitoBkg = null;
		}
		invalidate();
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		if ( BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow() != null)
		{
		}
	}

	/**
	 * Mode 1 tints the toolbar with its background drawable. Modes 0 and 3 remove the tint and the
	 * background so the wallpaper drawn in dispatchDraw shows through. Any other value only
	 * updates mode, and a repeat of the current mode does nothing.
	 */
	public void applyAlpha(int newMode)
	{
		if (mode != newMode)
		{
			mode = newMode;
			
			switch (mode)
			{
				case 0 :
				case 3 :
					setTint(BackgroundBase.NONE, BackgroundBase.NONE);
					setBackgroundDrawable(null);
					break;
					
				case 1 :
					setColorFilter(com.tencent.mtt.R.drawable.theme_toolbar_bkg_normal, 0, BackgroundBase.NONE);
					break;
			}
			// setBackgroundDrawable may adopt a drawable's own padding, so padding is forced back
			// to zero after each change.
			setPadding(0, 0, 0, 0);
		}
		
	}

	
}
