/*
 * A ConfigurableAlertDialog whose body is one ImageTextView with the loading image above its text.
 * The constructor sizes and styles that view from skin resources and starts its animation, and
 * dismiss stops the animation before closing. setLoadingIcon swaps the image and pushes the text
 * down to keep it in line with the default image.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;

public class LoadingDialog extends ConfigurableAlertDialog {
    /**
     * Field initializers run after the superclass constructor returns, so getContext already holds
     * the dialog's context here.
     */
    protected ImageTextView loadingView = new ImageTextView(getContext(),
            ImageTextView.Style.ImageTopTextBottom, true);

    public LoadingDialog(Context context) {
        super(context, null, null, null);
        loadingView.setImage(SkinUtils.getDrawable(R.drawable.loading_fg_normal));
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.dialog_loading_height)));
        loadingView.setSpacing(
                SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.dialog_loading_text_margin_top));
        loadingView.startLoading();
        this.addBodyView(loadingView);
        loadingView.setTextColorId(R.color.theme_common_color_c1);
        loadingView.setTextSize(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.common_fontsize_t3));
    }

    public void setLoadingText(String text) {
        loadingView.setText(text);
    }

    public void setLoadingIcon(Drawable icon, String text) {
        if (icon != null) {
            if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
                // Alpha 128 out of 255 draws the icon at about half opacity in night mode; the
                // change is made on the Drawable the caller passed in.
                icon.setAlpha(128);
            }
            loadingView.setImage(icon);
        }
        loadingView.setText(text);
        if (icon != null) {
            // Half the gap between the default image's width and the new icon's height is added to
            // the spacing. Example: width 48 and icon height 32 give 8 more pixels, and an icon
            // taller than 48 gives a negative value that shrinks the spacing.
            int top = (SkinUtils.getDrawable(R.drawable.loading_fg_normal).getIntrinsicWidth() - icon
                    .getIntrinsicHeight()) / 2;
            loadingView.setSpacing(
                    SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.dialog_loading_text_margin_top)
                            + top);
        }
    }

    public void removeEmptyTitle() {
        loadingView.startLoading();
    }

    public void updateDialogHeight() {
        loadingView.setProgress(0.0F);
    }

    public void clearIcon() {
        loadingView.setImage((Bitmap) null);
    }

    @Override
    public void dismiss() {
        // The animation is stopped before the superclass closes the window.
        loadingView.stopLoading();
        super.dismiss();
    }
}
