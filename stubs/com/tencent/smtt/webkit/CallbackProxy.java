// Stands in for the web engine core's CallbackProxy (it carries the native renderer's page events
// to the view's clients; the renderer can't be rebuilt): the page history, and events that reach
// no client.
package com.tencent.smtt.webkit;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Message;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

/**
 * Most page events are dropped with empty bodies, and the rest get fixed answers: every HTTP auth
 * request is cancelled, a form is never resent, no URL load is overridden or intercepted,
 * createWindow gives null, onSavePassword answers false, and the back-forward list is the single
 * one made with the proxy.
 */
public class CallbackProxy {
    private final WebBackForwardList mBackForwardList = new WebBackForwardList();

    public WebBackForwardList getBackForwardList() {
        return mBackForwardList;
    }

    public void onPageStarted(String url, Bitmap favicon, int loadType, int backForwardLoadType) {
    }

    public void onPageFinished(String url, int loadType, int backForwardLoadType) {
    }

    public void onPageFrameFinished() {
    }

    public void onTransitionToCommitted() {
    }

    public void switchOutDrawHistory() {
    }

    public void onPreReadFinished() {
    }

    public void notifyHasAudioElement() {
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    public void onReceivedTitle(String title) {
    }

    public void onReceivedIcon(Bitmap icon) {
    }

    public void onReceivedTouchIconUrl(String url, boolean precomposed) {
    }

    public void onReceivedCertificate(SslCertificate certificate) {
    }

    public void onReceivedHttpAuthRequest(X5HttpAuthHandler handler, String host, String realm) {
        handler.cancel();
    }

    public void onProgressChanged(int newProgress) {
    }

    public void onLoadResource(String url) {
    }

    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    public boolean shouldOverrideUrlLoadingByUserGesture(String url) {
        return false;
    }

    public WebResourceResponse shouldInterceptRequest(String url) {
        return null;
    }

    public BrowserFrame createWindow(boolean dialog, boolean userGesture) {
        return null;
    }

    public void onRequestFocus() {
    }

    public void onCloseWindow(WebViewClassic window) {
    }

    public void onUploadProgressStart(long totalLength) {
    }

    public void onUploadProgressChange(int progress, int totalLength, String fileName) {
    }

    public void setSecurityLevel(SecurityLevelBase securityLevel) {
    }

    public void checkSecurityLevel(String url, String refer, int resourceType) {
    }

    public void onDownloadStart(String url, String a2, String a3, String userAgent, String contentDisposition,
            String mimeType, long contentLength, String referer, String a9, String a10, int a11, String a12,
            String a13, String a14, int a15, int a16, int a17, String a18, String a19, int a20) {
    }

    /** Asks whether to resend a form; without a client the form is not resent. */
    public void onFormResubmission(Message dontResend, Message resend) {
        dontResend.sendToTarget();
    }

    public void doUpdateVisitedHistory(String url, boolean isReload) {
    }

    public void onNativeCrashReport(int type, String msg) {
    }

    public void reportAdFilterInfo(int adBlockNum, int popupBlockNum, String url, boolean isMobileSite) {
    }

    public boolean onSavePassword(String schemePlusHost, String username, String password, Message resumeMsg,
            boolean replace) {
        return false;
    }
}
