// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.extension.interfaces;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/** The browser's own chrome callbacks: long-press results, video full screen, plug-in views. */
public interface IX5WebChromeClientExtension {
    void onHitTestResultFinished(IX5WebViewExtension view, IX5WebViewBase.HitTestResult result);

    void onHitTestResultForPluginFinished(IX5WebViewExtension view,
            IX5WebViewBase.HitTestResult result, Bundle data);

    void h5videoRequestFullScreen(String videoUrl);

    void h5videoExitFullScreen(String videoUrl);

    void addFlashView(View view, ViewGroup.LayoutParams layoutParams);

    void acquireWakeLock();

    void releaseWakeLock();

    Context getApplicationContex();

    /**
     * Asks whether to keep a password a form sent. Returns true when the client will answer
     * through IX5WebView.sendRememberMsg / sendResumeMsg with resumeMsg.
     */
    boolean onSavePassword(String url, String username, String password, boolean replace,
            Message resumeMsg);

    void openFileChooser(ValueCallback<Uri[]> callback, String acceptType, String capture);
}
