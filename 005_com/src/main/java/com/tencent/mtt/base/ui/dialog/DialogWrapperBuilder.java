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
    /**
     * Defaults: style 101, centred text and two-item mode. Two-item mode only takes effect when
     * exactly 2 items are set.
     */
    private byte style = 101;
    private boolean centerText = true;
    private Bitmap[] bitmaps;
    private Bitmap[] images;
    private boolean twoItemMode = true;
    private View customView;
    private int titleStyle = 0;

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
        // Any exception from construction is swallowed and null is returned, so callers must check
        // the result.
        try {
            dialog = new DialogWrapper(title, customView, items, images, bitmaps, focusIndex, style, centerText, twoItemMode, titleStyle, subItems);
            // The listener is attached after construction. This works because the wrapper reads it
            // only at click time.
            dialog.setClickListener(listener);
        } catch(Exception e) {

        }
        return dialog;
    }
}
