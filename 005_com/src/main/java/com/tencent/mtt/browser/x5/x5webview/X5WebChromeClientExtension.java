/*
 * Handles the web core's extended callbacks for one page through the X5WebChromeClient it is
 * given. A finished hit test is kept and opens that client's context menu. Video full screen adds
 * and removes one widget-manager flag. The wake lock is taken and given back through the shared
 * ScreenWakeLock, with this object as holder. The wakeLockHeld flag ties acquire and release
 * together, so reset can be called at any point in a page's life.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.x5.ScreenWakeLock;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/**
 * The browser's extra chrome callbacks for the X5 core: hit tests, H5 video full screen, the
 * screen wake lock while a video plays, and file choosing. reset drops what a page left behind.
 */
public class X5WebChromeClientExtension implements IX5WebChromeClientExtension {
    private final X5WebChromeClient client;
    private IX5WebViewBase.HitTestResult lastHitTest;
    /**
     * True from acquireWakeLock until the next releaseWakeLock; it keeps this object from
     * releasing a lock it does not hold.
     */
    private boolean wakeLockHeld;

    public X5WebChromeClientExtension(X5WebChromeClient client) {
        this.client = client;
    }

    /** The page stopped: its hit test and its wake lock go. */
    public void reset() {
        lastHitTest = null;
        releaseWakeLock();
    }

    @Override
    public void onHitTestResultFinished(IX5WebViewExtension view, IX5WebViewBase.HitTestResult result) {
        lastHitTest = result;
        // The menu is anchored on the view of the menu handler's own web view, and the hit result
        // decides its contents.
        client.contextMenu.showContextMenu(client.contextMenu.getWebView().getView(), result);
    }

    @Override
    public void onHitTestResultForPluginFinished(IX5WebViewExtension view, IX5WebViewBase.HitTestResult result, Bundle data) {
        // Plugin hit tests are only recorded; no menu opens.
        lastHitTest = result;
    }

    @Override
    public void h5videoRequestFullScreen(String videoUrl) {
        // Adds the same flag value that h5videoExitFullScreen removes, so entering and leaving
        // full screen pair up.
        BrowserEngineManager.getInstance().getWidgetManager().addFlag(null, 16);
    }

    @Override
    public void h5videoExitFullScreen(String videoUrl) {
        BrowserEngineManager.getInstance().getWidgetManager().removeFlag(null, 16);
    }

    @Override
    public void addFlashView(View view, ViewGroup.LayoutParams layoutParams) {
    }

    @Override
    public void acquireWakeLock() {
        // Each call registers this object as a holder of the shared lock, and the flag records it
        // for the release.
        wakeLockHeld = true;
        ScreenWakeLock.getInstance().acquire(this);
    }

    @Override
    public void releaseWakeLock() {
        // Without the flag nothing happens, so reset after a normal release, or with no lock ever
        // taken, makes no call to the shared lock.
        if (wakeLockHeld) {
            wakeLockHeld = false;
            ScreenWakeLock.getInstance().release(this);
        }
    }

    @Override
    public Context getApplicationContex() {
        return BrowserEngineManager.getInstance().getContext();
    }

    @Override
    public boolean onSavePassword(String url, String username, String password, boolean replace, Message resumeMsg) {
        if (resumeMsg != null) {
            // The message is delivered to its handler at once, and false is returned whatever the
            // input.
            resumeMsg.sendToTarget();
        }
        return false;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> callback, String acceptType, String capture) {
        // The application context from the engine manager is passed here, not an activity.
        FileChooserHelper.openFileChooser(getApplicationContex(), callback, acceptType, capture, false);
    }
}
