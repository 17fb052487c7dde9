package com.tencent.mtt.browser.x5.x5webview;

import android.content.DialogInterface;
import android.graphics.Point;

import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * The long-press menu of a web page container: the core reports what lies under the finger
 * (X5WebChromeClientExtension.onHitTestResultFinished) and the shared menu acts on it.
 */
public class PageContextMenuHandler extends X5ContextMenuHandler {
    private final WebPageContainer container;
    private HitTestResult lastHit;

    public PageContextMenuHandler(WebPageContainer container) {
        this.container = container;
    }

    @Override
    public IX5WebView getWebView() {
        return container.getWebView();
    }

    @Override
    public HitTestResult getHitTestResult() {
        return lastHit;
    }

    @Override
    public void recordHitTest(HitTestResult result) {
        lastHit = result;
    }

    @Override
    public Point getTouchPoint() {
        Point point = container.getSinglePressPoint();
        return point != null ? point : new Point();
    }

    @Override
    public void openUrl(String url) {
        if (url != null) {
            container.loadUrl(url);
        }
    }

    @Override
    public void reloadPage() {
        container.reload();
    }

    /** The page's text selection starts at what was pressed, with the selection handles. */
    @Override
    public void enterSelectionMode(boolean selectAll) {
        container.enterSelectionMode(false);
        container.showSelection(lastHit);
    }

    @Override
    public ShareInfo2 createShareItem() {
        return container.getShareInfo();
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener() {
        return container.getCancelListener();
    }

    @Override
    public DialogInterface.OnDismissListener getDismissListener() {
        return container.getDismissListener();
    }
}
