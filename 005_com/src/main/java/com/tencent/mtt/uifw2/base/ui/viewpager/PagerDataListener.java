/*
 * Contract for receiving pager data changes as inserted or removed ranges or a single changed
 * position.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

/**
 * 数据变化监听器
 *
 */
public interface PagerDataListener {

    void onItemRangeInserted(int positionStart, int itemCount);

    void onItemRangeRemoved(int positionStart, int itemCount);

    void onItemChanged(int position);
}
