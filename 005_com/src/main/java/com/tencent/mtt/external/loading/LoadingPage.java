/*
 * Builds a full-size loading overlay inside a given FrameLayout: a centered loading view from
 * createLoadingView, with a message text view below it, on a theme background. The constructor
 * calls createLoadingView before any subclass field initializers run, so an override may rely only
 * on fields LoadingPage has already set. The wrapper methods forward start, stop, text and
 * progress to the loading view. release detaches the overlay from its container and drops the
 * context.
 */
package com.tencent.mtt.external.loading;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

public class LoadingPage {
    /**
     * Stays null when a subclass overrides createLoadingView; release checks for that.
     */
    ImageTextView loadingView = null;
    FrameLayout container = null;
    protected QBRelativeLayout rootLayout = null;
    protected Context context = null;
    public float scale = 1.0F;
    public int paddingTop = 0;
    public int paddingBottom = 0;
    /**
     * Starts with empty text; setMessageVisible toggles it between VISIBLE and GONE, while
     * setMessage writes to the loading view.
     */
    QBTextView messageView = null;

    public LoadingPage(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
        rootLayout = new QBRelativeLayout(context);
        // createLoadingView is overridable and runs here, inside the constructor.
        View topView = createLoadingView();
        // The id lets the message view be placed below this view.
        topView.setId(1);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        topParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(topView, topParams);

        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.BELOW, topView.getId());
        messageView = new QBTextView(context);
        messageView.setTextColorId(R.color.theme_common_color_a4);
        messageView.setTextSize((float) SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.common_fontsize_t1));
        messageView.setText("");
        messageView.setGravity(Gravity.CENTER);
        rootLayout.addView(messageView, messageParams);

        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootParams.gravity = Gravity.CENTER;
        // Attached to the container at once, so constructing a page shows it immediately.
        this.container.addView(this.rootLayout, rootParams);
        rootLayout.setBackgroundColor(SkinUtils.getColor(R.color.theme_func_content_bkg_normal));
    }

    protected View createLoadingView() {
        this.loadingView = new ImageTextView(this.context, ImageTextView.Style.ImageTopTextBottom, true);
        this.loadingView.setTextColor(SkinUtils.getColor(R.color.file_loading_txt_bg));
        this.loadingView.setProgressColorId(R.color.file_loading_txt_bg);
        Drawable image = SkinUtils.getDrawable(R.drawable.loading_fg_normal);
        // In night mode the image is drawn at alpha 153 of 255, about 60% opacity.
        if ((image != null) && (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()))
            image.setAlpha(153);
        this.loadingView.setImage(image);
        this.loadingView.setTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.dp_14));
        this.loadingView.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.reader_progress_tip));
        // The spacing between image and text is four times control_loading_default.
        this.loadingView.setSpacing(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.control_loading_default) * 4);
        this.loadingView.setProgress(0);
        // The view starts animating as soon as it is created.
        this.loadingView.startLoading();
        return this.loadingView;
    }

    public void startLoading() {
        this.loadingView.startLoading();
    }

    /**
     * Releases as well, so the page is detached and cannot be restarted.
     */
    public void stopLoading() {
        this.loadingView.stopLoading();
        release();
    }

    public void setMessage(String msg) {
        this.loadingView.setText(msg);
    }

    public void setMessageVisible(boolean visible) {
        if (visible)
            this.messageView.setVisibility(View.VISIBLE);
        else
            this.messageView.setVisibility(View.GONE);
    }

    public void setProgress(int progress) {
        this.loadingView.setProgress(progress);
    }

    public void release() {
        if (this.loadingView != null)
            this.loadingView.removeAllViews();
        // The parent check lets a repeated call skip removal; after the first call the context is
        // null.
        if ((this.rootLayout != null) && (this.rootLayout.getParent() != null))
            this.container.removeView(this.rootLayout);
        this.context = null;
    }
}
