/*
 * Horizontally scrolling tab strip for a QBViewPager. populateTabs fills tabContainer with
 * adapter.getPageView(i), and each layout pass binds each tab's id to its index with this as click
 * listener, marks the selected tab, scrolls it into view and places the indicator under it. Pager
 * callbacks move the indicator, continuously when followScroll is set and otherwise only on
 * selection, and scroll the strip once the pager is idle. requestLayout is passed on only while
 * populating is true, and optional fade masks are drawn over both edges after the children.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.resource.dimen.Dimens;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.util.CanvasUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBHorizontalScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;

/**
 * 用于{@link QBViewPager}的页签
 *
 */
public class QBPageTab extends QBHorizontalScrollView implements View.OnClickListener, QBViewPager.OnAdapterChangeListener, QBViewPager.PageChangeListener, QBViewPager.ScrollStateListener {
	/** Told when the tab of the page that is already selected is clicked again. */
	public interface PageSelectListener {
		/**
		 * Receives the position of the tab that was already selected when it was clicked.
		 */
		void onSelectedPageClicked(int position);
	}


	protected QBPageTab() {
		super(null);
	}
	
	/**
	 * Registered on the new adapter and removed from the old one in onAdapterChanged.
	 */
	DataSetObserver dataSetObserver;
	/**
	 * Selected tab index; set by pager callbacks and clicks, and saved in SavedState.
	 */
	int currentPosition;
	QBViewPager viewPager;
	ThemeLinearLayout tabContainer;
	ThemeView indicatorView;
	int tabSpacing;
	/**
	 * MATCH_PARENT here means the indicator takes the first tab's measured width; in
	 * indicatorHeight it means Dimens.tabIndicatorHeight.
	 */
	int indicatorWidth;
	int indicatorHeight;
	int indicatorOffset;
	/**
	 * 是否跟随滚动
	 */
	boolean followScroll;
	/**
	 * 各页平分空间
	 */
	boolean equalWidthTabs;
	/**
	 * Scratch rect reused by scrollToTab.
	 */
	Rect tmpRect;
	PageSelectListener tabClickListener;
	
	int leftFadeWidth;
	int rightFadeWidth;
	/**
	 * 渐隐效果,使最右/左侧出现渐淡而消失的效果。
	 */
	boolean fadeEnabled;
	Bitmap leftFadeMask;
	Bitmap rightFadeMask;
	/**
	 * 下边距，用于调整渐隐位置
	 */
	int bottomInset;
	/**
	 * 是否正在填充tab，只有此时才放行requestLayout
	 */
	boolean populating;
	Rect fadeRect;
	/**
	 * Measured to exactly the strip width when the tabs share the width.
	 */
	ThemeLinearLayout widthMeasureView;

