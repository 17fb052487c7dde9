/*
 * Builds and shows the browser's upgrade dialogs: the upgrade offer, a download progress dialog, a
 * short notice, a version detail dialog, and error and forced-install prompts, and it hands a
 * downloaded APK to the system installer. For the offer, showUpgrade stores the response, listener
 * and install flag in fields, then either shows the dialog at once or first downloads the header
 * image as a background task. IconLoadListener then posts message 100 or 101 to a main-looper
 * handler, which calls showUpgradeDialog with those stored fields. The stored response also acts
 * as a "showing" guard: the dialog's dismiss listener clears it, and showUpgrade drops any call
 * made while it is set. The prompts that take an UpdateManager read its clickPending flag to
 * choose between a quit-the-app path and a plain acknowledgement.
 */
package com.tencent.mtt.browser.update.upgrade;

import MTT.UpgradeRsp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.task.UrlTask;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.LoadingDialog;
import com.tencent.mtt.base.ui.dialog.manager.DialogManager;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.update.UpdateManager;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableOverlayLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.qimage.cache.CachedImage;
import com.tencent.qimage.cache.ImageCache;

import java.io.File;
import java.util.regex.Pattern;

public class UpgradeDialogs {
    /**
     * Created on the first showUpgradeDialog call and reused after that. Later calls clear its
     * body views and refill them, so the title and button texts stay those set when it was built.
     */
    ConfigurableAlertDialog upgradeDialog;
    /**
     * Built anew on each showDownloadProgress call. dismissDownloadProgress closes only the most
     * recent one.
     */
    ConfigurableAlertDialog downloadDialog;
    ConfigurableAlertDialog waitDialog;


    /**
     * The progress bar and percent label of the current download dialog. updateProgress writes to
     * both and skips whichever is still null.
     */
    DrawableOverlayLayout progressView;
    StateTextView progressText;

    /**
     * Holds a value from showUpgrade until the upgrade dialog is dismissed. While it is set,
     * showUpgrade returns early. The handler reads it, together with clickListener and
     * installMode, once the image download ends.
     */
    UpgradeRsp upgradeRsp = null;
    boolean installMode;
    View.OnClickListener clickListener;

    /**
     * 回调安装Apk
     */
    public void installApk(File file) {
        // Does nothing for a null or missing file. The APK MIME type routes the intent to the
        // package installer. NEW_TASK lets the start succeed even when the context from
        // BrowserEngineManager is not an Activity.
        if (file != null && file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BrowserEngineManager.getInstance().getContext().startActivity(intent);
        }
    }

    public static View createCenteredView(String body, int fontSize) {
        StateTextView detail = new StateTextView(BrowserEngineManager.getInstance().getContext());

        // A height of 0 with weight 1 makes weighted siblings share the parent's height equally.
        // In showUpdateDetailDialog, the version line and the details each get half of the
        // fixed-height layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1);

        detail.setText(body);
        detail.setTextSize(fontSize);
        detail.setTextColor(SkinUtils.getColor(R.color.theme_dialog_text_normal));
        detail.setGravity(Gravity.CENTER);
        detail.setTextColor(SkinUtils.getColor(R.color.theme_dialog_text_normal));
        // Extra line spacing comes from a dimension resource and the multiplier is 1, so the
        // spacing is only added, never scaled.
        detail.setLineSpacing(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_text_area_text_line_space), 1);
        detail.setLayoutParams(lp);

