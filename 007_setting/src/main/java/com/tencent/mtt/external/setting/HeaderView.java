package com.tencent.mtt.external.setting;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.external.setting.inhost.R;
import com.tencent.mtt.uifw2.base.ui.graphics.BitmapUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ArrowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

/**
 * Header row with a caller-supplied icon, a title, a subtitle and a logo tinted from a color
 * resource.
 */
final class HeaderView extends QBRelativeLayout {
    public ArrowView imageView;
    private TextItemView titleView;
    private TextItemView subtitleView;
    private ArrowView logoView;

    @Override
    public void initLayout() {
        super.initLayout();
        setPadding(0, 0, 0, 0);
        // The logo is redrawn tinted with the current header color
        this.logoView.setImageBitmap(BitmapUtils.tint(ResourceUtils.getBitmap(R.drawable.header_icon), ResourceUtils.getColor(R.color.header_icon_tint)));
    }

    public void setContent(Bitmap icon, String title, String subtitle) {
        // The icon is stretched to the view bounds with FIT_XY, so its aspect ratio is not kept.
        this.imageView.setImageBitmap(icon);
        this.imageView.setImageCustomized(true);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.titleView.setText(title);
        this.subtitleView.setText(subtitle);
    }

    protected HeaderView() {
        super(null);
    }
}
