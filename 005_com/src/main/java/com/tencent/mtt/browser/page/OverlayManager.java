/*
 * Holds the browser's overlay views and attaches them to the window manager's content container:
 * address bar, toolbar, a top view, a bottom view, a lazily created wrapper and a full-size menu
 * layer. attachToLayer and detachChild are the common path for adding, re-laying-out and removing
 * them. The menu layer instead attaches itself on first use in addToMenu. Key events go to
 * whichever overlay is visible, in a fixed priority order, and on app exit the tool panel and menu
 * layer are detached.
 */
package com.tencent.mtt.browser.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.StartupCallback;
import com.tencent.mtt.browser.addressbar.AddressBarContainer;
import com.tencent.mtt.browser.addressbar.suggest.SearchInputView;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;

@SuppressLint({ "InlinedApi" })
public class OverlayManager implements StartupCallback {

	private FrameLayout wrapperLayout = null;
	private FrameLayout.LayoutParams wrapperParams = null;
	private View overlayView = null;
	private FrameLayout.LayoutParams spareParams = null;
	private AddressBarContainer addressBarOverlay = null;
	private SearchInputView toolbarOverlay = null;
	private View topView = null;
	private View bottomView = null;
	private DrawableHost widgetView = null;
	private FrameLayout frameView = null;

	private AttachTrackingView toolPanel;
	private FrameLayout.LayoutParams contentParams;

	@SuppressWarnings("unused")
	private AttachTrackingView topPanel;
	private AttachTrackingView menuLayer;

