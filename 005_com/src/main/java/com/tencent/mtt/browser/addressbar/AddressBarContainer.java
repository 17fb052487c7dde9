/*
 * Hosts the address bar, a tab bar on pad devices and a bottom bar, and slides the group in and
 * out by scrolling its own content, either step by step in onScrollChanged or animated through a
 * Scroller. scrollState tracks expanded (2), hidden (3), hiding (4) and showing (5). setState
 * fires the listener's started callbacks on those transitions, and computeScroll fires the settled
 * callbacks when an animation ends. layoutState chooses between the full bar (0) and the bottom
 * bar alone (1) and resizes the container to match. The PageState passed to setCurrentTab supplies
 * the scrollY and editing values used by settleAfterScroll and computeTargetScroll, and the
 * container registers itself as that page's listener.
 */
package com.tencent.mtt.browser.addressbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.PageState;
import com.tencent.mtt.browser.page.VisibilityListener;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;

public class AddressBarContainer extends FrameLayout implements PageState.StateListener {
	private Scroller scroller;

	public static interface AddressBarStateListener {
		void onExpandStarted();
		void onCollapseStarted();
		void onExpandSettled();
		void onCollapseSettled();
	}

	private AddressBarView addressBar;
	private TabBar tabBar;
	/**
	 * Layout state:<br />
	 * 0 address bar shown<br />
	 * 1 only the bottom bar shown<br />
	 */
	private byte layoutState = -1;

	/**
	 * Created lazily by the first setCurrentTab. onSelected dereferences it, so onSelected must
	 * not run before that call.
	 */
	AddressBarInitializer suggestionPanel;
	// 2: expanded, 3: hidden, 4: hiding, 5: showing
	public byte scrollState = 3;

	public PageState currentTab = null;

	private BottomBar bottomBar = null;
	private AddressBarStateListener stateListener = null;
	/**
	 * Set by animateShow so that computeScroll runs its settle logic once, when the Scroller
	 * finishes.
	 */
	private boolean isAnimating = false;

	public int bottomBarHeight = 0;

