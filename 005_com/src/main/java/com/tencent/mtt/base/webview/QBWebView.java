/*
 * Puts one web engine behind a single view. The constructor picks an X5 web view when the X5 core
 * engine offers a wizard, else a system WebView, and fills the frame with it. From then on exactly
 * one of the two fields is set, and each load, stop, URL and title call goes to that one.
 * setWebViewClient adapts each engine's callbacks to one QBWebViewClient, which always gets this
 * wrapper as its view. The view also finds its hosting activity to toggle full screen, and it
 * carries a per-instance token and an optional bridge holder.
 */
package com.tencent.mtt.base.webview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.x5.engine.X5CoreEngine;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;
import com.tencent.smtt.export.internal.SystemX5WebView;
import com.tencent.smtt.export.internal.WebViewWizard;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.UUID;

/**
 * A web view for the browser's own small pages (sign-in dialogs, agreements). It holds an X5 web
 * view when the core is loaded, else a system WebView, and gives both the same QBWebViewClient.
 */
public class QBWebView extends FrameLayout {

    /** Runs a page's native call: module and method with their arguments, and the page's message. */
    public interface JsApiBridge {
        String nativeExec(String module, String method, String arguments, String message);
    }

    /** What a page's "mtt:" prompts are answered through. */
    public static class WebViewBridgeHolder {
        private final JsApiBridge jsApiBridge;

        public WebViewBridgeHolder(JsApiBridge jsApiBridge) {
            this.jsApiBridge = jsApiBridge;
        }

        public JsApiBridge getJsApiBridge() {
            return jsApiBridge;
        }
    }

    /**
     * Set only on the X5 path; null means sysWebView is in use.
     */
    private IX5WebView x5WebView;
    private WebView sysWebView;
    /**
     * Typed as Object, but only setBridgeHolder writes it, always with a WebViewBridgeHolder or
     * null.
     */
    private Object bridgeHolder;
    /** Ties downloads started here to this view. */
    private final String token = UUID.randomUUID().toString();

    public QBWebView(Context context) {
        super(context);
        X5CoreEngine engine = X5CoreEngine.getInstance();
        WebViewWizard wizard = engine != null ? engine.getWizard() : null;
        // With no engine or no wizard, the system WebView is used instead.
        if (wizard != null) {
            x5WebView = wizard.createWebview(context);
            // The X5 view gets a fresh QBWebViewClientHandler as its client extension; the system
            // branch has none.
            x5WebView.setWebViewClientExtension(new QBWebViewClientHandler());
            addView(x5WebView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            sysWebView = new WebView(context);
            // JavaScript is switched on here for the system view, while the X5 branch keeps the
            // settings the wizard gave it.
            sysWebView.getSettings().setJavaScriptEnabled(true);
            addView(sysWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isX5WebView() {
        return x5WebView != null;
    }

    /** The X5 web view, or null when this wraps a system WebView. */
    public IX5WebView getX5WebView() {
        return x5WebView;
    }

    public IX5WebViewClientExtension getWebViewClientExtension() {
        return x5WebView != null ? x5WebView.getWebViewClientExtension() : null;
    }

    /** The X5 settings, or null when this wraps a system WebView. */
    public IX5WebSettingsExtension getSettingsExtension() {
        return x5WebView != null ? x5WebView.getSettingsExtension() : null;
    }

    /**
     * Engine callbacks are translated and reach client with QBWebView.this as the view, so client
     * code does not see which engine is underneath. client must not be null, since each callback
     * calls it without a check.
     */
    public void setWebViewClient(final QBWebViewClient client) {
        if (x5WebView != null) {
            x5WebView.setWebViewClient(new X5ProxyWebViewClient(X5CoreEngine.getInstance().getWizard()) {
                @Override
                public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
                    return client.shouldOverrideUrlLoading(QBWebView.this, url);
                }

                @Override
                public void onPageStarted(IX5WebViewBase view, int loadType, int backForwardLoadType,
                        String url, Bitmap favicon) {
                    client.onPageStarted(QBWebView.this, url, favicon);
                }

                @Override
                public void onPageFinished(IX5WebViewBase view, int loadType, int backForwardLoadType,
                        String url) {
                    client.onPageFinished(QBWebView.this, url);
                }

                @Override
                public void onReceivedError(IX5WebViewBase view, int errorCode, String description,
                        String failingUrl) {
                    client.onReceivedError(QBWebView.this, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedSslError(IX5WebViewBase view, SslErrorHandler handler, SslError error) {
                    client.onSslError(QBWebView.this, handler, error);
                }
            });
        } else {
            sysWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The request's Uri is turned into a string, so both engines hand the client
                    // the URL in the same form.
                    return client.shouldOverrideUrlLoading(QBWebView.this, request.getUrl().toString());
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    client.onPageStarted(QBWebView.this, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    client.onPageFinished(QBWebView.this, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Only main-frame failures reach the client; errors of sub-resources such as
                    // images or scripts are dropped here.
                    if (request.isForMainFrame()) {
                        client.onReceivedError(QBWebView.this, error.getErrorCode(),
                                String.valueOf(error.getDescription()), request.getUrl().toString());
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, final android.webkit.SslErrorHandler handler,
                        final android.net.http.SslError error) {
                    // The system handler and error are wrapped into the X5 types, so one
                    // onSslError signature serves both engines and the default cancel works on
                    // either.
                    client.onSslError(QBWebView.this, SystemX5WebView.wrap(handler), SystemX5WebView.wrap(error));
                }
            });
        }
    }

    /**
     * Like stopLoading, getUrl and getTitle, this goes to whichever engine the constructor chose.
     */
    public void loadUrl(String url) {
        if (x5WebView != null) {
            x5WebView.loadUrl(url);
        } else {
            sysWebView.loadUrl(url);
        }
    }

    public void stopLoading() {
        if (x5WebView != null) {
            x5WebView.stopLoading();
        } else {
            sysWebView.stopLoading();
        }
    }

    public String getUrl() {
        return x5WebView != null ? x5WebView.getUrl() : sysWebView.getUrl();
    }

    public String getTitle() {
        return x5WebView != null ? x5WebView.getTitle() : sysWebView.getTitle();
    }

    /**
     * Hides the status bar of the activity showing this view; reason says who asks (1: a video).
     */
    public void requestFullScreen(byte reason) {
        // Nothing happens when the view is in no activity, for example when it was built with the
        // application context.
        Activity activity = findActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Clears the window flag that requestFullScreen adds, so the status bar comes back even if
     * some other part of the app set full screen.
     */
    public void exitFullScreen(byte reason) {
        Activity activity = findActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private Activity findActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers, such as a theme wrapper around an activity, until it
        // meets an Activity; a chain that ends in a plain context gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public int getHash() {
        return hashCode();
    }

    /**
     * A random UUID made at construction, which stays the same for the life of this view.
     */
    public String getToken() {
        return token;
    }

    /** A WebViewBridgeHolder, or null when pages get no native calls. */
    public Object getBridgeHolder() {
        return bridgeHolder;
    }

    public void setBridgeHolder(WebViewBridgeHolder holder) {
        this.bridgeHolder = holder;
    }
}
