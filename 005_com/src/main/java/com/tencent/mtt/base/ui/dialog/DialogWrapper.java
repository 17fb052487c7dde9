/*
 * Wraps a ConfigurableAlertDialog built through DialogBuilder and reports the index of a tapped
 * entry to an ItemSelectListener. The constructor stores the item arrays and then calls
 * setupDialog. setupDialog makes either a message-style dialog (two-item mode with exactly two
 * texts) or a list dialog whose rows get view ids equal to their index. Both the dialog-level
 * click handler and onClick forward view.getId() to the listener. setItemTextColor relies on
 * twoItemMode and firstItemIndex, recorded during setup, to find the right row.
 */
package com.tencent.mtt.base.ui.dialog;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * 对话框的包装类，提供一些通用接口，简化使用
 */
public class DialogWrapper implements OnClickListener
{
    /**
     * Assigned once in setupDialog from DialogBuilder.create(); show, dismiss and isShowing
     * delegate to it.
     */
    public ConfigurableAlertDialog dialog; // 弹出的对话框

    /**
     * Read at click time rather than captured, so a listener set after construction (as
     * DialogWrapperBuilder does) still receives events; while null, clicks are ignored.
     */
    ItemSelectListener clickListener; // 事件监听器
    private String[]   itemTexts;                    // 对话框item的说明文字
    private Bitmap[]   itemImages;                    // 每项的图片图标
    /**
     * Compared with the row counter, which starts at 0, so the default -1 selects no row for
     * setCustomView.
     */
    private int        focusIndex  = -1;              // 具有焦点的项的索引
    private Bitmap[] itemBitmaps; // 每项的内容图片
    private String[]   itemHints;                    // 对话框item的辅助说明文字
    /**
     * Recorded so setItemTextColor knows whether the texts sit on the left and right buttons or in
     * the body list.
     */
    private boolean    twoItemMode;
    /**
     * Count of leading body children that are not rows: 1 when a contentView was added before the
     * rows, otherwise 0; setItemTextColor starts its scan here.
     */
    private int        firstItemIndex;

    /**
     * @param title 显示的标题
     * @param contentView 自定义内容视图，可为null
     * @param items item数组
     * @param images 每项的图标数组，可为null，若不为null则与items中元素位置对应
     * @param bitmaps 在items数组对应的图片数组，可为null，若不为null则与items中元素位置对应
     * @param focusIndex 获得焦点的item索引，从0数起
     * @param style 对话框样式
     * @param centerText 文字是否居中，文字相对与图标
     * @param twoItemMode 弹出对话框的样式，是否按照双按钮方式显示排列
     * @param titleStyle 标题栏类型
     * @param hints 辅助说明文字的数组，可为null，若不为null则与items中元素位置对应
     */
    public DialogWrapper(String title, View contentView, String[] items, Bitmap[]images, Bitmap[] bitmaps,
            int focusIndex, byte style, boolean centerText, boolean twoItemMode, int titleStyle, String[] hints)
    {
        // Only the references are kept; the image, bitmap and hint arrays may be shorter than
        // items, and rows past their ends fall back to other row kinds.
        itemTexts = items;
        itemImages = images;
        this.itemBitmaps = bitmaps;
        this.focusIndex = focusIndex;
        this.itemHints = hints;

        // Must come after the assignments above, because setupDialog reads itemTexts, itemBitmaps,
        // itemHints and focusIndex.
        setupDialog(title, contentView, style, centerText, twoItemMode, titleStyle);
    }

