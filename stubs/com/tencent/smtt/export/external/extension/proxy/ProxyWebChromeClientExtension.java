// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.extension.proxy;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/** A chrome extension that does the default for every call; clients override what they handle. */
public class ProxyWebChromeClientExtension implements IX5WebChromeClientExtension {
    @Override
    public void onHitTestResultFinished(IX5WebViewExtension view, IX5WebViewBase.HitTestResult result) {
    }

    @Override
    public void onHitTestResultForPluginFinished(IX5WebViewExtension view,
            IX5WebViewBase.HitTestResult result, Bundle data) {
    }

    @Override
    public void h5videoRequestFullScreen(String videoUrl) {
    }

    @Override
    public void h5videoExitFullScreen(String videoUrl) {
    }

    @Override
    public void addFlashView(View view, ViewGroup.LayoutParams layoutParams) {
    }

    @Override
    public void acquireWakeLock() {
    }

    @Override
    public void releaseWakeLock() {
    }

    @Override
    public Context getApplicationContex() {
        return null;
    }

    /** Keeps no password: the form goes on at once. */
    @Override
    public boolean onSavePassword(String url, String username, String password, boolean replace,
            Message resumeMsg) {
        return false;
    }

    /** Picks no file. */
    @Override
    public void openFileChooser(ValueCallback<Uri[]> callback, String acceptType, String capture) {
        callback.onReceiveValue(null);
    }
}