	public AddressBarContainer(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#ffffffff"));

		this.scroller = new Scroller(context);
		if (DeviceUtils.isPad()) {
			this.tabBar = new TabBar(context);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_tab_height));
			lp.gravity = Gravity.TOP;
			this.addView(tabBar, lp);
		}

		addressBar = new AddressBarView(context, 0);
		{
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_height));
			lp.gravity = Gravity.TOP;

			// On pads the address bar sits directly below the tab bar.
			if (this.tabBar != null)
				lp.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_tab_height);

			this.addView(addressBar, lp);
		}

		this.bottomBar = new BottomBar(context);
		this.bottomBarHeight = this.bottomBar.getBarHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, this.bottomBarHeight);
		lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
		this.bottomBar.setLayoutParams(lp);
		this.addView(this.bottomBar);

		// Pivot at top center, so the scaleY set in setScaleFactor shrinks the container toward
		// its top edge.
		ViewAnimUtils.setPivotX(this, DeviceUtils.getScreenWidth() / 2);
		ViewAnimUtils.setPivotY(this, 0.0F);
	}

	private void setChildrenVisibility(int visiblity) {
		if (this.tabBar != null)
			this.tabBar.setVisibility(visiblity);
		this.addressBar.setVisibility(visiblity);
	}

	private int getAddressBarVisibility() {
		return this.addressBar.getVisibility();
	}

	/**
	 * Type -2 keeps the current layoutState, or 0 if none was set yet. A show request is ignored
	 * when the bar is already expanded or mid-show (or, with justShow false, when expanded),
	 * unless it switches layout type. Example: expanded with layoutState 0, a request for type 1
	 * still proceeds and applies the bottom-bar layout.
	 */
	public void showWithState(boolean justShow, byte type, int duration) {
		if (type == -2) {
			if (this.layoutState == -1)
				type = 0;
			else
				type = this.layoutState;
		}
		boolean differentState = (type != this.layoutState);

		boolean ignored = false;
		if (justShow) {
			if ((this.scrollState == 5 && this.scroller.isFinished() == false) || this.scrollState == 2)
				ignored = true;
		} else {
			if (this.scrollState == 4 && !this.scroller.isFinished())
				this.scroller.forceFinished(true);
			else if (this.scrollState == 2)
				ignored = true;
		}

		if (ignored && differentState == false)
			return;

		applyState(type);

		if (this.scrollState == 4 && !this.scroller.isFinished())
			this.scroller.forceFinished(true);

		animateShow(justShow, type, duration);
	}

	private void animateShow(boolean justShow, byte type, int duration) {
		BrowserWindowManager.getInstance().getAddressBarHeight();
		int scrollYTemp;
		// From the hidden state the animation starts at computeTargetScroll; otherwise it starts
		// at the current scroll. It is capped at the bar height, e.g. 80 with a 56 px bar starts
		// at 56.
		if (this.scrollState == 3)
			scrollYTemp = computeTargetScroll();
		else
			scrollYTemp = getScrollY();

		if (scrollYTemp > BrowserWindowManager.getInstance().getAddressBarHeight())
			scrollYTemp = BrowserWindowManager.getInstance().getAddressBarHeight();

		if (!justShow) {
			// Snaps the layout, scroll and state back to expanded. The animation below still
			// starts from the scrollYTemp computed before this reset.
			resetToDefault();
		}

		if (this.getVisibility() != View.VISIBLE)
			super.setVisibility(View.VISIBLE);

		setState((byte) 5);
		isAnimating = true;
		// Scrolls by -scrollYTemp, so it always ends at 0, fully shown. computeScroll applies each
		// frame.
		this.scroller.startScroll(0, scrollYTemp, 0, -scrollYTemp, duration);

		invalidate();
	}

	/**
	 * Does nothing when hidden or mid-hide, and cuts short a running show. With a delay, only
	 * justShow is carried in arg1, so the handler always passes animate as false.
	 */
	public void showDelayed(boolean justShow, int delay, boolean animate) {
		if (this.scrollState == 3 || (this.scrollState == 4 && this.scroller.isFinished() == false)) {
			return;
		}

		if (this.scrollState == 5 && this.scroller.isFinished() == false)
			this.scroller.forceFinished(true);

		if (delay == 0)
			onShowChanged(justShow, animate);
		else {
			Message msg = new Message();
			msg.what = MSG_SHOW;
			msg.arg1 = justShow ? 1 : 0;

			this.messageHandler.sendMessageDelayed(msg, delay);
		}
	}

	void onShowChanged(boolean justShow, boolean animate) {
	}

	/**
	 * Runs after a hide animation. A target at or above the max height hides the container
	 * entirely, which also sets state 3. Otherwise the container snaps to the target, with state 2
	 * at 0 and 4 for a partial offset.
	 */
	private void onScrollSettled() {
		int targetScroll = computeTargetScroll();

		if (targetScroll >= this.getMaxHeight()) {
			setVisibility(View.GONE);
		} else {
			scrollToOffset(targetScroll);

			applyState(this.layoutState);

			if (targetScroll == 0)
				setState((byte) 2);
			else
				setState((byte) 4);
		}
	}

	private void resetToDefault() {
		applyState(this.layoutState);
		scrollToOffset(0);
		setState((byte) 2);
	}

	public void scheduleHide(int delay) {
		// Removing the pending message first means repeated calls restart the delay instead of
		// queuing several settles.
		this.messageHandler.removeMessages(MSG_SETTLE);
		this.messageHandler.sendEmptyMessageDelayed(MSG_SETTLE, delay);
	}

	private static final int MSG_SETTLE = 104;
	private static final int MSG_SHOW = 101;
	/**
	 * Created without a Looper argument, so it binds to the creating thread's Looper.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETTLE:
				settleAfterScroll();
				break;
			case MSG_SHOW:
				onShowChanged(msg.arg1 != 0, false);
				break;
			default:
				break;
			}
		}
	};

	public void settleAfterScroll() {
		if (this.currentTab == null)
			return;

		// Acts only on a partially shown bar (states 4 or 5) while the page is scrolled past the
		// bar height.
		if (this.scrollState != 5 && this.scrollState != 4)
			return;

		this.messageHandler.removeMessages(MSG_SETTLE);
		if (this.currentTab.scrollY > BrowserWindowManager.getInstance().getAddressBarHeight())
		{
			if (this.scrollState == 5) {
				// More than half visible completes the show in 150 ms, e.g. 30 of 56 px, since 30
				// > 28. Less than that on a page that is not being edited goes to showDelayed
				// instead.
				if (getVisibleHeight() > getMaxHeight() / 2)
					// show completely
					showWithState(true, (byte) -2, 150);
				else if (!this.currentTab.editing)
					showDelayed(true, 0, false);
			} else if (this.scrollState == 4) {
				showDelayed(true, 0, false);
			}
		}
	}

	@SuppressLint("InlinedApi")
	public void applyLayoutParams() {
		// The height follows the address bar's current visibility: the full bar height, or only
		// the bottom bar height.
		int height = getAddressBarVisibility() == VISIBLE ? BrowserWindowManager
				.getInstance().getAddressBarHeight() : this.bottomBarHeight;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				height, Gravity.TOP | Gravity.LEFT);
		addToWindow(lp);
	}

	public void addToWindow(LayoutParams lp) {
		BrowserEngineManager.getInstance().getInputHandler().attachView(this, lp);
	}

	public AddressBarView getAddressBarView() {
		return this.addressBar;
	}

	public byte getAddressBarState() {
		if (this.addressBar != null)
			return this.addressBar.getState();

		// With no address bar view the state reads as 0.
		return 0;
	}

	/**
	 * Returns 0 (fully shown) while loading, and the bar height (fully hidden) with no active tab.
	 * An inactive window whose page is a VisibilityListener and allows function 10 follows the
	 * page scroll, capped at the bar height. Example with a 56 px bar: page scrollY 20 gives 20,
	 * and 80 gives 56.
	 */
	public int computeTargetScroll() {
		boolean currentActivated = BrowserWindowManager.getInstance().isCurrentActivated();
		PageController page = BrowserEngineManager.getInstance().getActiveTab();
		if (page == null)
			return BrowserWindowManager.getInstance().getAddressBarHeight();
		else if (page.isLoading())
			return 0;
		else if (!currentActivated && (page instanceof VisibilityListener)
				&& page.isFunctionAllowed(10))
			return (this.currentTab != null && this.currentTab.scrollY <= BrowserWindowManager.getInstance().getAddressBarHeight()) ? this.currentTab.scrollY
					: BrowserWindowManager.getInstance().getAddressBarHeight();
		else
			return BrowserWindowManager.getInstance().getAddressBarHeight();
	}

	private void applyState(byte uiType) {
		// Skips only when the state is unchanged (or -2) and the view is already attached. An
		// unattached container always continues so it can gain layout params.
		if ((this.layoutState == uiType || uiType == -2) && getParent() != null)
			return;

		this.layoutState = uiType;

		ViewGroup.LayoutParams lp = getLayoutParams();

		// Layout 1 hides the tab and address bars and shrinks to bottom bar height. Layout 0 shows
		// them at full bar height. Other values are only recorded.
		if (this.layoutState == 1) {
			this.layoutState = 1;
			setChildrenVisibility(View.GONE);
			if (lp != null && lp.height != this.bottomBarHeight) {
				lp.height = this.bottomBarHeight;
				setLayoutParams(lp);
			}
		} else if (this.layoutState == 0) {
			this.layoutState = 0;
			setChildrenVisibility(View.VISIBLE);
			if (lp != null && lp.height != BrowserWindowManager.getInstance().getAddressBarHeight()) {
				lp.height = BrowserWindowManager.getInstance().getAddressBarHeight();
				setLayoutParams(lp);
			}
		}

		// Without layout params the view is attached here, with a height chosen from the
		// visibility just set.
		if (lp == null)
			applyLayoutParams();
	}

	/**
	 * Update the position of the address bar following the page scroll from
	 * oldScroll to newScroll, and update the scroll state accordingly.
	 * 
	 * @param oldScroll
	 * @param newScroll
	 */
	public void onScrollChanged(int oldScroll, int newScroll) {
		int delta = newScroll - oldScroll;

		int finalOffset = 0;

		// While detached, applyState attaches the container before any scrolling.
		if (getParent() == null) {
			applyState(this.layoutState);
		}

		// top of the page is within the bar's height
		if (newScroll <= BrowserWindowManager.getInstance().getAddressBarHeight()
				&& (this.getBottomBarVisibility() != View.VISIBLE || this
						.getScrollY() >= newScroll)) {
			finalOffset = newScroll;
		} else {
			if (delta == 0
					|| (this.scrollState == 3 && -10 < delta && delta < 0
							&& (this.scrollState != 4 || 5 != this.scrollState)))
				return;

			// Scrolling down pushes the bar out. With a 56 px bar, 30 + 40 ≥ 56 gives hidden (3)
			// at 56, and 30 + 10 gives hiding (4) at 40.
			if (delta > 0) {
				finalOffset = getScrollY() + delta;
				if (this.getScrollY() + delta >= BrowserWindowManager.getInstance().getAddressBarHeight()) {
					setState((byte) 3);

					finalOffset = BrowserWindowManager.getInstance().getAddressBarHeight();
				} else {
					setState((byte) 4);
				}
			} else {
				// Scrolling up pulls the bar in. 40 - 15 gives showing (5) at 25, and 20 - 30
				// clamps to 0 as expanded (2).
				if (this.getScrollY() + delta > 0) {
					finalOffset = getScrollY() + delta;
					setState((byte) 5);
				} else {
					finalOffset = 0;
					setState((byte) 2);
				}
			}
		}

		// At the very top of the page the bar is always marked expanded.
		if (newScroll == 0) {
			if (this.scrollState != 2)
				setState((byte) 2);
		}
		scrollToOffset(finalOffset);
	}

	public void setAddressBarScale(float scale) {
		this.addressBar.setBarAlpha(scale);
	}

	/**
	 * Clamps negative offsets to 0 and makes the container visible before scrolling. It skips
	 * scrollTo when already at the offset.
	 */
	private void scrollToOffset(int offset) {
		if (offset < 0) {
			offset = 0;
		}
		if (this.getVisibility() != View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
		}

		if (getScrollY() != offset) {
			this.scrollTo(0, offset);
		}
	}

	/**
	 * The part of the bar not scrolled away, e.g. height 56 with scrollY 20 gives 36. It is 0 when
	 * the container or address bar is not visible.
	 */
	public int getVisibleHeight() {
		if (this.getVisibility() == View.VISIBLE
				&& getAddressBarVisibility() == View.VISIBLE
				&& (this.getHeight() - this.getScrollY()) >= 0) {
			return this.getHeight() - this.getScrollY();
		} else {
			return 0;
		}
	}

	public int getMaxHeight() {
		return getAddressBarVisibility() == View.VISIBLE ? BrowserWindowManager
				.getInstance().getAddressBarHeight() : this.bottomBarHeight;
	}

	@Override
	public void setVisibility(int visibility) {
		// Any hide, GONE or INVISIBLE, marks the state hidden, which may fire onCollapseStarted.
		// The parent is invalidated so it redraws.
		if (visibility != View.VISIBLE) { // completely hidden
			setState((byte) 3);
		}
		super.setVisibility(visibility);

		View parent = (View) getParent();

		if (parent != null)
			parent.invalidate();
	}

	/**
	 * onExpandStarted fires only for 3 or 5 going to 2, and onCollapseStarted only for 2 or 4
	 * going to 3. Other transitions, including 2 to 2, are silent.
	 */
	private void setState(byte state) {
		if ((this.scrollState == 3 || this.scrollState == 5) && state == 2) {
			if (this.stateListener != null) this.stateListener.onExpandStarted();
		}

		if ((this.scrollState == 2 || this.scrollState == 4) && state == 3) {
			if (this.stateListener != null) this.stateListener.onCollapseStarted();
		}

		this.scrollState = state;
	}

	public void bindTab(WebPageView webPageView) {
		// Only pads have a tab bar. The page is bound to the current tab item only if that item is
		// not yet bound.
		if (this.tabBar == null || webPageView == null)
			return;

		TabItem item = this.tabBar.getCurrentItem();
		if (item != null && item.isBound() == false)
			item.bind(webPageView);
	}

	public TabBar getTabBar() {
		return this.tabBar;
	}

	public void setCurrentTab(PageState page) {
		// A null page is ignored and the current tab is kept. The suggestion panel is created on
		// the first page and reused after that. Each refresh of the page's state reaches the bar.
		if (page == null)
			return;
		if (this.suggestionPanel == null)
		{
			this.suggestionPanel = new AddressBarInitializer(addressBar);
		}
		// The container stops listening to the previous page before following the new one.
		if (currentTab != null)
			currentTab.removeListener(this);
		currentTab = page;
		page.addListener(this);
		onSelected(page);
	}

	@Override
	public void onSelected(PageState page) {
		// Relies on setCurrentTab having created suggestionPanel.
		this.suggestionPanel.bindPage(page);
		this.bottomBar.bind(page.addressBar);
	}

	@Override
	public void onDeselected(PageState page) {
	}

	public int getBottomBarVisibility() {
		// The bottom bar counts as visible in every scroll state except hidden (3).
		return this.scrollState == 2
				|| this.scrollState == 4
				|| this.scrollState == 5 ? View.VISIBLE
				: View.GONE;
	}

	public void setStateListener(AddressBarStateListener listener) {
		this.stateListener = listener;
	}

	public void onActiveChanged(boolean activated) {
	}

	public void setTabBarListener(TabBar.Listener listener) {
		if (this.tabBar != null)
			this.tabBar.setListener(listener);
	}

	@Override
	public void computeScroll() {
        // While the Scroller runs, positions are applied only in the hiding or showing states.
        if (this.scroller.computeScrollOffset()) {

            if (this.scrollState == 4
                    || this.scrollState == 5) {
    			scrollTo(0, this.scroller.getCurrY());
                invalidate();
            }
        }
        else if(isAnimating)
        {
            isAnimating = false;
            // A finished hide settles to hidden or a partial offset and then reports
            // onCollapseSettled. A finished show (animateShow always sets 5) resets to expanded
            // and reports onExpandSettled.
            if (this.scrollState == 4) {
                setState((byte) 3);
                onScrollSettled();
                if(this.stateListener != null) this.stateListener.onCollapseSettled();
            }
            if(this.scrollState == 5) {
                setState((byte) 2);
                resetToDefault();
                if (this.stateListener != null) this.stateListener.onExpandSettled();
            }
        }
	}

	public void setScaleFactor(float scale) {
		this.setScaleY(scale);
		// Vertical scale applies to the whole container, horizontal scale only to the address bar.
		addressBar.setScaleX(scale);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draws a 1 px separator along the bottom edge in the pressed list-item theme color.
		Paint p = new Paint();
		p.setColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_list_item_bg_pressed));
		if (0.5 < this.getScaleY() && this.getScaleY() <= 1) {
			p.setStrokeWidth(1.0f);

			canvas.drawLine(0, this.getHeight() - 1, getWidth(), this.getHeight() - 1, p);
		} else {
			p.setStrokeWidth(1.0f);

			canvas.drawLine(0, this.getHeight() - 1, getWidth(), this.getHeight() - 1, p);
		}
	}

}
