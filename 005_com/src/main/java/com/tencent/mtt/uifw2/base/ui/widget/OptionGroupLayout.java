/*
 * Builds a vertical single-choice list. Each row is an OptionItem with an optional icon, a title,
 * an explanation line and a check mark on the right. Rows are appended with addItem, addTextItem
 * or addIconItem. A new row starts checked only if selectedIndex already equals the position it
 * will take. Each row sends its clicks to the group, which stores the clicked child's position,
 * shows the check mark on that row alone and then notifies the OnSelectListener. iconName and
 * fallbackColor pick the check-mark image and are read only while a row is built, so they affect
 * only rows added after they are set.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.uifw2.base.resource.dimen.Dimens;

/**
 * 用于组织一系OptionItem视图
 */
public class OptionGroupLayout extends ThemeLinearLayout implements View.OnClickListener
{
    /**
     * 当选中某项时提供回调通知
     */
    public interface OnSelectListener
    {
        /**
         * Receives the clicked row's position, counted among all children of the group.
         */
        public void onSelect(int index);
    }

    /**
     * Resource name of the check-mark image. While it is NO_NAME, fallbackColor is tried next,
     * then the default radio-button image.
     */
    String    iconName      = BackgroundBase.NO_NAME;
    /**
     * Passed to the check mark as an image id when it is non-zero and iconName is unset.
     */
    int       fallbackColor = 0;
    /**
     * -1 means no row is selected. It may be set before any row exists; each row added later
     * compares it with its own position.
     */
    int       selectedIndex = -1;
    OnSelectListener listener;

    /**
     * @param listener 选中回调
     */
    public OptionGroupLayout(Context context, OnSelectListener listener)
    {
        super(context);
        this.setOrientation(VERTICAL);
        this.listener = listener;
        this.setFocusable(false);
    }

    /**
     * The child at index must be an OptionItem; an out-of-range index gives null from getChildAt,
     * and the call then throws.
     */
    public void setItemTextSize(int index, int size) {
        ((OptionItem)getChildAt(index)).titleView.setTextSize(size);
    }

    public OptionItem getItem(int index)
    {
        return (OptionItem)getChildAt(index);
    }

    public void addItem(String label)
    {
        // Integer.MAX_VALUE as the label color keeps the themed title color.
        addTextItem(BackgroundBase.NO_NAME, label, Integer.MAX_VALUE);
    }

    public void addTextItem(String iconUrl, String label, int labelColor)
    {
        // getChildCount is the position the new row will take. Example: with selectedIndex 2, the
        // third row added starts checked.
        addView(new OptionItem(getContext(), iconUrl, label, selectedIndex == getChildCount(), labelColor));
    }

    public void addIconItem(Bitmap icon, String label)
    {
        // Follows the same checked rule as addTextItem; the bitmap is used because no icon name is
        // given.
        addView(new OptionItem(getContext(), icon, label, selectedIndex == getChildCount(), Integer.MAX_VALUE));
    }

    /**
     * The child at index must be an OptionItem, and it must already be inside the group (see
     * setExplain).
     */
    public void setItemExplain(int index, String explain) {
        ((OptionItem)getChildAt(index)).setExplain(explain);
    }