        return detail;
    }


    public View createMessageView(String body, int fontSize, String highlightText) {
        StateTextView detail = new StateTextView(BrowserEngineManager.getInstance().getContext());

        // The same side margin is used by createWifiHintView, so message text and the Wi-Fi hint
        // line up.
        int hmargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.func_btn_margin_border);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = hmargin;
        lp.rightMargin = hmargin;
        // Each "\n" becomes "\r\n" before display. For example, "A\nB" becomes "A\r\nB".
        body = Pattern.compile("\n").matcher(body).replaceAll("\r\n");
        lp.gravity = Gravity.CENTER;
        detail.setLayoutParams(lp);
        detail.setTextSize(fontSize);

        detail.setTextColor(SkinUtils.getColor(R.color.theme_dialog_text_normal));
        detail.setText(body);
        // Marks the occurrences of highlightText in a separate colour. The caller derives that
        // text from the response through UpdateUrlHelper.
        detail.setHighlight(highlightText, R.color.qqmarket_list_item_app_size_patch);

        // A multiplier of 0.85 makes the lines tighter than the text's default spacing.
        detail.setLineSpacing(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_text_area_text_line_space), 0.85f);

        return detail;
    }

    public void showDownloadProgress(View.OnClickListener listener) {
        // Without a function window no dialog is built, and progressView and progressText keep
        // whatever they referenced before.
        if(BrowserEngineManager.getInstance().isFunctionWindowNull()) {
            return;
        }

        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setTitleRes(com.tencent.mtt.intl.R.string.downloading);
        dialogBuilder.addButton(com.tencent.mtt.intl.R.string.cancel, 1);
        dialogBuilder.setOnClickListener(listener);
        downloadDialog = dialogBuilder.create();

        // The label starts empty and is filled only by updateProgress. For example, 42 shows
        // "42%".
        progressText = downloadDialog.addTextLine("");
        progressView = downloadDialog.addProgressBar();

        // Not cancelable, so the back key cannot close it. Only the button listener or
        // dismissDownloadProgress can close it.
        downloadDialog.setCancelable(false);
        downloadDialog.show();

    }

    /**
     * Passes the value through unchanged, with no clamping. Calls made before
     * showDownloadProgress, or after it returned early, do nothing.
     */
    public void updateProgress(int progress) {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
        if (progressText != null) {
            progressText.setText(progress + "%");
        }
    }

    public void dismissDownloadProgress() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }

    LoadingDialog mLoadingDialog;

    public void showNoticeDialog(String content) {
        // LoadingDialog is built on the current activity, so both a function window and a current
        // activity are required; otherwise nothing is shown.
        if(!BrowserEngineManager.getInstance().isFunctionWindowNull()) {
            QbActivityBase mContext = FunctionWindowManager.getInstance().getCurrentActivity();
            if (mContext==null) {
                return;
            }
            mLoadingDialog = new LoadingDialog(mContext);
            mLoadingDialog.setLoadingIcon(null,content);

            // Cancelable, so the back key can close the notice. That also runs the dismiss
            // listener below.
            mLoadingDialog.setCancelable(true);
            StyledButton cancelBtn = new StyledButton(BrowserEngineManager.getInstance().getContext());
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mLoadingDialog!=null) {
                        mLoadingDialog.hide();
                        mLoadingDialog.dismiss();
                    }
                }
            });


            mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field only if it still refers to this dialog. That way, closing
                    // an older notice does not lose a newer one created later.
                    if(mLoadingDialog==dialog) {
                        mLoadingDialog=null;
                    }
                }
            });

            mLoadingDialog.show();

        }
    }

    public void hideNoticeDialog(){
        // Hides, then dismisses. The dismiss listener set in showNoticeDialog is what resets
        // mLoadingDialog.
        if(mLoadingDialog!=null){
            mLoadingDialog.hide();
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Replaces the icon and text of the open notice, then closes it one second later. If no notice
     * is open, nothing happens.
     */
    public void updateNoticeDialog(Drawable drawable,String content){
        if(mLoadingDialog!=null){
            mLoadingDialog.updateDialogHeight();
            mLoadingDialog.clearIcon();
            mLoadingDialog.setLoadingIcon(drawable, content);
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, such as the main thread. The runnable reads mLoadingDialog
            // when it runs, so it does nothing if the notice was already dismissed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingDialog!=null) {
                        mLoadingDialog.hide();
                        mLoadingDialog.dismiss();
                    }
                }
            },1000);
        }
    }

    /**
     * Entry point for the upgrade offer. It needs a function window and no offer already pending.
     * The fields are stored before any image work, because the asynchronous path reads them back
     * from the handler.
     */
    public void showUpgrade(UpgradeRsp rsp, View.OnClickListener listener, boolean install) {
        if(BrowserEngineManager.getInstance().isFunctionWindowNull()) {
            return;
        }

        // 正在显示
        if (upgradeRsp != null) {
            return;
        }

        upgradeRsp = rsp;
        clickListener = listener;
        installMode = install;

        // 没有图片
        if (TextUtils.isEmpty(rsp.t)) {
            showUpgradeDialog(rsp, listener, install, false);
        }
        else {
            // The image cache is keyed by the rsp.t string. A missing entry, a null bitmap or a
            // recycled bitmap all lead to a download.
            CachedImage cachedImage = BrowserEngineManager.getInstance().getImageCache().get(rsp.t);
            Bitmap bitmap;
            if (cachedImage != null) {
                bitmap = cachedImage.getBitmap();
            }
            else {
                bitmap = null;
            }
            if (bitmap == null || bitmap.isRecycled()) {
                // 加载icon
                IconLoadListener iconloader = new IconLoadListener(rsp.t);

                // The download goes through TaskManager. The dialog then appears from the handler:
                // with the header image if the bytes decoded, without it otherwise.
                UrlTask task = new UrlTask(rsp.t, iconloader);
                TaskManager.getInstance().schedule((BaseTask) task);
            }
            else {
                showUpgradeDialog(rsp, listener, install, true);
            }
        }
    }

    /**
     * Here autoup means header-image mode. It decides the dialog title, the shadow styling and
     * whether an image header is added.
     */
    protected void showUpgradeDialog(UpgradeRsp rsp, View.OnClickListener listener, boolean install, boolean autoup) {
        QbActivityBase curActivity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (curActivity == null) {
            return;
        }

        String title = rsp.c;
        String details = rsp.d;
        String changinglog = rsp.e;

        // UpdateUrlHelper.parse may rewrite the details. When it returns info, its content
        // replaces the details, and its wifiHint may be added further down.
        UpdateUrlHelper.UrlInfo urlInfo = UpdateUrlHelper.parse(details, rsp.a, rsp.l, rsp.f, true);
        if (urlInfo != null) {
            details = urlInfo.content;
        }

        // Nothing is shown when rsp.c is empty. Empty details and an empty rsp.e fall back to
        // string resources instead.
        if (StringUtils.isEmpty(title)) {
            return;
        }

        if (StringUtils.isEmpty(details)) {
            details = SkinUtils.getString2(com.tencent.mtt.intl.R.string.update_avaible);
        }

        if (StringUtils.isEmpty(changinglog)) {
            changinglog = SkinUtils.getString2(com.tencent.mtt.intl.R.string.prompt);
        }

        String dialogTitle;
        // In image mode the dialog title is empty and changinglog goes into the body as a title
        // view. Otherwise changinglog becomes the dialog title and is emptied. For example, autoup
        // false with rsp.e "X" gives the title "X" and no body title view.
        if (autoup)
        {
            dialogTitle = "";
        }
        else
        {
            dialogTitle = changinglog;
            changinglog = "";
        }

        if (upgradeDialog != null) {
            // The dialog is reused, so without this step body views would pile up across calls.
            upgradeDialog.getBodyLayout().removeAllViews();
        }

        // Button label choice: install mode uses "install now", rsp.a == 3 uses the incremental
        // download label, and anything else uses "download now". The label is applied only when
        // the dialog is first created.
        if (install)
        {
            if (upgradeDialog == null) {
                DialogBuilder dialogBuilder = new DialogBuilder();
                dialogBuilder.setTitle(dialogTitle);
                dialogBuilder.setPositiveText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_install_now));
                dialogBuilder.setNegativeText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_deal_next_time));
                upgradeDialog = dialogBuilder.create();
            }
        }
        else if (rsp.a == 3)
        {
            if (upgradeDialog == null) {
                DialogBuilder dialogBuilder = new DialogBuilder();
                dialogBuilder.setTitle(dialogTitle);
                dialogBuilder.setPositiveText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.download_incr_now));
                dialogBuilder.setNegativeText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_deal_next_time));
                upgradeDialog = dialogBuilder.create();
            }
        }
        else
        {
            if (upgradeDialog == null) {
                DialogBuilder dialogBuilder = new DialogBuilder();
                dialogBuilder.setTitle(dialogTitle);
                dialogBuilder.setPositiveText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.download_now));
                dialogBuilder.setNegativeText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_deal_next_time));
                upgradeDialog = dialogBuilder.create();
            }
        }

        upgradeDialog.setButtonTextSize(1, 0);

        if (autoup) {
            // 设置对话框阴影
            if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
                upgradeDialog.setContentBackground(null);
            }
            else {
                Drawable bg = SkinUtils.getDrawable(R.drawable.common_dialog_background_shadow);
                upgradeDialog.setContentBackground(bg);
            }
            upgradeDialog.setBodyBackgroundColor(SkinUtils.getColor(R.color.theme_dialog_bg_color));
            upgradeDialog.setButtonBarBackground(SkinUtils.getDrawable(R.drawable.dialog_btn_bg));

            // The cache is read again, because this may run after IconLoadListener stored the
            // downloaded bytes. If no usable bitmap is found, the header is skipped.
            CachedImage cachedImage = BrowserEngineManager.getInstance().getImageCache().get(rsp.t);
            Bitmap bitmap;
            if (cachedImage != null) {
                bitmap = cachedImage.getBitmap();
            }
            else {
                bitmap = null;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                DrawableHost imageView = new DrawableHost(BrowserEngineManager.getInstance().getContext());
                // The target width is 85% of the shorter screen side, minus the root padding. For
                // example, with a 1080x1920 screen and 24px padding on each side: 918 - 48 = 870.
                // A 600x300 image then gets a height of 870*300/600 = 435.
                int maxWidth = (int)( Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()) * 0.85) ;

                maxWidth = maxWidth - upgradeDialog.getRootLayout().getPaddingLeft() - upgradeDialog.getRootLayout().getPaddingRight();
                // 图片按宽度等比缩放
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        bitmap != null ? (int) (maxWidth * (float) bitmap.getHeight() / (float) bitmap.getWidth()) : 0);
                // Leaves a 1px gap between the image header and the body.
                lp.bottomMargin = 1;
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(bitmap);

                upgradeDialog.setHeaderView(imageView);
            }
        }

        // changinglog is emptied when autoup is false, so this title view can appear only in
        // header-image mode.
        if (!TextUtils.isEmpty(changinglog)) {
            View messageView = createTitleView(changinglog);
            upgradeDialog.addBodyView(messageView);
        }

        int fontSize = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.textsize_16);
        View detailsView = createMessageView(details, fontSize, UpdateUrlHelper.getHighlightText(rsp.l));
        upgradeDialog.addBodyView(detailsView);

        // The hint is shown only when parse produced a non-empty wifiHint and the device is
        // currently on Wi-Fi.
        if (urlInfo != null && !StringUtils.isEmpty(urlInfo.wifiHint) && Apn.isWifiMode()) {
            View wifiView = createWifiHintView(urlInfo.wifiHint);
            upgradeDialog.addBodyView(wifiView);
        }

        upgradeDialog.setClickListener(listener);
        // Clearing upgradeRsp on dismiss is what lets showUpgrade show an offer again.
        upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                upgradeRsp = null;
            }
        });
        DialogManager.getInstance().showDialog(upgradeDialog);
    }

    public void hideUpgradeDialog() {
        // Dismissing fires the listener set in showUpgradeDialog, which resets upgradeRsp.
        if (upgradeDialog != null) {
            upgradeDialog.hide();
            upgradeDialog.dismiss();
        }
    }

    /**
     * Builds a fresh, non-cancelable dialog on each call. The version from rsp.h sits above the
     * details. The negative button is labelled as quitting the app, and clicks go to the listener.
     */
    public void showUpdateDetailDialog(UpgradeRsp rsp, View.OnClickListener listener) {
        if(BrowserEngineManager.getInstance().isFunctionWindowNull()) {
            return;
        }


        String details = rsp.d;
        String version = rsp.h;

        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setTitle(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_dailog_title));
        dialogBuilder.setPositiveText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.download_now));
        dialogBuilder.setNegativeText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.quit_app));
        ConfigurableAlertDialog dialog =dialogBuilder.create();

        // Unlike showUpgradeDialog, parse gets empty strings and false here. Only its content and
        // wifiHint are used.
        UpdateUrlHelper.UrlInfo urlInfo = UpdateUrlHelper.parse(details, rsp.a, "", "", false);
        if (urlInfo != null) {
            details = urlInfo.content;
        }

        ThemeLinearLayout linearLayout = new ThemeLinearLayout(BrowserEngineManager.getInstance().getContext());
        // The container has a fixed height from a dimension resource, split by the weighted
        // children from createCenteredView. Only a left margin is set.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_content_height));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        lp.leftMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_line_left_margin);

        linearLayout.setLayoutParams(lp);

        View versionView = createCenteredView(version, SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.textsize_16));

        linearLayout.addView(versionView);

        String body = details;
        View messageView = createCenteredView(body, SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.textsize_16));
        linearLayout.addView(messageView);

        if (urlInfo != null && !StringUtils.isEmpty(urlInfo.wifiHint) && Apn.isWifiMode()) {
            View wifiView = createWifiHintView(urlInfo.wifiHint);
            linearLayout.addView(wifiView);
        }
        dialog.addBodyView(linearLayout);


        dialog.setClickListener(listener);
        // Combined with setCancelable(false), only the buttons routed to the listener can act on
        // this dialog.
        dialog.enableControl(false, false);
        dialog.setCancelable(false);
        DialogManager.getInstance().showDialog(dialog);
    }

    public void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    public View createWifiHintView(String msg) {
        // The view's height is fontSize, the same pixel value used as its text size, so the view
        // is one text line tall.
        int hmargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.func_btn_margin_border);
        int fontSize = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.textsize_13);
        StateTextView detail = new StateTextView(BrowserEngineManager.getInstance().getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                fontSize);
        lp.leftMargin = hmargin;
        lp.rightMargin = hmargin;
        detail.setLayoutParams(lp);
        detail.setTextSize(fontSize);
        detail.setTextColor(SkinUtils.getColor(R.color.setting_browser_update_dialog_wifi_text));
        detail.setText(msg);

        return detail;
    }

    public View createTitleView(String title) {
        // An 18-size text in the title colour, centred both inside the view and within the parent.
        int titleSize = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.textsize_18);

        StateTextView titleTextView = new StateTextView(BrowserEngineManager.getInstance().getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        titleTextView.setLayoutParams(lp);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(titleSize);
        titleTextView.setTextColor(SkinUtils.getColor(R.color.theme_dialog_title_text));
        titleTextView.setText(title);

        return titleTextView;
    }

    /**
     * Handles the header-image download started by showUpgrade. Its callbacks only post messages,
     * so the dialog is built on the main looper whatever thread the task reports from.
     */
    class IconLoadListener extends TaskListenerAdapter {
        final String url;

        public IconLoadListener(String url) {
            this.url = url;
        }

        @Override
        public void onTaskCompleted(BaseTask task) {
            // The URL is read back from the task, so the bytes are cached under the same key that
            // showUpgradeDialog looks up.
            if (task != null && task instanceof UrlTask) {
                UrlTask urlTask = (UrlTask) task;
                String url = urlTask.getUrl();
                byte[] bytes = urlTask.getResponseBody();

                boolean ok = false;
                // Decoding is only a validity check. The decoded bitmap is discarded and the raw
                // bytes are cached. With a null cache it still counts as success, and
                // showUpgradeDialog then finds no bitmap and skips the header.
                if (BitmapDecoder.decode(bytes) != null) {
                    ImageCache cache = BrowserEngineManager.getInstance().getImageCache();
                    if (cache != null) {
                        cache.put(url, bytes);
                    }
                    ok = true;
                }

                if (ok) {
                    handler.sendEmptyMessage(100);
                }
                else {
                    handler.sendEmptyMessage(101);
                }

                // The task is unregistered on both the success and failure paths, as in
                // onTaskFailed.
                TaskManager.getInstance().unregister(task);
            }
        }

        @Override
        public void onTaskFailed(BaseTask task) {
            handler.sendEmptyMessage(101);

            TaskManager.getInstance().unregister(task);
        }
    }

    /**
     * Message 100 shows the dialog in image mode. Any other value, including 101, shows it
     * text-only. Both use the fields saved by showUpgrade.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                showUpgradeDialog(upgradeRsp, clickListener, installMode, true);
            }
            else {
                showUpgradeDialog(upgradeRsp, clickListener, installMode, false);
            }
        }
    };

    /**
     * When manager.clickPending is set, the only button quits: it clears the flag and moves the
     * app to the background. Otherwise a plain OK prompt is shown.
     */
    public void showSdcardError(final UpdateManager manager){
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setTitleRes(com.tencent.mtt.intl.R.string.prompt);
        if(manager.clickPending){
            dialogBuilder.setMessageRes(com.tencent.mtt.intl.R.string.no_sdcard_force);
            dialogBuilder.addButton(com.tencent.mtt.intl.R.string.quit_app, 1);
            dialogBuilder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.clickPending=false;
                    BrowserEngineManager.getInstance().moveAppToBackground();
                }
            });
        }else{
            dialogBuilder.setMessageRes(com.tencent.mtt.intl.R.string.no_sdcard);
            dialogBuilder.setPositiveButton(com.tencent.mtt.intl.R.string.ok);
        }
        dialogBuilder.create().show();
    }

    /**
     * Confirm and cancel are told apart by view id, 100 for install and 101 for quit. Other ids do
     * nothing. The clicked view must be a StyledButton or the cast throws. The dialog cannot be
     * cancelled, so one of the buttons has to be pressed.
     */
    public void showForceInstallDialog(final UpdateManager manager){
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setMessageRes(com.tencent.mtt.intl.R.string.force_install);
        dialogBuilder.setTitle((String) null);
        dialogBuilder.setPositiveButton(com.tencent.mtt.intl.R.string.goon_install);
        dialogBuilder.setNegativeButton(com.tencent.mtt.intl.R.string.quit_app);
        dialogBuilder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StyledButton btn = (StyledButton)v;


                // installApk does nothing when manager.downloadedFile is null or missing.
                // clickPending is left unchanged on this path and cleared only by the quit button.
                if(btn.getId()==100){
                    //安装
                    installApk(manager.downloadedFile);
                }else if(btn.getId()==101){
                    manager.clickPending=false;
                    BrowserEngineManager.getInstance().moveAppToBackground();
                }
            }
        });
        ConfigurableAlertDialog alert = dialogBuilder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Both branches show the same message. clickPending decides whether the single button quits
     * the app and whether the dialog can be cancelled; without it, a cancelable OK prompt appears.
     */
    public void showDownloadError(final UpdateManager manager){
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setTitle((String) null);

        if(manager.clickPending){
            dialogBuilder.setMessageRes(com.tencent.mtt.intl.R.string.download_error);
            dialogBuilder.addButton(com.tencent.mtt.intl.R.string.quit_app, 1);
            dialogBuilder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.clickPending=false;
                    BrowserEngineManager.getInstance().moveAppToBackground();
                }
            });
        }else{
            dialogBuilder.setMessageRes(com.tencent.mtt.intl.R.string.download_error);
            dialogBuilder.addButton(com.tencent.mtt.intl.R.string.ok, 1);
        }

        ConfigurableAlertDialog alert = dialogBuilder.create();
        if(manager.clickPending){
            alert.setCancelable(false);
        }
        alert.show();
    }
}
