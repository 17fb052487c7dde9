/*
 * Builds and shows the dialogs of the update flow on the browser's dialog classes. Two builders
 * produce a two-button alert with a title text and a detail text, sized and coloured from
 * SkinUtils resources; the instance builder also puts a ShineView banner in the header and keeps
 * it in banner, so startBannerShine can animate it. showImportDialog, reached directly or through
 * showUpdateDialog, builds a download prompt once and hands it to DialogManager.
 * showStartCoreDialog shows a non-cancelable dialog whose button starts disabled, and
 * updateRebootButton must come after it to turn that button into the restart button.
 */
package com.tencent.mtt.browser.update.upgrade;

import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.manager.DialogManager;
import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

public class UpdateDialogHelper {
    ConfigurableAlertDialog dialog = null;
    /**
     * Banner of the last dialog built by buildUpdateDialog; null until the first such call, and
     * read by startBannerShine.
     */
    ShineView banner = null;
    /**
     * Set by showImportDialog and never cleared here, so it also acts as the guard that keeps a
     * second import dialog from being built.
     */
    ConfigurableAlertDialog importDialog = null;
    /**
     * Set by showStartCoreDialog; updateRebootButton reads it without a null check, so that method
     * must run first.
     */
    ConfigurableAlertDialog startCoreDialog = null;

    /**
     * Does nothing when buildUpdateDialog has not run yet.
     */
    public void startBannerShine() {
        if(this.banner != null) {
            this.banner.startShine();
        }
    }

