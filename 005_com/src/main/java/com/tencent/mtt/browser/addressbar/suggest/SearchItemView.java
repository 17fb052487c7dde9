/*
 * Renders one suggestion row: a web-loaded icon on the left, a weighted column of title, labels
 * and two info lines in the middle, and an outlined RightButton on the right. initViews builds the
 * fixed views once, from the constructor. updateViews runs for each bound item: it first resets
 * every view to a neutral state, then fills the views from the item's kind, type and typed extra
 * payload, and finally applies primary and secondary text, labels and title highlighting. The
 * lottery and astro bars are built on first use and afterwards only shown or hidden, which is why
 * the reset must hide them. Label colors can follow the button color through getRightButtonColor.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import MTT.AssAppInfo;
import MTT.AssNovelInfo;
import MTT.AssVideoInfo;
import MTT.AssWordAstro;
import MTT.AssWordLottery;
import MTT.AssWordTime;
import MTT.AssWordWeather;
import MTT.KuZhanInfo;
import MTT.WordLabel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.image.WebImageView;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.util.ArrayList;

public class SearchItemView extends SuggestItemView {
    private WebImageView iconView;

    /**
     * Row inside the content column that holds the title and labels. The lottery and astro views
     * are appended to it when first needed.
     */
    private ThemeLinearLayout textContainer;
    private StateTextView titleView;
    private LabelContainer labelContainer;
    /**
     * First info line under the title. Despite its name, it shows whatever each type chooses, such
     * as weather info, a description, app info or primaryText.
     */
    private StateTextView urlView;
    private IconBarView lotteryView;
    private IconBarView astroView;
    private StateTextView astroInfoView;
    /**
     * Second info line. The reset hides it, and it shows only when a type branch or secondaryText
     * supplies a second line.
     */
    private StateTextView subInfoView;

    /**
     * Its outline color tells the types apart; getRightButtonColor repeats the same choice for
     * labels.
     */
    private RightButton rightButton;

    /**
     * Size of the square default icon. Video and novel items enlarge the icon, so updateViews puts
     * this size back.
     */
    private int iconSize;

    public SearchItemView(Context context) {
        super(context);
        iconSize = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_direct_left_icon_width);
        initViews();
    }

    /**
     * Views are added left to right: icon, content column, right button. Lottery and astro views
     * are created later, in updateViews, only when first needed.
     */
    private void initViews() {
        iconView = new WebImageView(getContext());
        // Starts at the default square size. Video and novel binds later change the width and
        // height on this same params object.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_left_margin);
        iconView.setLayoutParams(lp);
        iconView.setNightDefaultColor(com.tencent.mtt.base.drawable.SkinUtils.getColor(com.tencent.mtt.R.color.qqmarket_webimg_default_night_bkg));
        iconView.updatePlaceholder();
        iconView.setPlaceholderResId(com.tencent.mtt.R.drawable.search_icon_search_normal);
        iconView.setScaleType(ScaleType.CENTER_CROP);
        addView(iconView);

        // Zero width with weight 1 gives the column whatever width the icon and button leave, so
        // the button keeps its place in the row.
        ThemeLinearLayout contentContainer = new ThemeLinearLayout(getContext());
        lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_center_left_margin);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setLayoutParams(lp);
        addView(contentContainer);

        // Holds the title, then the label chips, then any lottery or astro views added later, in
        // that order.
        textContainer = new ThemeLinearLayout(getContext());
        contentContainer.addView(textContainer);

        titleView = new StateTextView(getContext());
        titleView.setNormalColorRes(com.tencent.mtt.R.color.theme_search_item_title_text_color);
        titleView.setTextSize(SkinUtils.getDimensionPixelOffset2(R.dimen.common_fontsize_t3));
        titleView.setSingleLine();
        titleView.setEllipsize(TruncateAt.END);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(lp);
        textContainer.addView(titleView);

        labelContainer = new LabelContainer(getContext());
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        labelContainer.setLayoutParams(lp);
        textContainer.addView(labelContainer);

        // Both info lines share this smaller t1 size, which is below the title's t3 size.
        int subTextSize = SkinUtils.getDimensionPixelOffset2(R.dimen.common_fontsize_t1);
        urlView = new StateTextView(getContext());
        urlView.setNormalColorRes(com.tencent.mtt.R.color.theme_search_item_url_text_color);
        urlView.setTextSize(subTextSize);
        urlView.setSingleLine(true);
        urlView.setEllipsize(TruncateAt.END);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_direct_center_remark1_top_margin);
        lp.bottomMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_direct_center_remark1_bottom_margin);
        urlView.setLayoutParams(lp);
        contentContainer.addView(urlView);

        // Added with default params and no margins. It is visible at creation, but every
        // updateViews hides it until a type branch or secondaryText shows it.
        subInfoView = new StateTextView(getContext());
        subInfoView.setNormalColorRes(com.tencent.mtt.R.color.theme_search_item_url_text_color);
        subInfoView.setTextSize(subTextSize);
        subInfoView.setSingleLine(true);
        subInfoView.setEllipsize(TruncateAt.END);
        contentContainer.addView(subInfoView);

        rightButton = new RightButton(getContext());
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_right_bton_margin);
        lp.gravity = Gravity.CENTER_VERTICAL;
        rightButton.setLayoutParams(lp);
        addView(rightButton);

        setActionView(rightButton);
    }

    /**
     * Reads item, query and titleHighlightColor, which the base class holds, so item must be set
     * before this runs.
     */
    @Override
    public void updateViews() {
        // The same view is rebound to different items, so this reset block undoes every change an
        // earlier bind may have made. Skipping any step would let old text, sizes or visibility
        // leak into the next row.
        iconView.updatePlaceholder();
        iconView.setPlaceholderResId(com.tencent.mtt.R.drawable.search_icon_search_normal);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        // Restores the square size after a video or novel bind. Comparing the width first avoids
        // setting layout params when nothing changed.
        if (lp.width != iconSize) {
            lp.width = lp.height = iconSize;
            iconView.setLayoutParams(lp);
        }

        titleView.setText("");
        titleView.setVisibility(View.VISIBLE);
        labelContainer.setVisibility(View.VISIBLE);

        // Stays null until a lottery item has been shown once.
        if (lotteryView != null)
            lotteryView.setVisibility(View.GONE);

        // astroInfoView is created together with astroView, so checking astroView covers both.
        if (astroView != null) {
            astroView.setVisibility(View.GONE);
            astroInfoView.setVisibility(View.GONE);
        }

        // Clears the chips. updateLabels refills them after the type branch.
        labelContainer.setLabels(null, null);
        urlView.setText("");
        urlView.setVisibility(View.VISIBLE);
        subInfoView.setText("");
        subInfoView.setVisibility(View.GONE);

        // Removes the outline left by setTextWithColor. Time items (type 4) set no button text, so
        // their button stays blank and unoutlined.
        rightButton.setBackgroundDrawable(null);
        rightButton.setText("");

        // The item's own default icon replaces the generic placeholder. Several type branches
        // below replace it again.
        iconView.setPlaceholderResId(item.defaultIcon);
        iconView.setNightDefaultColor(com.tencent.mtt.base.drawable.SkinUtils.getColor(com.tencent.mtt.R.color.qqmarket_webimg_default_night_bkg));

        // Kind 11 is handled before the type switch and instead of it. Its icon is used only when
        // it is a BitmapDrawable.
        if (item.kind == 11) {
            if (item.icon != null && item.icon instanceof BitmapDrawable) {
                iconView.setBitmap(((BitmapDrawable) item.icon).getBitmap());
            }
            titleView.setText(item.title);
            urlView.setText(item.url);
            rightButton.setTextWithColor(item.buttonText, SkinUtils.getColor(com.tencent.mtt.R.color.theme_search_item_right_button_color_blue));
        } else if (item.isExtraValid()) {
            Object extra = item.extra;
            switch (item.type) {
            case 1: {
                if (extra instanceof AssWordWeather) {
                    AssWordWeather weather = (AssWordWeather) item.extra;

                    // A temperature of 25 gives a title of 25 followed by the Celsius degree sign.
                    String temp = weather.temperature + "\u2103";
                    titleView.setText(temp);

                    // The two parts are joined with one space, so Sunny and 20-28 give Sunny
                    // 20-28.
                    urlView.setText(weather.infoFirst + " " + weather.infoSecond);

                    subInfoView.setText(weather.subInfoFirst + " " + weather.subInfoSecond);
                    subInfoView.setVisibility(View.VISIBLE);
                }
                rightButton.setTextWithColor(item.buttonText, SkinUtils.getColor(com.tencent.mtt.R.color.theme_search_item_right_button_color_blue));
            }
                break;
            case 2: {
                if (extra instanceof AssWordLottery) {
                    AssWordLottery lotory = (AssWordLottery) item.extra;

                    // Built once and kept in place. Later lottery binds only make it visible
                    // again.
                    if (lotteryView == null) {
                        lotteryView = new IconBarView(getContext());
                        lotteryView.activeDrawable = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.search_lottory_red_bkg);
                        lotteryView.inactiveDrawable = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.search_lottory_blue_bkg);

                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_direct_lottery_num_height));
                        lp1.bottomMargin = SkinUtils.dpToPx(2);
                        textContainer.addView(lotteryView, lp1);
                    } else {
                        lotteryView.setVisibility(View.VISIBLE);
                    }

                    // A null list keeps whatever list firstNumbers already holds, and that list is
                    // what gets counted below.
                    if (lotory.redNumbers != null)
                        lotteryView.firstNumbers = StringUtils.removeEmptyStr(lotory.redNumbers);
                    // The count is taken after removeEmptyStr, so empty entries in the list are
                    // not counted.
                    lotteryView.firstCount = lotteryView.firstNumbers.size();

                    if (lotory.blueNumbers != null)
                        lotteryView.secondNumbers = StringUtils.removeEmptyStr(lotory.blueNumbers);
                    lotteryView.secondCount = lotteryView.secondNumbers.size();

                    // The number bar takes the title's place, so the title and labels are hidden.
                    // The highlight at the end of updateViews is then skipped.
                    titleView.setVisibility(View.GONE);

                    labelContainer.setVisibility(View.GONE);

                    // The two info parts are joined with no separator, unlike weather and time
                    // items.
                    urlView.setText(lotory.infoFirst + lotory.infoSecond);

                    subInfoView.setText(lotory.subInfo);
                    subInfoView.setVisibility(View.VISIBLE);

                    iconView.setPlaceholderResId(com.tencent.mtt.R.drawable.search_icon_lottory);
                }
                rightButton.setTextWithColor(item.buttonText, SkinUtils.getColor(com.tencent.mtt.R.color.theme_search_item_right_button_color_blue));
            }
                break;
            case 3: {
                if (extra instanceof AssWordAstro) {
                    AssWordAstro xinzuo = (AssWordAstro) item.extra;

                    // The info text and the stars are created together and stay paired: both the
                    // reset and this else branch always toggle both.
                    if (astroView == null) {
                        astroView = new IconBarView(getContext());
                        astroView.activeDrawable = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.search_astro_lightstar_fg);
                        astroView.inactiveDrawable = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.search_astro_graystar_fg);
                        astroView.starHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_direct_astro_star_height);
                        astroView.starWidth = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_direct_astro_star_width);

                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_direct_astro_star_height));
                        lp1.gravity = Gravity.CENTER_VERTICAL;

                        astroInfoView = new StateTextView(getContext());
                        astroInfoView.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a3);
                        astroInfoView.setTextSize(SkinUtils.getDimensionPixelOffset2(R.dimen.common_fontsize_t1));
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp2.gravity = Gravity.CENTER_VERTICAL;

                        // astroInfoView is added before the stars, so the visible order is title,
                        // remark, then stars.
                        textContainer.addView(astroInfoView, lp2);
                        textContainer.addView(astroView, lp1);
                    } else {
                        astroInfoView.setVisibility(View.VISIBLE);
                        astroView.setVisibility(View.VISIBLE);
                    }

                    // lit stars first, the rest of the total drawn gray
                    astroView.firstCount = xinzuo.litStars;
                    // For example, 3 lit of 5 total gives 3 lit stars and 2 gray ones.
                    astroView.secondCount = xinzuo.totalStars - xinzuo.litStars;

                    // The labels are hidden for astro items, but updateLabels still fills the
                    // hidden container.
                    labelContainer.setVisibility(View.GONE);

                    titleView.setText(xinzuo.title);

                    urlView.setText(xinzuo.info);

                    // The bar separator sets the remark apart from the title beside it.
                    astroInfoView.setText(" | " + xinzuo.remark);
                }
                rightButton.setTextWithColor(item.buttonText, SkinUtils.getColor(com.tencent.mtt.R.color.theme_search_item_right_button_color_blue));
            }
                break;
            // No setTextWithColor call here, so the button keeps the empty text and null
            // background from the reset.
            case 4: {
                if (extra instanceof AssWordTime) {
                    AssWordTime shijian = (AssWordTime) extra;

                    titleView.setText(shijian.title);

                    urlView.setText(shijian.infoFirst + " " + shijian.infoSecond);

                    subInfoView.setText(shijian.subInfoFirst + " " + shijian.subInfoSecond);
                    subInfoView.setVisibility(View.VISIBLE);
                }
            }
                break;
            case 5: {
                if (extra instanceof AssVideoInfo) {
                    AssVideoInfo video = (AssVideoInfo) extra;

                    if (!TextUtils.isEmpty(video.iconUrl))
                        iconView.load(video.iconUrl);

                    titleView.setText(item.title);

                    // A description of Drama and a detail of EP 12 give Drama|EP 12. Without a
                    // description the line is hidden even when detail is set, unless primaryText
                    // shows it later.
                    if (!TextUtils.isEmpty(item.description))
                        urlView.setText(item.description + (TextUtils.isEmpty(video.detail) ? "" : "|" + video.detail));
                    else
                        urlView.setVisibility(View.GONE);
                }

                // Uses the icon params from the reset above. The larger size applies even when the
                // extra payload is not a video, and it stays until the next updateViews restores
                // iconSize.
                lp.width = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_direct_video_left_icon_width);
                lp.height = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_direct_video_left_icon_height);
                iconView.setLayoutParams(lp);

                rightButton.setTextWithColor(item.buttonText, SkinUtils.getColor(com.tencent.mtt.R.color.theme_search_item_right_button_color_blue));
                iconView.setPlaceholderResId(com.tencent.mtt.R.drawable.search_icon_video);
            }
                break;
            case 6: {
                if (extra instanceof AssNovelInfo) {
                    AssNovelInfo novel = (AssNovelInfo) extra;

                    if (!TextUtils.isEmpty(novel.iconUrl))
                        iconView.load(novel.iconUrl);

                    titleView.setText(item.title);

                    if (!TextUtils.isEmpty(item.description))
                        urlView.setText(item.description);
                    else
                        urlView.setVisibility(View.GONE);
                }

                // Novels use the same enlarged icon size as videos, and it too applies whatever
                // class the payload has.
                lp.width = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_direct_video_left_icon_width);
                lp.height = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_direct_video_left_icon_height);
                iconView.setLayoutParams(lp);

                // This yellow must match case 6 in getRightButtonColor, or unified labels will
                // differ from the button.
                rightButton.setTextWithColor(item.buttonText, SkinUtils.getColor(com.tencent.mtt.R.color.theme_search_item_right_button_color_yellow));

                iconView.setPlaceholderResId(com.tencent.mtt.R.drawable.search_icon_novel);
            }
                break;
            case 7: {
                if (extra instanceof AssAppInfo) {
                    AssAppInfo app = (AssAppInfo) extra;

                    if (!TextUtils.isEmpty(app.iconUrl))
                        iconView.load(app.iconUrl);

                    titleView.setText(item.title);

                    // Apps build this line from their own info and detail fields, not from
                    // item.description.
                    if (!TextUtils.isEmpty(app.info))
                        urlView.setText(app.info + (TextUtils.isEmpty(app.detail) ? "" : "|" + app.detail));
                    else
                        urlView.setVisibility(View.GONE);
                }

                // This green must match case 7 in getRightButtonColor.
                rightButton.setTextWithColor(item.buttonText, SkinUtils.getColor(com.tencent.mtt.R.color.theme_search_item_right_button_color_green));
                iconView.setPlaceholderResId(com.tencent.mtt.R.drawable.search_icon_app);
            }
                break;
            case 8: {
                if (extra instanceof KuZhanInfo) {
                    KuZhanInfo info = (KuZhanInfo) extra;

                    if (!TextUtils.isEmpty(info.iconUrl))
                        iconView.load(info.iconUrl);

                    titleView.setText(item.title);

                    if (!TextUtils.isEmpty(item.description))
                        urlView.setText(item.description);
                    else
                        urlView.setVisibility(View.GONE);
                }

                rightButton.setTextWithColor(item.buttonText, SkinUtils.getColor(com.tencent.mtt.R.color.theme_search_item_right_button_color_blue));
                iconView.setPlaceholderResId(com.tencent.mtt.R.drawable.search_icon_web);
            }
                break;
            // Any other type with a valid extra gets the web placeholder, the title, the
            // description and a blue button.
            default: {
                iconView.setPlaceholderResId(com.tencent.mtt.R.drawable.search_icon_web);
                rightButton.setTextWithColor(item.buttonText, SkinUtils.getColor(com.tencent.mtt.R.color.theme_search_item_right_button_color_blue));
                titleView.setText(item.title);
                if (!TextUtils.isEmpty(item.description))
                    urlView.setText(item.description);
                else
                    urlView.setVisibility(View.GONE);
            }
                break;
            }
        }

        // Primary and secondary text override whatever the type branch put in the two info lines.
        boolean isPrimaryEmpty = TextUtils.isEmpty(item.primaryText);
        boolean isSecondaryEmpty = TextUtils.isEmpty(item.secondaryText);

        // When primaryText is set, it replaces urlView's text. When only secondaryText is set,
        // urlView is hidden, so the secondary line takes its place. When both are empty, the
        // branch's choice stands. For example, an empty primary and a secondary of Open now hide
        // urlView and show Open now in subInfoView.
        if (!isPrimaryEmpty) {
            urlView.setText(item.primaryText);
            urlView.setVisibility(View.VISIBLE);
        } else if (!isSecondaryEmpty) {
            urlView.setVisibility(View.GONE);
        }
        // The same rule, mirrored for subInfoView: a primary of Hot with an empty secondary hides
        // subInfoView, even if a type branch had shown it.
        if (!isSecondaryEmpty) {
            subInfoView.setText(item.secondaryText);
            subInfoView.setVisibility(View.VISIBLE);
        } else if (!isPrimaryEmpty) {
            subInfoView.setVisibility(View.GONE);
        }

        // Runs after the type branch, because the label rules depend on item.type and
        // getRightButtonColor.
        updateLabels();

        // Runs last, so the highlight acts on the final title text.
        if (titleView.getVisibility() == View.VISIBLE)
            titleView.setHighlightAlt(query, titleHighlightColor);
    }

    /**
     * Builds chip texts and colors from item.labels, or falls back to a single chip from
     * labelText. With neither source, the container stays empty.
     */
    private void updateLabels() {
        // Clears again, so the row ends up empty when neither source yields labels.
        labelContainer.setLabels(null, null);

        ArrayList<WordLabel> labels = item.labels;
        // Zero means the unified setting is off. When it is on, every chip takes the button color
        // for this item's type.
        int sharedLabelColor = 0;
        if (BrowserEngineManager.getInstance().getSettingsStore().isLabelColorUnified()) {
            sharedLabelColor = getRightButtonColor();
        }
        if (labels != null && labels.size() > 0) {
            int size = labels.size();
            String[] texts = new String[size];
            int[] colors = new int[size];
            for (int i = 0; i < size; i++) {
                WordLabel label = labels.get(i);
                texts[i] = label.text;

                if (sharedLabelColor == 0) {
                    // drop the alpha channel of the label's own color
                    colors[i] = (int) label.color;
                    // For example, a label color of 0x80FF0000 becomes 0xFFFF0000, which is fully
                    // opaque red.
                    colors[i] = Color.rgb(Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
                } else {
                    colors[i] = sharedLabelColor;
                }
            }
            labelContainer.setLabels(texts, colors);
        }

        else if (!TextUtils.isEmpty(item.labelText) && item.type != 5) {
            // Fallback chip used when there is no labels list; video items (type 5) never get it.
            // Both arms of the choice come from getRightButtonColor, so this single chip always
            // matches the button color.
            int color = (sharedLabelColor == 0) ? getRightButtonColor() : sharedLabelColor;
            labelContainer.setLabels(new String[] { item.labelText }, new int[] { color });
        }
    }

    /**
     * Must match the button colors chosen in updateViews: yellow for novels (6), green for apps (7),
     * blue for everything else, including types with no button.
     */
    private int getRightButtonColor() {
        switch (item.type) {
        case 6:
            return SkinUtils.getColor(com.tencent.mtt.R.color.theme_search_item_right_button_color_yellow);
        case 7:
            return SkinUtils.getColor(com.tencent.mtt.R.color.theme_search_item_right_button_color_green);
        default:
            return SkinUtils.getColor(com.tencent.mtt.R.color.theme_search_item_right_button_color_blue);
        }
    }
}
