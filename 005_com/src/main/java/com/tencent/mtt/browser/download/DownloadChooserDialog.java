/*
 * Builds and runs a bottom-sheet dialog where the user confirms, redirects or postpones a pending
 * download described by a DownloadTaskInfo2. The constructor builds the whole view tree, with a
 * header for the file name and size above a column of buttons, and registers a security listener.
 * The caller then hands over the task with setDownloadTask and fills in the name and size. An MD5
 * lookup (onMd5Result) and a security lookup (checkSecurity, re-entered from onCheckResult) report
 * back asynchronously and set md5Passed and secCheckDone; both meet in tryShowResults, which can
 * switch the sheet into mode 1, 2 or 3 and show it again. Each button ends in startDownload,
 * confirmDownload, downloadLater or handleYybOption, and the dismiss listener reports statistics
 * and may delete a prefetch task that never started.
 */
package com.tencent.mtt.browser.download;

import MTT.SoftAnalyseInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.BottomSheetDialog;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.notify.NotifyUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.wup.WupRequester;
import com.tencent.mtt.browser.appdownload.AppDownloadHelper;
import com.tencent.mtt.browser.download.app.Md5CheckManager;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.security.SecurityManager;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements four callback interfaces so a single instance receives rename-window results, MD5
 * lookups, task-info updates and security results. Several of these can arrive after the sheet has
 * closed, so tryShowResults checks isShowing and the dismissed flag before it touches the layout.
 */
public class DownloadChooserDialog implements FunctionWindowManager.ActivityResultListener, Md5CheckManager.Callback, DownloadTask.TaskInfoListener, SecurityManager.CheckCallback
{
    public static String statCodeSmartOk = "ATNX5_104";
    /**
     * The file-save code is reported when the original row is tapped in mode 1 while
     * defaultSafeChoice is set.
     */
    public static String statCodeFileSave = "ATNX5_110";
    public static String statCodeFileAbort = "ATNX5_111";

    /**
     * Row-type tags for bindButton; the calls in this class pass only ROW_TYPE_CHECKED.
     */
    private static int ROW_TYPE_PLAIN = 1;
    private static int ROW_TYPE_CHECKED = 2;
    // UI components
    BottomSheetDialog dialog;
    /**
     * Header column made by buildContentView, holding the name row, the size row, the checkbox row
     * and a divider; it is the first child of rootLayout.
     */
    private ThemeLinearLayout contentLayout;
    /**
     * Starts hidden. tryShowResults makes it and its divider visible only when the dialog switches
     * to mode 3, and a tap on it goes to handleYybOption.
     */
    private StyledButton highDownloadButton;
    private DrawableHost highDivider;
    /**
     * Main action row. A tap always runs startDownload(false) and then hides the sheet; in mode 3
     * refreshButtonTexts and tryShowResults change its text and style.
     */
    private StyledButton primaryButton;

    private StyledButton secondaryButton;

    /**
     * 原始链接下载
     */
    private StyledButton originalButton;

    private DrawableHost primaryDivider;
    private DrawableHost secondaryDivider;
    /**
     * Button column made by buildOptionsList and placed under contentLayout.
     */
    private ThemeLinearLayout optionsLayout;
    /**
     * Vertical container given to the BottomSheetDialog; tryShowResults invalidates it after rows
     * change visibility.
     */
    private ThemeLinearLayout rootLayout;

    /**
     * Displays the current file name. getInputFileName reads its trimmed text, not the fileName
     * field, so the view holds the name that is actually submitted.
     */
    private StateTextView fileNameView;
    private StateTextView fileSizeView;
    private DrawableHost fileNameEditIcon;
    private StateTextView networkTipView;
    private ThemeLinearLayout checkboxRow;
    /**
     * Its change listener keeps useOriginal equal to its checked state; how startDownload reads
     * that value depends on defaultSafeChoice.
     */
    private ThemeCheckBox safeCheckBox;
    private StateTextView checkboxHint;

    /**
     * Badge whose style and text checkSecurity sets from the analysed safety level.
     */
    StyledButton safeBadgeView;

    private int contentTextSize;
    private int titleHeight;

    // Callbacks
    private DownloadManager2.RequestCallback progressListener;
    /**
     * The same object has to reach both addListener and removeListener so that removal matches
     * what was registered.
     */
    private SecurityManager.SecurityListener securityListener;

    private Context context;

    // State
    public boolean userClicked = false;
    private int fileNameColor;
    /**
     * Last name set through setFileName. The rename window and the video-file checks read it,
     * while the submitted name comes from the view.
     */
    String fileName;
    /**
     * When true, getInputFileName returns null for both confirm values, and validateAddress then
     * rejects it.
     */
    private boolean nameLocked;
    private ConfigurableAlertDialog warningDialog = null;
    /**
     * Analysis result cached from the security manager. Once it is non-null, checkSecurity skips
     * the whole lookup block and only refreshes the badge.
     */
    SoftAnalyseInfo safeInfo = null;
    /**
     * Makes sure checkSecurity submits at most one check to the security manager per dialog.
     */
    private boolean checkedOnce;
    /**
     * Read by buildOptionsList to decide whether to build the secondary row. The constructor sets
     * it false before buildLayout runs.
     */
    private boolean showSecondary;
    /**
     * True from registerListener until a download is queued. unregisterListener starts the
     * prefetch cleanup only while it is true, so startDownload and confirmDownload clear it to
     * keep the task they queued.
     */
    private boolean listening;
    /**
     * Along with a 2G/3G connection, decides whether buildContentView creates the network tip
     * view.
     */
    private boolean showNetworkTip;

    /**
     * Set by hide and cleared by show. tryShowResults stops switching modes while it is set.
     */
    boolean dismissed;
    boolean cancelled;
    /**
     * Selects the mode-3 button texts, and decides which code the primary button reports, taking
     * precedence over the saveName check.
     */
    boolean hasSafeVersion;
    /**
     * Keeps the APK-specific dismissal statistics to one report per dialog, even when the sheet is
     * dismissed again after tryShowResults shows it anew.
     */
    boolean promptHandled;
    /**
     * 安全等级
     */
    int safeLevel = 4;

    /**
     * 弹窗类型
     */
    int downloadMode;

    /**
     * The task being decided on. Many methods dereference it without a null check, so
     * setDownloadTask must run before show, before the lookups, before a dismissal and before
     * setFileName is given an empty name.
     */
    DownloadTaskInfo2 downloadTask;
    /**
     * Mirrors the checkbox and starts true. startDownload reads it in modes 1 and 2, and in mode 1
     * its meaning flips with defaultSafeChoice.
     */
    boolean useOriginal;

    /**
     * Hint text under the checkbox. It starts as the constructor's type argument, and
     * tryShowResults or updateSafeCheckbox replace it when the mode changes.
     */
    String modeMessage;

    // md5 检查和安全检查是否已返回
    boolean md5Passed;
    /**
     * The timeout in setDownloadTask forces both flags true, so tryShowResults can still decide if
     * one lookup never answers.
     */
    boolean secCheckDone;

    /**
     * Codes reported on the paths where defaultSafeChoice is false: in startDownload, in the
     * original row's click handler and in the dismiss listener.
     */
    String statCodeVideo = "ATNX5_100", statCodeOriginal = "ATNX5_101", statCodeIntercept = "ATNX5_102", statCodeFastDownload = "ATNX5_103";

    private int yybState;
    /**
     * Limits the lookup-success page view in checkSecurity to one report.
     */
    private boolean yybReported;

    // Loading
    protected DownloadProgressDialog warningPopup;

    /* package */boolean timedOut;
    /**
     * Chooses between two opposite checkbox conventions in mode 1. When true, the box starts
     * checked and a checked box means download saveName. When false, the box starts unchecked and
     * an unchecked box means the same.
     */
    boolean defaultSafeChoice = true;

