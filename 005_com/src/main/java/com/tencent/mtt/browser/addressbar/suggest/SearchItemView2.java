/*
 * Builds a search suggestion row once in initViews and refills it from the bound item on every
 * updateViews call. The row is laid out as an icon, a weighted column (a title line with a tag
 * label and an optional second line), and a trailing action text. That action text is handed to
 * the superclass through setActionView. The item's type, subType, category and detail flags decide
 * which icon is used, what the second line shows and whether the action text gets a selection
 * background.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import MTT.AssVideoInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.image.WebImageView;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * Suggestion row with a leading icon, a title with optional tag labels, an optional second line
 * and a trailing action text. All content is filled in updateViews from the bound item.
 */
public class SearchItemView2 extends SuggestItemView {

    /**
     * Search-style icon used for query types, as opposed to siteIcon for address types.
     */
    private Bitmap defaultIcon =
            SkinUtils.getBitmap(R.drawable.search_icon_search_normal);

    private Bitmap siteIcon =
            SkinUtils.getBitmap(R.drawable.search_icon_site_normal);

    private WebImageView iconView;
    private StateTextView titleView;
    private StateTextView actionView2;
    private StateTextView urlView;
    /**
     * Color of the single tag label drawn after the title.
     */
    private int rightButtonColor =
            com.tencent.mtt.base.drawable.SkinUtils.getColor(
                    R.color.theme_search_item_right_button_color_blue);
    private LabelContainer tagView;

    public SearchItemView2(Context context) {
        super(context);
        this.initViews();
    }