	void loadFadeMasks() {
		
		// The left mask is a horizontally flipped copy of the right one, so both edges fade toward
		// the outside.
		rightFadeMask = ResourceManager.getBitmap("theme_lowmemory_tabhost_gradient_mask");
		leftFadeMask = CanvasUtils.flipBitmap(rightFadeMask, true);
	}
	
	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
		if (fadeEnabled) {
			loadFadeMasks();
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The masks are drawn after the children so they cover the tabs; the scroll translation
		// keeps them at the visible edges, and bottomInset leaves a strip at the bottom uncovered.
		super.dispatchDraw(canvas);
		if (fadeEnabled) {
			canvas.save();
			canvas.translate(getScrollX(), getScrollY());
			
			fadeRect.set(0, 0, leftFadeWidth, getHeight() - bottomInset);
			canvas.drawBitmap(leftFadeMask, null, fadeRect, null);
			
			fadeRect.set(getWidth() - rightFadeWidth, 0, getWidth(), getHeight() - bottomInset);
			canvas.drawBitmap(rightFadeMask, null, fadeRect, null);
			
			canvas.restore();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPosition = position;
		if (followScroll) {
			// With followScroll, the indicator is shifted by the fraction of a tab step given by
			// positionOffset.
			moveIndicator(positionOffset, true);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		updateSelectedTab();
		// Without followScroll, the indicator jumps straight under the newly selected tab.
		if (!followScroll) {
			moveIndicator(0, true);
		}
	}

	@Override
	public void onScrollStateChanged(int oldState, int newState) {
		// Only when the pager comes to rest does the strip scroll to bring the current tab into
		// view.
		if (newState == QBViewPager.SCROLL_STATE_IDLE) {
			scrollToTab(currentPosition);
		}
	}

	static class SavedState extends BaseSavedState {
		int currentPosition;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			currentPosition = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(currentPosition);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPosition = savedState.currentPosition;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.currentPosition = currentPosition;
		return savedState;
	}

	/**
	 * x = current tab left + (tab width - indicator width) / 2 + indicatorOffset + (tab width +
	 * tabSpacing) * offset. For example, left 100, width 120, indicator 40, offset 0.5 and spacing
	 * 10 give 100 + 40 + 65 = 205; the next tab is assumed to be as wide as the current one.
	 */
	void moveIndicator(final float offset, final boolean useMeasured) {
		int offsetx = 0;
		final int tabSize = getCurrentTabSize(useMeasured);
		offsetx = getTabOffset(useMeasured) + (tabSize - indicatorView.getWidth()) / 2 + indicatorOffset;
		ViewAnimUtils.setX((View) indicatorView, offsetx + (float) (tabSize + tabSpacing) * offset);
	}

	@Override
	public void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
		// A null new adapter leaves the existing tabs in place; only a non-null one repopulates.
		if (oldAdapter != null) {
			oldAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		if (newAdapter != null) {
			newAdapter.registerDataSetObserver(dataSetObserver);
			populateTabs();
		}
	}

	void bindTabViews() {
		final int count = tabContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			final View view = tabContainer.getChildAt(i);
			if (view != null) {
				// The id becomes the page index that onClick reads back, replacing any id the page
				// view had.
				view.setId(i);
				view.setOnClickListener(this);
			}
		}
	}

	@Override
	public void requestLayout() {
		// Layout requests are dropped except during populateTabs, so later size changes in tabs do
		// not relayout the strip by themselves.
		if (populating) {
			super.requestLayout();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		populateTabs();
	}

	void populateTabs() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		final PagerAdapter adapter = viewPager.getAdapter();
		final int count = adapter.getCount();
		if (count <= 0) {
			return;
		}
		// The flag is raised before the views are removed so that the layout requests from
		// removing and adding pass through.
		populating = true;
		tabContainer.removeAllViews();
		for (int i = 0; i < count; i++) {
			final View view = adapter.getPageView(i);
			// A null page view is skipped, so container child i matches page i only while no
			// earlier page returned null.
			if (view == null) {
				continue;
			}
			ViewGroup.LayoutParams params = view.getLayoutParams();
			final android.widget.LinearLayout.LayoutParams layoutParams;
			// Equal-width tabs each get weight 1, and the container is stretched to match parent
			// so the weights have space to share.
			if (equalWidthTabs) {
				layoutParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;
				tabContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			} else {
				if (params == null) {
					layoutParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				} else {
					layoutParams = new android.widget.LinearLayout.LayoutParams(params.width, LayoutParams.MATCH_PARENT);
					// A tab that asks for MATCH_PARENT width is also weighted, which stretches the
					// container.
					if (params.width == LayoutParams.MATCH_PARENT) {
						layoutParams.weight = 1;
						tabContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					}
				}
			}
			// Each tab gets tabSpacing on the left and only the last one also on the right, so the
			// gaps between tabs and at both ends are all tabSpacing.
			layoutParams.leftMargin = tabSpacing;
			layoutParams.rightMargin = (i == count - 1 ? tabSpacing : 0);
			view.setLayoutParams(layoutParams);
			tabContainer.addView(view);
		}
		populating = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureTabs(widthMeasureSpec, heightMeasureSpec);
	}

	void measureTabs(int widthMeasureSpec, int heightMeasureSpec) {
		// Returns when there is no pager or no adapter.
		if ((viewPager == null || viewPager.getAdapter() == null)
				&& (viewPager == null || viewPager.getAdapter() == null || tabContainer == null))
			return;
		final PagerAdapter adapter = viewPager.getAdapter();
		final int count = adapter.getCount();
		if (count <= 0) {
			return;
		}
		final int width = getMeasuredWidth();
		
		// The width helper is measured exactly to the strip width only when the tabs share the
		// width, through equalWidthTabs or a MATCH_PARENT first tab.
		if (equalWidthTabs || (tabContainer.getChildAt(0) != null
				&& tabContainer.getChildAt(0).getLayoutParams() != null
				&& tabContainer.getChildAt(0).getLayoutParams().width == LayoutParams.MATCH_PARENT)) {
			widthMeasureView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
		// The indicator is sized from the first tab; skipped when there is no child.
		if (tabContainer.getChildAt(0) != null) {
			sizeIndicator(tabContainer.getChildAt(0).getMeasuredWidth());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The order matters: ids and listeners are bound before selection is marked, and the
		// indicator is placed at offset 0 using the freshly laid-out tab bounds.
		scrollToTab(currentPosition);
		bindTabViews();
		updateSelectedTab();
		moveIndicator(0, true);
	}

	void sizeIndicator(final int tabSize) {
        // Example: indicatorWidth MATCH_PARENT and a first tab 120 wide give an indicator 120
        // wide.
        indicatorView.getLayoutParams().width = indicatorWidth != LayoutParams.MATCH_PARENT ? indicatorWidth : tabSize;
		indicatorView.getLayoutParams().height = indicatorHeight == LayoutParams.MATCH_PARENT ? Dimens.tabIndicatorHeight : indicatorHeight;
		indicatorView.measure(MeasureSpec.makeMeasureSpec(indicatorView.getLayoutParams().width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(indicatorView.getLayoutParams().height, MeasureSpec.EXACTLY));
	}

	int getCurrentTabSize(final boolean useMeasured) {
		return getTabSize(currentPosition, useMeasured);
	}

	/**
	 * The measured mode uses the real width; otherwise only a positive layout width counts, so
	 * WRAP_CONTENT or MATCH_PARENT gives 0. An index with no child also gives 0.
	 */
	int getTabSize(final int position, final boolean useMeasured) {
		int size = 0;
		final View child = tabContainer.getChildAt(position);
		if (child != null) {
			if (useMeasured) {
				size = child.getWidth();
			} else if (child.getLayoutParams() != null && child.getLayoutParams().width > 0) {
				size = child.getLayoutParams().width;
			}
		}
		return size;
	}

	int getTabOffset(final boolean useMeasured) {
		int offset = 0;
		if (useMeasured) {
			final View tab = tabContainer.getChildAt(currentPosition);
			if (tab != null) {
				offset = tab.getLeft();
			}
		} else {
			// Without measurements, the offset is the container padding plus each earlier tab's
			// layout width and tabSpacing.
			offset = tabContainer.getPaddingLeft();
			for (int i = 0; i < currentPosition; i++) {
				offset += tabContainer.getChildAt(i).getLayoutParams().width + tabSpacing;
			}
		}
		return offset;
	}
	/**
	 * Converts the tab's drawing rect into this view's coordinates, widens its right edge by the
	 * left padding, and scrolls horizontally by whatever computeScrollDelta returns.
	 */
	void scrollToTab(int currentPositiona) {
		final View child = tabContainer.getChildAt(currentPositiona);
		if (child != null) {
			child.getDrawingRect(tmpRect);
			offsetDescendantRectToMyCoords(child, tmpRect);
			tmpRect.right += getPaddingLeft();
			final int dx = computeScrollDelta(tmpRect);
			if (dx != 0) {
				this.scrollBy(dx, 0);
			}
		}
	}

    /**
     * 根据本地坐标来计算需要停顿的位置,只考虑左右方向.
     *
     * @param tmpRect 子view在本地坐标中的位置
     * @return 应该移动的距离 如果移动0或者不能移动,则返回0
     */
    protected int computeScrollDelta(Rect tmpRect) {
        if (getChildCount() == 0) return 0;
        int width = getWidth();
        // The visible window spans from the left padding, adjusted by getContentOffset, to one
        // view width further; a fading edge is reserved on either side unless the tab touches that
        // end of the content.
        int screenLeft = getPaddingLeft() - getContentOffset();
        int screenRight = screenLeft + width;
        final int fadingEdge = getHorizontalFadingEdgeLength();

        // Allow the focused view enough room to show when its left or right margin is off viewpager
        if (tmpRect.left > 0) {//不是第0个view
            screenLeft += fadingEdge;
        }
        if (tmpRect.right < getContentWidth()) {//不是最后一个view
            screenRight -= fadingEdge;
        }

        int scrollXDelta = 0;

        // Example: window 0 to 300 and a tab from 250 to 350 that is narrower than the view give a
        // delta of 50, capped by the content left to the right.
        if (tmpRect.right > screenRight && tmpRect.left > screenLeft) {//右侧缺
            if (tmpRect.width() > width) {
                // just enough to scroll right edge to screen right
                scrollXDelta += (tmpRect.left - screenLeft);
            } else {
                // Views are (half) visible set scroll just enough to right edge into
                scrollXDelta += (tmpRect.right - screenRight);
            }
            scrollXDelta = Math.min(scrollXDelta, getContentWidth() + getPaddingLeft() - screenRight);//计算离最右边还有多远,只考虑前后两个控件间的逻辑
        } else if (tmpRect.left < screenLeft && tmpRect.right < screenRight) {//左侧缺
            // just enough to align left edge
            if (tmpRect.width() > width) {
            	scrollXDelta -= (screenRight - tmpRect.right);
            } else {
            	scrollXDelta -= (screenLeft - tmpRect.left);
            }
            // Clamped so that the scroll never goes left of 0.
            scrollXDelta = Math.max(scrollXDelta, -getScrollX());
        }
        return scrollXDelta;
    }

	void updateSelectedTab() {
		final int count = tabContainer.getChildCount();
		// Exactly the tab at currentPosition ends up selected, and every other tab is cleared.
		for (int i = 0; i < count; i++) {
			final View child = tabContainer.getChildAt(i);
			if (child != null) {
				if (i == currentPosition) {
					child.setSelected(true);
				} else {
					child.setSelected(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		final int count = viewPager.getAdapter().getCount();
		final int index = v.getId();
		if (index >= 0 && index < count) {
			// The comparison uses the previous position, so the listener fires only when the
			// already selected tab is tapped again; the pager is moved in either case.
			if (index == currentPosition && tabClickListener != null) {
				tabClickListener.onSelectedPageClicked(currentPosition);
			}
			currentPosition = index;
			updateSelectedTab();
			viewPager.setCurrentItem(currentPosition);
		}
	}

}
