/*
 * Supplies default handling for web view chrome events. Quota requests are granted from the
 * supplied numbers, and JavaScript alert, confirm and prompt go to JsDialogHelper. Geolocation
 * requests get an OK/Cancel dialog on the current activity, and the remaining hooks do nothing or
 * return false, null or true. No state is kept between calls.
 */
package com.tencent.mtt.base.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.browser.x5.x5webview.FileChooserHelper;
import com.tencent.mtt.intl.R;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.QuotaUpdater;

public class WebChromeClientBase {

    /**
     * Grants exactly the estimated size; for example, a current quota of 5 MB with an estimate of
     * 8 MB becomes an 8 MB quota, and totalUsedQuota plays no part.
     */
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
            long estimatedSize, long totalUsedQuota, QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(estimatedSize);

    }

    public Bitmap getDefaultVideoPoster() {

        return null;

    }

    public void onShowFileChooser(ValueCallback<String[]> valueCallback) {

    }

    public boolean onConsoleMessage(ConsoleMessage console) {
        return false;
    }

    /**
     * Returning false means no new window is created for the request here.
     */
    public boolean onCreateWindow(QBWebView view, boolean isDialog, boolean isUserGesture,
            Message resultMsg) {
        return false;
    }

    public void onWindowClosed() {

    }

    /**
     * Every path ends in one invoke: with no activity the request is denied at once, OK allows it,
     * and Cancel or cancelling the dialog denies it; the third argument is false on every path.
     */
    public void onGeolocationPermissionsShowPrompt(final String origin,
            final GeolocationPermissionsCallback callback) {
        QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.invoke(origin, false, false);
            return;
        }

        new AlertDialog.Builder(activity)
                .setMessage(origin)
                .setPositiveButton(ResourceUtils.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(ResourceUtils.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                                dialog.dismiss();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Without this the origin would get no answer when the dialog is cancelled
                        // rather than clicked.
                        callback.invoke(origin, false, false);
                    }
                }).create().show();

    }

    public void onCloseFullScreen() {

    }

    /**
     * The dialog is built from the web view's own context.
     */
    public boolean onJsAlert(QBWebView view, String url, String message, JsResult result) {
        return JsDialogHelper.showAlert(view.getContext(), url, message, result);

    }

    public boolean onJsConfirm(QBWebView view, String url, String message, JsResult result) {
        return JsDialogHelper.showConfirm(view.getContext(), url, message, result);
    }

    /**
     * The web view is passed twice: once for its context, and once so that "mtt:" prompts can
     * reach its JS API bridge.
     */
    public boolean onJsPrompt(QBWebView view, String url, String message, String defaultValue,
            JsPromptResult result) {

        return JsDialogHelper.handleJsPrompt(view.getContext(), view, url, message, defaultValue,
                result);
    }

    /**
     * Returning false leaves the before-unload dialog unhandled here.
     */
    public boolean onJsBeforeUnload(QBWebView view, String url, String message, JsResult result) {

        return false;
    }

    public boolean shouldShowProgress() {
        return true;
    }

    public void onProgressChanged(QBWebView view, int newProgress) {

    }

    /**
     * Keeps the current quota rather than granting requiredStorage; for example, requiredStorage
     * 10 MB with quota 5 MB stays at 5 MB.
     */
    public void onExceededAppCacheQuota(long requiredStorage, long quota, QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(quota);

    }

    public void onReceivedIcon(QBWebView view, Bitmap icon) {

    }

    public void onReceivedTouchIconUrl(QBWebView view, String url, boolean precomposed) {

    }

    public void onReceivedTitle(QBWebView view, String title) {

    }

    public void onWebViewAttached(QBWebView view) {

    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {

    }

    public void onShowCustomViewWithOrientation(View view, int orientation, IX5WebChromeClient.CustomViewCallback callback) {

    }

    public void onDestroyWebView(QBWebView view) {
        
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

    /**
     * mediaOnly is ignored; the helper always gets the engine manager's context and false as its
     * last flag.
     */
    public void openFileChooser(final ValueCallback<Uri[]> callback, String acceptType, String capture, boolean mediaOnly) {
        FileChooserHelper.openFileChooser(com.tencent.mtt.browser.engine.BrowserEngineManager.getInstance().getContext(), callback, acceptType, capture, false);

    }

}
