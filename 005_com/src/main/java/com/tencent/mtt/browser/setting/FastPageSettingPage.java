/*
 * Builds the fast page turning settings screen: a switch row, a tips line, and a panel with a
 * title and three choice cells (left, right and volume), one of which is marked as the chosen
 * mode. The switch row and the cells share one click handler that dispatches on view ids 1 to 4.
 * Cell ids 1, 2 and 3 map to stored favorite values 0 (left), 1 (right) and 2 (volume), which is
 * how the chosen cell is found again when the page is rebuilt. The icon look depends on whether
 * icon tint is disabled. After a switch toggle or a click, the tab holder is marked pending and
 * laid out again.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

/**
 * 快速翻页设置
 */
public class FastPageSettingPage extends SettingPage implements View.OnClickListener
{
    /**
     * The three choice cells. createItem gives them ids 3, 1 and 2, and onClick restyles all three
     * together so that only the chosen cell has the checked icon and color.
     */
    QBTextView volumeItem;
    QBTextView leftItem;
    QBTextView rightItem;

    /**
     * contentLayout holds gridContainer and is faded in or out with titleText when the switch
     * changes. It is assigned in the constructor before buildItems runs, which adds gridContainer
     * to it.
     */
    ThemeLinearLayout contentLayout;
    ThemedFrameLayout gridContainer;
    
    StateTextView tipsText;
    StateTextView titleText;

    SettingItemView fastPageSwitch;