    /**
     * The title column has weight 1 and zero width, so it takes the space left between the icon
     * and the action text, and long text ellipsizes instead of pushing the action text out.
     */
    private void initViews() {
        iconView = new WebImageView(getContext());
        LinearLayout.LayoutParams paramIcon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramIcon.gravity = Gravity.CENTER_VERTICAL;
        paramIcon.leftMargin = SkinUtils.getDimensionPixelOffset2(
                com.tencent.mtt.intl.R.dimen.search_item_left_margin);
        iconView.setLayoutParams(paramIcon);
        // The image-load setting is read here and again in every updateViews call, so a change to
        // it applies on the next bind.
        iconView.setImageLoadEnabled(
                BrowserEngineManager.getInstance().getUiSettings().isImageLoadEnabled());
        iconView.updatePlaceholder();
        iconView.setPlaceholderResId(R.drawable.search_icon_search_normal);
        this.addView(iconView);

        ThemeLinearLayout layoutTitle = new ThemeLinearLayout(getContext());
        LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramText.weight =  1;
        paramText.gravity = Gravity.CENTER_VERTICAL;
        paramText.leftMargin = SkinUtils.getDimensionPixelOffset2(
                com.tencent.mtt.intl.R.dimen.search_item_center_left_margin);
        layoutTitle.setOrientation(LinearLayout.VERTICAL);
        layoutTitle.setLayoutParams(paramText);
        this.addView(layoutTitle);

        ThemeLinearLayout titleLayout = new ThemeLinearLayout(getContext());
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paramTitleLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutTitle.addView(titleLayout, paramTitleLayout);

        titleView = new StateTextView(getContext());
        titleView.setNormalColorRes(R.color.theme_search_item_title_text_color);
        titleView.setTextSize(com.tencent.mtt.base.drawable.SkinUtils.getDimensionPixelOffset2(
                com.tencent.mtt.intl.R.dimen.common_fontsize_t3));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams paramTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramTitle.gravity = Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(paramTitle);
        titleLayout.addView(titleView);

        tagView = new LabelContainer(getContext());
        LinearLayout.LayoutParams paramTag = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramTag.gravity = Gravity.CENTER_VERTICAL;
        tagView.setLayoutParams(paramTag);
        titleLayout.addView(tagView);

        urlView = new StateTextView(getContext());
        urlView.setNormalColorRes(R.color.theme_search_item_url_text_color);
        urlView.setTextSize(com.tencent.mtt.base.drawable.SkinUtils.getDimensionPixelOffset2(
                com.tencent.mtt.intl.R.dimen.common_fontsize_t1));
        urlView.setSingleLine(true);
        urlView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams paramUrl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramUrl.topMargin = SkinUtils.getDimensionPixelOffset2(
                com.tencent.mtt.intl.R.dimen.search_item_direct_center_remark1_top_margin);
        urlView.setLayoutParams(paramUrl);

        layoutTitle.addView(urlView);

        actionView2 = new StateTextView(getContext());
        actionView2.setNormalColorRes(R.color.theme_adrbar_direct_text_normal);
        actionView2.setTextSize(SkinUtils.getDimensionPixelSize2(
                com.tencent.mtt.intl.R.dimen.textsize_16));


        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.leftMargin = (param.rightMargin = com.tencent.mtt.base.drawable.SkinUtils
                .getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.search_item_right_bton_margin));
        param.gravity = Gravity.CENTER_VERTICAL;
        actionView2.setLayoutParams(param);
        this.addView(actionView2);
        // Registers the trailing text as the superclass's action view.
        setActionView(actionView2);
    }

    @Override
    public void updateViews() {
        Bitmap icon = null;

        // Every field is reset before branching, so nothing from the previously bound item remains
        // when the new item fills fewer fields.
        iconView.updatePlaceholder();
        iconView.setPlaceholderResId(R.drawable.search_icon_search_normal);
        iconView.setImageLoadEnabled(BrowserEngineManager.getInstance()
                .getUiSettings().isImageLoadEnabled());

        titleView.setText("");
        urlView.setText("");
        urlView.setVisibility(View.GONE);
        tagView.setLabels(null, null);
        actionView2.setText("");

        // Stays true except for type 2 items that have a detail, which switches the action text
        // from the selection background to plain state colors.
        Boolean selectExpand = true;

        int type = item.type;
        // Types 7 and 3 show only the search icon and title. Types 0, 1, 8 and 9 add the url line,
        // and types 4, 5 and 6 add the subUrl line. Any unlisted type falls to the final branch:
        // search icon plus url.
        if (type == 7 || type == 3) {

            icon = defaultIcon;
        } else if (type == 0 || type == 1 || type == 8 || type == 9) {

            icon = siteIcon;
            if (!TextUtils.isEmpty(item.url)) {
                urlView.setText(item.url);
                urlView.setVisibility(View.VISIBLE);
            }

        } else if (type == 4 || type == 5 || type == 6) {
            icon = siteIcon;

            if(!TextUtils.isEmpty(item.subUrl)) {
                urlView.setText(item.subUrl);
                urlView.setVisibility(View.VISIBLE);
            }
        } else if (type == 2) {
            // Subtype 0 looks like a query, and -1 looks like a site with its url. Any other
            // subtype uses the site icon and shows extra fields only when the item has a detail.
            int subType = item.subType;
            if (subType == 0) {
                icon = defaultIcon;
            } else if (subType == -1) {
                icon = siteIcon;
                if (!TextUtils.isEmpty(item.url)) {
                    urlView.setText(item.url);
                    urlView.setVisibility(View.VISIBLE);
                }
            } else {
                icon = siteIcon;

                if (item.hasDetail()) {
                    selectExpand = false;

                    // Video details fill the action, tag and second line only for categories 5 to
                    // 8. Other categories leave all three empty.
                    if (item.isVideoDetail()) {
                        if (item.category == 5
                                || item.category == 6
                                || item.category == 7
                                || item.category == 8) {

                            actionView2.setText(item.actionText);
                            if (!TextUtils.isEmpty(item.tagText)) {
                                tagView.setLabels(new String[] {item.tagText},
                                        new int[] {rightButtonColor});
                            }
                            if (item.extra instanceof AssVideoInfo) {
                                AssVideoInfo avi = (AssVideoInfo)item.extra;
                                // The second line joins subUrl and the video detail with a bar:
                                // subUrl "a" with detail "b" shows "a|b", and an empty detail
                                // shows just "a".
                                urlView.setText(item.subUrl +
                                        (TextUtils.isEmpty(avi.detail) ? "" :
                                                ("|" + avi.detail)));
                                urlView.setVisibility(View.VISIBLE);
                            } else if(!TextUtils.isEmpty(item.subUrl)) {
                                urlView.setText(item.subUrl);
                                urlView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        actionView2.setText(item.actionText);
                        if (!TextUtils.isEmpty(item.tagText)) {
                            tagView.setLabels(new String[] {item.tagText},
                                    new int[] {rightButtonColor});
                        }
                        if (!TextUtils.isEmpty(item.subUrl)) {
                            urlView.setText(item.subUrl);
                            urlView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else {
            icon = defaultIcon;
            if (!TextUtils.isEmpty(item.url)) {
                urlView.setText(item.url);
                urlView.setVisibility(View.VISIBLE);
            }
        }

        // With selectExpand set, the action text gets normal and pressed fill foregrounds.
        // Otherwise its state colors are cleared.
        if (selectExpand) {
            actionView2.setStateAlphaFull(R.drawable.search_select_fill_fg_normal,
                    R.drawable.search_select_fill_fg_press, 0);
        } else {
            actionView2.setStateColorRes(0, 0);
        }

        // An empty title falls back to defaultTitle, so the row never shows a blank main line.
        if (TextUtils.isEmpty(item.title)) {
            titleView.setText(defaultTitle);
        } else {
            titleView.setText(item.title);
        }

        // If the chosen bitmap failed to load, the placeholder set at the top of updateViews
        // stays.
        if (icon != null) {
            iconView.setImageBitmap(icon);
        }

        if (titleView.getVisibility() == View.VISIBLE) {
            // Highlights the query inside the title using titleHighlightColor.
            titleView.setHighlightAlt(query, titleHighlightColor);
        }
    }

}
