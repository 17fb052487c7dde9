package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The "checking for updates" dialog of the about page: a spinner, then a tip with the result.
 */
public class UpgradeDialog extends LoadingDialog {

    public UpgradeDialog(Context context) {
        super(context);
    }

    /** The tip shown under the icon; a null icon keeps the spinner image. */
    public void setTip(Drawable icon, String tip) {
        if (icon != null) {
            setLoadingIcon(icon, tip);
        } else {
            setLoadingText(tip);
        }
    }

    public void stopLoading() {
        loadingView.stopLoading();
    }

    /** Shows the tip once the check is done. */
    public void showTipLayout() {
        loadingView.stopLoading();
        loadingView.setVisibility(View.VISIBLE);
    }
}
