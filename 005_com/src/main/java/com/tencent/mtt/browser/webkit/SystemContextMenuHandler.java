package com.tencent.mtt.browser.webkit;

import android.content.DialogInterface;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.x5.x5webview.X5ContextMenuHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult;
import com.tencent.smtt.export.internal.SystemX5WebView;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The long-press menu of a page on the system web view: the hit under the finger becomes a
 * HitTestResult and the shared menu (open in new tab, copy link, save image, share...) acts on it.
 */
public class SystemContextMenuHandler extends X5ContextMenuHandler implements View.OnTouchListener {
    private final SystemPageView page;
    private final Point touchPoint = new Point();
    private IX5WebView webView;

    public SystemContextMenuHandler(SystemPageView page) {
        this.page = page;
    }

    /** Keeps the point the finger went down at; the touch goes on to the page. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchPoint.set((int) event.getX(), (int) event.getY());
        }
        return false;
    }

    /**
     * The page seen as the core's web view: view, url and title are the page's; the core's other
     * features are not there on the system view and answer nothing.
     */
    @Override
    public IX5WebView getWebView() {
        if (webView == null) {
            webView = (IX5WebView) Proxy.newProxyInstance(IX5WebView.class.getClassLoader(),
                    new Class<?>[] {IX5WebView.class}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            String name = method.getName();
                            if (name.equals("getView")) {
                                return page.getWebView();
                            } else if (name.equals("getUrl")) {
                                return page.getUrl();
                            } else if (name.equals("getTitle")) {
                                return page.getTitle();
                            } else if (name.equals("equals")) {
                                return proxy == args[0];
                            } else if (name.equals("hashCode")) {
                                return System.identityHashCode(proxy);
                            } else if (name.equals("toString")) {
                                return "IX5WebView(" + page.getUrl() + ")";
                            }
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) {
                                return false;
                            } else if (type == void.class || !type.isPrimitive()) {
                                return null;
                            } else if (type == float.class) {
                                return 0f;
                            } else if (type == double.class) {
                                return 0d;
                            } else if (type == long.class) {
                                return 0L;
                            } else if (type == char.class) {
                                return (char) 0;
                            } else if (type == byte.class) {
                                return (byte) 0;
                            } else if (type == short.class) {
                                return (short) 0;
                            }
                            return 0;
                        }
                    });
        }
        return webView;
    }

    /** What lies under the finger, in the platform's hit types; null when nothing is there. */
    @Override
    public HitTestResult getHitTestResult() {
        WebView.HitTestResult hit = page.getWebView().getHitTestResult();
        if (hit == null) {
            return null;
        }
        return SystemX5WebView.hitTestResult(hit, touchPoint);
    }

    @Override
    public void recordHitTest(HitTestResult result) {
    }

    @Override
    public Point getTouchPoint() {
        return new Point(touchPoint);
    }

    /** Opens the url in this page. */
    @Override
    public void openUrl(String url) {
        if (url != null) {
            page.loadUrl(url);
        }
    }

    @Override
    public void reloadPage() {
        page.reload();
    }

    /** The system web view lets the browser start no text selection: the user drags instead. */
    @Override
    public void enterSelectionMode(boolean selectAll) {
    }

    @Override
    public ShareInfo2 createShareItem() {
        return page.getShareInfo();
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener() {
        return null;
    }

    @Override
    public DialogInterface.OnDismissListener getDismissListener() {
        return null;
    }
}
