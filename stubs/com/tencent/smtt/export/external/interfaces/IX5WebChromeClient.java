// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told of a page's title, progress, dialogs and full-screen views. Each call does by default what
 * a web view does with no chrome client; a client overrides what it handles.
 */
public interface IX5WebChromeClient {
    /** Called by the client when a full-screen view it was shown should close. */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }

    default void onProgressChanged(IX5WebViewBase view, int newProgress) {
    }

    default void onReceivedTitle(IX5WebViewBase view, String title) {
    }

    default void onReceivedIcon(IX5WebViewBase view, Bitmap icon) {
    }

    /** Returns true when the client shows the dialog and answers result. */
    default boolean onJsAlert(IX5WebViewBase view, String url, String message, JsResult result) {
        return false;
    }

    default boolean onJsConfirm(IX5WebViewBase view, String url, String message, JsResult result) {
        return false;
    }

    default boolean onJsPrompt(IX5WebViewBase view, String url, String message, String defaultValue,
            JsPromptResult result) {
        return false;
    }

    default boolean onJsBeforeUnload(IX5WebViewBase view, String url, String message, JsResult result) {
        return false;
    }

    default boolean onConsoleMessage(ConsoleMessage message) {
        return false;
    }

    /** Refuses unless overridden. */
    default void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        callback.invoke(origin, false, false);
    }

    /** Closes the view at once unless overridden. */
    default void onShowCustomView(View view, CustomViewCallback callback) {
        callback.onCustomViewHidden();
    }

    /** As above, asking for a screen orientation (ActivityInfo.SCREEN_ORIENTATION_*). */
    default void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    default void onHideCustomView() {
    }

    default void onCloseWindow(IX5WebViewBase window) {
    }

    default Bitmap getDefaultVideoPoster() {
        return null;
    }
}