    /**
     * When primaryRight is true the right button gets style 1 and the left style 3; when false the
     * two are swapped. this.banner is replaced on every call, so startBannerShine() only reaches the
     * newest banner.
     */
    public ConfigurableAlertDialog buildUpdateDialog(String title, String detail, String leftText, String rightText, boolean primaryRight, ShineView.ShineEndListener mListener) {
        ConfigurableAlertDialog alertDialog;
        if(primaryRight) {
            DialogBuilder builder = new DialogBuilder();
            builder.setPositiveButton(leftText, 3);
            builder.setNegativeButton(rightText, 1);
            alertDialog = builder.create();
        }
        else {
            DialogBuilder builder = new DialogBuilder();
            builder.setPositiveButton(leftText, 1);
            builder.setNegativeButton(rightText, 3);
            alertDialog = builder.create();
        }

        // Top and bottom content margins are zeroed; the title and detail views below carry their
        // own top and bottom margins instead.
        alertDialog.setContentMarginTop(0);
        alertDialog.setContentMarginBottom(0);
        alertDialog.setContentMarginLeft(SkinUtils.getDimension2(R.dimen.core_update_detail_margin_left));
        alertDialog.setContentMarginRight(SkinUtils.getDimension2(R.dimen.core_update_detail_margin_right));
        this.banner = new ShineView(SkinUtils.getBitmap(com.tencent.mtt.R.drawable.core_update_banner), alertDialog.getBodyLayout());
        alertDialog.setHeaderView(this.banner);
        // With a null mListener no listener is attached to the new banner here.
        if(mListener != null) {
            this.banner.setListener(mListener);
        }

        StateTextView titleView = new StateTextView(BrowserEngineManager.getInstance().getContext());
        // The title is MATCH_PARENT in both directions while the detail uses WRAP_CONTENT height;
        // they are added to the body in that order, title first.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleParams.topMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.core_update_title_margin_top);
        titleView.setLayoutParams(titleParams);
        titleView.setText(title);
        titleView.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.core_update_title));
        titleView.setTextSize(SkinUtils.getDimension2(R.dimen.textsize_24));
        alertDialog.addBodyView(titleView);
        StateTextView detailView = new StateTextView(BrowserEngineManager.getInstance().getContext());
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginTop = SkinUtils.getDimensionPixelOffset2(R.dimen.core_update_detail_margin_top);
        int marginBottom = SkinUtils.getDimensionPixelOffset2(R.dimen.core_update_detail_margin_bottom);
        detailParams.topMargin = marginTop;
        detailParams.bottomMargin = marginBottom;
        detailView.setLayoutParams(detailParams);
        detailView.setText(detail);
        detailView.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.core_update_detail));
        detailView.setTextSize(SkinUtils.getDimension2(R.dimen.textsize_16));
        alertDialog.addBodyView(detailView);
        return alertDialog;
    }

    /**
     * Same body layout as buildUpdateDialog but with no banner header; being static it reads and
     * writes no fields, so it leaves banner unchanged and needs no helper instance.
     */
    public static ConfigurableAlertDialog buildDialog(String title, String detail, String leftText, String rightText, boolean primaryRight) {
        ConfigurableAlertDialog alertDialog;
        if(primaryRight) {
            DialogBuilder builder = new DialogBuilder();
            builder.setPositiveButton(leftText, 3);
            builder.setNegativeButton(rightText, 1);
            alertDialog = builder.create();
        }
        else {
            DialogBuilder builder = new DialogBuilder();
            builder.setPositiveButton(leftText, 1);
            builder.setNegativeButton(rightText, 3);
            alertDialog = builder.create();
        }

        alertDialog.setContentMarginTop(0);
        alertDialog.setContentMarginBottom(0);
        alertDialog.setContentMarginLeft(SkinUtils.getDimension2(R.dimen.core_update_detail_margin_left));
        alertDialog.setContentMarginRight(SkinUtils.getDimension2(R.dimen.core_update_detail_margin_right));
        StateTextView titleView = new StateTextView(BrowserEngineManager.getInstance().getContext());
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleParams.topMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.core_update_title_margin_top);
        titleView.setLayoutParams(titleParams);
        titleView.setText(title);
        titleView.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.core_update_title));
        titleView.setTextSize(SkinUtils.getDimension2(R.dimen.textsize_24));
        alertDialog.addBodyView(titleView);
        StateTextView detailView = new StateTextView(BrowserEngineManager.getInstance().getContext());
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginTop = SkinUtils.getDimensionPixelOffset2(R.dimen.core_update_detail_margin_top);
        int marginBottom = SkinUtils.getDimensionPixelOffset2(R.dimen.core_update_detail_margin_bottom);
        detailParams.topMargin = marginTop;
        detailParams.bottomMargin = marginBottom;
        detailView.setLayoutParams(detailParams);
        detailView.setText(detail);
        detailView.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.core_update_detail));
        detailView.setTextSize(SkinUtils.getDimension2(R.dimen.textsize_16));
        alertDialog.addBodyView(detailView);
        return alertDialog;
    }

    public void showImportDialog(String title, String subtitle, String prom, String version, View.OnClickListener listener) {
        // Only the first call builds the dialog; while importDialog is set, later calls return at
        // once, and dismissImportDialog does not clear it.
        if(this.importDialog == null) {
            // Example: version "8.2" makes the button text the download_now string followed by
            // "(8.2)"; a null version appends nothing.
            if(version != null) {
                version = "(" + version + ")";
            }
            else {
                version = "";
            }

            String downloadText = SkinUtils.getString2(R.string.download_now) + version;
            // version is reused to hold the next-time label, which becomes the left button text;
            // the download text goes to the right button, and primaryRight true gives the right
            // button style 1.
            version = SkinUtils.getString2(R.string.browser_update_deal_next_time);
            this.importDialog = UpdateDialogHelper.buildDialog(SkinUtils.getString2(R.string.dlg_import_title), prom, version, downloadText, true);
            this.importDialog.setClickListener(listener);
            DialogManager.getInstance().addDialog(this.importDialog);
        }
    }

    public void dismissImportDialog() {
        if(this.importDialog != null) {
            this.importDialog.dismiss();
        }
    }

    public void updateRebootButton() {
        // Throws NullPointerException if showStartCoreDialog has not run. The left button is
        // re-themed with style 1, the style the builders give the primary button, and enabled.
        StyledButton button = this.startCoreDialog.getLeftButton();
        if(button != null) {
            button.setText(SkinUtils.getString2(R.string.core_update_reboot));
            this.startCoreDialog.applyButtonTheme(1, button);
            button.setEnabled(true);
        }
    }

    public ConfigurableAlertDialog showStartCoreDialog() {
        // The right button text and the banner listener are both passed as null; the accelerate
        // label is the left button text.
        this.startCoreDialog = this.buildUpdateDialog(SkinUtils.getString2(R.string.browser_update_startcore_dialog_title), SkinUtils.getString2(R.string.browser_update_startcore_prom), SkinUtils.getString2(R.string.core_update_accelerate), null, true, null);
        // The dialog cannot be cancelled by the user; the listener below dismisses it once the
        // button with id 100 is clicked.
        this.startCoreDialog.setCancelable(false);
        // The button stays disabled until updateRebootButton() turns it into the reboot button.
        StyledButton button = this.startCoreDialog.getLeftButton();
        if(button != null) {
            this.startCoreDialog.applyButtonTheme(3, button);
            button.setEnabled(false);
        }

        this.startCoreDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only id 100 is handled: the app restart is requested first and the dialog
                // dismissed afterwards; any other id does nothing.
                switch(v.getId()) {
                    case 100: {
                        AppShutManager.restartApp();
                        UpdateDialogHelper.this.startCoreDialog.dismiss();
                        break;
                    }
                }
            }
        });
        this.startCoreDialog.show();
        // The shine starts after show(), on the banner that buildUpdateDialog just stored.
        this.startBannerShine();
        return this.startCoreDialog;
    }

    public void showUpdateDialog(String title, String subtitle, String prom, String version, View.OnClickListener listener) {
        // Delegates wholly to showImportDialog, so it shares the same build-once guard.
        this.showImportDialog(title, subtitle, prom, version, listener);
    }

    public void showUpdateSucceedDialog(View.OnClickListener listener) {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle((String) null);
        builder.setMessage(String.format(SkinUtils.getString2(R.string.incr_core_update_succeed)));
        builder.setPositiveTextRes(R.string.ok);
        builder.setNegativeTextRes(R.string.cancel);
        builder.setOnClickListener(listener);
        // The dialog is kept only in a local variable, so this helper cannot dismiss it later; the
        // listener decides what each button does.
        ConfigurableAlertDialog succeedDialog = builder.create();
        succeedDialog.setCancelable(false);
        succeedDialog.show();
    }
}
