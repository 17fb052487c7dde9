/*
 * Shows JavaScript alert, confirm and prompt dialogs for web pages and answers the page's JsResult
 * or JsPromptResult from the user's choice. Each dialog is built the same way: a DialogBuilder
 * gets a title from getDialogTitle and OK/Cancel buttons, then creates a ConfigurableAlertDialog
 * that holds the message and, for prompts, an input field. handleJsPrompt first sends prompts
 * whose default value starts with "mtt:" to the web view's native JS API bridge, and shows no
 * dialog for them. Every public method returns true, telling the caller the result object is
 * answered here.
 */
package com.tencent.mtt.base.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.URLUtil;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.ui.base.DialogInputView;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.intl.R;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class JsDialogHelper {

    /**
     * The page waits until result is answered; both the dismiss listener and a click on view id
     * 100 confirm, so an alert can only end in confirm.
     */
    public static boolean showAlert(Context context, String url, String message, final JsResult result) {
        final DialogBuilder builder = new DialogBuilder();
        String title = getDialogTitle(context, url);
        builder.setTitle(title);
        builder.setPositiveButton(ResourceUtils.getString(R.string.ok), 1);

        final ConfigurableAlertDialog dialogHolder;

        // An Activity context is passed to create; any other context uses the builder's
        // no-argument create instead.
        if (context instanceof Activity) {
            dialogHolder = builder.create(context);
        } else {
            dialogHolder = builder.create();
        }

        // A null message just leaves out the text line; the title and button still appear.
        if (message != null) {
            dialogHolder.addTextLine(message);
        }

        dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                result.confirm();
            }
        });

        dialogHolder.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case 100:
                        result.confirm();
                        dialogHolder.dismiss();
                        break;
                }
            }
        });

        // Not cancelable, so the alert ends only through the button or another dismissal, and both
        // reach the dismiss listener.
        dialogHolder.setCancelable(false);
        dialogHolder.show();

        return true;

    }

    public static boolean showConfirm(Context context, String url, String message, final JsResult result) {
        final DialogBuilder builder = new DialogBuilder();
        String title = getDialogTitle(context, url);
        builder.setTitle(title);
        builder.setPositiveButton(ResourceUtils.getString(R.string.ok), 1);
        builder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);

        final ConfigurableAlertDialog dialogHolder;
        if (context instanceof Activity) {
            dialogHolder = builder.create(context);
        } else {
            dialogHolder = builder.create();

        }

        if (message != null) {
            dialogHolder.addTextLine(message);
        }

        // View id 101 cancels and 100 confirms; a click on any other id leaves the result
        // unanswered and the dialog open.
        dialogHolder.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case 101:
                        result.cancel();
                        dialogHolder.dismiss();
                        break;
                    case 100:
                        result.confirm();
                        dialogHolder.dismiss();
                        break;
                }
            }
        });
        // Cancelling the dialog without pressing a button still answers the page with cancel, so
        // the script is not left waiting on a dialog that is gone.
        dialogHolder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
                dialogHolder.dismiss();
            }
        });
        dialogHolder.setCancelable(true);

        dialogHolder.show();

        return true;

    }

    public static boolean showPrompt(Context context, WebView view, String url, String message,
            String defaultValue, final JsPromptResult result) {

        final DialogBuilder builder = new DialogBuilder();

        String title = getDialogTitle(context, url);
        builder.setTitle(title);
        builder.setPositiveButton(ResourceUtils.getString(R.string.ok), 1);
        builder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);

        final ConfigurableAlertDialog dialogHolder;

        if (context instanceof Activity) {
            dialogHolder = builder.create(context);
        } else {
            dialogHolder = builder.create();

        }

        if (message != null) {
            dialogHolder.addTextLine(message);
        }

        // The field starts with defaultValue; on view id 100 its current text, not the default,
        // goes back to the page.
        final DialogInputView inputView = dialogHolder.addInputView(defaultValue);

        dialogHolder.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case 101:
                        result.cancel();
                        dialogHolder.dismiss();
                        break;
                    case 100:
                        result.confirm(inputView.getInputText());
                        dialogHolder.dismiss();
                        break;
                }
            }
        });
        dialogHolder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
                dialogHolder.dismiss();
            }
        });
        dialogHolder.setCancelable(true);

        dialogHolder.show();

        return true;
    }

    /**
     * Behaves like showPrompt unless defaultValue starts with "mtt:"; then no dialog is shown and
     * the page receives the bridge's return string at once through confirm.
     */
    public static boolean handleJsPrompt(Context context, QBWebView view, String url, String message,
            String defaultValue, final JsPromptResult result) {

        // "mtt:" prompts carry a JSON array [module, method, arguments] for a native call
        if (defaultValue != null && defaultValue.startsWith("mtt:")) {
            // Stays empty when the JSON cannot be parsed, so a malformed call still confirms, with
            // "".
            String ret = "";

            try {
                // Example: defaultValue mtt:["m","f","{}"] parses after the four-character prefix
                // to module "m", method "f" and arguments "{}"; a missing third element makes
                // optString give "".
                JSONArray array = new JSONArray(defaultValue.substring(4));
                String module = array.getString(0);
                String method = array.getString(1);

                // Without a bridge holder the prompt is cancelled and the method returns before
                // the confirm below, so the result is answered only once.
                if (view.getBridgeHolder() == null) {
                    result.cancel();
                    return true;
                }
                QBWebView.WebViewBridgeHolder holder = (QBWebView.WebViewBridgeHolder)view.getBridgeHolder();

                String arguments = array.optString(2);
                // The prompt's message goes to nativeExec as its fourth argument, next to the
                // parsed arguments.
                ret = holder.getJsApiBridge().nativeExec(module, method, arguments, message);
            } catch (JSONException e) {
            }

            result.confirm(ret);
        } else {

            // Ordinary prompts get the same dialog and listeners as showPrompt.
            final DialogBuilder builder = new DialogBuilder();

            String title = getDialogTitle(context, url);
            builder.setTitle(title);
            builder.setPositiveButton(ResourceUtils.getString(R.string.ok), 1);
            builder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);

            final ConfigurableAlertDialog dialogHolder;

            if (context instanceof Activity) {
                dialogHolder = builder.create(context);
            } else {
                dialogHolder = builder.create();

            }

            if (message != null) {
                dialogHolder.addTextLine(message);
            }

            final DialogInputView inputView = dialogHolder.addInputView(defaultValue);

            dialogHolder.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case 101:
                            result.cancel();
                            dialogHolder.dismiss();
                            break;
                        case 100:
                            result.confirm(inputView.getInputText());
                            dialogHolder.dismiss();
                            break;
                    }
                }
            });
            dialogHolder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                    dialogHolder.dismiss();
                }
            });
            dialogHolder.setCancelable(true);

            dialogHolder.show();
        }

        return true;
    }

    private static String getDialogTitle(Context context, String url) {
        if (URLUtil.isDataUrl(url)) {
            return context.getString(R.string.x5_js_dialog_title_default);
        } else {
            try {
                URL urlObj = new URL(url);
                if (!"file".equalsIgnoreCase(urlObj.getProtocol())) {
                    return context.getString(R.string.x5_js_dialog_title, urlObj.getProtocol()
                            + "://" + urlObj.getHost());
                } else {
                    return context.getString(R.string.x5_js_dialog_title_default);
                }
            } catch (MalformedURLException ex) {
            }
        }
        // A url that java.net.URL cannot parse falls through to here and is itself used as the
        // title.
        return url;
    }
}
