/*
 * Draws one fast link as an ImageTextView holding a fixed-size icon and a short title. bindLink
 * fills in a missing icon from FastLinkIconProvider and stores it back on the FastLinkItem, then
 * trims the title before showing it. Each onMeasure pass first runs updateLayout, which picks the
 * title layout by comparing the measured text width with the width on offer.
 */
package com.tencent.mtt.browser.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.fastlink.FastLinkIconProvider;
import com.tencent.mtt.browser.fastlink.FastLinkItem;
import com.tencent.mtt.uifw2.base.ui.util.TextMeasurer;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.IntPair;

public class FastLinkItemView extends ImageTextView {
    /**
     * The same textSize is set on the view in initView and used for measuring in updateLayout, so
     * the width check matches what is drawn.
     */
    int textSize = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.common_fontsize_t1);
    int textHeight = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.home_fast_link_text_hight);
    FastLinkItem link;
    public FastLinkItemView(Context context) {
        super(context);
        initView();
    }

    /**
     * Restores the image margins that initView sets; FastLinkAdapter.hideAllMenus calls it on
     * every attached item.
     */
    public void resetPadding() {
        setImageMargins(FastLinkView.linkSpacing, 0, 0, 0);
    }

    void initView() {
        int iconSize = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.home_fast_link_icon_width);
        setContentOrientation(2);
        setImageSize(iconSize, iconSize);
        setImageScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        setImageMargins(FastLinkView.linkSpacing, 0, 0, 0);
        setTextMargins(0, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.home_fast_link_text_margin_top), 0, 0);
        setContentGravity(Gravity.BOTTOM);

        setTextColorIds(com.tencent.mtt.R.color.theme_common_color_a2, com.tencent.mtt.R.color.theme_menu_item_text_pressed, 0, 0x7F);
        setTextSize((float) textSize);
    }

    /**
     * Measures the title at textSize. If it is wider than the offered width, the text fills the
     * width on a single line ending in an ellipsis; otherwise it is centered at its own width.
     * Both cases use textHeight.
     */
    void updateLayout(int widthMeasureSpec, int heightMeasureSpec) {
        String text = getText();
        TextMeasurer tm = new TextMeasurer();
        tm.setTextSize(textSize);
        IntPair out = new IntPair();
        tm.measure(text, out);

        // For example, an offered width of 100px with a 130px text width takes the ellipsis
        // branch.
        if (View.MeasureSpec.getSize(widthMeasureSpec) < out.first) {
            setTextLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, textHeight);
            setTextSingleLine(true);
            setTextEllipsize(TextUtils.TruncateAt.END);
        } else {
            setTextLayoutGravity(Gravity.CENTER);
            setTextLayoutSize(ViewGroup.LayoutParams.WRAP_CONTENT, textHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateLayout(widthMeasureSpec, heightMeasureSpec);
        // The text layout is updated before super.onMeasure, so that same pass measures with the
        // new layout size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void bindLink(FastLinkItem link) {
        this.link = link;

        // An icon is built from picName only when the link has none yet. Otherwise the provider's
        // icon for the url is used. Either result is stored on the link, so later binds reuse it.
        if (link.icon == null && link.picName != null) {
            link.icon = FastLinkIconProvider.getInstance().buildIcon(link.picName, link.url);
        }

        if (link.icon == null)
            link.icon = FastLinkIconProvider.getInstance().getIcon(link.url);

        setImage(link.icon);
        setImageMaskColorId(com.tencent.mtt.R.color.fast_link_mask);

        // Removes spaces and the listed punctuation before the length limit is applied.
        String title = link.title.replaceAll("[.,\"\\?!:'_-]| ", "");
        // A byte count larger than the char count means some char takes more than one byte in the
        // default charset, and the title is then capped at 5 chars instead of 10. For example,
        // "Wikipedia Home" becomes "WikipediaHome" (13 chars, one byte each) and then
        // "WikipediaH".
        if (title.getBytes().length > title.length()){
            if (title.length() > 5)
                title = title.substring(0, 5);
        } else {
            if (title.length() > 10)
                title = title.substring(0, 10);
        }
        setText(title);
    }
}
