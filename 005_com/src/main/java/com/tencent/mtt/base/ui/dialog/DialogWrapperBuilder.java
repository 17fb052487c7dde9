/*
 * Collects options for a DialogWrapper and creates it in build(). Fields start at the defaults
 * declared here: style 101, centred text, two-item mode on and no focused row. build() turns an
 * icon resource into a header view, creates the wrapper, greys the cancel item and attaches the
 * listener.
 */
package com.tencent.mtt.base.ui.dialog;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 用于创建{@link DialogWrapper}
 */
public class DialogWrapperBuilder
{
    private String title;
    private String[] items;
    private String[] subItems;
    private ItemSelectListener listener;
    private int focusIndex = -1;
    private byte style = 101;
    private boolean centerText = true;
    private Bitmap[] bitmaps;
    private Bitmap[] images;
    /**
     * With this default, a builder given exactly two items produces the message-style dialog
     * rather than a list.
     */
    private boolean twoItemMode = true;
    private View customView;
    private int titleStyle = 0;
    /**
     * -1 means no item is greyed.
     */
    private int cancelIndex = -1;
    private int iconId = 0;

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setTitleStyle(int titleStyle)
    {
        this.titleStyle = titleStyle;
    }

    public void setFocusIndex(int focusIndex)
    {
        this.focusIndex = focusIndex;
    }

    public void setItems(String[] items)
    {
        this.items = items;
    }



    public DialogWrapperBuilder()
    {

    }

    /** The item at index is the "cancel" entry; it is drawn in a quieter colour. */
    public void setCancelIndex(int index)
    {
        this.cancelIndex = index;
    }

    /** An icon shown above the items (0 for none). */
    public void setIconId(int iconId)
    {
        this.iconId = iconId;
    }

    public void setStyle(byte style)
    {
        this.style = style;
    }

    /**
     * 创建一个对话框，默认的选项见字段声明
     * @return 返回按给定参数配置好的新对话框，若创建失败则返回null
     */
    public DialogWrapper build()
    {
        DialogWrapper dialog = null;
        // If the constructor throws, null is returned; if a later step throws, the partly
        // configured wrapper is returned, so callers must check for null.
        try {
            // An explicit customView wins; the icon is used only when there is none and iconId is
            // non-zero, and it becomes the wrapper's contentView, so firstItemIndex becomes 1.
            View header = customView;
            if (header == null && iconId != 0) {
                android.widget.ImageView icon = new android.widget.ImageView(com.tencent.mtt.MttApplication.sContext);
                icon.setImageDrawable(com.tencent.mtt.base.drawable.SkinUtils.getDrawable(iconId));
                header = icon;
            }
            dialog = new DialogWrapper(title, header, items, images, bitmaps, focusIndex, style, centerText, twoItemMode, titleStyle, subItems);
            // Range-checked against items, so an out-of-range index is ignored; 0xff999999 is an
            // opaque grey in ARGB.
            if (cancelIndex >= 0 && items != null && cancelIndex < items.length) {
                dialog.setItemTextColor(cancelIndex, 0xff999999);
            }
            // Set after construction, which works because the wrapper reads its listener at click
            // time.
            dialog.setClickListener(listener);
        } catch(Exception e) {

        }
        return dialog;
    }
}
