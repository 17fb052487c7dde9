/*
 * Adapts X5 engine extension callbacks to the browser's QBWebView. The constructor wires a context
 * menu into the web view's client extension. Later callbacks pass full-screen video, Flash views,
 * wake locks, password saving and file choosing on to the web view, BrowserEngineManager or
 * FileChooserHelper. The webView field is set once in the constructor and checked for null before
 * use in the forwarding methods.
 */
package com.tencent.mtt.base.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.x5.x5webview.FileChooserHelper;
import com.tencent.mtt.intl.R;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class QBChromeClientExtension extends ProxyWebChromeClientExtension {

    /**
     * The constructor dereferences it without a check, so wv must be non-null even though later
     * methods test for null.
     */
    QBWebView webView = null;

    public QBChromeClientExtension(QBWebView wv, int webviewId, ContextMenuCallback cb) {

        webView = wv;

        // Only X5 web views get the context menu, and it is handed over only when their client
        // extension is a QBWebViewClientHandler; otherwise the menu object is dropped.
        if (webView.isX5WebView()) {
            WebViewContextMenu menu = new WebViewContextMenu(wv, webviewId, cb);

            IX5WebViewClientExtension wcee = webView.getWebViewClientExtension();
            if (wcee != null && wcee instanceof QBWebViewClientHandler) {
                ((QBWebViewClientHandler)wcee).setContextMenu(menu);
            }

        }
    }

    @Override
    public void onHitTestResultForPluginFinished(IX5WebViewExtension thiz,
            IX5WebViewBase.HitTestResult hitTestResult, Bundle data) {

    }

    @Override
    public void onHitTestResultFinished(IX5WebViewExtension thiz, IX5WebViewBase.HitTestResult hitTestResult) {

    }

    /**
     * Both full-screen calls pass the same byte value, 1, to the web view.
     */
    @Override
    public void h5videoRequestFullScreen(String videoUrl) {
        if (webView != null) {
            webView.requestFullScreen((byte) 1);
        }
    }

    @Override
    public void h5videoExitFullScreen(String url) {
        if (webView != null) {
            webView.exitFullScreen((byte) 1);
        }
    }

    /**
     * The Flash view goes to the superclass and is also added as a child of the web view with the
     * given layout.
     */
    @Override
    public void addFlashView(View view, ViewGroup.LayoutParams layoutParams) {
        super.addFlashView(view, layoutParams);
        if (webView != null) {
            webView.addView(view, layoutParams);
        }
    }

    @Override
    public void acquireWakeLock() {
        super.acquireWakeLock();
        // This extension object is what the X5 controller receives, and releaseWakeLock hands the
        // same object back.
        BrowserEngineManager.getInstance().getX5Controller().acquire(this);
    }

    @Override
    public void releaseWakeLock() {
        BrowserEngineManager.getInstance().getX5Controller().release(this);
    }

    @Override
    public Context getApplicationContex() {
        return BrowserEngineManager.getInstance().getContext();
    }

    /**
     * Returns false without showing anything when there is no resume message, web view, X5 view or
     * current activity; otherwise returns true once the dialog is shown, and a button later
     * answers through resumeMsg.
     */
    @Override
    public boolean onSavePassword(final String url, final String username, final String password,
            final boolean replace, final Message resumeMsg) {

        if (resumeMsg == null || webView == null) {
            return false;
        }

        final IX5WebView ix5webview = webView.getX5WebView();
        if (ix5webview == null) {
            return false;
        }

        QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return false;
        }

        // The message depends on whether a stored password would be replaced, and the dialog
        // cannot be cancelled, so one of the two buttons answers resumeMsg.
        new AlertDialog.Builder(activity)
                .setMessage(
                        replace ? R.string.x5_save_replace_password_message
                                : R.string.x5_save_password_message)
                .setPositiveButton(R.string.x5_save_password_remember,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ix5webview
                                        .sendRememberMsg(url, username, password, resumeMsg);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.x5_save_password_notnow,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining a replacement resumes with the full credentials;
                                // declining a new save sends the remember message with a null
                                // password.
                                if (replace) {
                                    ix5webview.sendResumeMsg(url, username, password, resumeMsg);
                                } else {
                                    ix5webview.sendRememberMsg(url, username, null, resumeMsg);
                                }
                                dialog.dismiss();
                            }
                        }).setCancelable(false).create().show();
        return true;
    }

	@Override
	public void openFileChooser(final ValueCallback<Uri[]> callback, String acceptTypes, String capture) {
		 FileChooserHelper.openFileChooser(BrowserEngineManager.getInstance().getContext(), callback, acceptTypes, capture, true);
	}
    
}