    /**
     * Pixel sizes read once from skin resources when the page is created. textSize is handed to
     * each cell as a float in createItem.
     */
    int textSize = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.textsize_14);
    int imageTextSpace = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.menu_image_text_space);

    /**
     * These are color resource ids, not resolved colors, because they go to setTextColorId.
     */
    int checkedColor = R.color.theme_common_color_b1;
    int uncheckedColor = R.color.theme_bookmark_item_text_disable;

    int selectedIndex = 0;
    int gridHeight = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_item_fastpage_grid_container);

    /**
     * Paint, color and insets used by gridContainer's dispatchDraw to draw its top divider line.
     */
    Paint dividerPaint = new Paint();
    int dividerColor = SkinUtils.getColor(R.color.theme_color_setting_item_line);
    int marginLeft = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_margin_left);
    int marginRight = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_margin_right);

    /**
     * Field initializers run after super(context) returns, so this row already exists when the
     * constructor body adds the switch to it.
     */
    ThemeLinearLayout fastPageRow = createItemContainer(0);

    public FastPageSettingPage(Context context, Bundle args)
    {
        super(context);

        // 快速翻页开关
        fastPageSwitch = new SettingItemView(getContext(), 102, new SettingItemStyle());
        // On a change, the new state is persisted first, and then the choice panel and its title
        // are faded in or out with 200 passed as the duration argument, so what is shown follows
        // the stored setting.
        fastPageSwitch.setAccessoryView(true, new SwitchButton.ClickListenerCompat()
        {
            @Override
            public void onCheckedChanged(View v, boolean isChecked)
            {
                if (isChecked)
                {
                    StatReport.getInstance().recordCode(344);
                } else
                {
                    StatReport.getInstance().recordCode(345);
                }
                settingManager.setFastPage(isChecked);
                if (isChecked)
                {
                    fadeIn(contentLayout, 200);
                    fadeIn(titleText, 200);
                } else
                {
                    fadeOut(contentLayout, 200);
                    fadeOut(titleText, 200);
                }

                // Marks the tab holder pending before asking it to lay out again. onClick repeats
                // the same two calls after any click.
                BrowserEngineManager.getInstance().getTabHolder().setAttachPending(true);
                BrowserEngineManager.getInstance().getTabHolder().updateLayout();
            }
        });
        // The initial switch state is true when the stored mode is anything other than -1.
        fastPageSwitch.setAccessoryState(isFastPageEnabled());
        fastPageSwitch.setOnClickListener(this);
        // Id 4 sends a tap on the row to onClick, which toggles the accessory switch.
        fastPageSwitch.setId(4);
        fastPageSwitch.setTitle(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_fast_page));

        fastPageRow.addView(fastPageSwitch);
        addView(fastPageRow);
        tipsText = new StateTextView(getContext());
        tipsText.setTextSize(SkinUtils.getDimension2(com.tencent.mtt.intl.R.dimen.textsize_14));
        tipsText.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_fast_page_tips));
        // The tips text spans the full width, with equal left and right insets both taken from the
        // left margin dimension.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tipsText.setLayoutParams(params);
        params.setMargins(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_margin_left),
                SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_text_margin_top),
                SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_margin_left), 0);
        tipsText.setGravity(Gravity.LEFT);
        tipsText.setTextColor(SkinUtils.getColor(R.color.theme_color_setting_tips_text));

        addView(tipsText);
        titleText = new StateTextView(getContext());
        titleText.setGravity(Gravity.LEFT);
        titleText.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_fast_page_title));

        titleText.setTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_14));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_plugin_item_title_margin_left),
                SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_title_margin_top), 0, 0);

        titleText.setLayoutParams(titleParams);
        titleText.setTextColor(SkinUtils.getColor(R.color.theme_color_setting_tips_text));
        addView(titleText);

        // contentLayout must exist before buildItems, which attaches gridContainer to it.
        contentLayout = createItemContainer(0);
        buildItems();

        // INVISIBLE rather than GONE keeps the space of the title and the panel in the layout, so
        // fading them in later does not change the page height.
        if (!this.isFastPageEnabled())
        {
            titleText.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        }
        addView(contentLayout);
    }

    /**
     * Creates the three cells in their unchecked look and then marks the stored favorite as
     * checked. Favorite 0 checks left, 1 checks right and 2 checks volume. Any other value leaves
     * all three unchecked.
     */
    private void buildItems()
    {
        // Draws a one-pixel line along the top edge after the children are drawn, so it sits on
        // top of them. It is inset by the padding plus the setting margins.
        gridContainer = new ThemedFrameLayout(getContext()) {
			@Override
			public void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				dividerPaint.setColor(dividerColor);
		        canvas.drawRect( getPaddingLeft()+ marginLeft, 0, getWidth() -getPaddingRight()- marginRight, 1, dividerPaint);				
			}
		};
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, SkinUtils
                .getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_item_fastpage_grid_container));

        gridContainer.setLayoutParams(params);

		gridContainer.setTint(0,R.color.theme_color_setting_item_bg,0,0);

        contentLayout.addView(gridContainer);
        // bSimpleStyle is true when icon tint is not disabled. In that case both looks use the
        // normal bitmap, tinted with either the checked or the unchecked image color. Otherwise
        // separate normal and pressed bitmaps are used.
        boolean bSimpleStyle = !BrowserEngineManager.getInstance().getSettingsStore().isIconTintDisabled();

        if (bSimpleStyle)
        {
		    leftItem = createItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_fast_left), BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_left_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_unchecked_image_color)), 1);
		    rightItem = createItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_fast_right), BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_right_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_unchecked_image_color)), 2);
		    volumeItem = createItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_fast_volume), BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_volume_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_unchecked_image_color)), 3);
		    // Example: with a stored favorite of 1, rightItem is re-iconed with the checked tint
		    // and gets the checked text color, while leftItem and volumeItem keep the unchecked
		    // look set by createItem.
		    if (settingManager.getFastPageFavorite() == 0)
		    {
		        updateItemIcon(leftItem, BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_left_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_checked_image_color)), checkedColor);
		    } else if (settingManager.getFastPageFavorite() == 1)
		    {
		        updateItemIcon(rightItem, BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_right_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_checked_image_color)), checkedColor);
		    }
		    else if (settingManager.getFastPageFavorite() == 2)
		    {
		        updateItemIcon(volumeItem, BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_volume_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_checked_image_color)), checkedColor);
		    }
        }
        else
        {
	        leftItem = createItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_fast_left), SkinUtils.getBitmap(R.drawable.theme_setting_item_left_fast_page_normal), 1);
	        rightItem = createItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_fast_right), SkinUtils.getBitmap(R.drawable.theme_setting_item_right_fast_page_normal), 2);
	        volumeItem = createItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_fast_volume), SkinUtils.getBitmap(R.drawable.theme_setting_item_volume_fast_page_normal), 3);
	        // Same mapping as above, but in the untinted style the checked look swaps in the
	        // pressed bitmap.
	        if (settingManager.getFastPageFavorite() == 0)
	        {
	            updateItemIcon(leftItem, SkinUtils.getBitmap(R.drawable.theme_setting_item_left_fast_page_pressed), checkedColor);
	            
	        } else if (settingManager.getFastPageFavorite() == 1)
	        {
	            updateItemIcon(rightItem, SkinUtils.getBitmap(R.drawable.theme_setting_item_right_fast_page_pressed), checkedColor);
	        }
	        else if (settingManager.getFastPageFavorite() == 2)
	        {
	            updateItemIcon(volumeItem, SkinUtils.getBitmap(R.drawable.theme_setting_item_volume_fast_page_pressed), checkedColor);
	        }
        }

        if (volumeItem != null)
        {
            volumeItem.setFocusable(true);
        }
        if (leftItem != null)
        {
            leftItem.setFocusable(true);
        }
        if (rightItem != null)
        {
            rightItem.setFocusable(true);
        }

        // Adding order only affects drawing order. Each cell's position comes from the gravity set
        // in createItem: volume on the left, the left-page cell in the centre, the right-page cell
        // on the right.
        gridContainer.addView(volumeItem);
        gridContainer.addView(leftItem);
        gridContainer.addView(rightItem);
    }

    /**
     * Builds one cell in the unchecked look. flags serves as the view id that onClick switches on,
     * and it also picks the gravity: 1 centred, 2 right with a margin, 3 left with a margin. Any
     * other value keeps the default gravity and no margin.
     */
    private QBTextView createItem(String text, Bitmap image, int flags)
    {
        QBTextView cell = new QBTextView(getContext(), 3);

        cell.setId(flags);
        cell.setOnClickListener(this);
        cell.setText(text);
		
        cell.setTextColorId(uncheckedColor);
        cell.setTextSize((float) textSize);
        cell.setImageTextSpacing(imageTextSpace);
        cell.icon.setImageBitmap(image);
        cell.icon.setScaleType(ImageView.ScaleType.CENTER);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        switch (flags)
        {
        case 1:
            params.gravity = Gravity.CENTER;
            break;
        case 2:
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            params.rightMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_fastpage_image_margin);
            break;
        case 3:
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            params.leftMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_fastpage_image_margin);
            break;
        }

        cell.setLayoutParams(params);

        // In night mode each cell is drawn at half opacity. updateItemIcon applies the same alpha
        // again after each restyle.
        ViewAnimUtils.setAlpha(cell, BrowserEngineManager.getInstance().getSettingsStore().isNightMode() ? 0.5f : 1.0f);

        return cell;
    }

    /**
     * Swaps a cell's icon and text color between the checked and unchecked looks. The caller
     * passes the bitmap and color id that belong together.
     */
    private void updateItemIcon(QBTextView target, Bitmap image, int color)
    {
        target.icon.setImageBitmap(image);
        target.setTextColorId(color);
        ViewAnimUtils.setAlpha(target, BrowserEngineManager.getInstance().getSettingsStore().isNightMode() ? 0.5f : 1.0f);

    }

    /**
     * Dispatches on view id. Id 4 toggles the switch. Ids 1 to 3 choose left, right or volume page
     * turning: all three cells are restyled and favorite 0, 1 or 2 is stored.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case 4:
            fastPageSwitch.toggleAccessory();
            break;
        case 1:
            //左翻页
        	StatReport.getInstance().recordCode(347);
            // Same style test as in buildItems, so the checked look matches the one chosen when
            // the page was built.
            boolean bSimpleStyle = !BrowserEngineManager.getInstance().getSettingsStore().isIconTintDisabled();

            if (bSimpleStyle)
            {
                updateItemIcon(leftItem, BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_left_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_checked_image_color)), checkedColor);
                updateItemIcon(rightItem, BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_right_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_unchecked_image_color)), uncheckedColor);
                updateItemIcon(volumeItem, BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_volume_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_unchecked_image_color)), uncheckedColor);

            }
            else
            {
	            updateItemIcon(leftItem, SkinUtils.getBitmap(R.drawable.theme_setting_item_left_fast_page_pressed), checkedColor);
	            updateItemIcon(rightItem, SkinUtils.getBitmap(R.drawable.theme_setting_item_right_fast_page_normal), uncheckedColor);
	            updateItemIcon(volumeItem, SkinUtils.getBitmap(R.drawable.theme_setting_item_volume_fast_page_normal), uncheckedColor);
            }
            settingManager.setFastPageFavorite(0);
            break;
        case 2:
        	//右翻页
        	StatReport.getInstance().recordCode(348);
            if (!BrowserEngineManager.getInstance().getSettingsStore().isIconTintDisabled())
            {
                updateItemIcon(leftItem, BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_left_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_unchecked_image_color)), uncheckedColor);
                updateItemIcon(rightItem, BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_right_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_checked_image_color)), checkedColor);
                updateItemIcon(volumeItem, BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_volume_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_unchecked_image_color)), uncheckedColor);
            }
            else
            {
	            updateItemIcon(leftItem, SkinUtils.getBitmap(R.drawable.theme_setting_item_left_fast_page_normal), uncheckedColor);
	            updateItemIcon(rightItem, SkinUtils.getBitmap(R.drawable.theme_setting_item_right_fast_page_pressed), checkedColor);
	            updateItemIcon(volumeItem, SkinUtils.getBitmap(R.drawable.theme_setting_item_volume_fast_page_normal), uncheckedColor);
            }
            // Example: tapping the right cell (id 2) stores favorite 1, and the next buildItems
            // marks rightItem as checked from that value.
            settingManager.setFastPageFavorite(1);
            break;
        case 3:
        	//声音翻页
        	StatReport.getInstance().recordCode(346);
        	
        	if(!BrowserEngineManager.getInstance().getSettingsStore().isIconTintDisabled())
        	{
                updateItemIcon(leftItem, BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_left_fast_page_normal), SkinUtils.getColor(R.color.theme_bookmark_item_unchecked_image_color)), uncheckedColor);
                updateItemIcon(rightItem, BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_right_fast_page_normal),SkinUtils.getColor(R.color.theme_bookmark_item_unchecked_image_color)), uncheckedColor);
                updateItemIcon(volumeItem, BitmapUtils2.tintBitmap(SkinUtils.getBitmap(R.drawable.theme_setting_item_volume_fast_page_normal),SkinUtils.getColor( R.color.theme_bookmark_item_checked_image_color)), checkedColor);        		
        	}
        	else
        	{
        		updateItemIcon(leftItem, SkinUtils.getBitmap(R.drawable.theme_setting_item_left_fast_page_normal), uncheckedColor);
        		updateItemIcon(rightItem, SkinUtils.getBitmap(R.drawable.theme_setting_item_right_fast_page_normal), uncheckedColor);
        		updateItemIcon(volumeItem, SkinUtils.getBitmap(R.drawable.theme_setting_item_volume_fast_page_pressed), checkedColor);        		
        	}        	
            settingManager.setFastPageFavorite(2);
            // Only the volume choice writes the volume-key flag. The left and right choices leave
            // it unchanged.
            settingManager.setVolumeKeyPageEnabled(true);
            break;
        }
        // Reached for every id, including 4 and ids not handled above, so the page is redrawn and
        // the tab holder refreshed even when no cell was chosen.
        invalidate();
        BrowserEngineManager.getInstance().getTabHolder().setAttachPending(true);
        BrowserEngineManager.getInstance().getTabHolder().updateLayout();
    }

    /**
     * After the settings are restored: reading the mode writes the default fast page keys again
     * (off, favorite 2) in place of the removed ones.
     */
    public static void reset()
    {
        BrowserEngineManager.getInstance().getPrefsStore().getFastPageMode();
    }

    //是否启用快速翻页
    public static boolean isFastPageEnabled()
    {
        // Any stored mode other than -1 counts as enabled. The constructor uses this both for the
        // switch state and for whether the panel starts visible.
        return BrowserEngineManager.getInstance().getPrefsStore().getFastPageMode() != -1;
    }

}