	public OverlayManager(Context context) {
		// 顶部控件容器
		topPanel = new FrameOverlayView(context);
		topPanel.setParentLayout((FrameLayout) BrowserEngineManager.getInstance().getWindowManager().getContentContainer());

		// 底部控件容器
		toolPanel = new FloatingPanel(context);

		// 菜单容器
		menuLayer = new FrameOverlayView(context) {
			// After the base day-mode handling, the menu layer's params are reset to fill the
			// parent in both directions.
			@Override
			protected void applyDayMode() {
				super.applyDayMode();

				layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
				layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
			}
		};
		// A click on the layer itself calls setToolbarVisible(true) only while BrowserMenu is
		// showing.
		menuLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BrowserMenu.isShowing()) {
					BrowserEngineManager.getInstance().setToolbarVisible(true);
				}
			}
		});
		// Lets the layer run its own draw pass, which a ViewGroup skips by default.
		menuLayer.setWillNotDraw(false);
		menuLayer.setParentLayout((FrameLayout) BrowserEngineManager.getInstance().getWindowManager().getContentContainer());

	}

	// The view is remembered so bringMenuToFront can raise it.
	public void attachAddressBar(AddressBarContainer b, FrameLayout.LayoutParams p) {
		addressBarOverlay = b;
		attachToLayer(b, p);
	}

	public void attachView(View v, FrameLayout.LayoutParams p) {
		topView = v;
		attachToLayer(topView, p);
	}

	// Removes topView only if it is attached, then forgets it.
	public void detachView() {
		detachChild(topView);
		topView = null;
	}

	public boolean isToolbarShown() {
		return (toolbarOverlay != null) && toolbarOverlay.isShown();
	}

	public void attachToolbar(SearchInputView b, FrameLayout.LayoutParams p) {
		toolbarOverlay = b;
		attachToLayer(toolbarOverlay, p);
	}

	public void detachToolbar() {
		detachChild(toolbarOverlay);
		toolbarOverlay = null;
	}

	// Detaches and forgets bottomView, which dispatchKey and bringAllToFront otherwise keep using.
	public void removeHeader() {
		if (bottomView != null) {
			detachChild(bottomView);
			bottomView = null;
		}
	}

	public void setMenuVisibility(int visibility) {
		menuLayer.setVisibility(visibility);
	}

	// The layout argument is used only when the wrapper is first created; later calls re-attach
	// and re-show the existing wrapper with its original child. While it is shown, the current web
	// page view is made non-transparent, and hideWrapper reverses that.
	public void showWrapper(FrameLayout layout) {
		if (wrapperParams == null) {
			wrapperParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			wrapperParams.gravity = Gravity.TOP | Gravity.CENTER;
		}

		if (wrapperLayout == null) {
			wrapperLayout = new FrameLayout(BrowserEngineManager.getInstance().getContext()) {
				@Override
				public boolean dispatchKeyEvent(KeyEvent e) {
					// A key left unhandled by normal dispatch is offered to the last child, the
					// one drawn on top.
					boolean b = super.dispatchKeyEvent(e);
					if (b == false) {
						int n = getChildCount() - 1;
						if (n >= 0) {
							View v = this.getChildAt(n);
							b = v.dispatchKeyEvent(e);
						}
					}

					return b;
				}
			};

			wrapperLayout.addView(layout);

			attachToLayer(wrapperLayout, wrapperParams);
		} else {
			attachToLayer(wrapperLayout, wrapperParams);
			wrapperLayout.setVisibility(View.VISIBLE);
		}

		WebPageView wpv = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
		if (wpv != null) {
			wpv.setTransparent(false);
		}

		if (DeviceUtils.needsViewFix()) {
			DeviceUtils.applyViewFix(wrapperLayout);
		}
	}

	public void hideWrapper() {
		if (wrapperLayout != null) {
			wrapperLayout.setVisibility(View.GONE);

			WebPageView wpv = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
			if (wpv != null) {
				wpv.setTransparent(true);
			}
		}
	}

	public void hideOverlay() {
		if (overlayView != null) {
			detachChild(overlayView);

			WebPageView wpv = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
			if (wpv != null) {
				wpv.setTransparent(true);
			}

			overlayView = null;
		}
	}

	// In the phone portrait branch, a 1920px screen height and a 150px bottom toolbar give height
	// 1770 with bottomMargin 150, so the menu sits above the toolbar.
	public void updateMenuLayout() {
		BrowserEngineManager.getInstance();
		final int toolbarHeight = BrowserDimens.getAddressBarHeight();

		if (DeviceUtils.isPad()) {
			// contentParams is reused across calls, so each phone branch resets the margin it does
			// not use.
			if (contentParams == null) {
				contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			}
			contentParams.gravity = Gravity.TOP | Gravity.RIGHT;
			contentParams.topMargin = toolbarHeight;
			contentParams.height = DeviceUtils.getScreenHeight() - toolbarHeight;

			menuLayer.updateLayout(contentParams);
		} else {
			if (contentParams == null) {
				contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			}
			// Landscape phones wider than 320px anchor the menu below the address bar instead of
			// above the bottom toolbar.
			if (DeviceUtils.isLandscape() && DeviceUtils.getScreenWidth() > 320) {
				contentParams.gravity = Gravity.LEFT | Gravity.TOP;
				contentParams.height = DeviceUtils.getScreenHeight() - toolbarHeight;
				contentParams.topMargin = toolbarHeight;
				contentParams.bottomMargin = 0;
			} else {
				contentParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
				final int toolbarHeightBottom = BrowserDimens.getToolbarHeight();
				contentParams.height = DeviceUtils.getScreenHeight() - toolbarHeightBottom;
				contentParams.topMargin = 0;
				contentParams.bottomMargin = toolbarHeightBottom;
			}

			menuLayer.updateLayout(contentParams);
		}
	}

	public void updateView(View child, FrameLayout.LayoutParams params) {
		if (child != null && child.getParent() == menuLayer) {
			menuLayer.updateViewLayout(child, params);
		}
	}

	// Adds the child, or only updates its params if it is already inside the menu layer;
	// exceptions from this step are ignored. The layer itself is attached on first use, after
	// which all overlays are brought forward.
	public void addToMenu(View child, FrameLayout.LayoutParams params) {
		if (menuLayer != null) {
			try {
				if (DeviceUtils.needsViewFix()) {
					DeviceUtils.applyViewFix(child);
				}

				if (child.getParent() == menuLayer) {
					menuLayer.updateViewLayout(child, params);
				} else {
					menuLayer.addView(child, params);
				}
			} catch (Exception e) {

			}

			if (menuLayer.getParent() == null) {
				menuLayer.attachToParent();
				BrowserEngineManager.getInstance().getWindowManager().bringOverlaysToFront();
			}
		}
	}

	// Adding a view that already has a parent throws, so an attached view only gets its params
	// updated. Any exception here is ignored.
	public void attachToLayer(View child, FrameLayout.LayoutParams params) {
		try {
			if (DeviceUtils.needsViewFix()) {
				DeviceUtils.applyViewFix(child);
			}
			if (child.getParent() != null) {
				BrowserEngineManager.getInstance().getWindowManager().updateContentView(child, params);
			} else {
				BrowserEngineManager.getInstance().getWindowManager().addContentView(child, params);
			}
		} catch (Exception e) {
		}
	}

	public void detachChild(View child) {
		if (child != null && child.getParent() != null) {
			BrowserEngineManager.getInstance().getWindowManager().removeContentView(child);
		}
	}

	private void hideTopPanel() {
		if (toolPanel != null && toolPanel.getParent() != null) {
			toolPanel.detachFromParent();
		}
	}

	private void hideMenuPanel() {
		if (menuLayer != null && menuLayer.getParent() != null) {
			menuLayer.detachFromParent();
		}
	}

	// On app exit: the tool panel and the menu layer are detached.
	@Override
	public void onAppExit() {
		hideTopPanel();
		hideMenuPanel();
	}

	public void bringMenuToFront() {
		if (menuLayer != null) {
			menuLayer.bringToFront();
		}
		if (addressBarOverlay != null) {
			addressBarOverlay.bringToFront();
		}
	}

	// Each bringToFront moves a view to the top of its parent, so later calls end higher:
	// bottomView ends topmost and overlayView lowest of these.
	public void bringAllToFront() {
		if (overlayView != null) {
			overlayView.bringToFront();
		}

		if (wrapperLayout != null) {
			wrapperLayout.bringToFront();
		}

		if (toolbarOverlay != null) {
			toolbarOverlay.bringToFront();
		}

		if (widgetView != null) {
			widgetView.bringToFront();
		}

		if (frameView != null) {
			frameView.bringToFront();
		}

		if (topView != null) {
			topView.bringToFront();
		}
		if (bottomView != null) {
			bottomView.bringToFront();
		}
	}

	// Priority order: a visible wrapper, then a visible bottomView that handles the key, then the
	// attached and visible menu layer, then a visible toolbar without focus. The result is true
	// when bottomView handles the key and false only when none of these apply.
	public boolean dispatchKey(KeyEvent event) {
		boolean b = true;
		if ((wrapperLayout != null) && (wrapperLayout.getVisibility() == View.VISIBLE)) {
			b = wrapperLayout.dispatchKeyEvent(event);
		} else if ((bottomView == null) || (bottomView.getVisibility() != View.VISIBLE) || !bottomView.dispatchKeyEvent(event)) {
			if ((menuLayer != null) && (menuLayer.getParent() != null) && (menuLayer.getVisibility() == View.VISIBLE)) {
				b = menuLayer.dispatchKeyEvent(event);
			} else if ((toolbarOverlay != null) && (toolbarOverlay.getVisibility() == View.VISIBLE) && (toolbarOverlay.hasFocus() == false)) {
				// the toolbar consumes the event whatever it returns
				toolbarOverlay.dispatchKeyEvent(event);
			} else {
				b = false;
			}
		}

		return b;
	}

	// Menu layer first through dispatchKeyEvent, then wrapper, then toolbar through onKeyDown;
	// each must be attached and visible. Returns false if none qualify.
	public boolean keyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if ((menuLayer != null) && (menuLayer.getParent() != null) && (menuLayer.getVisibility() == View.VISIBLE)) {
			b = menuLayer.dispatchKeyEvent(event);
		} else if ((wrapperLayout != null) && (wrapperLayout.getParent() != null) && (wrapperLayout.getVisibility() == View.VISIBLE)) {
			b = wrapperLayout.onKeyDown(keyCode, event);
		} else if ((toolbarOverlay != null) && (toolbarOverlay.getParent() != null) && (toolbarOverlay.getVisibility() == View.VISIBLE)) {
			b = toolbarOverlay.onKeyDown(keyCode, event);
		}

		return b;
	}

	// Same priority as keyDown, using onKeyUp for all three.
	public boolean keyUp(int keyCode, KeyEvent event) {
		boolean b = false;
		if ((menuLayer != null) && (menuLayer.getParent() != null) && (menuLayer.getVisibility() == View.VISIBLE)) {
			b = menuLayer.onKeyUp(keyCode, event);
		} else if ((wrapperLayout != null) && (wrapperLayout.getParent() != null) && (wrapperLayout.getVisibility() == View.VISIBLE)) {
			b = wrapperLayout.onKeyUp(keyCode, event);
		} else if ((toolbarOverlay != null) && (toolbarOverlay.getParent() != null) && (toolbarOverlay.getVisibility() == View.VISIBLE)) {
			b = toolbarOverlay.onKeyUp(keyCode, event);
		}

		return b;
	}

	// Only a MainActivity receives the event; any other current activity yields false.
	public boolean dispatchToActivity(KeyEvent event) {
		boolean b = false;

		Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();

		if ((activity instanceof MainActivity)) {
			b = activity.dispatchKeyEvent(event);
		}

		return b;
	}

	// Sets the alpha of the layer's existing background (0 to 255), then invalidates it to redraw;
	// a layer without a background is left alone.
	public void setMenuAlpha(int alpha) {
		if (menuLayer != null && menuLayer.getBackground() != null) {
			menuLayer.getBackground().setAlpha(alpha);
			menuLayer.invalidate();
		}
	}

	public void setMenuBackground(int color) {
		if (menuLayer != null) {
			menuLayer.setBackgroundColor(color);
		}
	}
}
