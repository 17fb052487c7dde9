package com.tencent.mtt.browser.setting.defaultbrowser;

/**
 * Where the system chooser of one device kind draws its parts, in pixels: the two covered cells
 * (grid and vertical chooser layouts) or the item box and the hand hint (item layout).
 */
public class LayoutSpec {
    /** Size and insets of one part of the chooser. */
    public static class Area {
        public int width;
        public int height;
        public int paddingLeft;
        public int paddingRight;
        public int paddingTop;
        public int paddingBottom;
        public int marginLeft;
        public int marginRight;
        public int marginTop;
        public int marginBottom;
    }

    public Area leftCover = new Area();
    public Area rightCover = new Area();
    public Area box = new Area();
    public Area hand = new Area();
    /** 2: the item box is not the primary rect. */
    public int side;
    public int maskStyle;
    /** 2: the second rect is the primary one. */
    public int mode;
    public int layoutType;
}
