/*
 * Builds and maintains a browser address bar row that switches between a full toolbar layout
 * (back, forward, action view, home, input, menu, plus a bookmark button on pads or a window-count
 * button elsewhere) and a compact layout holding only the input and the action view.
 * updateLayoutForScreen picks the layout from orientation and screen size, switchLayout tears down
 * and rebuilds the children, and updateState then pushes the current AddressBarState into the
 * buttons, the action view and the input. Child views are created lazily and reused across
 * rebuilds, while currentState, layoutMode and barAlpha carry over so each rebuild can restore
 * them. Clicks are routed by view id to browser-wide managers, window and theme callbacks refresh
 * the buttons, and dispatchDraw paints an optional image background and an incognito badge around
 * the children.
 */
package com.tencent.mtt.browser.addressbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.actionmode.ActionModeManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.menu.MenuCallback;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.TaskStateListener;
import com.tencent.mtt.browser.page.ToggleListener;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.browser.toolbar.MultiWindowButton;
import com.tencent.mtt.browser.toolbar.ToolBarButton;
import com.tencent.mtt.browser.webkit.SlideLayout;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.IntPair;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class AddressBarView extends ThemeLinearLayout implements View.OnClickListener, MenuCallback, TaskStateListener,
        ToggleListener, RotateScreenManager.OnScreenChangeListener {

    /**
     * Side of a 24dp icon in pixels, resolved once when the class is loaded.
     */
    private static final int iconSize;
    /**
     * The destination and source rectangles for the tiled background are kept between frames and
     * reset in dispatchDraw rather than allocated on each draw.
     */
    private Rect destRect;
    private Rect srcRect;
    int orientation;
    ToolBarButton backButton;
    ToolBarButton forwardButton;
    ToolBarButton menuButton;
    ToolBarButton homeButton;
    ToolBarButton bookmarkButton;
    MultiWindowButton windowCountButton;
    AddressBarActionView2 goButton;
    QBTextView contentPadView;
    AddressBarLayout inputView;
    Context context;
    AddressBarListener listener;
    AddressBarState currentState;
    /**
     * -1 until the first build, then 0 for the full layout and 1 for the compact one; switchLayout
     * compares against it to decide whether to rebuild.
     */
    int layoutMode;
    int pendingMode;
    boolean isPadLayout;
    /**
     * Set after the first full-layout build so the window and menu listeners are registered only
     * once, however often the layout is rebuilt.
     */
    private boolean initialized;
    /**
     * Pixel size used as the width of each toolbar button and of the action view in the full
     * layout.
     */
    private final int barHeight;
    private boolean incognito;
    private Bitmap incognitoBadge;
    /**
     * Half the incognito right-margin dimension, subtracted from the right edge when the badge is
     * placed.
     */
    private int incognitoMargin;
    private int addressBarType;
    private int backgroundColor;
    /**
     * Last clamped value from setBarAlpha, reapplied after each rebuild so new children match.
     */
    private float barAlpha;
    private Paint paint;
    /**
     * Drawable for image-background mode, stretched over the whole bar in dispatchDraw.
     */
    private Drawable overlayDrawable;

    static {
        iconSize = SkinUtils.getDimensionPixelOffset2(R.dimen.dp_24);
    }

    /**
     * Reads the current orientation before a layout is chosen, registers for screen-change
     * callbacks, then builds the first layout. Because layoutMode starts at -1, that first
     * switchLayout call builds whichever mode it picks, so goButton and inputView exist once the
     * constructor returns.
     */
    public AddressBarView(Context context, int addressBarType) {
        super(context);
        this.layoutMode = -1;
        this.pendingMode = 0;
        this.isPadLayout = DeviceUtils.isPad();
        this.initialized = false;
        this.barHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.addressbar_height);
        this.incognito = false;
        this.incognitoBadge = null;
        this.incognitoMargin = 0;
        this.addressBarType = 0;
        this.backgroundColor = 0;
        this.barAlpha = 1.0f;
        this.paint = new Paint();
        this.context = context;
        this.isPadLayout = DeviceUtils.isPad();
        this.orientation = this.context.getResources().getConfiguration().orientation;
        BrowserEngineManager.getInstance().getFeatureSettings().addScreenChangeListener(this);
        applyAlpha(addressBarType);
    }

    /**
     * Stores the bar type before picking a layout, since both build methods read addressBarType
     * when creating the input and placing the action view.
     */
    private void applyAlpha(int addressBarType) {
        this.addressBarType = addressBarType;
        updateLayoutForScreen();
    }

    /**
     * Registers for theme changes while attached, paired with the removal in onDetachedFromWindow;
     * a RuntimeException from the window manager is swallowed so attaching still completes.
     */
    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            BrowserEngineManager.getInstance().getWindowManager().addThemeListener(this);
        } catch (RuntimeException e) {
        }
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            BrowserEngineManager.getInstance().getWindowManager().removeThemeListener(this);
        } catch (RuntimeException e) {
        }
    }

    /**
     * Keeps the state in currentState so later rebuilds and theme changes can replay it, then
     * pushes it into the views of the current layout; a null state is ignored. Mode 5 forces the
     * compact layout: if the full one is showing it is replaced on the spot, and the action view
     * is handed to the input through attachActionView on every mode-5 state.
     */
    void updateState(AddressBarState state) {
		if (state != null) {
            this.currentState = state;
			switch (state.mode) {
				case 5:
					if (this.layoutMode == 0) {
						removeAllViews();
						buildCompactLayout();
						this.layoutMode = 1;
					}
					this.inputView.attachActionView(this.goButton);
					break;
			}
			if (this.layoutMode == 0) {
				// The home button is disabled while the active tab is loading and enabled
				// otherwise, including when there is no active tab.
				if (BrowserEngineManager.getInstance().getActiveTab() != null && BrowserEngineManager.getInstance().getActiveTab().isLoading()) {
                    this.homeButton.setEnabled(false);
                } else {
                    this.homeButton.setEnabled(true);
                }
				updateForwardButton(state.forwardState);
				updateBackButton(state.backState);
				this.goButton.updateMode(state);
			} else {
				// The compact layout has no back, forward or home buttons, so only the action view
				// follows the state there.
				if (this.layoutMode == 1) {
                    this.goButton.updateMode(state);
                }
			}
			if (this.inputView != null) {
                this.inputView.applyState(state);
            }
			// Only pads have a bookmark button. It is shown in state mode 1 and hidden otherwise,
			// and it is enabled only when the active tab accepts isFunctionAllowed(1).
			if (this.isPadLayout && this.bookmarkButton != null) {
				if (state.mode == 1) {
                    this.bookmarkButton.setVisibility(View.VISIBLE);
                    PageController page = BrowserEngineManager.getInstance().getActiveTab();
                    if (page != null && page.isFunctionAllowed(1)) {
                        this.bookmarkButton.setEnabled(true);
						this.bookmarkButton.setFocusable(true);
                    } else {
                        this.bookmarkButton.setEnabled(false);
						this.bookmarkButton.setFocusable(false);
                    }
				} else {
					this.bookmarkButton.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * State 2 enables the back button with an alternate icon; any other state uses the plain back
	 * icon and enables the button only for 0. Pads and phones take different icon resources. The
	 * back button is only created by the full layout, and until then this returns at once.
	 */
	private void updateBackButton(byte backState) {
		if (this.backButton == null) {
            return;
        }
		if (backState == 2) {
			this.backButton.setEnabled(true);
			if (DeviceUtils.isPad()) {
				this.backButton.setIcon(com.tencent.mtt.R.drawable.theme_toolbar_btn_3rd_back_fg_normal_pad, 0,
						com.tencent.mtt.R.color.theme_toolbar_item_pressed);
			} else {
				this.backButton.setIcon(41229007, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed);
			}
		} else {
			this.backButton.setEnabled(backState == 0);
			if (DeviceUtils.isPad()) {
				this.backButton.setIcon(com.tencent.mtt.R.drawable.theme_toolbar_btn_back_fg_normal_pad, 0,
						com.tencent.mtt.R.color.theme_toolbar_item_pressed);
			} else {
				this.backButton.setIcon(41229008, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed);
			}
		}
	}

	/**
	 * Forward is enabled for states 0 and 2; state 2 swaps in an alternate icon shared by pads and
	 * phones, while other states use the device-specific plain icon.
	 */
	private void updateForwardButton(byte forwardState) {
		if (this.forwardButton != null) {
			if (forwardState == 2) {
				this.forwardButton.setIcon(41229013, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed);
			} else if (DeviceUtils.isPad()) {
				this.forwardButton.setIcon(com.tencent.mtt.R.drawable.theme_toolbar_btn_forward_fg_normal_pad, 0,
						com.tencent.mtt.R.color.theme_toolbar_item_pressed);
			} else {
				this.forwardButton.setIcon(41229009, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed);
			}
			this.forwardButton.setEnabled(forwardState == 0 || forwardState == 2);
		}
	}

	/**
	 * Configuration changes and the screen-change callback both end in applyOrientation, which
	 * ignores an orientation already applied.
	 */
	@Override // android.view.ViewGroup, android.view.View
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyOrientation(newConfig.orientation);
	}

    @Override // RotateScreenManager.OnScreenChangeListener
    public void onScreenChange(Activity activity, int orientation) {
        // Only rotations of the main browser activity are handled; screen changes of other
        // activities are ignored.
        if (activity instanceof MainActivity) {
            applyOrientation(orientation);
        }
    }

    /**
     * Re-picks the layout on an orientation change, then measures and lays out the bar at once
     * instead of waiting for the next pass. The width limit is the longer screen side in landscape
     * (2) and the shorter in portrait (1), so it fits the new orientation even if the reported
     * size still has the old one: a 1080x1920 report gives 1920 in landscape and 1080 in portrait.
     */
    private void applyOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            updateLayoutForScreen();
            int sw = GdiMeasureImpl.getScreenWidth(getContext());
            int sh = GdiMeasureImpl.getScreenHeight(getContext());
            int desiredWidth = sw;
            if (this.orientation == 2) {
                desiredWidth = sw > sh ? sw : sh;
            } else if (this.orientation == 1) {
                desiredWidth = sw < sh ? sw : sh;
            }
            // Integer.MIN_VALUE equals MeasureSpec.AT_MOST, so both the width and the current
            // height act as upper bounds.
            measure(View.MeasureSpec.makeMeasureSpec(desiredWidth, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(getHeight(), Integer.MIN_VALUE));
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Chooses the full layout only in landscape when the longer screen side exceeds 320 pixels,
     * and the compact one otherwise. For example 480x320 in landscape gives 480 and the full
     * layout, while 320x240 gives 320 and the compact one, as does any portrait screen.
     * switchLayout can still override this on pads or in state mode 5.
     */
    private void updateLayoutForScreen() {
        int width = GdiMeasureImpl.getScreenWidth(getContext());
        int height = GdiMeasureImpl.getScreenHeight(getContext());
        int display_width = width > height ? width : height;
        if (this.orientation != 2 || display_width <= 320) {
            switchLayout(1, false);
        } else {
            switchLayout(0, false);
        }
    }

    /**
     * Pads get the full layout and phones the requested one, but state mode 5 overrides both with
     * the compact layout. A rebuild happens only when the mode changes or redraw is true: all
     * children are cleared, the matching build method re-adds the reused views, and currentState
     * is replayed so enablement and icons are restored; with no state yet the replay does nothing.
     */
    void switchLayout(int mode, boolean redraw) {
        int newLayoutMode = DeviceUtils.isPad() ? 0 : mode;
        if (this.currentState != null && this.currentState.mode == 5) {
            newLayoutMode = 1;
        }
        if (newLayoutMode != this.layoutMode || redraw) {
            this.layoutMode = newLayoutMode;
            removeAllViews();
            if (this.layoutMode == 0) {
				buildNormalLayout();
            } else if (this.layoutMode == 1) {
				buildCompactLayout();
            }
			updateState(this.currentState);
		}
	}

	/**
	 * Clamps alpha into 0..1, stores it and applies it to the action view, the input and whichever
	 * back, forward, home, menu and window-count buttons exist, then sets the skin alpha to 225
	 * times the value, truncated: 0.5 gives 112. goButton and inputView are used without a check
	 * because the constructor has already built a layout.
	 */
	public void setBarAlpha(float alpha) {
		if (alpha < 0.0f) {
            alpha = 0.0f;
        } else if (alpha > 1.0f) {
            alpha = 1.0f;
        }
        this.barAlpha = alpha;
        this.goButton.setAlpha(alpha);
        if (this.backButton != null) {
            this.backButton.setAlpha(alpha);
        }
        if (this.forwardButton != null) {
            this.forwardButton.setAlpha(alpha);
        }
        if (this.homeButton != null) {
            this.homeButton.setAlpha(alpha);
        }
        if (this.menuButton != null) {
            this.menuButton.setAlpha(alpha);
        }
        if (this.windowCountButton != null) {
            this.windowCountButton.setAlpha(alpha);
        }
        this.inputView.applyAlpha(alpha);
        setSkinAlpha((int) (225.0f * alpha));
    }

    /**
     * Adds children in order back, forward, action view, home, input, then the bookmark button on
     * pads, menu, and the window-count button on other devices. Buttons are created on first use
     * and re-added on later rebuilds, and the input takes the remaining width through weight 1.
     */
    private void buildNormalLayout() {
		setGravity(Gravity.CENTER_VERTICAL);
		if (this.backButton == null) {
            this.backButton = createButton(100);
        }
		addView(this.backButton);
		if (this.forwardButton == null) {
            this.forwardButton = createButton(101);
        }
		addView(this.forwardButton);
		if (this.goButton == null) {
			this.goButton = new AddressBarActionView2(this.context);
			this.goButton.setId(97);
			this.goButton.setOnClickListener(this);
		}
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.barHeight, LinearLayout.LayoutParams.MATCH_PARENT);
        this.goButton.setLayoutParams(lp);
        this.goButton.searchEnabled = 0;
        // The action view may still sit inside the input layout from a compact build, and a view
        // that already has a parent cannot be added again, so it is detached first.
        if (this.goButton.getParent() != null) {
            ((ViewGroup) this.goButton.getParent()).removeView(this.goButton);
        }
        addView(this.goButton);
        if (this.homeButton == null) {
            this.homeButton = createButton(102);
        }
        addView(this.homeButton);
        if (this.inputView == null) {
			this.inputView = new AddressBarLayout(this.context, this.addressBarType);
			this.inputView.setPadding(0, 0, 0, 0);
			this.inputView.setId(98);
		}
        LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		inputLp.topMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.addressbar_input_bkg_ver_margin);
		inputLp.bottomMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.addressbar_input_bkg_ver_margin);
        inputLp.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.dp_8);
        inputLp.rightMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.dp_8);
        inputLp.gravity = Gravity.CENTER;
        inputLp.weight = 1.0f;
        this.inputView.setLayoutParams(inputLp);
        addView(this.inputView);
        if (this.isPadLayout) {
            if (this.bookmarkButton == null) {
                this.bookmarkButton = createButton(106);
            }
            addView(this.bookmarkButton);
        }
        if (this.menuButton == null) {
            this.menuButton = createButton(104);
		}
		addView(this.menuButton);
        if (!this.isPadLayout) {
            if (this.windowCountButton == null) {
                this.windowCountButton = (MultiWindowButton) createButton(103);
            }
            // Refreshes the count before the button is shown; updateWindowCount acts only when
            // layoutMode is 0, which switchLayout sets before calling this method.
            updateWindowCount(false);
            addView(this.windowCountButton);
        }
		// One-time registration: only bar type 0 listens for window events, and only when the main
		// activity exists, and registers itself as a menu item.
		if (!this.initialized) {
			if (this.addressBarType == 0) {
                if (FunctionWindowManager.getInstance().getMainActivity() != null) {
                    BrowserEngineManager.getInstance().getWindowManager().addWindowListener(this);
                }
                BrowserEngineManager.getInstance().addMenuItem(this);
            }
			this.initialized = true;
		}
		updateBackground();
        // Reads the incognito flag at build time; onToggled keeps it current afterwards.
        this.incognito = BrowserEngineManager.getInstance().getAppConfig().isIncognito();
        if (this.incognito) {
			this.incognitoBadge = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_toolbar_incognito_bkg_normal);
            this.incognitoMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.toolbar_incognito_right_margin) / 2;
        }
        // The stored alpha is reapplied after forceLayout so the newly added children take it.
        forceLayout();
        setBarAlpha(this.barAlpha);
    }

    /**
     * Only the input and the action view are added; the navigation, menu, bookmark and
     * window-count buttons are left out, though any created by an earlier full build stay in their
     * fields for the next one.
     */
    private void buildCompactLayout() {
        setGravity(Gravity.CENTER_VERTICAL);
        if (this.inputView == null) {
            this.inputView = new AddressBarLayout(this.context, this.addressBarType);
            this.inputView.setId(98);
        }
        LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        inputLp.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.dp_8);
        if (this.addressBarType == 1) {
            inputLp.topMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.addressbar_input_bkg_ver_margin);
            inputLp.bottomMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.addressbar_input_bkg_ver_margin);
            inputLp.rightMargin = 0;
        } else {
            inputLp.topMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.addressbar_input_bkg_ver_margin);
            inputLp.bottomMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.addressbar_input_bkg_ver_margin);
            inputLp.rightMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.dp_8);
        }
        inputLp.weight = 1.0f;
        this.inputView.setLayoutParams(inputLp);
        addView(this.inputView);
		if (this.goButton == null) {
			this.goButton = new AddressBarActionView2(this.context);
			this.goButton.setId(97);
			this.goButton.setOnClickListener(this);
		}
		// For type 0, the action view goes inside the input layout, aligned to its right edge.
		// For type 1, it follows the input in this row, and the
		// input drops its right margin.
		if (this.addressBarType == 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.goButton.setLayoutParams(lp);
            // Both compact placements set searchEnabled to 1, while the full layout sets it to 0.
            this.goButton.searchEnabled = 1;
            this.inputView.addView(this.goButton);
        } else {
            LinearLayout.LayoutParams goButtonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            goButtonLp.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.dp_8);
            this.goButton.setLayoutParams(goButtonLp);
            this.goButton.searchEnabled = 1;
            addView(this.goButton);
        }
        updateBackground();
        setBarAlpha(this.barAlpha);
        forceLayout();
        setBarAlpha(this.barAlpha);
    }

    /**
     * Creates a button barHeight wide and as tall as the bar, wired to onClick through its id. Id
     * 103 yields a MultiWindowButton, which the window-count field casts back to. Back (100) and
     * forward (101) start disabled until a state enables them, the window count starts at 1, and
     * the menu button (104) gets a notify badge when the prefs store flags a menu update.
     */
    private ToolBarButton createButton(int id) {
        ToolBarButton button;
        if (id == 103) {
            button = new MultiWindowButton(this.context);
        } else {
            button = new ToolBarButton(this.context);
        }
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.barHeight, LinearLayout.LayoutParams.MATCH_PARENT);
		switch (id) {
			case 100:
				button.setEnabled(false);
				break;
			case 101:
				button.setEnabled(false);
				break;
			case 103:
				((MultiWindowButton) button).setCount(1, false);
				break;
			case 104:
				if (BrowserEngineManager.getInstance().getPrefsStore().isToolbarMenuUpdationIcon()) {
					button.setNotifyIcon(true, null, SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_btn_updateicon_top_margin), SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_btn_updateicon_right_margin), 0);
				}
			    break;
			default:
		}
		// The icon is applied last, after setId, because applyButtonIcon picks the resource by id.
		button.setFocusable(true);
        button.setLayoutParams(lp);
        button.setId(id);
        button.setOnClickListener(this);
		applyButtonIcon(button);
        return button;
    }

	@Override // android.view.View.OnClickListener
	public void onClick(View v) {
		if (!BrowserMenu.getIsAnimation()) {
			switch (v.getId()) {
				case 97:
					StatReport.getInstance().recordCode(11);
					// the action button's current mode decides what a tap does
					if (this.goButton.currentMode == 1) {
						// Mode 1 opens the input's text as a URL, honouring the current incognito
						// setting.
						BrowserEngineManager.getInstance().openUrlSimple(this.inputView.getUrlText(), (byte) 8, 33,
								BrowserEngineManager.getInstance().getAppConfig().isIncognito());
						StatManager2.getInstance().reportUserBehavior("H107");
						break;
					}
					if (this.goButton.currentMode == 3) {
						BrowserEngineManager.getInstance().postWindowStateChange();
						BrowserMenu menu = BrowserMenu.getInstance();
						if (BrowserMenu.isShowing()) {
							menu.hide(true);
						}
						StatManager2.getInstance().reportUserBehavior("N27");
						if (this.isPadLayout) {
							StatManager2.getInstance().reportUserBehavior("ARAZY5");
						}
						break;
					}
					if (this.goButton.currentMode == 2) {
						StatReport.getInstance().recordCode(12);
						BrowserEngineManager.getInstance().dismissBrowserMenu();
						break;
					}
					// Mode 5 passes the action view's lastSuggestion to the listener; with no
					// listener the tap only records the statistics code.
					if (this.goButton.currentMode == 5 && this.listener != null) {
						this.listener.onInputAction(this.goButton.lastSuggestion);
					}
					break;
				case 100:
					if (this.isPadLayout) {
						StatManager2.getInstance().reportUserBehavior("ARAZY3");
					}
					if (BrowserEngineManager.getInstance().getActiveTab() != null && BrowserEngineManager.getInstance().getActiveTab().isHomePage()) {
						StatManager2.getInstance().reportUserBehavior("N241");
					}
					// Only the menu closes here: onToolbarAction(2) goes back (postHideMenu would go back too).
					if (BrowserMenu.isShowing()) BrowserMenu.getInstance().hide(false);
					BrowserWindowManager.getInstance().onToolbarAction(2);
					break;
				case 101:
					if (this.isPadLayout) {
						StatManager2.getInstance().reportUserBehavior("ARAZY4");
					}
					StatReport.getInstance().recordCode(202);
					BrowserEngineManager.getInstance().postUpdateMenu();
					BrowserWindowManager.getInstance().onToolbarAction(3);
					break;
				case 102:
					if (this.isPadLayout) {
						StatManager2.getInstance().reportUserBehavior("ARAZY6");
					}
					StatReport.getInstance().recordCode(204);
					BrowserEngineManager.getInstance().postByteMessage((byte) 0);
					ActionModeManager.getInstance().clearFocus2();
					BrowserWindowManager.getInstance().onToolbarAction(5);
					break;
				case 103:
					StatReport.getInstance().recordCode(205);
					BrowserEngineManager.getInstance().postLayoutChange(false);
					BrowserWindowManager.getInstance().onToolbarAction(6);
					break;
				case 104:
					if (this.isPadLayout) {
						StatManager2.getInstance().reportUserBehavior("ARAZY1");
					}
					StatReport.getInstance().recordCode(203);
					BrowserEngineManager.getInstance().setToolbarVisible(true);
					BrowserWindowManager.getInstance().onToolbarAction(4);
					// The video window's SlideLayout parent is animated closed only when the
					// active tab is not loading and a video window exists.
					if (!BrowserEngineManager.getInstance().getActiveTab().isLoading()
							&& BrowserEngineManager.getInstance().getActiveVideoWindow() != null
							&& BrowserEngineManager.getInstance().getActiveVideoWindow().getParent() instanceof SlideLayout) {
						((SlideLayout) BrowserEngineManager.getInstance().getActiveVideoWindow().getParent())
								.animateClose();
					}
					break;
				case 106: {
					if (this.isPadLayout) {
						StatManager2.getInstance().reportUserBehavior("ARAZY2");
					}
					// Opens function window 101 with the active page's URL and title; with no
					// active page only the statistics call happens.
					PageController page = BrowserEngineManager.getInstance().getActiveTab();
					if (page != null) {
						Bundle args = new Bundle();
						args.putString("key_url", page.getUrl());
						args.putString("key_title", page.getTitle());
						args.putInt("bm_key_from_where", 1);
						FunctionWindowManager.getInstance().startWindow(101, args);
					}
					StatManager2.getInstance().reportUserBehavior("N10");
					break;
				}
				case 107: {
					WebPageView webPageView = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
					if (webPageView != null) {
						webPageView.showFunctionWindow();
						break;
					}
					FunctionWindowManager.moveMainToBack();
					break;
				}
				default:
					break;
			}
		}
	}

	@Override // MenuCallback
	public void onMenuShown() {
	}

	@Override // MenuCallback
	public void onMenuHidden() {
	}

	/**
	 * The window callbacks differ only in animation: additions animate if the caller asks,
	 * removals never do, activations always do.
	 */
	@Override // com.tencent.mtt.browser.page.TaskStateListener
	public void onWindowAdded(WebPageView page, boolean animate) {
		updateWindowCount(animate);
	}

	@Override // com.tencent.mtt.browser.page.TaskStateListener
	public void onWindowRemoved(WebPageView task) {
		updateWindowCount(false);
	}

	@Override // com.tencent.mtt.browser.page.TaskStateListener
	public void onWindowActivated(WebPageView task) {
		updateWindowCount(true);
	}

	/**
	 * Updates the count only in the full layout, when the window-count button exists and there is
	 * at least one window; a zero count leaves the old number showing.
	 */
	private void updateWindowCount(boolean animate) {
        int count = BrowserEngineManager.getInstance().getWindowManager().getWindowCount();
		if (count > 0 && this.windowCountButton != null && this.layoutMode == 0) {
			this.windowCountButton.setCount(count, animate);
		}
	}

	/**
	 * In image-background mode paints a slice of the skin's background bitmap, scaled to line up
	 * with the content area, and then the overlay drawable, both before the children; the
	 * incognito badge is drawn after the children so it stays on top.
	 */
	@Override // android.view.ViewGroup, android.view.View
	public void dispatchDraw(Canvas canvas) {
        if (BrowserEngineManager.getInstance().getSettingsStore().imageBackground) {
            // The tiled image is used in portrait and the landscape image in landscape; if the
            // chosen one is missing, the ARGB variant of the base image is loaded.
            Bitmap bg = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal_tile);
            if (DeviceUtils.isLandscape()) {
                bg = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal_land);
            }
            if (bg == null) {
                bg = SkinUtils.getBitmapArgb(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal, true);
            }
			if (bg != null) {
				int yOff = 0;
				MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
				// With a tinted status bar the image starts under it, so the slice is shifted down
				// by the status bar height.
				if (activity != null && activity.isStatusbarTinted()) {
					yOff = DeviceUtils.getStatusBarHeight();
				}
				// The scale is the larger of the width ratio and the ratio of the top area to the
				// bitmap height, so the image covers both. Example: a 1080 screen over a 540-wide
				// bitmap gives 2.0; top offset 200 plus yOff 60 over a 100-pixel-high bitmap gives
				// 2.6, so 2.6 is used.
				float factor = Math.max((float) DeviceUtils.getScreenWidth() / bg.getWidth(),
						(float) (BrowserEngineManager.getInstance().getStateListener().getTopOffset() + yOff) / bg.getHeight());
				if (this.destRect == null) {
                    this.destRect = new Rect(0, 0, getWidth(), getHeight());
                } else {
                    this.destRect.set(0, 0, getWidth(), getHeight());
                }
				if (this.srcRect == null) {
                    this.srcRect = new Rect();
                }
				// The source rectangle is in bitmap pixels, the view's area divided by the factor:
				// with factor 2.6, yOff 60 and a 1080x130 view it is (0, 23, 415, 73). In
				// landscape its width is further scaled by the real width-to-height ratio.
				if (!DeviceUtils.isLandscape()) {
                    this.srcRect.set(0, (int) (yOff / factor), (int) (getWidth() / factor),
                            (int) ((yOff + getHeight()) / factor));
                } else {
                    this.srcRect.set(0, (int) (yOff / factor),
                            (int) (((getWidth() / factor) * DeviceUtils.getRealWidth()) / DeviceUtils.getRealHeight()),
                            (int) ((yOff + getHeight()) / factor));
                }
                BitmapUtils2.drawTiledBitmap(canvas, this.paint, this.srcRect, this.destRect, bg, false);
            }
            if (this.overlayDrawable != null) {
                this.overlayDrawable.setBounds(0, 0, getWidth(), getHeight());
                this.overlayDrawable.draw(canvas);
            }
        }
        super.dispatchDraw(canvas);
        // The badge appears only with incognito on, in the full layout, outside state mode 5, and
        // while its bitmap is loaded and not recycled; it sits at the top, flush right less
        // incognitoMargin.
        if (this.incognito && isNormalMode() && (this.currentState == null || this.currentState.mode != 5)
                && this.incognitoBadge != null && !this.incognitoBadge.isRecycled()) {
            int x = (getWidth() - this.incognitoBadge.getWidth()) - this.incognitoMargin;
            canvas.save();
            canvas.drawBitmap(this.incognitoBadge, (float) x, 0.0f, null);
            canvas.restore();
        }
	}

	/**
	 * Paints backgroundColor under everything else when it is set; updateBackgroundColor turns
	 * willNotDraw off whenever it sets a colour, so the framework does not skip this view's own
	 * drawing.
	 */
	@Override // android.view.View
	public void draw(Canvas canvas) {
		if (this.backgroundColor != 0) {
            canvas.drawColor(this.backgroundColor);
        }
        super.draw(canvas);
    }

    /**
     * If the configuration orientation differs from the stored one, the field is updated and the
     * layout re-pick is posted, which keeps removeAllViews and addView out of the layout pass in
     * progress. Because the field is updated here, a later applyOrientation with the same value
     * does nothing.
     */
    @Override // android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.orientation != this.context.getResources().getConfiguration().orientation) {
            this.orientation = this.context.getResources().getConfiguration().orientation;
            post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    AddressBarView.this.updateLayoutForScreen();
                }
            });
        }
    }

    public void setInputEnabled(boolean enabled) {
        this.inputView.setInputFocus(enabled);
    }

    public MttEditTextViewNew getEditText() {
        return this.inputView.getEditText();
    }

    public void setInputVisible(boolean visible) {
        this.inputView.setKeepFocus(visible);
    }

    /**
     * Ignores null or empty text and a missing inner input; otherwise sets the text with the
     * cursor at its end ("abc" puts it at 3) and refreshes the display.
     */
    public void setInputText(String text) {
        if (!TextUtils.isEmpty(text) && this.inputView.inputView != null) {
            this.inputView.inputView.setInputText((CharSequence) text);
            this.inputView.inputView.setCursorPosition(text.length());
            this.inputView.inputView.refreshDisplay();
        }
    }

    /**
     * The same listener goes to the input layout and is kept here for mode-5 taps on the action
     * view.
     */
    public void setListener(AddressBarListener l) {
        this.listener = l;
        this.inputView.setListener(l);
    }

    /**
     * Callbacks for bar input; onClick passes the action view's lastSuggestion to onInputAction.
     */
    public interface AddressBarListener {
        void onInputAction(int i);

        void onUrlChanged(String str);
    }

    /**
     * True only for the full layout, layoutMode 0.
     */
    public boolean isNormalMode() {
        return this.layoutMode == 0;
    }

    /**
     * Returns the window-count button's top-left in screen coordinates: the bar's on-screen
     * position plus the button's offsets, which are relative to this view because the button is
     * added as a direct child. A bar at (0, 72) with the button at left 960 and top 0 gives (960,
     * 72). Null when the bar or button is hidden or there is no button.
     */
    public Point getWindowCountLocation() {
        if (getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            if (getVisibility() != View.VISIBLE || this.windowCountButton == null || this.windowCountButton.getVisibility() != View.VISIBLE) {
                return null;
            }
            int x = this.windowCountButton.getLeft();
            int y = this.windowCountButton.getTop();
            Point pos = new Point(x, y);
            pos.set(pos.x + location[0], pos.y + location[1]);
            return pos;
        }
        return null;
    }

    /**
     * Null when there is no visible window-count button; otherwise its current width and height.
     */
    public IntPair getWindowCountSize() {
        if (this.windowCountButton != null && this.windowCountButton.getVisibility() == View.VISIBLE) {
            return new IntPair(this.windowCountButton.getWidth(), this.windowCountButton.getHeight());
        }
        return null;
    }

	/**
	 * Acts only in the full layout with a known state; in the compact layout the action view is
	 * refreshed through updateState.
	 */
	public void refreshGoButton() {
		if (this.layoutMode == 0 && this.currentState != null) {
            this.goButton.updateMode(this.currentState);
        }
    }

	/**
	 * Reloads the background, padding, icons and window-count text colours for the new skin.
	 * Default icons are applied first and the state-dependent back and forward icons afterwards,
	 * so in the full layout the state icons win.
	 */
	@Override // com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout
	public void onThemeChanged() {
		super.onThemeChanged();
		updateBackground();
		if (this.contentPadView != null) {
            this.contentPadView.setPadding(SkinUtils.getDimensionPixelOffset2(R.dimen.dp_10), this.contentPadView.getPaddingTop(),
                    SkinUtils.getDimensionPixelOffset2(R.dimen.dp_10), this.contentPadView.getPaddingBottom());
        }
		if (this.backButton != null) {
            applyButtonIcon(this.backButton);
        }
		if (this.forwardButton != null) {
            applyButtonIcon(this.forwardButton);
        }
		if (this.homeButton != null) {
            applyButtonIcon(this.homeButton);
        }
		if (this.menuButton != null) {
            applyButtonIcon(this.menuButton);
        }
		if (this.windowCountButton != null) {
			applyButtonIcon(this.windowCountButton);
            this.windowCountButton.setNormalColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_toolbar_multi_windows_number_text_normal));
            this.windowCountButton.setPressedColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_toolbar_multi_windows_number_text_pressed));
		}
		// The badge is reloaded only if one is loaded, so a theme change does not turn it on
		// outside incognito.
		if (this.incognitoBadge != null) {
			this.incognitoBadge = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_toolbar_incognito_bkg_normal);
		}
		if (this.layoutMode == 0 && this.currentState != null) {
			updateForwardButton(this.currentState.forwardState);
			updateBackButton(this.currentState.backState);
			this.goButton.updateMode(this.currentState);
		}
	}

	/**
	 * Loads the badge and its margin when incognito turns on and drops it when it turns off, then
	 * invalidates so dispatchDraw adds or removes it.
	 */
	@Override // com.tencent.mtt.browser.page.ToggleListener
	public void onToggled(boolean incognitoMode) {
        this.incognito = incognitoMode;
        if (this.incognito) {
            this.incognitoBadge = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_toolbar_incognito_bkg_normal);
            this.incognitoMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.toolbar_incognito_right_margin) / 2;
        } else {
            this.incognitoBadge = null;
        }
        invalidate();
	}

	/**
	 * Returns 0 until a state has been received.
	 */
	public byte getState() {
		if (this.currentState != null) {
            return this.currentState.mode;
        }
		return (byte) 0;
	}

	private void setBackgroundImage(Drawable d) {
        this.overlayDrawable = d;
        invalidate();
    }

    /**
     * In image-background mode the view background is cleared and the skin drawable becomes the
     * overlay that dispatchDraw paints, and setTintColor gets 0; otherwise the overlay is cleared
     * and the same resource goes to setTintColor. Padding is then zeroed and the solid colour
     * re-evaluated.
     */
    private void updateBackground() {
        int bkg = 0;
        if (BrowserEngineManager.getInstance().getSettingsStore().imageBackground) {
            setBackgroundDrawable(null);
            setBackgroundImage(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_titlebar_bkg_normal));
        } else {
            setBackgroundImage((Drawable) null);
            bkg = com.tencent.mtt.R.drawable.theme_titlebar_bkg_normal;
        }
        setTintColor(bkg, 0, 0, 0);
        setPadding(0, 0, 0, 0);
        updateBackgroundColor();
    }

    /**
     * Only bar type 1 in night mode or with a dark skin gets a solid colour, the home background
     * colour; otherwise the colour is 0 and draw paints nothing extra.
     */
    private void updateBackgroundColor() {
        if (this.addressBarType == 1 && (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()
                || BrowserEngineManager.getInstance().getSettingsStore().isDarkSkin())) {
            this.backgroundColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_home_color_bkg);
            setWillNotDraw(false);
        } else {
            this.backgroundColor = 0;
            setWillNotDraw(true);
        }
    }

	/**
	 * Sets each button's default icon by id, taking pad resources where isPadLayout is set; the
	 * window-count and bookmark buttons use one resource each, and unknown ids get nothing.
	 */
	private void applyButtonIcon(ToolBarButton button) {
		// Does nothing while backButton is null, except for the back button itself.
		if (this.backButton != null || button.getId() == 100) {
			int index = button.getId();
			switch (index) {
				case 100:
					button.setIcon(this.isPadLayout ? com.tencent.mtt.R.drawable.theme_toolbar_btn_back_fg_normal_pad : 41229008, 0,
							com.tencent.mtt.R.color.theme_toolbar_item_pressed);
					return;
				case 101:
					button.setIcon(this.isPadLayout ? com.tencent.mtt.R.drawable.theme_toolbar_btn_forward_fg_normal_pad : 41229009, 0,
							com.tencent.mtt.R.color.theme_toolbar_item_pressed);
					return;
				case 102:
					button.setIcon(this.isPadLayout ? com.tencent.mtt.R.drawable.theme_toolbar_btn_home_fg_normal_pad : 41229010, 0,
							com.tencent.mtt.R.color.theme_toolbar_item_pressed);
					return;
				case 103:
					button.setIcon(41229012, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed);
					return;
				case 104:
					button.setIcon(this.isPadLayout ? com.tencent.mtt.R.drawable.theme_toolbar_btn_menu_fg_normal_pad : 41229011, 0,
							com.tencent.mtt.R.color.theme_toolbar_item_pressed);
					return;
				case 106:
					button.setIcon(com.tencent.mtt.R.drawable.theme_toolbar_btn_bookmark_fg_normal_pad, 0,
							com.tencent.mtt.R.color.theme_toolbar_item_pressed);
					return;
				default:
					return;
			}
		}
	}

	/**
	 * Removes the menu button's update badge that createButton adds when the prefs flag is set.
	 */
	public void hideUpdateBadge() {
		if (this.menuButton != null) {
            this.menuButton.setNotifyIcon(false, null, 0, 0, 0);
        }
    }
}
