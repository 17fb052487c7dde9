/*
 * Shows a page load's two questions as alert dialogs over FunctionWindowManager's current
 * activity. The wrappers forward straight to the engine's SslErrorHandler and SslError. In each
 * dialog, OK, Cancel and a cancel by back key or outside tap each give the page exactly one
 * answer. OK means proceed or resend, and everything else means refuse. With no activity, the
 * refusal is given at once and no dialog is built.
 */
package com.tencent.mtt.browser.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.intl.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

/**
 * The dialogs a web page's load can ask for: go on despite a certificate error, and send form
 * data again.
 */
public class WebDialogHelper {

    /** The page's answer to a certificate error. */
    public static class SslHandlerWrapper {
        private final SslErrorHandler handler;

        public SslHandlerWrapper(SslErrorHandler handler) {
            this.handler = handler;
        }

        public void proceed() {
            handler.proceed();
        }

        public void cancel() {
            handler.cancel();
        }
    }

    /** The certificate error of a page load. */
    public static class SslErrorWrapper {
        private final SslError error;

        public SslErrorWrapper(SslError error) {
            this.error = error;
        }

        public int getPrimaryError() {
            return error.getPrimaryError();
        }
    }

    /** Asks whether to load the page despite the certificate error; without an activity it is cancelled. */
    public static void showSslErrorDialog(WebPageContainer page, final SslHandlerWrapper handler, SslErrorWrapper error) {
        // An AlertDialog needs an activity; without one the load is refused here, so the handler
        // still gets an answer.
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity == null) {
            handler.cancel();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ssl_error_title)
                .setMessage(activity.getString(R.string.ssl_error_message) + " (" + error.getPrimaryError() + ")")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.cancel();
                    }
                })
                .show();
    }

    /** Asks whether to send the form data again; the answer's message goes back to the page. */
    public static void showFormResubmissionDialog(final Message dontResend, final Message resend) {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        // No activity to show the question, so the form is not sent again and the page still gets
        // its reply message.
        if (activity == null) {
            dontResend.sendToTarget();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.form_resubmission_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resend.sendToTarget();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dontResend.sendToTarget();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dontResend.sendToTarget();
                    }
                })
                .show();
    }
}