    /**
     * Builds every view immediately, so the views exist before setDownloadTask, setFileName or
     * setFileSize is called.
     */
    public DownloadChooserDialog(Context context, boolean fromVideo, boolean noSafeDownload, boolean showNetworkTip, int downloadMode, boolean hasSafeVersion, String type) {
        super();

        StatManager2.getInstance().reportPageView("download_chooser_dialog_show");

        this.titleHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.dl_select_safe_title_height);

        // Starts true, so in mode 2 the box first appears checked.
        useOriginal = true;

        this.hasSafeVersion = hasSafeVersion;
        this.showNetworkTip = showNetworkTip;
        this.context = context;
        this.downloadMode = downloadMode;
        // A mode outside 0 to 3 falls back to 0. For example -1 or 5 becomes 0, which hides the
        // checkbox row and leaves the choice to the lookups.
        if (downloadMode < 0 || downloadMode > 3) {
            this.downloadMode = 0;
        }

        this.modeMessage = type;

        fileNameColor = SkinUtils
                .getColor(com.tencent.mtt.R.color.download_chooser_editbox_file_name_normal);

        fileName = "";
        nameLocked = false;

        this.securityListener = new SecurityManager.SecurityListener() {
        };

        // Has to be set before buildLayout below, which decides from it whether to create the
        // secondary row.
        this.showSecondary = false;

        // Full width and wrap-content height, so the sheet grows with the rows added to it.
        rootLayout = new ThemeLinearLayout(context);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.setBackgroundIds(
                0,
                com.tencent.mtt.R.color.theme_common_color_c7);
        dialog = new BottomSheetDialog(this.context);

        // Handles end-of-dialog cleanup and reporting when the sheet is dismissed, whether a
        // button led there or not.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Stops listening for rename results and cancels the pending MD5 request. The
                // removeRequest call dereferences downloadTask, so a task must be set before the
                // sheet can close.
                FunctionWindowManager.getInstance().removeResultListener(DownloadChooserDialog.this);
                Md5CheckManager.getInstance().removeRequest(downloadTask.url);

                boolean notClicked;
                // Read under the same monitor the click handlers use when they set it.
                synchronized (DownloadChooserDialog.this) {
                    notClicked = !userClicked;
                }
                // When no button was tapped, the listener is removed here; while listening is
                // still true this also deletes an unstarted prefetch task.
                if (notClicked) {
                    if (AppFileHelper.isApkType(getInputFileName(false))) {
                        StatManager2.getInstance().reportUserBehavior("ARNX4");
                    }
                    unregisterListener();
                }
                // safeLevel stays 4 unless checkSecurity mapped a level of 1 to 3. For example, an
                // analysed level of 2 reports this code with suffix 2.
                StatManager2.getInstance().reportUserBehavior("ALNS1_" + safeLevel);

