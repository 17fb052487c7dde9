/*
 * Wraps a QBViewPager in a vertical theme-aware linear layout and relays the pager's events to two
 * optional listeners. In init the container registers itself as the pager's page-change and
 * scroll-state listener. It then forwards scroll offsets and drag start and end to an
 * OnPageChangeListener. Selection, idle and page-change events go to a PagerDataListener.
 * onPageSelected writes lastPosition and onScrollStateChanged reads it when scrolling returns to
 * idle.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.resource.dimen.Dimens;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class ViewPagerContainer extends ThemeLinearLayout implements QBViewPager.PageChangeListener, QBViewPager.ScrollStateListener {
    private int defaultSpacing;
    private boolean dirty;
    private PagerDataListener pageSelectListener;
    private QBViewPager pager;
    private boolean smoothScroll;
    private OnPageChangeListener scrollListener;
    private int lastPosition;

    public ViewPagerContainer(Context context) {
        super(context);
        this.dirty = false;
        this.defaultSpacing = Dimens.defaultSpacing;
        this.smoothScroll = true;

        init();
    }

    public QBViewPager getPager() {
        return this.pager;
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        // pager init
        this.pager = new QBViewPager(getContext());
        this.pager.setPageChangeListener(this);
        this.pager.setScrollStateListener(this);

        // Width -1 is MATCH_PARENT; height 0 with weight 1 gives the pager all vertical space left
        // over by any other children of this layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 0);
        lp.weight = 1;

        addView(this.pager, lp);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.pager.setAdapter(adapter);
    }

    /**
     * Returns only the page views the pager currently holds as children, not one per adapter item,
     * and null when there is no pager.
     */
    public View[] getChildViews() {
        View[] children = null;
        if (this.pager != null) {
            int num = this.pager.getChildCount();
            children = new View[num];
            for (int i = 0; i < num; ++i) {
                children[i] = this.pager.getChildAt(i);
            }
        }
        return children;
    }

    public Object getCurrentItemValue() {
        return this.pager != null ? this.pager.getCurrentItemObject() : null;
    }

    public int getCurrentPosition() {
        return this.pager != null ? this.pager.getCurrentItem() : -1;
    }

    public void applyAlpha(int alpha){
        if(this.pager != null){
            this.pager.applyAlpha(alpha);
        }
    }

    public void setCurrentPageSmooth(int position) {
        if (this.pager != null) {
            this.pager.setCurrentItem(position, false);
        }
    }

    public interface PageSelectListener {
        void onSelect(int position);
    }

    /**
     * pageSelectListener receives onItemRangeInserted on each selection, onItemRangeRemoved on
     * each return to idle and onItemChanged on each page change, always with item positions taken
     * from the pager.
     */
    public void setDataListener(PagerDataListener listener) {
        this.pageSelectListener = listener;
    }

    /**
     * scrollListener receives onPageScrolled unchanged, onPageScrollStateChanged carrying the
     * current item when a drag starts, and onPageSelected carrying the current item when a drag
     * ends at idle.
     */
    public void setPageChangeListener(OnPageChangeListener listener){
        this.scrollListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
        if(this.scrollListener != null){
            this.scrollListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position){
        if (this.pageSelectListener != null) {
            // lastPosition is recorded only while a select listener is set. It is later passed to
            // onItemRangeRemoved when the scroll state returns to idle.
            this.lastPosition = this.pager.getCurrentItem();
            // The first argument is the pager's current item, read right after it was stored in
            // lastPosition; the second is the position the pager reported as selected.
            this.pageSelectListener.onItemRangeInserted(this.pager.getCurrentItem(), position);
        }
    }

    @Override
    public void onScrollStateChanged(int oldState, int newState){
        // A change from idle to dragging reports the current item. Every change to idle notifies the
        // select listener, but scrollListener hears only the change from dragging to idle.
        if (oldState == QBViewPager.SCROLL_STATE_IDLE && newState == QBViewPager.SCROLL_STATE_DRAGGING){
            if(this.scrollListener != null){
                scrollListener.onPageScrollStateChanged(pager.getCurrentItem());
            }
        }else if (newState == QBViewPager.SCROLL_STATE_IDLE){
            if(this.scrollListener != null && oldState == QBViewPager.SCROLL_STATE_DRAGGING){
                scrollListener.onPageSelected(pager.getCurrentItem());
            }
            if (this.pageSelectListener != null) {
                // Pairs the item where scrolling stopped with lastPosition from the latest
                // selection; lastPosition keeps its default 0 until a selection arrives while a
                // listener is set.
                this.pageSelectListener.onItemRangeRemoved(this.pager.getCurrentItem(), this.lastPosition);
            }
        }
    }

    @Override
    public void onPageChanged(int position){
        if (this.pageSelectListener != null) {
            this.pageSelectListener.onItemChanged(position);
        }
    }
}