    /**
     * Any index with no matching row, such as -1, leaves every check mark hidden. INVISIBLE rather
     * than GONE keeps the check mark's space, so the text column does not shift.
     */
    public void setSelectedIndex(int index)
    {
        this.selectedIndex = index;
        final int iCount = getChildCount();
        if (iCount > 0)
        {
            for (int iIndex = 0; iIndex < iCount; iIndex++)
            {
                if (selectedIndex == iIndex)
                    ((OptionItem) getChildAt(iIndex)).checkView.setVisibility(View.VISIBLE);
                else
                    ((OptionItem) getChildAt(iIndex)).checkView.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * 选择某一项的点击处理
     */
    @Override
    public void onClick(View v)
    {
        // The same position is stored, drawn and sent to the listener.
        selectedIndex = indexOfChild(v);
        setSelectedIndex(selectedIndex);
        if (null != listener) {
            listener.onSelect(selectedIndex);
        }
    }

    /**
     * 具体的选项条目, 可以包含一个图标、文字标签和指示器
     * 指示器用于标识是否选中该项目
     *
     */
    public class OptionItem extends QBRelativeLayout
    {
        /**
         * titleView is always created; explainView stays GONE until setExplain.
         */
        public StateTextView titleView, explainView;
        /**
         * icon stays null when the row has neither an icon name nor a bitmap.
         */
        public DrawableHost checkView, icon;
        /**
         * @param iconUrl 图标资源名, 不需要则设为BackgroundBase.NO_NAME
         * @param checked 是否已选中
         * @param labelColor 文字标签的颜色
         */
        public OptionItem(Context context, String iconUrl, String label, boolean checked, int labelColor)
        {
            super(context);
            // iconUrl must not be null, because initViews calls equals on it.
            initViews(context, iconUrl, null, label, checked, labelColor);
        }

        /**
         * @param icon 图标位图
         * @param checked 是否已选中
         * @param labelColor 文字标签的颜色
         */
        public OptionItem(Context context, Bitmap icon, String label, boolean checked, int labelColor)
        {
            super(context);
            // Passing NO_NAME makes initViews take the bitmap branch.
            initViews(context, BackgroundBase.NO_NAME, icon, label, checked, labelColor);
        }

        /**
         * 构建视图UI
         */
        void initViews(Context context, String iconUrl, Bitmap icon, String label, boolean checked, int labelColor)
        {
            // The row itself takes focus and clicks, and every click goes to the enclosing group's
            // onClick.
            setFocusable(true);
            setOnClickListener(OptionGroupLayout.this);

            // The row is Dimens.itemHeight tall until setExplain replaces that with
            // Dimens.explainItemHeight.
            setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Dimens.itemHeight));
            if (!iconUrl.equals(BackgroundBase.NO_NAME) || icon != null) {
                this.icon = new DrawableHost(context);
                this.icon.setThemeEnabled(true);
                // Id 1001 anchors the text column's RIGHT_OF rule. Without an icon the anchor is
                // absent and the column aligns with the parent's left edge (alignWithParent).
                this.icon.setId(1001);
                // If both a resource name and a bitmap are given, the name wins and the bitmap is
                // ignored.
                if (!iconUrl.equals(BackgroundBase.NO_NAME)) {
                    this.icon.setImageNames(iconUrl, BackgroundBase.NO_NAME);
                } else if (icon != null) {
                    this.icon.setImageBitmap(icon);
                }
                LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_PARENT_LEFT);
                params.addRule(CENTER_VERTICAL);
                params.leftMargin = Dimens.horizontalMargin;
                this.icon.setLayoutParams(params);

                this.addView(this.icon);
            }
            ThemeLinearLayout tll = new ThemeLinearLayout(context);
            tll.setOrientation(LinearLayout.VERTICAL);
            LayoutParams tllP = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tllP.addRule(RelativeLayout.RIGHT_OF, 1001);
            // The check mark with id 1004 is added after this column. RelativeLayout resolves
            // sibling ids at layout time, so the order of addView does not matter.
            tllP.addRule(RelativeLayout.LEFT_OF, 1004);
            tllP.addRule(CENTER_VERTICAL);
            tllP.alignWithParent = true;
            tll.setLayoutParams(tllP);
            addView(tll);

            titleView = new StateTextView(context);
            titleView.setTextSize(Dimens.titleTextSize);
            titleView.setId(1002);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setText(label);

            titleView.setNormalColor("theme_common_color_a1");
            LinearLayout.LayoutParams paramTitle = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(paramTitle);
            tll.addView(titleView);

            // getContext() here is the same context that was passed in.
            explainView = new StateTextView(getContext());
            explainView.setVisibility(GONE);
            explainView.setId(1003);
            explainView.setGravity(Gravity.CENTER_VERTICAL);
            explainView.setTextSize(Dimens.explainTextSize);
            explainView.setNormalColor("theme_color_setting_item_explain_text");
            LinearLayout.LayoutParams paramExplain = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            explainView.setLayoutParams(paramExplain);
            tll.addView(explainView);

            // tllP is already attached to tll, and the view holds that same object, so setting the
            // margin now still takes effect at layout. The outer margin applies when there is no
            // icon; otherwise the icon-to-text gap applies.
            if (iconUrl.equals(BackgroundBase.NO_NAME) && icon == null)
                tllP.leftMargin = Dimens.horizontalMargin;
            else
                tllP.leftMargin = Dimens.iconTextMargin;
            checkView = new DrawableHost(context);
            checkView.setId(1004);
            // Only sets visibility; the image is chosen below.
            setChecked(checked);
            // Order of choice for the check image: the group's iconName, then fallbackColor as an
            // image id, then the built-in radio-button image.
            if (!OptionGroupLayout.this.iconName.equals(BackgroundBase.NO_NAME))
            {
                checkView.setImageNames(OptionGroupLayout.this.iconName, BackgroundBase.NO_NAME);
            }
            else if (OptionGroupLayout.this.fallbackColor != 0)
            {
                checkView.setImageIds(OptionGroupLayout.this.fallbackColor, 0);
            }
            else
            {
                checkView.setImageNames("uifw_theme_radiobutton_on_fg", BackgroundBase.NO_NAME);
            }
            LayoutParams rllp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllp.addRule(ALIGN_PARENT_RIGHT);
            rllp.addRule(CENTER_VERTICAL);
            rllp.rightMargin = Dimens.horizontalMargin;

            checkView.setLayoutParams(rllp);
            addView(checkView);
            // Set after setNormalColor, so any explicit color takes the place of the themed title
            // color.
            if (labelColor != Integer.MAX_VALUE) titleView.setTextColor(labelColor);
        }

        /**
         * 显示说明文字
         */
        public void setExplain(String explain) {
            explainView.setVisibility(VISIBLE);
            explainView.setText(explain);
            // The cast holds only once the row is inside the group: LinearLayout.addView converts
            // the RelativeLayout params set in initViews into LinearLayout params. Called earlier,
            // it throws.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) getLayoutParams();
            param.height = Dimens.explainItemHeight;
            setLayoutParams(param);
        }

        void setChecked(boolean checked)
        {
            if (checked)
            {
                checkView.setVisibility(View.VISIBLE);
            }
            else
            {
                checkView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onThemeChanged()
        {
            super.onThemeChanged();
            // Padding is set to zero after every theme refresh.
            setPadding(0, 0, 0, 0);
        }
    }
}
