package com.tencent.mtt.browser.setting.defaultbrowser;

/**
 * What the default-browser guide overlay covers: a chooser layout and its spec for this device,
 * the index of the browser in the chooser list and the list size. With no layout known for the
 * device, no rects are built and no overlay is shown.
 */
public class MaskInfo {
    public MaskLayout layout;
    public LayoutSpec spec;
    public int index;
    public int gridSize;
    /** Launch count; above 2 a VIEW launch with no url shows the guide. */
    public int launchCount;

    public MaskRect[] buildRects() {
        if (layout == null || spec == null) {
            return null;
        }
        return layout.computeRects(spec, index, gridSize);
    }
}