    /**
     * 按参数初始化对话框的内容，其余参数见构造函数
     */
    private void setupDialog(String title, View contentView, byte style, boolean centerText, boolean twoItemMode, int titleStyle)
    {
        firstItemIndex = 0;
        this.twoItemMode = twoItemMode;
        boolean addedContent = false;
        // Two-item mode needs exactly two texts: the first becomes the message and the second the
        // sub-message, so items {"A","B"} give one message dialog with no list rows, while three
        // items in two-item mode still build a list.
        if (twoItemMode && itemTexts != null && itemTexts.length == 2) {
            addedContent = true;
            DialogBuilder builder = new DialogBuilder();
            builder.setTitle(title);
            builder.setMessage(itemTexts[0]);
            builder.setSubMessage(itemTexts[1]);
            builder.setStyle(style);
            builder.setTitleStyle(titleStyle);
            dialog = builder.create();
        }
        else {
            DialogBuilder builder = new DialogBuilder();
            builder.setTitle(title);
            builder.setStyle(style);
            builder.setTitleHeight(SkinUtils.getDimensionPixelOffset2(R.dimen.dialog_title_high_height));
            builder.setTitleStyle(titleStyle);
            dialog = builder.create();                      
                        //标题栏和内容区中间需要一条分隔线
            if(style != 102) {
                // For styles other than 102 the title height becomes one content line plus twice
                // the empty-title spacing, e.g. a 40 px line and 12 px spacing give 64 px, and
                // that spacing is also passed as the top and bottom padding.
                dialog.setDividerEnabled(true);
                dialog.setTitleHeight(SkinUtils.getDimensionPixelOffset2(R.dimen.dialog_content_line_height)
                        + SkinUtils.getDimensionPixelOffset2(R.dimen.dialog_content_space_title_null_height) * 2);
                dialog.setTitlePadding(0, 
                        SkinUtils.getDimensionPixelOffset2(R.dimen.dialog_content_space_title_null_height),0,
                        SkinUtils.getDimensionPixelOffset2(R.dimen.dialog_content_space_title_null_height));
                dialog.clearTitlePadding();
                dialog.setTitleGravity(Gravity.CENTER); 
            }
            dialog.setAutoPadding(false); // 设置非自动内边距
        }
        // Clicks the dialog dispatches itself are reported by view id, the same way onClick below
        // reports list rows.
        dialog.setClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (clickListener != null) {
                    clickListener.onItemSelected(view.getId());
                }
            }

        });
        
        // The custom view goes into the body before any row, which is why firstItemIndex becomes
        // 1; this also happens in two-item mode.
        if (contentView != null) {
            firstItemIndex = 1;
            dialog.addBodyView(contentView);
        }

        View item;
        if (!addedContent) {
            // hasHints is true whenever a hints array exists, even a short one; rows past its end
            // are then plain items that skip the gravity, ellipsize and icon styling below.
            boolean hasHints = (itemHints != null);
            if (itemTexts != null) {
                int imageTextGap = SkinUtils.getDimensionPixelOffset2(R.dimen.dialog_item_image_text_gap);
                for (int i = 0; i < itemTexts.length; ++i) {
                    item = null;
                    QBTextView textItem = null;
                    // Row kind is chosen per index: a content bitmap wins, then a hint (two-line
                    // row), else a plain text row. With 3 items, bitmaps of length 1 and hints of
                    // length 3, row 0 is an image item and rows 1 and 2 are two-line items.
                    if ((itemBitmaps != null && i < itemBitmaps.length))
                    {
                    	textItem = dialog.addImageItem(itemTexts[i], this,itemBitmaps[i]);
                    }
                    else if (itemHints != null && itemHints.length > i) {
                        item = dialog.addTwoLineItem(itemTexts[i], itemHints[i], this);
                    } else {    
                        textItem = dialog.addItem(itemTexts[i], this);
                    }

                    // Styling only runs when no hints array was given at all.
                    if (hasHints == false) {
                        if (centerText) {
                            textItem.setGravity(Gravity.CENTER);
                            textItem.setTextSize(SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_T4));
                        } else {
                            textItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        }
                        textItem.label.setEllipsize(TextUtils.TruncateAt.END);
                        if (itemImages != null && i < itemImages.length) {
                            textItem.icon.setImageBitmap(itemImages[i]);
                            textItem.setImageTextSpacing(imageTextGap); // 图文间距
                            // Only left-aligned rows get extra left padding, equal to the
                            // image-text gap.
                            if (centerText == false) { // 非居中形式增加左边距
                                textItem.setPadding(imageTextGap, textItem.getPaddingTop(), textItem.getPaddingRight(),
                                        textItem.getPaddingBottom());
                            }
                        } else {
                            textItem.icon.setVisibility(View.GONE);
                        }
                    }

                    // The id is the item index, the value onItemSelected receives; the custom view
                    // and dividers are not counted.
                    if (textItem != null) {
                        textItem.setId(i);
                    } else if (item != null) {
                        item.setId(i);
                    }
                    // Dividers go between rows only, none after the last.
                    if (i != itemTexts.length - 1) {
                        dialog.addBodyView(dialog.createHorizontalDivider());
                    }
                    // Only the row whose index equals focusIndex is passed to setCustomView.
                    if (i == focusIndex) {
                        if (textItem != null) {
                            dialog.setCustomView(textItem);
                        } else if (item != null) {
                            dialog.setCustomView(item);
                        }
                    }
                }
            }
        }


    }

    public void setClickListener(ItemSelectListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * 设置对话框项的文字颜色
     * 
     * @param itemIndex 对话框项的索引，从0数起，不计入自定义内容视图
     * @param color 文字颜色
     */
    public void setItemTextColor(int itemIndex, int color)
    {
        if (itemTexts == null) {
            return;
        }

        // In the two-item layout index 0 colours the left button and 1 the right; any other index
        // changes nothing.
        if (itemTexts.length == 2 && twoItemMode) {
            if (itemIndex == 0) {
                this.dialog.getLeftButton().setTextColor(color);
            }
            else if (itemIndex == 1) {
                this.dialog.getRightButton().setTextColor(color);
            }
        }
        else {
            // Walks the body from firstItemIndex, counting only QBTextView children. Example: body
            // [content, row0, divider, row1] with firstItemIndex 1 and itemIndex 1 reaches row1,
            // provided the divider is not a QBTextView.
            ThemeLinearLayout body = this.dialog.getBodyLayout();
            int index = 0;
            for (int i = firstItemIndex, size = body.getChildCount(); i < size; i++) {
                View child = body.getChildAt(i);
                if (child instanceof QBTextView) {
                    if (index == itemIndex) {
                        ((QBTextView)child).label.setTextColor(color);
                        break;
                    }
                    else {
                        index++;
                    }
                }
            }
        }
    }

    /**
     * List rows use this wrapper as their click handler; a null view is ignored, otherwise the
     * view id, which is its item index, is forwarded.
     */
    @Override
    public void onClick(View v)
    {
        if (clickListener != null) {
            if (v != null) {
                clickListener.onItemSelected(v.getId());
            }
        }
    }

    /**
     * show, dismiss and isShowing do nothing, or return false, when no dialog was created.
     */
    public void show()
    {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss()
    {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing()
    {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

}
