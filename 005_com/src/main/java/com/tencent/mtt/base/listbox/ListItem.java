package com.tencent.mtt.base.listbox;

/**
 * One option of a page's select box.
 */
public class ListItem {
    public final String text;
    /** The option is chosen. */
    public final boolean selected;
    /** The page marked the option (a disabled option or a group label): it cannot be chosen. */
    public final boolean marked;
    public final boolean enabled;
    /** The list allows several choices. */
    public final boolean multiple;
    /** Drawn highlighted (the current choice). */
    public final boolean emphasized;

    public ListItem(String text, boolean selected, boolean marked, boolean multiple, boolean emphasized) {
        this.text = text;
        this.selected = selected;
        this.marked = marked;
        this.enabled = !marked;
        this.multiple = multiple;
        this.emphasized = emphasized;
    }
}
