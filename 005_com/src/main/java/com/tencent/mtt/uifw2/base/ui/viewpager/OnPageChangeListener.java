/*
 * Callback contract for reporting pager scroll progress, page selection and scroll-state
 * transitions.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

// viewpager change listener
public interface OnPageChangeListener {
    
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels);
        
    public void onPageSelected(int position);
        
    public void onPageScrollStateChanged(int state);
}
