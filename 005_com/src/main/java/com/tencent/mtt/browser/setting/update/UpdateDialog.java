/*
 * Builds a full-screen panel that offers a browser or component update described by an UpgradeRsp
 * passed in a Bundle. The constructor runs parseArguments before buildViews, because the version
 * block, size labels and feature text read the fields that parsing fills. While the version block
 * is built, the download manager is queried to set the update button's starting state: a finished
 * file on disk, a running task, or a stored task status. Taps are dispatched on the button's
 * statusCode to start or resume a download, install the file, or exit the app. Download results
 * come back through a TaskObserver, which posts messages to UpdateHandler so the button changes on
 * the handler's thread.
 */
package com.tencent.mtt.browser.setting.update;

import MTT.UpgradeRsp;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.dialog.manager.ManagedDialog;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.update.upgrade.IncrementalUpdateManager;
import com.tencent.mtt.browser.update.upgrade.UpdateManager2;
import com.tencent.mtt.browser.update.upgrade.UpdateUrlHelper;
import com.tencent.mtt.browser.update.upgrade.UpgradeNotifier;
import com.tencent.mtt.external.beacon.BeaconManager;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The panel is also the click listener for its own update button, and onClick casts the clicked
 * view to UpdateProgressButton.
 */
public class UpdateDialog extends ThemedFrameLayout implements View.OnClickListener {
    /**
     * Stays -1 when the Bundle or its UpgradeRsp is missing; -1 matches none of the type checks,
     * so getCurrentUrl returns downloadUrl and the default icon and single size label are used.
     */
    protected int updateType = -1;
    protected UpdateProgressButton updateButton;
    protected String appName;
    /**
     * Read from the response and passed to UpdateUrlHelper.formatSize for the second size label in
     * createApkSizeRow, and to getUrlInfo in parseArguments.
     */
    protected String patchId;
    protected String releaseTime;
    /**
     * Decimal string of the response's apkSize; the plain label shows it unformatted, while
     * createApkSizeRow runs it through formatSize.
     */
    protected String apkSize;
    protected String featureText;
    protected String downloadUrl;
    /**
     * Used as the download and lookup URL for update types 3 and 5 instead of downloadUrl.
     */
    protected String alternateUrl;
    /**
     * This field and apkFileName are filled only as a side effect of isApkReady, so any path built
     * from them must come after a call to it, as onClick case 1001 does.
     */
    protected String apkDirectory;
    protected String apkFileName;
    /**
     * Pixel sizes are resolved from the skin once, when the object is constructed, and are not
     * re-read on theme change.
     */
    protected int titleTextSize = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_16);
    protected int versionAreaHeight = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_version_area_height);

    protected final int versionTopMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_version_top_margin);
    protected final int versionBottomMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_version_bottom_margin);
    protected final int featureTitleBottomMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_feature_title_bottom_margin);
    protected final int featureTitleLeftMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_feature_title_left_margin);
    protected final int featureTopMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_feature_top_margin);
    protected final int versionAreaLeftMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_version_area_left_margin);

    /**
     * One Drawable instance serves as the divider background; its alpha is set again before it is
     * applied at build time and on each theme change.
     */
    protected Drawable dividerDrawable = SkinUtils.getDrawable(R.drawable.setting_update_version_comment_line);
    /**
     * dismissDialog does nothing while this is null.
     */
    protected ManagedDialog dialog;

    protected UpgradeRsp upgradeResponse;

    QBRelativeLayout contentLayout;
    /**
     * Created in the constructor, so the no-argument Handler binds to the constructing thread's
     * Looper, and observer messages are handled on that thread.
     */
    UpdateHandler handler = null;
    /**
     * Given to the version block as its view id so the feature section's RelativeLayout.BELOW rule
     * can refer to it.
     */
    int versionBlockId = 1;
    int idTwo = 2;
    int idThree = 3;
    /**
     * Read in parseArguments under the key as spelled there; the sender must use that exact
     * spelling or the value stays false.
     */
    boolean loadLocalX5 = false;

    /**
     * Uses the engine's context, not a caller's; parseArguments must precede buildViews because
     * building reads updateType, apkSize, the URLs and featureText.
     */
    public UpdateDialog (Bundle args) {
        super(BrowserEngineManager.getInstance().getContext());
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        handler = new UpdateHandler();
        parseArguments(args);
        buildViews();
    }

    protected void buildViews() {
        this.removeAllViews();
        contentLayout = new QBRelativeLayout(getContext());
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        addVersionSection();
        addNewFeatureSection();
        addCopyright();
    }

    /**
     * The text color is set both here and in onThemeChanged so it is correct at build time and
     * after any theme switch.
     */
    void addCopyright()
    {
        StateTextView tvCopyright = new StateTextView(getContext()){
            @Override
            public void onThemeChanged() {
                setTextColor(SkinUtils.getColor(R.color.setting_browser_update_copyright_text));
                super.onThemeChanged();
            }
        };
        tvCopyright.setPadding(0,0,0,SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_copyright_bottom_padding));
        tvCopyright.setTextColor(SkinUtils.getColor(R.color.setting_browser_update_copyright_text));
        RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        tvCopyright.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.mtt_app_copyleft));
        tvCopyright.setTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_8));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tvCopyright.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(tvCopyright, params);
    }

    /**
     * Builds the top block of logo, app name, sizes, release time and update button, and chooses
     * the button's starting state from the download manager's records for getCurrentUrl.
     */
    protected void addVersionSection() {

        ThemeLinearLayout verisonLayout = new ThemeLinearLayout(getContext())
        {
        };

        verisonLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams lpVersion = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, versionAreaHeight);
        lpVersion.setMargins(versionAreaLeftMargin, versionTopMargin, versionAreaLeftMargin, versionBottomMargin);

        verisonLayout.setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_bg));
        lpVersion.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        // Must be set before addNewFeatureSection runs, since that section's BELOW rule resolves
        // this id.
        verisonLayout.setId(versionBlockId);

        contentLayout.addView(verisonLayout, lpVersion);

        ThemeLinearLayout logCotainer = new ThemeLinearLayout(getContext());

        LinearLayout.LayoutParams lpLogoContainer = new LinearLayout.LayoutParams(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_version_logo_text_wrapper_width), SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_version_logo_text_wrapper_height));

        lpLogoContainer.topMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_version_logo_text_wrapper_top_margin);
        lpLogoContainer.gravity = Gravity.CENTER_HORIZONTAL;

        logCotainer.setGravity(Gravity.CENTER_HORIZONTAL);
        logCotainer.setOrientation(LinearLayout.HORIZONTAL);

        verisonLayout.addView(logCotainer, lpLogoContainer);

        // The bitmap is fetched again on each theme change because getLogoBitmap loads a skinned
        // drawable picked by updateType.
        DrawableHost vLogo = new DrawableHost(this.getContext()){
            @Override
            public void onThemeChanged() {
                setImageBitmap(getLogoBitmap());
                setScaleType(ScaleType.CENTER);
                setAlpha(SkinUtils.getColorAlpha(R.color.theme_common_128_alpha));
                super.onThemeChanged();
            }
        };
        vLogo.setThemeEnabled(true);

        LinearLayout.LayoutParams lpErection = new LinearLayout.LayoutParams(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_logo_width), SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_logo_height));

        vLogo.setImageBitmap(getLogoBitmap());
        vLogo.setScaleType(ImageView.ScaleType.CENTER);

        logCotainer.addView(vLogo, lpErection);

        ThemeLinearLayout textContainer = new ThemeLinearLayout(getContext());
        textContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lpTextWrapper = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lpTextWrapper.leftMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_text_wrapper_left_margin);

        // The app name is wrapped by StringUtils.getWrapString to the title width at the title
        // text size before it becomes a label.
        textContainer.addView(createLabel(StringUtils.getWrapString(appName,titleTextSize, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_browser_title_width)), R.color.setting_browser_update_dialog_about_label_text,titleTextSize));

        logCotainer.addView(textContainer, lpTextWrapper);

        // Types 3 and 5 get a row holding both the struck-through full size and the patch size;
        // every other type gets one label with the raw apkSize appended to the size caption.
        if (updateType == 3 || updateType == 5)
        {
            ThemeLinearLayout bottomContainer = createApkSizeRow();
            textContainer.addView(bottomContainer);
        }
        else
        {
            textContainer.addView(createLabel(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_apk_size) + apkSize, R.color.setting_browser_update_dialog_about_label_text,SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_12)));
        }

        textContainer.addView(createLabel(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_release_time) + releaseTime, R.color.setting_browser_update_dialog_about_label_text,SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_12)));

        // updateButton must be assigned before isDownloading runs below, because that method
        // writes the progress and task id into it.
        updateButton = new UpdateProgressButton();
        updateButton.setOwner(this);

        updateButton.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_update_now));
        updateButton.setUpdateType(updateType);

        // Checks run in priority order: a completed task whose file exists wins, then a running
        // download, then the stored task status.
        if (isApkReady()) {
            updateButton.statusCode = 1001;
            updateButton.setState(102);
        } else if (isDownloading()) {
            updateButton.statusCode = 1003;
            updateButton.setState(101);
            // The button listens to the download manager so it can follow progress; startDownload
            // registers it the same way for new downloads.
            BrowserEngineManager.getInstance().getDownloadManager().addListener(updateButton);
        } else {

            // Traced: status 5 sets state 103 with code 1004; 6 or 7 sets 104 with 1005; 1006,
            // 1007 or any other value falls to state 100 with code 1000, so a tap starts a fresh
            // download.
            int downloadTaskStatus = getTaskStatus();
            if (downloadTaskStatus == 1006) {
                updateButton.setState(100);
                updateButton.statusCode = 1000;
            } else {
                switch (downloadTaskStatus) {
                    case 5:
                        updateButton.setState(103);
                        updateButton.statusCode = 1004;
                        break;
                    case 6:
                    case 7:
                        updateButton.setState(104);
                        updateButton.statusCode = 1005;
                        break;
                    default:
                        updateButton.setState(100);
                        updateButton.statusCode = 1000;
                        break;
                }
            }

        }

        updateButton.setOnClickListener(this);
        // The task name is the same URL that getTask and getCompletedTaskByUrl use for their
        // lookups.
        updateButton.setTaskName(getCurrentUrl());
        updateButton.setTextSize(titleTextSize);
        LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_update_button_width), SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_update_button_height));

        lpButton.topMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_update_button_top_margin);
        lpButton.bottomMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_update_button_bottom_margin);
        lpButton.gravity = Gravity.CENTER_HORIZONTAL;
        verisonLayout.addView(updateButton, lpButton);
    }

    /**
     * Lays out the size caption, then the full size drawn with a strike-through, then the patch
     * size in larger text; the caption and patch views are sized to their measured text widths.
     */
    protected ThemeLinearLayout createApkSizeRow()
    {
        ThemeLinearLayout bottomContainer = new ThemeLinearLayout(getContext());
        LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lpContainer.bottomMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_item_margin);

        bottomContainer.setOrientation(LinearLayout.HORIZONTAL);

        int height = StringUtils.getStringHeight(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_12));

        bottomContainer.setLayoutParams(lpContainer);

        int width = StringUtils.getStringWidth(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_apk_size),SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_12));

        StateTextView labelSize = new StateTextView(getContext());

        LinearLayout.LayoutParams lpLabelSize = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        labelSize.setTextColor(SkinUtils.getColor(R.color.theme_dialog_text_normal));
        labelSize.setTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_12));
        labelSize.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_apk_size));
        labelSize.setLineSpacing(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_text_area_text_line_space), 1.0f);

        bottomContainer.addView(labelSize, lpLabelSize);

        String oSize = UpdateUrlHelper.formatSize(apkSize);

        width = StringUtils.getStringWidth(oSize,SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_12));
        StateTextView oSizeView = new StateTextView(getContext());

        LinearLayout.LayoutParams lpOSize = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        oSizeView.setTextColor(SkinUtils.getColor(R.color.theme_dialog_text_normal));
        oSizeView.setGravity(Gravity.LEFT);
        oSizeView.setText(oSize);
        oSizeView.setLineSpacing(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_text_area_text_line_space), 1.0f);
        // OR-ing the strike-through bit into the current flags keeps whatever paint flags are
        // already set.
        oSizeView.getPaint().setFlags(oSizeView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Margins in LayoutParams are raw pixels, so this value and the 20 below are not scaled by
        // screen density.
        lpOSize.leftMargin = 5;

        bottomContainer.addView(oSizeView, lpOSize);

        // patchId goes through the same formatSize call as apkSize, so both values are shown in
        // one format.
        String patchSize = UpdateUrlHelper.formatSize(patchId);
        width = StringUtils.getStringWidth(patchSize,SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_14));
        StateTextView pSizeView = new StateTextView(getContext());

        LinearLayout.LayoutParams lpPsize = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        lpPsize.leftMargin = 20;

        pSizeView.setTextColor(SkinUtils.getColor(R.color.qqmarket_list_item_app_size_patch));
        pSizeView.setTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_14));
        pSizeView.setText(patchSize);
        pSizeView.setLineSpacing(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_text_area_text_line_space), 1.0f);

        bottomContainer.addView(pSizeView, lpPsize);

        return bottomContainer;
    }

    /**
     * Types 2, 4 and 5 get the alternate drawable; every other value, including the -1 default,
     * gets the standard update icon.
     */
    protected Bitmap getLogoBitmap()
    {
        if(updateType == 2 || updateType == 4 || updateType == 5)
            return SkinUtils.getBitmap(R.drawable.core_update_x5_unavailable);
        else
            return SkinUtils.getBitmap(R.drawable.setting_update_dialog_icon);
    }
    /**
     * Returns the label with LinearLayout.LayoutParams already attached, which lets callers fetch
     * and adjust them; on theme change the color is applied after super.onThemeChanged, so it
     * takes precedence over anything the base sets.
     */
    protected StateTextView createLabel(String text, final int colorRes, int textSize) {
        StateTextView title = new StateTextView(this.getContext()) {
            @Override
            public void onThemeChanged() {
                super.onThemeChanged();
                this.setTextColor(SkinUtils.getColor(colorRes));
            }
        };
        LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        title.setText(text);
        title.setTextSize(textSize);
        title.setTextColor(SkinUtils.getColor(colorRes));
        title.setGravity(Gravity.LEFT);
        title.setLayoutParams(lpText);

        return title;
    }

    protected void addNewFeatureSection() {
        ThemeLinearLayout featureContainer = new ThemeLinearLayout(getContext());
        featureContainer.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        lpContainer.addRule(RelativeLayout.BELOW, versionBlockId);
        
        contentLayout.addView(featureContainer, lpContainer);
        StateTextView title = createLabel(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_new_feature), R.color.setting_browser_update_dialog_about_label_text,titleTextSize);
        // The cast holds because createLabel always attaches LinearLayout.LayoutParams.
        LinearLayout.LayoutParams lpTitle = (LinearLayout.LayoutParams) title.getLayoutParams();
        lpTitle.setMargins(featureTitleLeftMargin, 0, 0, featureTitleBottomMargin);
        featureContainer.addView(title, lpTitle);
        ThemeView line = new ThemeView(getContext()) {
            @Override
            public void onThemeChanged() {
                dividerDrawable.setAlpha(SkinUtils.getColorAlpha(R.color.setting_browser_update_dialog_line_alpha));
                this.setBackgroundDrawable(dividerDrawable);
                super.onThemeChanged();
            }
        };
        // The divider's height is the drawable's intrinsic height, so a thicker skin image makes a
        // thicker line.
        LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerDrawable.getIntrinsicHeight());
        dividerDrawable.setAlpha(SkinUtils.getColorAlpha(R.color.setting_browser_update_dialog_line_alpha));
        lpLine.leftMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_line_left_margin);
        lpLine.rightMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_line_right_margin);
        line.setBackgroundDrawable(dividerDrawable);
        featureContainer.addView(line, lpLine);

        StateTextView feature = new StateTextView(getContext()) {
            @Override
            public void onThemeChanged() {
                this.setTextColor(SkinUtils.getColor(R.color.setting_browser_update_dialog_title_text));
                super.onThemeChanged();
            }
        };
        LinearLayout.LayoutParams lpFeature = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        feature.setTextColor(SkinUtils.getColor(R.color.setting_browser_update_dialog_title_text));

        lpFeature.setMargins(featureTitleLeftMargin, featureTopMargin, featureTitleLeftMargin, 0);
        feature.setTextSize(titleTextSize);
        // A null featureText becomes an empty string, then each newline gets a carriage return
        // before it: "a\nb" becomes "a\r\nb", and an existing "\r\n" becomes "\r\r\n".
        String str = featureText == null ? "" : featureText;

        Matcher matcher = Pattern.compile("\n").matcher(str);

        str = matcher.replaceAll("\r\n");

        feature.setText(str);
        feature.setLineSpacing(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_text_area_text_line_space), 1.0f);
        featureContainer.addView(feature, lpFeature);
    }


    /**
     * Safe to call before a dialog is attached; with dialog null it returns without doing
     * anything.
     */
    protected void dismissDialog() {
    	if(dialog!=null){
    		dialog.dismiss();
    	}
    }

    /**
     * Copies the response's fields into this object; a null Bundle or a missing response returns
     * early and leaves every field at its default.
     */
    protected void parseArguments(Bundle args) {
        if (args == null)
            return;

        upgradeResponse = (UpgradeRsp) args.getSerializable("upgradeRsp");

        if (upgradeResponse == null)
            return;

        loadLocalX5 = args.getBoolean("loadLoaclX5");

        updateType = upgradeResponse.updateType;
        // String.valueOf turns the numeric size into its decimal text, for example 1048576 into
        // "1048576".
        apkSize = String.valueOf(upgradeResponse.apkSize);
        featureText = upgradeResponse.featureText;
        releaseTime = upgradeResponse.releaseTime;
        appName = upgradeResponse.appName;
        downloadUrl = upgradeResponse.downloadUrl;
        patchId = upgradeResponse.patchId;
        alternateUrl = upgradeResponse.alternateUrl;
        // When getUrlInfo returns a result, its text replaces the response's featureText;
        // otherwise the original text is kept.
        UpdateUrlHelper.UrlInfo info = UpdateUrlHelper.getUrlInfo(featureText, upgradeResponse.updateType, upgradeResponse.patchId, upgradeResponse.apkSize, false);
        if (info != null) {
            featureText = info.text;
        }

    }

    /**
     * Resumes the existing task for getCurrentUrl when there is one; otherwise creates a task from
     * url with a folder, flags and observer chosen by updateType. The button is registered as a
     * download listener on both paths, unless task creation fails.
     */
    protected void startDownload(final String url) {

        if (StringUtils.isEmpty(url))
            return;

        DownloadManager2 dlManager = BrowserEngineManager.getInstance().getDownloadManager();

        // The lookup uses getCurrentUrl, not the url parameter, so an existing task is found by
        // the same URL the button and status checks use.
        DownloadTask task = dlManager.getTask(getCurrentUrl());
        if (task != null) {
            dlManager.startTask(task);
            updateButton.setState(101);
            dismissDialog();
            updateButton.setTaskId(task.getTaskId());
        }
        else {
            DownloadTaskInfo2 taskInfo = new DownloadTaskInfo2();
            taskInfo.url = url;
            taskInfo.confirmRequired = false;
            taskInfo.securityLevel = 3;

            // Types 2, 4 and 5 save into the update directory, type 3 into the theme directory;
            // other types keep the task's default folder.
            if (updateType == 2
                || updateType == 4
                || updateType == 5
                ) {
                StringBuilder sb = AppFileHelper.getUpdateDir();
                taskInfo.fileFolderPath = sb.toString();
            }

            if (updateType == 3) {
                // Type 3 tasks also set bit 0x800 in flags and carry the MD5 from the update
                // manager.
                taskInfo.flags |= 0x800;
                StringBuilder sb = AppFileHelper.getThemeDir();
                taskInfo.fileFolderPath = sb.toString();
                String md5 = BrowserEngineManager.getInstance().getUpdateManager().getMd5();
                taskInfo.md5 = md5;
            }

            task = dlManager.createTask(taskInfo);
            // When the manager refuses to create a task, this returns before the observer, task id
            // and listener are set up.
            if (task == null) {
                return;
            }

            BrowserEngineManager.getInstance().getSecurityManager().check(url, task.getFileName(), 1, null, false);
            task.setShowNotification(false);
            task.setUpdateTask(true);

            if (updateType == 2 || updateType == 4) {
                task.setIcon(SkinUtils.getBitmap(R.drawable.application_icon));
            }
            
            if (updateType == 3) {
                task.setTaskFlag(1L);
                task.setIcon(SkinUtils.getBitmap(R.drawable.application_icon));
                if (upgradeResponse != null) {
                    // Comma-joined in the order themeId, alternateUrl, themeVersion, downloadUrl,
                    // for example "12,altUrl,3,dlUrl"; anything that splits this string depends on
                    // that order.
                    task.setExtraInfo(upgradeResponse.themeId + "," + upgradeResponse.alternateUrl + "," + upgradeResponse.themeVersion + "," + upgradeResponse.downloadUrl);
                }
            }

            // The observer matches only events whose URL equals the url parameter, and the handled
            // flag lets just the first matching deletion post a message.
            dlManager.addTaskObserver(new DownloadManager2.TaskObserver() {
                boolean handled = false;
                @Override
                public void notifyTaskDeleted(DownloadTaskInfo2 env) {
                    if (env != null && !TextUtils.isEmpty(env.url) && env.url.equals(url) && !handled) {
                        handled = true;
                        // Type 4 posts message 103; type 3 posts 102 and also marks the theme
                        // ready; every other type posts 102.
                        if (updateType == 4) {
                            handler.sendEmptyMessage(103);
                        }
                        else if (updateType == 3) {
                            handler.sendEmptyMessage(102);
                            UpdateManager2.getInstance().setThemeReady(true);
                        }
                        else {
                            handler.sendEmptyMessage(102);
                        }
                    }
                }
                
                // A partial length that differs from the expected total is reported as a hijacked download
                @Override
                public void notifyTaskLength(DownloadTask task, long nCurrentLength, long nTotalLength)
                {
                	if(task != null)
                	{
                		// For the main downloadUrl, a nonzero current length that differs from the
                		// total triggers a report, deletes the task and its file, and notifies
                		// with replacementUrl: 500 of 1000 triggers, while 0 of 1000 and 1000 of
                		// 1000 do not.
                		if(task.getUrl().equals(upgradeResponse.downloadUrl) && nCurrentLength != nTotalLength && nCurrentLength != 0)
                		{
                			reportDownloadHijack(upgradeResponse.downloadUrl, upgradeResponse.replacementUrl,
                					nCurrentLength, nTotalLength);
                			
                			BrowserEngineManager.getInstance().getDownloadManager().deleteTaskAndFile(task.getTaskId(), true);
                			
                            UpgradeNotifier.getInstance().notifyMessage(upgradeResponse.replacementUrl);
                		}
                		// For type 3 the same length test reports the alternate URL pair as well,
                		// but this branch neither deletes the task nor notifies.
                		if(upgradeResponse.updateType == 3 && 
                		  	nCurrentLength != nTotalLength && nCurrentLength != 0)
                		{
                			reportDownloadHijack(upgradeResponse.alternateUrl, upgradeResponse.alternateReplacementUrl,
                					nCurrentLength, nTotalLength);
                		}
                	}
                }
            });

            // The button gets the new task's id so it can match later progress events to this
            // download.
            updateButton.setTaskId(task.getTaskId());
        }
        // Runs on both the resume and the create path, so the button receives progress either way.
        BrowserEngineManager.getInstance().getDownloadManager().addListener(updateButton);
    }
    
    /**
     * Sends a download-hijack event through BeaconManager with four string values; the second
     * argument is stored under "NewUrl", and the lengths are concatenated into decimal strings.
     */
    void reportDownloadHijack(String downloadpUrl, String exceptionToken, long nCurrentLength, long nTotalLength)
    {
    	Map<String, String> map = new HashMap<String,String>();
        map.put("OriginalUrl", downloadpUrl);
        map.put("NewUrl", exceptionToken);
        
        map.put("OriginalFileSize", ""+nCurrentLength);
        map.put("NewFileSize", "" + nTotalLength);
        
        BeaconManager.getInstance().reportEvent("MTT_STAT_DOWNLOAD_HIJACK_INFO", map);
    }

    /**
     * The one place that picks the URL for every lookup and download, so the start, status and
     * completion checks all agree: types 3 and 5 use alternateUrl, all others downloadUrl.
     */
    protected String getCurrentUrl() {

        if (updateType == 3 || updateType == 5)
            return alternateUrl;
        else
            return downloadUrl;
    }

    /**
     * True only when the manager has a completed task for the current URL and the file at its
     * folder and name exists on disk; the folder and name are stored even when the file is gone.
     */
    protected boolean isApkReady() {
        String url = getCurrentUrl();
        if (StringUtils.isEmpty(url))
            return false;

        DownloadManager2 dlManager = BrowserEngineManager.getInstance().getDownloadManager();
        DownloadTask task = dlManager.getCompletedTaskByUrl(url);
        if (task != null) {
            apkDirectory = task.getFileFolderPath();
            apkFileName = task.getFileName();
            if (!StringUtils.isEmpty(apkDirectory) && !StringUtils.isEmpty(apkFileName) && new File(apkDirectory, apkFileName).exists())
                return true;
        }

        return false;
    }

    /**
     * True only while a running task has a nonzero total size, a
     * status other than 6 and progress below 100. At exactly 100 it returns false, but the
     * progress has already been written to the button.
     */
    protected boolean isDownloading() {
        // Traced: a task at 42 percent writes 42 to the button, stores its task id and returns
        // true; a missing task, zero total size or status 6 return false before the button is
        // touched.
        String url = getCurrentUrl();
        if (StringUtils.isEmpty(url))
            return false;

        DownloadManager2 dlManager = BrowserEngineManager.getInstance().getDownloadManager();
        DownloadTask task = dlManager.getTask(url);
        if (task == null || task.getTotalSize() == 0 || (task.getStatus() == 6)) {
            return false;
        }

        int progress = task.getProgress();

        updateButton.setProgress(progress);
        if (progress < 100) {
            updateButton.setTaskId(task.getTaskId());
            return true;
        }

        return false;
    }

    /**
     * Traced: an empty URL gives 1006; a task from getTask with status 5, 6 or 7 gives that
     * status; a task with another status gives 1006; no task from either getTask or getTaskByUrl
     * gives 1007; a task found only by getTaskByUrl gives 1006.
     */
    public int getTaskStatus() {
        int status = 1006;

        String url = getCurrentUrl();
        if (StringUtils.isEmpty(url))
            return status;

        DownloadManager2 dlManager = BrowserEngineManager.getInstance().getDownloadManager();
        DownloadTask task = dlManager.getTask(url);

        if (task != null && (task.getStatus() == 6 || task.getStatus() == 5 || task.getStatus() == 7)) {
            status = task.getStatus();
        }
        else if (task == null)
        {
            task = dlManager.getTaskByUrl(url);
            if (task == null)
            {
                status = 1007;
            }
        }

        return status;
    }

    /**
     * Maps each message to a button state and status-code pair; messages 102 and 103 come from the
     * observer in startDownload, and unmatched codes are ignored.
     */
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message 100 sets the same pair that addVersionSection uses when a finished file is
            // found, so the next tap installs.
            if (msg.what == 100) {
                updateButton.setState(102);
                updateButton.statusCode = 1001;
            } else if (msg.what == 101) {
                updateButton.statusCode = 1004;
                updateButton.setState(103);
            } else if (msg.what == 102) {
                updateButton.statusCode = 1000;
                updateButton.setState(100);
                updateButton.invalidate();
                updateButton.setEnabled(true);
                onUpdateReady();
            } else if (msg.what == 103) {
                updateButton.statusCode = 1000;
                updateButton.setState(110);
                updateButton.invalidate();
                updateButton.setEnabled(true);
            }
        }
    }

    /**
     * Called only from UpdateHandler on message 102, after the button has been reset and enabled.
     */
    public void onUpdateReady() {
        // empty by default; subclasses may override
    }

    /**
     * Acts on the button's statusCode, not its visual state; codes not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        UpdateProgressButton btn = (UpdateProgressButton) v;

        switch (btn.statusCode) {
            case 1000:
                // Starts or resumes the download, shows the in-progress state and closes the
                // dialog.
                startDownload(getCurrentUrl());
                updateButton.setState(101);
                dismissDialog();
                break;

            case 1008:
                // Forcing updateType to 1 makes getCurrentUrl return downloadUrl and sends
                // startDownload down its default folder and icon path; views built earlier keep
                // their old logo and size labels.
                updateType = 1;
                startDownload(getCurrentUrl());
                updateButton.setState(101);
                dismissDialog();
                break;

            case 1009:
                // Clears the install-ready mark before exiting the app.
                IncrementalUpdateManager.getInstance().setInstallReady(false);
                BrowserEngineManager.getInstance().exitApp();
                break;

            case 1001:
                // The file is checked again at tap time; if it is gone, the button falls back to
                // the start-download pair so the next tap downloads again.
                if (isApkReady())
                {
                	if(updateType == 5)
                	{
                        // Type 5 installs through IncrementalUpdateManager with the folder and
                        // file name joined by the platform separator; other types go through
                        // FileUtils2.installApk.
                        IncrementalUpdateManager.getInstance().installFromPath(apkDirectory + File.separator + apkFileName);
                	}
                	else
                	{
                		FileUtils2.installApk(apkDirectory,apkFileName,3);
                	}
                }
                else
                {
                	updateButton.setState(100);
                	updateButton.statusCode = 1000;
                }
                break;
            case 1004:
            case 1005:
                // Restarts the download for the current URL without changing the button state or
                // closing the dialog.
                startDownload(getCurrentUrl());
                break;
        }
    }
}