                // Runs only once and only for APK URLs. The code chosen depends on the mode the
                // dialog ended in and, in mode 1, on defaultSafeChoice.
                if (!promptHandled && AppFileHelper.isApkType(downloadTask.url)) {
                    if (DownloadChooserDialog.this.downloadMode == 1) {
                        if(defaultSafeChoice){
                            StatManager2.getInstance().reportUserBehavior("ARNX5");
                        }else{
                            StatManager2.getInstance().reportUserBehavior(statCodeVideo);
                        }
                    } else if (DownloadChooserDialog.this.downloadMode == 2) {
                        StatManager2.getInstance().reportUserBehavior("ARNX9");
                    } else if (DownloadChooserDialog.this.downloadMode == 3) {
                        StatManager2.getInstance().reportUserBehavior("ARNX13");
                    } else {
                        // In mode 0 the outcome is classified by which lookups had answered. With
                        // no flag set and no timeout, the user chose before any result. The
                        // timeout sets both flags, so a timed-out dialog lands in the branch where
                        // both are true.
                        if(timedOut || md5Passed || secCheckDone){
                            StatManager2.getInstance().reportUserBehavior("ATNX15_nohighdownload_noresult");
                            if (!md5Passed && !secCheckDone) {
                                StatManager2.getInstance().reportUserBehavior("ATNX15_nohighdownload_timeout_both");
                            } else if (!md5Passed && secCheckDone) {
                                StatManager2.getInstance().reportUserBehavior("ATNX15_nohighdownload_timeout_md5");
                            } else if (md5Passed && !secCheckDone) {
                                StatManager2.getInstance().reportUserBehavior("ATNX15_nohighdownload_timeout_sec");
                            } else if (md5Passed && secCheckDone){
                                StatManager2.getInstance().reportUserBehavior("ATNX15_nohighdownload_failed_both");
                            }else if (timedOut){
                                StatManager2.getInstance().reportUserBehavior("ATNX15_nohighdownload_timeout");
                            }
                        }else{
                            StatManager2.getInstance().reportUserBehavior("ATNX15_nohighdownload_userclick_fast");
                        }
                    }
                    StatManager2.getInstance().reportUserBehavior("N366");
                    promptHandled = true;
                }
            }
        });

        dialog.addContent(rootLayout);

        this.context = context;
        // buildContentView reads downloadMode, modeMessage and showNetworkTip, and
        // buildOptionsList reads showSecondary, so all of these are assigned above first.
        buildLayout();

        // Sets listening, which later allows unregisterListener to delete the prefetch task.
        registerListener();
    }


    /**
     * Stacks the header from buildContentView above the buttons from buildOptionsList. Each helper
     * stores its layout in a field before the layout is added here.
     */
    private void buildLayout() {
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        buildContentView();
        rootLayout.addView(contentLayout);

        buildOptionsList();
        rootLayout.addView(optionsLayout);
    }

    void refreshDialog() {
        if (dialog == null) {
            return;
        }
    }

    private void bindButton(int type, StateTextView button) {
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // Input controls
    // //////////////////////////////////////////////////////////////////////////////////////

    private ThemeLinearLayout buildOptionsList() {

        optionsLayout = new ThemeLinearLayout(context);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);

        ArrayList<String> optionArray = new ArrayList<>();
        // The resource array needs at least five entries, because index 4 is always read below and
        // index 3 is read when showSecondary is set.
        optionArray.addAll(Arrays.asList(SkinUtils.getStringArray2(R.array.download_chooser_options)));

        String[] options = optionArray.toArray(new String[optionArray.size()]);

        int itemHeight = SkinUtils.getDimensionPixelSize2(R.dimen.dl_btn_item_height);
        SkinUtils.getDimensionPixelSize2(R.dimen.dl_item_height_margin);
        // Created hidden, together with a 2-pixel divider; tryShowResults makes both visible when
        // mode 3 is chosen.
        highDownloadButton = new StyledButton(context, 1);
        LinearLayout.LayoutParams highParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        highDownloadButton.setLayoutParams(highParams);
        highDownloadButton.setSingleLine(true);
        highDownloadButton.setEllipsize(TextUtils.TruncateAt.END);
        highDownloadButton.setTextSize(SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_20));
        highDownloadButton.setVisibility(View.GONE);
        // Dividers throughout are full-width rows 2 pixels tall, coloured through
        // setBackgroundIds.
        highParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        highDivider = new DrawableHost(context);
        highDivider.setLayoutParams(highParams);
        highDivider.setBackgroundIds(0,
                com.tencent.mtt.R.color.theme_common_color_c8);
        highDivider.setVisibility(View.GONE);
        // userClicked is set before hide, because hide triggers the dismiss listener, which skips
        // its no-choice cleanup only when a click was recorded.
        highDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                synchronized (DownloadChooserDialog.this) {
                    userClicked = true;
                }
                handleYybOption();
                // Removes the security listener directly rather than through unregisterListener,
                // so no prefetch cleanup thread starts on this path.
                BrowserEngineManager.getInstance().getSecurityManager().removeListener(securityListener);
                hide();
            }
        });

        primaryButton = new StyledButton(context, 1);
        primaryButton.setSingleLine(true);
        primaryButton.setEllipsize(TextUtils.TruncateAt.END);
        primaryButton.setFocusable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        primaryButton.setLayoutParams(params);
        primaryButton.setTextSize(SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_20));
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (DownloadChooserDialog.this) {
                    userClicked = true;
                }


                // hasSafeVersion takes precedence; the second code is reported only when a
                // saveName is known.
                if (hasSafeVersion) {
                    StatManager2.getInstance().reportUserBehavior("N439");
                } else if(!TextUtils.isEmpty(downloadTask.saveName)){
                    StatManager2.getInstance().reportUserBehavior("N369");
                }

                // startDownload can return early on an invalid name or too little space, and the
                // sheet is hidden in either case.
                startDownload(false);
                hide();
            }
        });
        optionsLayout.addView(primaryButton);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        primaryDivider = new DrawableHost(context);
        primaryDivider.setLayoutParams(params);
        primaryDivider.setBackgroundIds(0,
                com.tencent.mtt.R.color.theme_common_color_c8);
        optionsLayout.addView(primaryDivider);
        int itemIndex = 1;

        // showSecondary is false when this runs, so this block is skipped in the flow shown.
        // options[3] is read only inside it.
        if (showSecondary) {
            secondaryButton = new StyledButton(context, 3);
            bindButton(ROW_TYPE_CHECKED, secondaryButton);
            secondaryButton.setText(options[3]);
            LinearLayout.LayoutParams secondaryParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            secondaryButton.setLayoutParams(secondaryParams);
            secondaryButton.setTextSize(SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_20));
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synchronized (DownloadChooserDialog.this) {
                        userClicked = true;
                    }
                    // confirmDownload may return without queuing anything, but the sheet is hidden
                    // either way.
                    confirmDownload();
                    hide();
                }
            });
            itemIndex = 2;
            secondaryParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 2);
            secondaryDivider = new DrawableHost(context);
            secondaryDivider.setLayoutParams(secondaryParams);
            secondaryDivider.setBackgroundIds(0,
                    com.tencent.mtt.R.color.theme_common_color_c8);
            optionsLayout.addView(secondaryDivider);
            secondaryButton.setFocusable(true);
        }

        originalButton = new StyledButton(context, 6);
        bindButton(ROW_TYPE_CHECKED, originalButton);
        originalButton.setText(options[4]);
        LinearLayout.LayoutParams originalParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        originalButton.setLayoutParams(originalParams);
        originalButton.setTextSize(SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_20));
        originalButton.setFocusable(true);
        originalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (DownloadChooserDialog.this) {
                    userClicked = true;
                }
                // downloadLater removes the listener and deletes an unstarted prefetch task. The
                // statistics after hide apply only in mode 1 and depend on defaultSafeChoice.
                downloadLater();
                hide();
                if (DownloadChooserDialog.this.downloadMode == 1) {
                    if(defaultSafeChoice){
                        StatManager2.getInstance().reportUserBehavior(statCodeFileSave);
                    }else{
                        StatManager2.getInstance().reportUserBehavior(statCodeFastDownload);
                    }
                }
            }
        });
        optionsLayout.addView(originalButton);

        itemIndex++;
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        optionsLayout.setLayoutParams(listParams);


        return optionsLayout;
    }

    /**
     * Creates the header views. The checkbox row's visibility is set here from the starting
     * downloadMode, and tryShowResults changes it later.
     */
    private ThemeLinearLayout buildContentView() {
        // The size is stored in a field; the views below take their sizes from other dimensions.
        contentTextSize = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_14);

        contentLayout = new ThemeLinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // File name input
        int OFFSET_CONTENT_LEFT_MARGIN = SkinUtils.getDimensionPixelOffset2(R.dimen.dl_select_content_left_margin);
        int HEIGHT_INPUT_BOX = SkinUtils.getDimensionPixelSize2(R.dimen.dl_input_box_height);
        LinearLayout.LayoutParams viewParams;
        ThemeLinearLayout fileNameContainer = new ThemeLinearLayout(context);
        fileNameContainer.setOrientation(LinearLayout.HORIZONTAL);

        // Add margin
        LinearLayout.LayoutParams fileNameContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, HEIGHT_INPUT_BOX);
        fileNameContainerParams.setMargins(
                SkinUtils.getDimensionPixelOffset2(R.dimen.dl_file_listitem_right_margin),
                SkinUtils.getDimensionPixelSize2(R.dimen.dl_height_margin),
                SkinUtils.getDimensionPixelOffset2(R.dimen.dl_file_listitem_right_margin),
                SkinUtils.getDimensionPixelOffset2(R.dimen.dl_checkbox_bottom_height));
        fileNameContainer.setLayoutParams(fileNameContainerParams);

        fileNameView = new StateTextView(context);
        viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        viewParams.setMargins(0, 0, 0, 0);
        fileNameView.setLayoutParams(viewParams);
        fileNameView.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_c1));
        fileNameView.setTextSize(SkinUtils.getDimension2(R.dimen.common_fontsize_t4));
        fileNameView.setSingleLine(true);
        // Middle ellipsizing keeps both the start of a long name and its extension visible.
        fileNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        fileNameView.setGravity(Gravity.CENTER_VERTICAL);

        fileNameEditIcon = new DrawableHost(context);
        Drawable drawable = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.bookmark_edit_icon);
        // Layout params are applied only when the drawable resolves. setImageDrawable is called
        // even if it is null.
        if (drawable != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(SkinUtils.getDimensionPixelSize2(R.dimen.dl_file_icon_right_margin), 0,
                    0, 0);
            params.gravity = Gravity.CENTER_VERTICAL;
            fileNameEditIcon.setLayoutParams(params);
        }
        fileNameEditIcon.setImageDrawable(drawable);
        fileNameEditIcon.setUseMaskForNightMode(true);
        // Opens function window 124 with the current folder and name. The result listener is added
        // only at this point and removed on dismiss, and onActivityResult matches request code
        // 124.
        fileNameEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                String fileParentPath;
                // Uses the task's folder when there is one. Otherwise it derives a category folder
                // from fileName, which also covers a task that is not set yet.
                if (downloadTask != null && !TextUtils.isEmpty(downloadTask.fileFolderPath)) {
                    fileParentPath = downloadTask.fileFolderPath;
                } else {
                    fileParentPath = AppFileHelper.getCategoryDirPath(fileName);
                }
                bundle.putString("fileParentPath", fileParentPath);
                bundle.putString("fileName", fileName);
                FunctionWindowManager.getInstance().startWindowForResult(124, bundle, 124);
                FunctionWindowManager.getInstance().addResultListener(DownloadChooserDialog.this);
            }
        });

        fileNameContainer.addView(fileNameView);
        fileNameContainer.addView(fileNameEditIcon);
        contentLayout.addView(fileNameContainer);

        ThemeLinearLayout fileSizeContainer = new ThemeLinearLayout(context);
        fileSizeContainer.setOrientation(LinearLayout.HORIZONTAL);

        viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        viewParams.gravity = Gravity.CENTER_VERTICAL;
        viewParams.setMargins(SkinUtils.getDimensionPixelOffset2(R.dimen.dl_file_listitem_right_margin), 0,
                SkinUtils.getDimensionPixelOffset2(R.dimen.dl_file_listitem_right_margin),
                SkinUtils.getDimensionPixelSize2(R.dimen.dl_file_icon_right_margin));
        fileSizeContainer.setLayoutParams(viewParams);

        fileSizeView = new StateTextView(context);
        viewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        viewParams.setMargins(0, 0, 0, 0);
        viewParams.gravity = Gravity.CENTER_VERTICAL;
        fileSizeView.setLayoutParams(viewParams);
        fileSizeView.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_c2));
        fileSizeView.setTextSize(SkinUtils.getDimension2(R.dimen.common_fontsize_t2));
        fileSizeView.setSingleLine(true);
        fileSizeContainer.addView(fileSizeView);

        // The tip view is created on a 2G/3G connection, or when the caller asked for the tip.
        if (Apn.is3GOr2GMode() || showNetworkTip) {
            networkTipView = new StateTextView(context);
            networkTipView.setNightMode(true);
            networkTipView.setTextSize(SkinUtils.getDimension2(R.dimen.common_fontsize_t2));
            networkTipView.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_b2));
            viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            viewParams.setMargins(0, 0, 0, 0);
            viewParams.gravity = Gravity.CENTER_VERTICAL;
            networkTipView.setLayoutParams(viewParams);
        }

        safeBadgeView = new StyledButton(context);
        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeParams.setMargins(
                SkinUtils.getDimensionPixelSize2(R.dimen.download_safe_icon_left_margin),
                0, SkinUtils.getDimensionPixelSize2(R.dimen.download_safe_icon_right_margin), 0);
        badgeParams.gravity = Gravity.CENTER_VERTICAL;
        safeBadgeView.setLayoutParams(badgeParams);
        safeBadgeView.setTextSize(SkinUtils.getDimension2(R.dimen.textsize_10));
        safeBadgeView.setNightMode(true);

        contentLayout.addView(fileSizeContainer);

        checkboxRow = new ThemeLinearLayout(context);
        checkboxRow.setOrientation(LinearLayout.HORIZONTAL);
        viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        viewParams.setMargins(OFFSET_CONTENT_LEFT_MARGIN, 0, OFFSET_CONTENT_LEFT_MARGIN,
                SkinUtils.getDimensionPixelSize2(R.dimen.dl_file_icon_right_margin));
        checkboxRow.setLayoutParams(viewParams);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        safeCheckBox = new ThemeCheckBox(context);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        checkParams.setMargins(SkinUtils.getDimensionPixelSize2(R.dimen.download_safe_icon_left_margin),
                0, 0, 0);
        checkParams.gravity = Gravity.CENTER_VERTICAL;
        safeCheckBox.setLayoutParams(checkParams);
        // Keeps useOriginal equal to the box, including programmatic setChecked calls that change
        // its state.
        safeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                useOriginal = isChecked;
            }
        });

        checkboxHint = new StateTextView(context);
        checkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        checkParams.setMargins(SkinUtils.getDimensionPixelSize2(R.dimen.download_safe_icon_left_margin),
                0, 0, 0);
        checkParams.gravity = Gravity.CENTER_VERTICAL;
        checkboxHint.setLayoutParams(checkParams);

        checkboxHint.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_c2));
        checkboxHint.setTextSize(SkinUtils.getDimension2(R.dimen.common_fontsize_t2));
        checkboxHint.setSingleLine(false);

        contentLayout.addView(checkboxRow);

        // Modes 1 and 2 show the row from the start. Modes 0 and 3 hide it until tryShowResults
        // switches to 1 or 2.
        if (downloadMode == 1) {
            updateSafeCheckbox();
            checkboxRow.setVisibility(View.VISIBLE);
        } else if (downloadMode == 2) {
            // At construction useOriginal is still true, so mode 2 opens with the box checked.
            safeCheckBox.setChecked(useOriginal);
            checkboxHint.setText(modeMessage);
            checkboxRow.setVisibility(View.VISIBLE);
        } else {
            checkboxRow.setVisibility(View.GONE);
        }

        contentLayout.setLayoutParams(contentParams);

        // Separator
        ThemeLinearLayout separator = new ThemeLinearLayout(context);
        viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewParams.setMargins(0, 0, 0,
                SkinUtils.getDimensionPixelSize2(R.dimen.dl_file_icon_right_margin));
        separator.setLayoutParams(viewParams);
        contentLayout.addView(separator);

        viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        DrawableHost divider = new DrawableHost(context);
        divider.setLayoutParams(viewParams);
        divider.setBackgroundIds(0,
                com.tencent.mtt.R.color.theme_common_color_c8);
        contentLayout.addView(divider);

        return contentLayout;
    }

    /**
     * With defaultSafeChoice set, the box is checked (its listener then sets useOriginal true) and
     * the hint keeps modeMessage. Otherwise the box is cleared and useOriginal is set false
     * explicitly, because setChecked(false) on a box that is already unchecked does not fire the
     * listener; a fixed hint then replaces modeMessage.
     */
    private void updateSafeCheckbox(){
        if(defaultSafeChoice){
            safeCheckBox.setChecked(true);
            checkboxHint.setText(modeMessage);
        }else{
            safeCheckBox.setChecked(false);
            useOriginal = false;
            modeMessage = "使用原始链接";
            checkboxHint.setText(modeMessage);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // Actions
    // //////////////////////////////////////////////////////////////////////////////////////

    public void hide() {
        // dismissed stays true until show is called again, and while it is set tryShowResults will
        // not switch modes.
        dialog.dismiss();
        dismissed = true;
    }

    public void show() {
        // tryShowResults also calls this to show the sheet again after a mode change, which clears
        // dismissed.
        dialog.show();
        dismissed = false;
    }

    /**
     * Does nothing before setDownloadTask. In mode 3 both texts depend on hasSafeVersion; in every
     * other mode the primary row gets the plain original-download text.
     */
    private void refreshButtonTexts() {
        if (downloadTask == null) {
            return;
        }
        if (highDownloadButton != null && downloadMode == 3) {
            String yybBtn = !hasSafeVersion ?
                    SkinUtils.getString2(R.string.download_high_download) :
                    SkinUtils.getString2(R.string.download_safe_new_version_download);
            highDownloadButton.setText(yybBtn);
        }
        if (primaryButton != null) {
            String primaryButtonText = SkinUtils.getString2(R.string.download_original_download);
            if (downloadMode == 3) {
                if (hasSafeVersion && downloadMode == 3) {
                    primaryButtonText = SkinUtils.getString2(R.string.download_safe_org_version_download);
                } else {
                    primaryButtonText = SkinUtils.getString2(R.string.download_original_download);
                }
            }
            primaryButton.setText(primaryButtonText);
        }
    }

    public void setDownloadTask(DownloadTaskInfo2 task) {
        this.downloadTask = task;
        // Only mode-0 APK downloads get a timeout, since only they wait on both lookups before a
        // mode is chosen.
        if (downloadMode == 0 && AppFileHelper.isApkType(this.downloadTask.url)) {
            // After the delay from PublicSettings, if either lookup is still missing, both flags
            // are forced true and tryShowResults(4) runs. Code 4 is not remapped there, so it goes
            // straight to the mode decision. The posted runnable keeps this dialog reachable until
            // it fires.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!secCheckDone || !md5Passed) {
                        timedOut = true;
                        DownloadChooserDialog.this.md5Passed = DownloadChooserDialog.this.secCheckDone = true;
                        tryShowResults(4);
                    }
                }
            }, PublicSettings.getInstance(context).getDownloadDlgP3Timeout());
        }
        // Called once the task is known, since the texts depend on downloadMode and hasSafeVersion
        // and the method does nothing without a task.
        refreshButtonTexts();
    }

    /**
     * Combines lookup results into a mode decision. checkResult is 0 from a successful MD5 lookup,
     * 1 from the security lookup, 3 from a failed MD5 lookup and 4 from the timeout.
     */
    void tryShowResults(int checkResult) {
        // A sheet that has already closed is never reopened by a late result.
        if (!dialog.isShowing()) {
            return;
        }
        // With no path on the task, the method waits until both flags are set, then maps 0 to 2
        // and 1 to 3. Example: the security result arrives first (secCheckDone true, md5Passed
        // false) and returns here; a later MD5 failure posts 3, and with both flags now true it
        // continues.
        if (TextUtils.isEmpty(this.downloadTask.getPath())) { // not hit md5
            if (secCheckDone && md5Passed) {
                if (checkResult == 0) {
                    checkResult = 2;
                } else if (checkResult == 1) {
                    checkResult = 3;
                }
            } else {
                return;
            }
        }
        // Only a dialog still in mode 0 is evaluated again, so once mode 1, 2 or 3 is chosen,
        // later results change nothing.
        if (downloadMode == 0) {
            // Code 0 reaches this point only when the task already has a path, because without one
            // it was remapped to 2 above. The pending MD5 request is then dropped.
            if (checkResult == 0) {
                Md5CheckManager.getInstance().removeRequest(downloadTask.url);
            }
            if (!dismissed && dialog != null) {
                // Decision order: a usable saveName gives mode 1; otherwise the secure-app rule
                // gives mode 2; otherwise an available dispatch target gives mode 3; failing all
                // of these, mode 0 stays. For mode 2 the hint depends on whether the retry time is
                // 1 or 2.
                downloadMode = getSafeVersionMode(this.downloadTask);
                if (downloadMode == 0) {
                    downloadMode = getSecureAppMode(downloadTask);
                    if (downloadMode == 0) {
                        downloadMode = AppDownloadHelper.canDispatchDownload(downloadTask) ? 3 : 0;
                    } else {
                        if ((downloadTask.getRetryTime() == 1 || downloadTask.getRetryTime() == 2)) {
                            modeMessage = SkinUtils.getString2(R.string.download_guanjia_fornosafe);
                        } else {
                            modeMessage = SkinUtils.getString2(R.string.download_guanjia_forpaysafe);
                        }
                    }
                } else {
                    modeMessage = SkinUtils.getString2(R.string.download_use_the_earn_money_url);
                }
                // The check for GONE means the high row is revealed, and the show reported, only
                // once.
                if (downloadMode == 3 && highDownloadButton != null && highDownloadButton.getVisibility() == View.GONE) {
                    refreshButtonTexts();
                    highDownloadButton.setVisibility(View.VISIBLE);
                    highDivider.setVisibility(View.VISIBLE);
                    if (primaryButton != null) {
                        primaryButton.setStyle(3);
                        bindButton(ROW_TYPE_CHECKED, primaryButton);
                        primaryButton.setTextSize(SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_20));
                    }
                    // Invalidation and a fresh show make the sheet pick up the rows that just
                    // became visible.
                    rootLayout.invalidate();
                    dialog.show();
                    StatManager2.getInstance().reportUserBehavior("ARNX14");
                } else if (downloadMode == 1) {
                    // The same checkbox setup buildContentView uses for mode 1, now applied when
                    // the mode is chosen late.
                    updateSafeCheckbox();
                    checkboxRow.setVisibility(View.VISIBLE);

                    rootLayout.invalidate();
                    dialog.show();
                    if (this.downloadMode == 1) {
                        StatManager2.getInstance().reportUserBehavior("ARNX6");
                    }
                } else if (downloadMode == 2) {
                    // In mode 2 the box shows the current useOriginal, and the hint shows the
                    // retry-dependent message chosen above.
                    safeCheckBox.setChecked(useOriginal);
                    checkboxHint.setText(modeMessage);
                    checkboxRow.setVisibility(View.VISIBLE);

                    rootLayout.invalidate();
                    dialog.show();
                    if (this.downloadMode == 2) {
                        StatManager2.getInstance().reportUserBehavior("ARNX10");
                    }
                }

            }
        }
    }

    /**
     * A null or empty name falls back to a name guessed from the task URL, which requires
     * downloadTask to be set.
     */
    public void setFileName(String name) {
        fileName = name;

        if (TextUtils.isEmpty(fileName)) {
            fileName = UrlUtils.guessFileName(downloadTask.url, null, null);
        }

        fileNameView.setText(fileName);
    }

    /**
     * Invalidated so the new size is drawn at once; onTaskInfo calls this from the main looper.
     */
    public void setFileSize(String size) {
        fileSizeView.setText(size);
        fileSizeView.invalidate();
    }

    /**
     * Receives 2 at the end of startDownload's completed path and 3 after confirmDownload queues a
     * non-video file. A null listener is allowed.
     */
    public void setProgressListener(DownloadManager2.RequestCallback listener) {
        progressListener = listener;
    }

    public void setHint(String message) {
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // Safety
    // //////////////////////////////////////////////////////////////////////////////////////

    public void checkSecurity() {
        // Reads the manager's cached security info for the URL's origin, copies it into the task,
        // and submits a fresh check once. The manager calls onCheckResult, which re-enters this
        // method to read the updated cache.
        String checkUrl = downloadTask.url;
        if (!TextUtils.isEmpty(checkUrl)) {
            // The lookup runs only until analysis info is cached; after that this method only
            // refreshes the badge.
            if (safeInfo == null) {
                SecurityManager mgr = BrowserEngineManager.getInstance().getSecurityManager();
                String url = checkUrl;

                URL parsedUrl = null;
                try {
                    parsedUrl = new URL(checkUrl);
                    url = parsedUrl.getProtocol() + "://" + parsedUrl.getHost();
                } catch (Exception e) {
                    // 解析失败时使用原始地址
                }

                SecurityManager.SecurityCheckInfo info = mgr.getCheckInfo(url);
                if (info != null) {
                    SoftAnalyseInfo safeInfo_ = mgr.getAnalyseInfo(info.analyseKey);
                    if (safeInfo_ != null) {
                        safeInfo = safeInfo_;
                    }
                    // Task fields are copied only when the info carries a saveName. Path, file
                    // name and MIME type only fill empty fields; progress, state and start time
                    // are overwritten; cookie and referer are replaced only by non-empty values.
                    if (!TextUtils.isEmpty(info.saveName)) {
                        // Reported at most once, and only when the cached progress is 1.
                        if (!yybReported && info.progress == 1) {
                            yybReported = true;
                            StatManager2.getInstance().reportPageView("yyb_check_success");
                        }

                        downloadTask.saveName = info.saveName;
                        if (TextUtils.isEmpty(downloadTask.getPath()) && !TextUtils.isEmpty(info.filePath)) {
                            downloadTask.setPath(info.filePath);
                        }
                        if (TextUtils.isEmpty(downloadTask.fileName) && !TextUtils.isEmpty(info.fileName)) {
                            downloadTask.fileName = info.fileName;
                        }
                        if (TextUtils.isEmpty(downloadTask.mimeType) && !TextUtils.isEmpty(info.mimeType)) {
                            downloadTask.mimeType = info.mimeType;
                        }
                        downloadTask.setProgress(info.progress);
                        downloadTask.setState(info.state);
                        if (!TextUtils.isEmpty(info.cookie)) {
                            downloadTask.setCookie(info.cookie);
                        }
                        if (!TextUtils.isEmpty(info.referer)) {
                            downloadTask.referer = info.referer;
                        }

                        downloadTask.setStartTime(info.startTime);
                    }
                    // Set whenever cached info exists, even without a saveName. For APK URLs the
                    // mode decision is posted to the main looper, because tryShowResults changes
                    // views.
                    secCheckDone = true;
                    if (AppFileHelper.isApkType(downloadTask.url)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                tryShowResults(1);
                            }
                        });
                    }
                }

                // Submits at most one check, with type 1 for non-APK URLs and type 2 for APK URLs,
                // and this object as the callback. checkedOnce is set first, so the last argument
                // is true in both cases.
                if (!checkedOnce) {
                    if (!AppFileHelper.isApkType(downloadTask.url)) {
                        checkedOnce = true;
                        BrowserEngineManager.getInstance().getSecurityManager().check(checkUrl, fileName, 1, this, checkedOnce);
                    } else {
                        checkedOnce = true;
                        BrowserEngineManager.getInstance().getSecurityManager().check(checkUrl, fileName, 2, this, checkedOnce);
                    }
                }
            }
            // A negative level leaves both the badge and safeLevel unchanged.
            if (safeInfo != null) {
                if (safeInfo.level >= 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Mapping: level 0 and any level above 3 give safeLevel 4 with style
                            // 8; levels 1 and 2 keep their value with style 10; level 3 gives
                            // style 12 and posts refreshDialog.
                            switch (safeInfo.level) {
                                case 0:
                                    safeLevel = 4;
                                    safeBadgeView.setStyle(8);
                                    safeBadgeView.setText(SkinUtils.getString2(R.string.download_confirm_safesetting_on_tips));
                                    safeBadgeView.setPadding(SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_x_offset_4db), 0, SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_x_offset_4db), 0);
                                    break;
                                case 1:
                                    safeLevel = 1;
                                    safeBadgeView.setStyle(10);
                                    safeBadgeView.setText(SkinUtils.getString2(R.string.download_confirm_safe_level_safe));
                                    safeBadgeView.setPadding(SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_x_offset_4db), 0, SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_x_offset_4db), 0);
                                    break;
                                case 2:
                                    safeLevel = 2;
                                    safeBadgeView.setStyle(10);
                                    safeBadgeView.setText(SkinUtils.getString2(R.string.download_confirm_safe_level_safe));
                                    safeBadgeView.setPadding(SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_x_offset_4db), 0, SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_x_offset_4db), 0);
                                    break;
                                case 3:
                                    safeLevel = 3;
                                    safeBadgeView.setStyle(12);
                                    safeBadgeView.setText(SkinUtils.getString2(R.string.download_security_danger));
                                    safeBadgeView.setPadding(SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_x_offset_4db), 0, SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_x_offset_4db), 0);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshDialog();
                                        }
                                    });
                                    break;
                                default:
                                    safeLevel = 4;
                                    safeBadgeView.setStyle(8);
                                    safeBadgeView.setText(SkinUtils.getString2(R.string.download_confirm_safesetting_on_tips));
                                    safeBadgeView.setPadding(SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_x_offset_4db), 0, SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_x_offset_4db), 0);
                                    break;
                            }
                        }
                    });
                }
                if (!TextUtils.isEmpty(safeInfo.commentId)) {
                }
                if (!TextUtils.isEmpty(safeInfo.blackId)) {
                }
            }

        }
    }


    /**
     * The constructor calls this once. It arms the cleanup in unregisterListener by setting
     * listening.
     */
    public void registerListener() {
        listening = true;
        BrowserEngineManager.getInstance().getSecurityManager().addListener(securityListener);
    }

    /**
     * Several paths call this, and removing the listener more than once is tolerated here. The
     * cleanup thread starts only while listening is true, so paths that have just queued the task
     * clear listening first.
     */
    public void unregisterListener() {
        BrowserEngineManager.getInstance().getSecurityManager().removeListener(securityListener);
        if (listening) {
            startCleanupThread();
        }
    }

    /**
     * Does nothing before a task is set. The URL is read inside the thread, so it reflects the
     * field when the thread runs, including a URL that startDownload swapped.
     */
    public void startCleanupThread() {
        if (downloadTask == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread. The task and its file are deleted only when the
                // manager has a task for this URL that is still prefetching and not started, so a
                // download already under way is kept.
                DownloadManager2 downloadMgr = BrowserEngineManager.getInstance().getDownloadManager();
                DownloadTask task = downloadMgr.getTask(downloadTask.url);

                if (task != null && task.isPrefetching() && !task.isStarted()) {
                    downloadMgr.deleteTaskAndFile(task.getTaskId(), true);
                }
            }
        }.start();
    }

    /**
     * With confirm false, returns the trimmed text unchecked, possibly empty. With confirm true,
     * it shows a toast and returns null for an empty name, a name starting with a dot, or one that
     * FileUtils.checkFileName rejects. Example: "  .apk " trims to ".apk" and is rejected for the
     * leading dot.
     */
    String getInputFileName(boolean confirm) {
        String name = fileNameView.getText().toString().trim();

        if (nameLocked)
            return null;

        if (!confirm)
            return name;

        if (name.length() == 0) {
            ToastUtils.show(R.string.download_require_file_name, Toast.LENGTH_SHORT);
        } else if (name.length() > 0 && name.startsWith(".")) {
            ToastUtils.show(R.string.download_require_valid_file_name, Toast.LENGTH_SHORT);
        } else if (!FileUtils.checkFileName(name)) {
            ToastUtils.show(R.string.file_name_invalid, Toast.LENGTH_SHORT);
        } else {
            return name;
        }
        return null;
    }

    /**
     * Video files skip name validation and open the player. Other files go through the storage
     * checks, then are either renamed in the manager (confirmRequired) or added as a new
     * auto-starting task.
     */
    void confirmDownload() {
        String name = null;

        if (!FileUtils2.isVideoFile(fileName,
                downloadTask != null ? downloadTask.pageUrl : null)) {
            name = getInputFileName(true);

            // An invalid name ends the flow without queuing. listening is still true, so
            // unregisterListener then deletes the prefetch task.
            if (!validateAddress(name)) {
                unregisterListener();
                return;
            }
        }

        StatManager2.getInstance().reportUserBehavior("N106");

        if (FileUtils2.isVideoFile(fileName,
                downloadTask != null ? downloadTask.pageUrl : null)) {
            H5VideoInfo videoInfo = new H5VideoInfo();
            videoInfo.mVideoUrl = downloadTask.url;
            videoInfo.mWebTitle = downloadTask.description;
            videoInfo.mWebUrl = downloadTask.pageUrl;

            // Fallbacks: the URL stands in for a missing title and the referer for a missing page
            // URL.
            if (TextUtils.isEmpty(videoInfo.mWebTitle))
                videoInfo.mWebTitle = downloadTask.url;

            if (TextUtils.isEmpty(videoInfo.mWebUrl))
                videoInfo.mWebUrl = downloadTask.referer;

            BrowserEngineManager.getInstance().openVideoInfo(videoInfo);

        } else {
            // Storage checks run only when primary storage exists. Too little space deletes the
            // prefetch and shows the no-space dialog. On KitKat and later, a pending
            // storage-switch notice for storage type 1 or 2 is shown once and its flag cleared;
            // both exits remove the listener.
            if (StorageUtils.hasSdcard() && StorageUtils.getPrimaryStorageDir() != null) {
                // 已下载数据大于SD卡可用空间
                DownloadManager2 mgr = BrowserEngineManager.getInstance()
                        .getDownloadManager();

                BrowserPrefs prefsStore = BrowserEngineManager.getInstance().getPrefsStore();

                if (!mgr.hasEnoughSpace(downloadTask.fileSize)) {
                    startCleanupThread();

                    BrowserEngineManager.getInstance()
                            .getDownloadManager().getNotifier()
                            .showNoSpaceDialog(downloadTask, false);

                    unregisterListener();
                    return;
                } else if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
                    if (prefsStore.isSdcardSwitchNotifyNeeded()
                            && (prefsStore.getDownloadStorageType() == 1 || prefsStore
                            .getDownloadStorageType() == 2)) {
                        startCleanupThread();

                        BrowserEngineManager.getInstance()
                                .getDownloadManager().getNotifier()
                                .showNoSpaceDialog(downloadTask, true);

                        prefsStore.setSdcardSwitchNotifyNeeded(false);
                        unregisterListener();
                        return;
                    }
                }
            }

            DownloadManager2 mgr = BrowserEngineManager.getInstance()
                    .getDownloadManager();

            // For a task already in the manager only a non-empty name is applied, prefixed with a
            // dot: "a.apk" becomes ".a.apk".
            if (downloadTask.confirmRequired) {
                if (!TextUtils.isEmpty(name)) {
                    name = "." + name;
                    mgr.renameTask(downloadTask.url, name);
                }
            } else {
                // 0x20 is set on the info and then merged into the new task's flags, so the
                // autostart check below always passes in this branch.
                downloadTask.flags |= 0x20;
                // The null third argument leaves the folder to the task or manager, unlike
                // startDownload, which passes fileFolderPath.
                DownloadTask task = new DownloadTask(downloadTask.url,
                        (name), null, downloadTask.fileSize, downloadTask.md5);

                if (!TextUtils.isEmpty(downloadTask.displayName))
                    task.setDisplayName(downloadTask.displayName);

                task.setSourceUrl(downloadTask.sourceUrl);
                task.setFlags(task.getFlags() | downloadTask.flags);

                // Bit 0x20000 carries over as online reading, together with the task title.
                if ((downloadTask.flags & 0x20000) > 0) {
                    task.setOnlineRead(true);
                    task.setTitle(downloadTask.title);
                }

                if ((downloadTask.flags & 0x20) > 0) {
                    task.setAutoStart(true);
                }
                mgr.addTask(task, true);
            }

            // 记录文件的url&name
            FileUtils2.saveFileNameRecord(downloadTask.url, name);

            // The manager is told about the name change and the request is finished, whichever
            // branch above ran.
            mgr.notifyTaskNameChanged(downloadTask.url);
            mgr.finishRequest(downloadTask);

            if (progressListener != null) {
                progressListener.onResult(3);
            }
            // Cleared after the task is queued so the final unregisterListener does not delete it.
            listening = false;

        }

        // The video path reaches this with listening still true, so an unstarted prefetch for the
        // video URL is deleted after the player opens.
        unregisterListener();
    }

    /**
     * The argument is the file name from getInputFileName. A null or empty one returns false with
     * no toast of its own; the task URL must be non-empty and pass UrlUtils2.isInvalidDownloadUrl,
     * each failure showing its own toast.
     */
    private boolean validateAddress(String address) {
        if (downloadTask == null || TextUtils.isEmpty(address)) {
            return false;
        }

        if (TextUtils.isEmpty(downloadTask.url)) {
            ToastUtils.show(SkinUtils.getString2(R.string.download_address_empty),
                    Toast.LENGTH_SHORT);
            return false;
        }
        if (UrlUtils2.isInvalidDownloadUrl(downloadTask.url)) {
            ToastUtils.show(
                    SkinUtils.getString2(R.string.download_address_invalid),
                    Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Creates a new popup on every call, replacing any earlier reference, and registers the task
     * as the manager's pending request. Either a back press or a tap on the popup cancels it.
     */
    protected void showLoadingDialog(int type, String hint) {
        Context activity = context;

        warningPopup = new DownloadProgressDialog(activity, this, type);
        warningPopup.addTextLine(hint);

        if (downloadTask != null) {
            BrowserEngineManager.getInstance().getDownloadManager()
                    .setPendingRequest(downloadTask);
        }

        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Only the first ACTION_DOWN of a back press cancels. Repeats and other keys
                // return false, so the popup handles them normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {

                        cancelWarning(false);
                        return true;
                    }
                }
                return false;
            }
        };
        warningPopup.setOnKeyListener(keyListener);
        warningPopup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelWarning(false);
            }
        });

        warningPopup.show();
    }

    /**
     * Reports a behaviour key built by DownloadManager2.buildTaskKey, then closes the popup.
     */
    void cancelWarning(boolean isYYB) {
        StatManager2.getInstance().reportUserBehavior(DownloadManager2.buildTaskKey("ATNX18"));
        dismissWarning();
    }


    /**
     * Clearing the field makes a second call do nothing.
     */
    protected void dismissWarning() {
        if (warningPopup != null) {
            warningPopup.dismiss();
            warningPopup = null;
        }
    }

    /**
     * Returns false without acting when no dispatch package is configured. Otherwise it shows a
     * type-2 loading popup if that package is not installed, or sends the download intent to it,
     * and returns true.
     */
    boolean handleYybOption() {
        String primaryPackage = AppDownloadHelper.getDispatchPackage();
        if (TextUtils.isEmpty(primaryPackage)) {

            return false;
        }

        // 没有安装，弹出Loading
        if (IntentUtils2.getPackageInfo(primaryPackage,
                BrowserEngineManager.getInstance().getContext()) == null) {
            showLoadingDialog(2,
                    SkinUtils.getString2(R.string.download_loading_yyb));
            StatManager2.getInstance().reportUserBehavior("ARNX16");
        } else {
            AppDownloadHelper.dispatchDownloadIntent(downloadTask);
            StatManager2.getInstance().reportUserBehavior("ARNX15");
            StatManager2.getInstance().reportUserBehavior("ARNX18_" + AppDownloadHelper.getDispatchPackage());
        }
        return true;
    }

    void startDownload(boolean reportReason) {
        // Cleared first, so no unregisterListener call below deletes the task. Early exits that
        // must discard the task call startCleanupThread themselves.
        listening = false;

        // Swap rule in mode 1: with defaultSafeChoice true, a checked box swaps; with it false, an
        // unchecked box swaps. A swap keeps the old URL as sourceUrl, downloads saveName instead
        // and sets flag 0x8000000. Example: url U, saveName S, box checked and defaultSafeChoice
        // true gives url S and sourceUrl U.
        if (downloadMode == 1) {
            if(defaultSafeChoice){
                if (useOriginal) {
                    downloadTask.sourceUrl = downloadTask.url;
                    downloadTask.url = downloadTask.saveName;
                    downloadTask.flags |= 0x8000000;
                }
            }else{
                if (!useOriginal) {
                    downloadTask.sourceUrl = downloadTask.url;
                    downloadTask.url = downloadTask.saveName;
                    downloadTask.flags |= 0x8000000;
                }
            }

        }

        // Uses the unvalidated name from the view. Only APK names are reported, with one code per
        // mode and checkbox state.
        if (AppFileHelper.isApkType(getInputFileName(false))) {
            if (downloadMode == 0) {
                StatManager2.getInstance().reportUserBehavior("ARNX1");
            } else if (downloadMode == 1) {
                if(defaultSafeChoice){
                    if (useOriginal) {
                        StatManager2.getInstance().reportUserBehavior("ARNX8");
                    } else {
                        StatManager2.getInstance().reportUserBehavior("ARNX7");
                    }
                }else{
                    if (useOriginal) {
                        StatManager2.getInstance().reportUserBehavior(statCodeIntercept);
                    } else {
                        StatManager2.getInstance().reportUserBehavior(statCodeOriginal);
                    }
                }
            } else if (downloadMode == 2) {
                if (useOriginal) {
                    StatManager2.getInstance().reportUserBehavior("ARNX12");
                } else {
                    StatManager2.getInstance().reportUserBehavior("ARNX11");
                }
            } else if (downloadMode == 3) {
                StatManager2.getInstance().reportUserBehavior("ARNX17");
            }
        }

        DownloadManager2 mgr = BrowserEngineManager.getInstance()
                .getDownloadManager();
        String name = null;
        // Special URLs skip name validation, and name stays null for the new task and the
        // statistics.
        if (!UrlUtils2.isSpecialUrl(downloadTask.url)) {
            name = getInputFileName(true);
            if (!validateAddress(name)) {
                // 无效地址，结束弹窗
                startCleanupThread();
                unregisterListener();
                return;
            }

            if (!UrlUtils2.isSpecialUrl(downloadTask.url)) {
                // the task is saved under the name the user chose; url stays the address
                downloadTask.fileName = name;
                // The rename targets the URL after any mode-1 swap.
                mgr.renameTask(downloadTask.url, name);
            }
        }

        // listening is already false here, so removing the listener starts no cleanup.
        unregisterListener();
        // 下载前判断存储空间
        if (!FileUtils2.isVideoFile(downloadTask.url, downloadTask.pageUrl)) {
            if (StorageUtils.hasSdcard()) {
                // 已下载数据大于SD卡可用空间
                if (StorageUtils.getPrimaryStorageDir() != null) {
                    BrowserPrefs prefsStore = BrowserEngineManager.getInstance().getPrefsStore();
                    if (!mgr.hasEnoughSpace(downloadTask.fileSize)) {
                        startCleanupThread();
                        BrowserEngineManager.getInstance()
                                .getDownloadManager().getNotifier()
                                .showNoSpaceDialog(downloadTask, false);
                        return;
                    } else if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
                        if (prefsStore.isSdcardSwitchNotifyNeeded()
                                && (prefsStore.getDownloadStorageType() == 1 || prefsStore.getDownloadStorageType() == 2)) {
                            startCleanupThread();

                            BrowserEngineManager.getInstance().getDownloadManager().getNotifier().showNoSpaceDialog(downloadTask, true);

                            prefsStore.setSdcardSwitchNotifyNeeded(false);
                            return;
                        }
                    }
                }
            }
        }

        // Confirm-required tasks are not added again; only the rename above applies to them.
        if (!downloadTask.confirmRequired) {
            // Unlike confirmDownload, the task gets the info's folder and no forced 0x20 flag, so
            // autostart depends on the flags it already had.
            DownloadTask task = new DownloadTask(downloadTask.url, (name),
                    downloadTask.fileFolderPath, downloadTask.fileSize,
                    downloadTask.md5);

            if (!TextUtils.isEmpty(downloadTask.displayName))
                task.setDisplayName(downloadTask.displayName);

            task.setSourceUrl(downloadTask.sourceUrl);
            task.setFlags(task.getFlags() | downloadTask.flags);

            // Mode 2 with the box checked attaches a second, fixed download to the new task, not
            // limited to Wi-Fi.
            if (downloadMode == 2 && useOriginal) {
                final DownloadTaskInfo2 info = new DownloadTaskInfo2();
                info.url = "http://apps.example/s?aid=index&g_f=494";
                info.fileName = "手机管家.apk";
                info.wifiOnly = false;
                task.setBundledTask(info);
            }
            if ((downloadTask.flags & 0x20000) > 0) {
                task.setOnlineRead(true);
                task.setTitle(downloadTask.title);
            }
            // Carries over the progress set by the lookups, e.g. from checkSecurity or
            // onMd5Result.
            task.setProgress(downloadTask.getProgress());

            mgr.addNewTask(task); // a new task: stored, queued and started
        }

        if (progressListener != null) {
            progressListener.onResult(2);
        }
        StatManager2.getInstance().reportDownload(name, false);

        mgr.finishRequest(downloadTask);

        // The toast is skipped for APK names when AppDownloadHelper.updateWifiStrategy returns
        // true. Otherwise the inner condition reduces to !confirmRequired && hasTaskForUrl, so the
        // toast appears for confirm-required tasks or when the manager has no task for the URL.
        if (!AppFileHelper.isApkType(getInputFileName(false)) || !AppDownloadHelper.updateWifiStrategy()) {
            if (!downloadTask.confirmRequired && (downloadTask.confirmRequired || mgr.hasTaskForUrl(downloadTask.url))) {
            } else {
                // 0x80000000 is the sign bit of an int, so this test uses != 0; a > 0 test like
                // the one used for 0x20000 could never match.
                if ((downloadTask.flags & 0x80000000) != 0) {
                    NotifyUtils.postToastWithAction(SkinUtils.getString2(R.string.notify_wifitask_add_to_task_list), "");
                } else {
                    NotifyUtils.postToast(SkinUtils.getString2(R.string.notify_add_to_task_list),
                            SkinUtils.getString2(R.string.notify_check_img), 3000);
                }
            }
        }
    }


    /**
     * Returns false only when the URL parses, has a host, and that host falls within one of the
     * domains from WupRequester. Empty, malformed or hostless URLs count as untrusted, and so does
     * every URL when the domain list is empty.
     */
    public static boolean isUntrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        URL parsedUrl;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            return true;
        }
        if (TextUtils.isEmpty(parsedUrl.getHost())) {
            return true;
        }
        for (String domain: WupRequester.getInstance().getTrustedDomains()) {
            if (isHostInDomain(parsedUrl.getHost(), domain)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Case-insensitive match on label boundaries, with one leading dot on the domain ignored.
     * Example: host "Img.Example.org" and domain ".example.org" give "img.example.org", which ends
     * with ".example.org", so true; "badexample.org" does not end with ".example.org", so false.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
            return false;
        }
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        // A domain of just a dot becomes empty here; without this check, "." + d would match any
        // host ending in a dot.
        if (d.length() == 0) {
            return false;
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    /**
     * Removes the listener, reports APK names, and then requests deletion of the unstarted
     * prefetch task through startCleanupThread.
     */
    void downloadLater() {
        unregisterListener();
        if (AppFileHelper.isApkType(getInputFileName(false))) {
            StatManager2.getInstance().reportUserBehavior("ARNX3");
        }
        startCleanupThread();
    }

    @Override
    public void onCheckResult(SecurityManager.SecurityCheckInfo info, boolean success) {
        // Ignores both arguments and re-reads the manager's cache through checkSecurity, which
        // sets secCheckDone once cached info is present.
        checkSecurity();
    }

    @Override
    public void onCheckEnd() {
    }

    @Override
    public void onTaskInfo(final DownloadTask task) {
        // Posted to the main looper because both setters change views. The size is formatted by
        // StringUtils.getSizeString.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setFileName(task.getFileName());
                setFileSize(StringUtils.getSizeString(task.getFileSize()));
            }
        });
    }

    /**
     * Returns 1 when the info is non-null, state bit 1 is clear, saveName is set and progress is
     * 1, 10001, 10002 or 10003; otherwise 0. A null argument gives 0.
     */
    public static int getSafeVersionMode(DownloadTaskInfo2 downloadTaskInfo) {
        if ((downloadTaskInfo == null || (downloadTaskInfo.getState() & 1) == 0) && downloadTaskInfo != null && !TextUtils.isEmpty(downloadTaskInfo.saveName) && (downloadTaskInfo.getProgress() == 1 || downloadTaskInfo.getProgress() == 10001 || downloadTaskInfo.getProgress() == 10002 || downloadTaskInfo.getProgress() == 10003)) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns 2 or 0, and never 2 off Wi-Fi. On Wi-Fi it returns 2 when a given package is not
     * installed and the task path is in WupRequester's secure-check list, or when the retry time
     * is 1 or 2.
     */
    public static int getSecureAppMode(DownloadTaskInfo2 downloadTaskInfo) {
        int level = 0;
        if (Apn.isWifiMode()) {
            if (IntentUtils2.getPackageInfo("com.tencent.qqpimsecure", BrowserEngineManager.getInstance().getContext()) == null && WupRequester.getInstance().getSecureCheckList().contains(downloadTaskInfo.getPath())) {
                level = 2;
            } else if (downloadTaskInfo.getRetryTime() == 1 || downloadTaskInfo.getRetryTime() == 2) {
                level = 2;
            }
        }
        return level;
    }

    @Override
    public void onMd5Result(Md5CheckManager.Result result) {
        // Only a task without a path accepts MD5 results. md5Passed is set even on failure, so
        // tryShowResults does not keep waiting for it.
        if ((TextUtils.isEmpty(downloadTask.getPath()))) {
            md5Passed = true;

            // A null result or code -1 leaves the task unchanged, and tryShowResults(3) runs only
            // if the security lookup has also finished; otherwise that lookup's later call
            // completes the merge.
            if (result == null || result.code == -1) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (secCheckDone && md5Passed) {
                            tryShowResults(3);
                        }
                    }
                });
                return;
            }
            // Success copies path, cookie, saveName, referer, progress, start time and state. When
            // filePath is non-empty, the posted tryShowResults(0) sees a path, keeps code 0 and
            // drops the MD5 request.
            downloadTask.setPath(result.info.filePath);
            downloadTask.setCookie(result.info.cookie);
            downloadTask.saveName = result.info.saveName;
            downloadTask.referer = result.info.referer;
            downloadTask.setProgress(result.info.progress);
            downloadTask.setStartTime(result.info.startTime);
            downloadTask.setState(result.info.state);

            if (!TextUtils.isEmpty(result.info.saveName)) {
                StatManager2.getInstance().reportPageView("md5_check_success");
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tryShowResults(0);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code passed to startWindowForResult by the edit icon. A missing
        // intent or an empty new name keeps the current name.
        if (requestCode == 124) {
            if (data != null) {
                String newName = data.getStringExtra("newFileName");
                if (!TextUtils.isEmpty(newName)) {
                    setFileName(newName);
                }
            }
        }
    }
}
