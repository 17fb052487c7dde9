/*
 * Builds one row of the history bookmark list: a square platform or item icon, a one-line title
 * that takes the remaining width, and a trailing arrow. The constructor sets the row's size,
 * padding and vertical centring and turns off its own click handling. Then initViews adds the
 * three children in that left-to-right order. setPlatform and setBookmark fill in the icon and
 * title afterwards, and both rely on initViews having created them.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * 历史书签目录item或子项，包括“平台图标”+目录或者子项标题
 */
public class BookmarkHistoryItemView extends ThemeLinearLayout
{
        /** Text input for web addresses (InputType TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_URI). */
        public static final int URL_INPUT_TYPE = 0x11;

        /**
         * 历史书签来源平台枚举  PC  PAD  APP
         */
        public static enum Platform
        {
            PC,
            PAD,
            APP
        };

        /** 生命周期 上下文  */
        Context context;
        /** 平台图标或子项图标 */
        DrawableHost icon;
        /** 标题 */
        StateTextView title;
        /** 箭头 */
        DrawableHost arrow;
        /** 数据 */
        Bookmark bookmark;

        public BookmarkHistoryItemView(Context context)
        {
            super(context);
            this.context = context;

            // Height is fixed to the one-line list item dimension, so the title is held to a
            // single line to fit.
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_one_line_height)));
            setOrientation(HORIZONTAL);
            setBaselineAligned(false);
            int hPadding = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_hor_padding);
            setPadding(hPadding, 0, hPadding, 0);
            setGravity(Gravity.CENTER_VERTICAL);
            setClickable(false);
            setLongClickable(false);
            initViews();
        }

        /**
         * 初始化UI控件 平台图标 文字 箭头
         */
        private void initViews()
        {
            // 图标host
            icon = new DrawableHost(context);
            // The icon is square, with both sides taken from the same dimension, and FIT_XY
            // stretches any drawable to that square.
            int iconLength = SkinUtils.getDimensionPixelSize2(R.dimen.bm_his_list_plat_folder_item_view_icon_length);
            LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(iconLength, iconLength);
            lpIcon.rightMargin = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_icon_right_margin);
            icon.setLayoutParams(lpIcon);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            icon.setUseMaskForNightMode(true);
            addView(icon);

            // 标题
            title = new StateTextView(context);
            // The icon and arrow have no weight, so weight 1 here gives the title all leftover
            // width and keeps the arrow at the right edge.
            LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            title.setLayoutParams(lpTitle);
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            title.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_T3));
            title.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a1);
            // Single line with an end ellipsis; horizontal scrolling keeps the text from wrapping
            // before it is cut.
            title.setLines(1);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setHorizontallyScrolling(true);
            addView(title);

            // 箭头host
            arrow = new DrawableHost(context);
            LinearLayout.LayoutParams lpArrow = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            arrow.setLayoutParams(lpArrow);
            // The arrow image and mask colour are fixed here, while only the icon changes per
            // item.
            arrow.setImageIds(com.tencent.mtt.R.drawable.theme_item_arrow_normal, com.tencent.mtt.R.color.bm_his_item_icon_mask_color);
            arrow.setUseMaskForNightMode(true);
            addView(arrow);
        }

        /**
         * 设置平台图标
         *
         * @param pid 平台枚举  PC  PAD  APP
         */
        public void setPlatform(Platform pid)
        {
            if (icon != null)
            {
                // A null pid throws NullPointerException at this enum switch.
                switch (pid)
                {
                case PC:
                    icon.setImageIds(com.tencent.mtt.R.drawable.bookmark_pc_plat_icon, com.tencent.mtt.R.color.bm_his_item_icon_mask_color);
                    break;
                case PAD:
                    icon.setImageIds(com.tencent.mtt.R.drawable.bookmark_pad_plat_icon, com.tencent.mtt.R.color.bm_his_item_icon_mask_color);
                    break;
                case APP:
                    icon.setImageIds(com.tencent.mtt.R.drawable.bookmark_pc_plat_icon, com.tencent.mtt.R.color.bm_his_item_icon_mask_color);
                    break;
                default:
                }
            }
        }

        /**
         * 设置展示内容ViewData
         *
         * @param bookmark 书签数据
         */
        public void setBookmark(Bookmark bookmark)
        {
            this.bookmark = bookmark;
            // A null bookmark or an empty title leaves the shown text unchanged, though the
            // bookmark field is still replaced.
            if (bookmark != null && !TextUtils.isEmpty(bookmark.title))
            {
                title.setText(bookmark.title);
            }
        }
}
