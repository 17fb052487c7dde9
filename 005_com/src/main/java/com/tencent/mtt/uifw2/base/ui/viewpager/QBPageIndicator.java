/*
 * Draws a row of dot drawables near the bottom of the view, one per page of the bound QBViewPager,
 * with selectedDrawable at currentIndex. currentIndex is pulled from the pager in setViewPager,
 * onMeasure and onPageSelected, pushed to it by setCurrentItem, and persisted through SavedState.
 * The page count comes from the adapter, or from getPageCount when there is no adapter. A theme
 * change reloads both dot drawables and redraws.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;

/**
 * 用于{@link QBViewPager}的底部指示
 *
 */
public class QBPageIndicator extends ThemeView implements QBViewPager.PageChangeListener, QBViewPager.ScrollStateListener, QBViewPager.RedrawCallback {

	/**
	 * Index of the highlighted dot; it may briefly exceed the page count, which onDraw clamps.
	 */
	private int currentIndex;

	/**
	 * 点之间的间隔
	 */
	public int dotSpacing;
	/**
	 * 左右边缘间隔
	 */
	public int edgePadding;
	/**
	 * 选中状态的图
	 */
	public Drawable selectedDrawable;
	/**
	 * 未选中状态的图
	 */
	public Drawable unselectedDrawable;
	/**
	 * 背景图
	 */
	public Drawable backgroundDrawable;
	/**
	 * 底部偏移
	 */
	public int bottomOffset;
	/**
	 * 两侧偏移
	 */
	public int sideOffset;

	/**
	 * 1 centers the row and 2 aligns it to the right edge minus sideOffset; any other value places
	 * it sideOffset from the left.
	 */
	protected byte alignment;

	/**
	 * 单页的时候是否还显示
	 */
	private boolean alwaysShow;

	private Paint paint;

	private QBViewPager viewPager;

	protected QBPageIndicator() {
		super(null);
	}

	/**
	 * 绑定对应的{@link QBViewPager}
	 *
	 * @param pager 要指示的ViewPager
	 */
	public void setViewPager(QBViewPager pager) {
		viewPager = pager;
		if (viewPager != null) {
			currentIndex = viewPager.getCurrentItem();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null)
			return;

		final int count = getItemCount();
		if (count == 0) {
			return;
		}

		// When pages have shrunk below the index, this selects the last page on the pager too and
		// skips drawing this frame; the invalidate in setCurrentItem redraws.
		if (currentIndex >= count) {
			setCurrentItem(count - 1);
			return;
		}

		// A single page is drawn only when alwaysShow is set.
		if (count <= 1 && !alwaysShow) {
			return;
		}

		final int save = canvas.save();
		final int curItem = currentIndex;

		final int sx = getScrollX();
		final int sy = getScrollY();
		// Translating by the scroll keeps the dots fixed within the visible area when the view is
		// scrolled.
		canvas.translate(sx, sy);

		if (paint == null) {
			paint = new Paint();
		}

		// Nothing is drawn until both dot drawables exist; onThemeChanged supplies them.
		if (selectedDrawable != null && unselectedDrawable != null) {
			int width = 0;
			final int indexWidth = selectedDrawable.getIntrinsicWidth();
			final int spaceWidth = dotSpacing;

			// Example: dots 20 wide, 5 pages, spacing 10 and edgePadding 8 give 100 + 40 + 16 =
			// 156; centered in a width of 400, drawX = 122.
			width = indexWidth * count + spaceWidth * (count - 1) + 2 * edgePadding;
			int drawX = sideOffset;
			// 1: 居中, 2: 靠右
			if (alignment == 1) {
				drawX = (getWidth() - width) / 2;
			} else if (alignment == 2) {
				drawX = getWidth() - width - sideOffset;
			}

			if (backgroundDrawable != null) {
				backgroundDrawable.setBounds(drawX, getHeight() - backgroundDrawable.getIntrinsicHeight() - bottomOffset,
						drawX + width, getHeight() - bottomOffset);
				backgroundDrawable.draw(canvas);
			}

			drawX += edgePadding;

			for (int i = 0; i < count; i++) {
				int draw_height = 0;

				if (backgroundDrawable != null) {
					// With a background, the dot is centered in the background band. For example,
					// a background 30 tall and dots 10 tall give draw_height 20, leaving 10 px
					// above and below the dot.
					draw_height = (backgroundDrawable.getIntrinsicHeight() + selectedDrawable.getIntrinsicHeight()) / 2;
				} else {
					draw_height = selectedDrawable.getIntrinsicHeight();
				}
				if (curItem == i) {			
					selectedDrawable.setBounds(drawX, getHeight() - draw_height - bottomOffset, 
							drawX + selectedDrawable.getIntrinsicWidth(), getHeight() - draw_height - bottomOffset + selectedDrawable.getIntrinsicHeight());
					selectedDrawable.draw(canvas);
				} else {
					unselectedDrawable.setBounds(drawX, getHeight() - draw_height - bottomOffset, 
							drawX + unselectedDrawable.getIntrinsicWidth(), getHeight() - draw_height - bottomOffset + unselectedDrawable.getIntrinsicHeight());
					unselectedDrawable.draw(canvas);
				}
				// The step always uses the selected dot's width, so unselected dots of another
				// width are still spaced as selected ones.
				drawX += indexWidth + spaceWidth;
			}
		}

		canvas.restoreToCount(save);
	}
	
	@Override
	public void onThemeChanged() {
		selectedDrawable = ResourceManager.getDrawable("uifw_theme_indicator_checked_fg_normal");
		unselectedDrawable = ResourceManager.getDrawable("uifw_theme_indicator_unchecked_fg_normal");
		invalidate();
	}

	private int getItemCount() {
		// Returns 0 when unbound, which onDraw treats as nothing to draw.
		int count = 0;
		if (viewPager != null) {
			final PagerAdapter adapter = viewPager.getAdapter();
			if (adapter == null) {
				count = viewPager.getPageCount();
			} else {
				count = adapter.getCount();
			}
		}
		return count;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	/**
	 * 设置当前选中页
	 *
	 * @param item 下标（0开始）
	 */
	public void setCurrentItem(int item) {
		// Must be bound through setViewPager first.
		if (viewPager == null) {
			throw new IllegalStateException("QBViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		currentIndex = item;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (viewPager != null) {
			currentIndex = viewPager.getCurrentItem();
		}
	}

	@Override
	public void redraw() {
		invalidate();
	}

	@Override
	public void postRedraw() {
		try {
			postInvalidate();
		} catch (Exception e) {

		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Reads the index back from the pager rather than trusting the position argument.
		currentIndex = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void onScrollStateChanged(int oldState, int newState) {
	}

	/**
	 * Carries currentIndex beside the superclass state; the Parcel constructor reads the int in
	 * the order writeToParcel writes it.
	 */
	static class SavedState extends BaseSavedState {
		int currentItem;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			currentItem = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(currentItem);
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
		// The cast requires a state produced by onSaveInstanceState.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentIndex = savedState.currentItem;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.currentItem = currentIndex;
		return savedState;
	}
}
