/*
 * Draws a header row inside a relative layout. An icon sits at the left, a title to its right and
 * a subtitle under the title. A tinted logo is pinned to the right edge and centered vertically.
 * initLayout creates all four child views and the rules that position them. setContent later fills
 * the icon and the two texts, so it must be called only after initLayout has run.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.external.setting.inhost.R;
import com.tencent.mtt.uifw2.base.ui.util.ImageUtils;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

final class HeaderView extends QBRelativeLayout {
    /**
     * Public, unlike the other children, so code outside this class can reach the icon view
     * directly.
     */
    public DrawableHost imageView;
    private QBTextView titleView;
    private QBTextView subtitleView;
    private DrawableHost logoView;

    @Override
    public void initLayout() {
        super.initLayout();
        setPadding(0, 0, 0, 0);
        // The icon stands at the left, the title right of it and the subtitle under the title.
        this.imageView = new DrawableHost(getContext());
        // The ids 1 and 2 are what the RIGHT_OF and BELOW rules below refer to. Changing either id
        // means changing those rules as well.
        this.imageView.setId(1);
        addView(this.imageView);
        this.titleView = new QBTextView(getContext());
        this.titleView.setId(2);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RIGHT_OF, 1);
        addView(this.titleView, titleParams);
        this.subtitleView = new QBTextView(getContext());
        LayoutParams subtitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subtitleParams.addRule(RIGHT_OF, 1);
        // Both rules together put the subtitle right of the icon and under the title.
        subtitleParams.addRule(BELOW, 2);
        addView(this.subtitleView, subtitleParams);
        this.logoView = new DrawableHost(getContext());
        LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.addRule(ALIGN_PARENT_RIGHT);
        logoParams.addRule(CENTER_VERTICAL);
        addView(this.logoView, logoParams);
        // The logo is redrawn tinted with the current header color
        this.logoView.setImageBitmap(ImageUtils.tint(ResourceUtils.getBitmap(R.drawable.header_icon), ResourceUtils.getColor(R.color.header_icon_tint)));
    }

    public void setContent(Bitmap icon, String title, String subtitle) {
        this.imageView.setImageBitmap(icon);
        this.imageView.setThemeEnabled(false);
        // FIT_XY stretches the icon to the view's bounds without keeping its aspect ratio.
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.titleView.setText(title);
        this.subtitleView.setText(subtitle);
    }

    protected HeaderView(Context context) {
        super(context);
    }
}
