package com.tencent.mtt.browser.setting.defaultbrowser;

/**
 * A screen rectangle the default-browser guide leaves uncovered; primary marks the one the mask
 * is cut around first, layoutType tells MaskOverlayView where to put the hint images.
 */
public class MaskRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public boolean primary;
    public int layoutType;

    public MaskRect(int left, int top, int right, int bottom, boolean primary, int layoutType) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.primary = primary;
        this.layoutType = layoutType;
    }
}
