// Stands in for the web engine core's web view (the renderer is native and can't be rebuilt):
// IX5WebView implemented over the platform android.webkit.WebView.
package com.tencent.smtt.export.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mtt.video.export.H5VideoTime;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.export.internal.interfaces.DownloadListenerExtension;
import com.tencent.smtt.export.internal.interfaces.IX5QQBrowserClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.Map;

/**
 * A web view of the core, over the platform web view. Page, chrome and download callbacks of the
 * platform are passed on to the clients set here; the core's own features the platform lacks
 * (pre-read pages, list boxes, plug-ins, video proxies) answer "none". Its text selection mode is
 * the word enterSelectionMode selects; a system back or the next page's start ends it.
 */
public class SystemX5WebView implements IX5WebView {

    private final PageView view;
    private final Settings settings;
    private final SettingsExtension settingsExtension;

    private IX5WebViewClient webViewClient;
    private IX5WebChromeClient chromeClient;
    private IX5WebViewClientExtension webViewClientExtension;
    private IX5WebChromeClientExtension chromeClientExtension;
    private IX5QQBrowserClient qqBrowserClient;
    private IX5WebBackForwardListClient backForwardListClient;
    private DownloadListener downloadListener;
    private IX5ScrollListener scrollListener;

    private final Point singlePressPoint = new Point();
    private boolean selectionMode;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    private boolean autoPlayNextVideo;
    private boolean eyeShield;
    private int eyeShieldLevel;

    public SystemX5WebView(Context context) {
        view = new PageView(context);
        settings = new Settings(view.getSettings());
        settingsExtension = new SettingsExtension(view.getSettings());
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.setWebViewClient(new PageClient());
        view.setWebChromeClient(new ChromeClient());
        view.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimeType, long contentLength) {
                startDownload(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return reportHitTest();
            }
        });
    }

    /** The platform view, with scroll, touch and eye-shield hooks. */
    private class PageView extends WebView {
        PageView(Context context) {
            super(context);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                boolean isTouchEvent) {
            if (scrollListener != null) {
                scrollListener.onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                        scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                singlePressPoint.set((int) event.getX(), (int) event.getY());
            }
            return super.onTouchEvent(event);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (eyeShield) {
                canvas.drawColor(Color.argb(eyeShieldLevel, 255, 200, 80));
            }
        }

        int horizontalRange() {
            return computeHorizontalScrollRange();
        }

        int verticalRange() {
            return computeVerticalScrollRange();
        }
    }

    // ---- IX5WebViewBase

    @Override
    public View getView() {
        return view;
    }

    /** The title the renderer reported for the page loading or shown (a core answers it as its title). */
    private String receivedTitle;

    @Override
    public String getUrl() {
        return view.getUrl();
    }

    @Override
    public String getTitle() {
        return receivedTitle != null ? receivedTitle : view.getTitle();
    }

    @Override
    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    @Override
    public void stopLoading() {
        view.stopLoading();
    }

    @Override
    public void reload() {
        view.reload();
    }

    @Override
    public boolean canGoBack() {
        return view.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return view.canGoForward();
    }

    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return view.getHttpAuthUsernamePassword(host, realm);
    }

    @Override
    public void setHttpAuthUsernamePassword(String host, String realm, String username,
            String password) {
        view.setHttpAuthUsernamePassword(host, realm, username, password);
    }

    // ---- IX5WebViewExtension

    @Override
    public IX5WebSettingsExtension getSettingsExtension() {
        return settingsExtension;
    }

    @Override
    public void setWebViewClientExtension(IX5WebViewClientExtension client) {
        webViewClientExtension = client;
    }

    @Override
    public IX5WebViewClientExtension getWebViewClientExtension() {
        return webViewClientExtension;
    }

    @Override
    public void setWebChromeClientExtension(IX5WebChromeClientExtension client) {
        chromeClientExtension = client;
    }

    @Override
    public void setScrollListener(IX5ScrollListener listener) {
        scrollListener = listener;
    }

    // ---- Loading and navigation

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        view.loadUrl(url, headers);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        view.loadData(data, mimeType, encoding);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        view.postUrl(url, postData);
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return view.canGoBackOrForward(steps);
    }

    @Override
    public void goBackOrForward(int steps) {
        view.goBackOrForward(steps);
    }

    @Override
    public IX5WebHistoryItem getHistoryItem(int steps) {
        WebBackForwardList list = view.copyBackForwardList();
        int index = list.getCurrentIndex() + steps;
        if (list.getSize() == 0 || index < 0 || index >= list.getSize()) {
            return null;
        }
        return new HistoryItem(list.getItemAtIndex(index), index);
    }

    /**
     * The platform list can't drop a single entry; restoreState, which callers run next, replaces
     * the whole list.
     */
    @Override
    public void removeHistoryItem(int steps) {
    }

    @Override
    public boolean isPreReadCanGoForward() {
        return false;
    }

    /** In selection mode the system back key ends the selection (the caller then moves nowhere). */
    @Override
    public void setBackFromSystem() {
        if (selectionMode) {
            selectionMode = false;
            runScript("window.getSelection().removeAllRanges();");
        }
    }

    @Override
    public void saveState(Bundle outState) {
        view.saveState(outState);
    }

    @Override
    public void restoreState(Bundle inState) {
        view.restoreState(inState);
    }

    /** The platform reads a page's meta data itself. */
    @Override
    public void reloadCustomMetaData() {
    }

    // ---- Clients

    @Override
    public void setWebViewClient(IX5WebViewClient client) {
        webViewClient = client;
    }

    @Override
    public void setWebChromeClient(IX5WebChromeClient client) {
        chromeClient = client;
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    @Override
    public void setQQBrowserClient(IX5QQBrowserClient client) {
        qqBrowserClient = client;
    }

    @Override
    public void setWebBackForwardListClient(IX5WebBackForwardListClient client) {
        backForwardListClient = client;
    }

    /** The core's deep-link client reports each app call through the shell's reporter. */
    @Override
    public void setStatusReporter(DeeplinkStatusReporter reporter) {
        com.tencent.smtt.webkit.deeplink.DeeplinkReporter.setReporter(reporter);
    }

    @Override
    public IX5WebSettings getSettings() {
        return settings;
    }

    // ---- Life cycle and memory

    @Override
    public void active() {
        view.onResume();
    }

    @Override
    public void deactive() {
        view.onPause();
    }

    @Override
    public void onPause() {
        view.onPause();
    }

    @Override
    public void onResume() {
        view.onResume();
    }

    @Override
    public void onPauseActiveDomObject() {
        // The whole platform view is paused here, the same as onPause and deactive, not only the
        // page's active DOM objects.
        view.onPause();
    }

    @Override
    public void onResumeActiveDomObject() {
        // The whole platform view resumes here, the same as onResume and active.
        view.onResume();
    }

    @Override
    public void pauseTimers() {
        view.pauseTimers();
    }

    @Override
    public void resumeTimers() {
        view.resumeTimers();
    }

    @Override
    public void destroy() {
        view.destroy();
    }

    /** Writes the cookies out before the process ends. */
    @Override
    public void onAppExit() {
        CookieManager.getInstance().flush();
    }

    @Override
    public void freeMemory() {
        view.freeMemory();
    }

    @Override
    public void trimMemory(int level) {
        // The level is ignored in this stub: every level frees memory the same way freeMemory
        // does.
        view.freeMemory();
    }

    @Override
    public void pruneMemoryCache() {
        // The same call as freeMemory and trimMemory, so the memory cache is not pruned any more
        // narrowly than a full free.
        view.freeMemory();
    }

    // ---- View and scrolling

    @Override
    public int getContentWidth() {
        float scale = view.getScale();
        return scale > 0 ? (int) (view.horizontalRange() / scale) : view.horizontalRange();
    }

    @Override
    public int getContentHeight() {
        return view.getContentHeight();
    }

    @Override
    public float getScale() {
        return view.getScale();
    }

    @Override
    public int getScrollX() {
        return view.getScrollX();
    }

    @Override
    public int getScrollY() {
        return view.getScrollY();
    }

    @Override
    public void scrollTo(int x, int y) {
        view.scrollTo(x, y);
    }

    @Override
    public void scrollBy(int dx, int dy) {
        view.scrollBy(dx, dy);
    }

    @Override
    public boolean pageUp(boolean toTop, int pageHeight) {
        if (toTop) {
            return view.pageUp(true);
        }
        int dy = Math.min(pageHeight, view.getScrollY());
        if (dy <= 0) {
            return false;
        }
        view.scrollBy(0, -dy);
        return true;
    }

    @Override
    public boolean pageDown(boolean toBottom, int pageHeight) {
        if (toBottom) {
            return view.pageDown(true);
        }
        int rest = view.verticalRange() - view.getHeight() - view.getScrollY();
        int dy = Math.min(pageHeight, rest);
        if (dy <= 0) {
            return false;
        }
        view.scrollBy(0, dy);
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        view.setBackgroundColor(color);
    }

    @Override
    public void invalidateContent() {
        view.invalidate();
    }

    @Override
    public void cancelLongPress() {
        view.cancelLongPress();
    }

    /**
     * The platform web view is an AbsoluteLayout: the view is laid over the top of the content and
     * scrolls with it.
     */
    @Override
    public void setEmbTitleView(View title, ViewGroup.LayoutParams params) {
        for (int i = view.getChildCount() - 1; i >= 0; i--) {
            if (view.getChildAt(i).getTag() == TITLE_TAG) {
                view.removeViewAt(i);
            }
        }
        if (title != null) {
            if (title.getParent() instanceof ViewGroup) {
                ((ViewGroup) title.getParent()).removeView(title);
            }
            title.setTag(TITLE_TAG);
            view.addView(title, params);
        }
    }

    private static final Object TITLE_TAG = new Object();

    /** The title view scrolls with the page either way. */
    @Override
    public void onFloatAddressBarChanged(boolean floating) {
    }

    /** The platform view takes its size from its layout; nothing to tell it. */
    @Override
    public void updateFullScreenInfo(boolean fullScreen, int statusBarHeight, int width, int height) {
    }

    @Override
    public void setHorizontalScrollBarDrawable(Drawable drawable) {
        // These four scroll-bar calls are passed straight to the platform view's scroll-bar
        // setters, so their behaviour is the platform's.
        view.setHorizontalScrollbarThumbDrawable(drawable);
    }

    @Override
    public void setVerticalScrollBarDrawable(Drawable drawable) {
        view.setVerticalScrollbarThumbDrawable(drawable);
    }

    @Override
    public void setVerticalTrackDrawable(Drawable drawable) {
        view.setVerticalScrollbarTrackDrawable(drawable);
    }

    @Override
    public void setScrollBarDefaultDelayBeforeFade(int delay) {
        view.setScrollBarDefaultDelayBeforeFade(delay);
    }

    @Override
    public void setEyeShieldMode(boolean on, int level) {
        eyeShield = on;
        eyeShieldLevel = Math.max(0, Math.min(255, level));
        view.invalidate();
    }

    @Override
    public void onPageTransFormationSettingChanged(boolean fitScreen) {
        settingsExtension.setFitScreen(fitScreen);
    }

    @Override
    public boolean isEnableSetFont() {
        // A fixed true in this stub; setting the page font is always reported as possible.
        return true;
    }

    // ---- Snapshots

    @Override
    public Drawable snapshot(int type, boolean withTitle) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The type argument is ignored in this stub. withTitle is passed on, but snapshotVisible
        // does not use it, so every snapshot is the visible part of the page at the view's current
        // size.
        snapshotVisible(new Canvas(bitmap), false, false, withTitle, false);
        return new BitmapDrawable(view.getResources(), bitmap);
    }

    @Override
    public void snapshotVisible(Canvas canvas, boolean withScrollBar, boolean withSelection,
            boolean withTitle, boolean highQuality) {
        // In this stub, withScrollBar, withSelection, withTitle and highQuality change nothing.
        // The view is drawn as it is, moved back by the scroll offset so the visible part lands at
        // the canvas origin.
        int save = canvas.save();
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void snapshotWholePage(Canvas canvas, boolean withScrollBar, boolean withTitle) {
        // withScrollBar and withTitle are ignored in this stub. When capturePicture gives no
        // picture or an empty one, only the view itself is drawn, not the whole page.
        Picture picture = view.capturePicture();
        if (picture != null && picture.getWidth() > 0 && picture.getHeight() > 0) {
            picture.draw(canvas);
        } else {
            view.draw(canvas);
        }
    }

    @Override
    public boolean drawPreReadBaseLayer(Canvas canvas, boolean withTitle) {
        return false;
    }

    @Override
    public Drawable wrapDrawableWithNativeBitmap(Drawable drawable, int bkgColor, Bitmap.Config config) {
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
        if (width <= 0 || height <= 0) {
            return drawable;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bkgColor);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(view.getResources(), bitmap);
    }

    /** Saves a web archive; resultMsg is sent when done, with "path" set (null on failure). */
    @Override
    public void savePageToDisk(String path, final Message resultMsg) {
        view.saveWebArchive(path, false, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (resultMsg != null) {
                    resultMsg.getData().putString("path", value);
                    resultMsg.sendToTarget();
                }
            }
        });
    }

    /** The platform shows no display tree. */
    @Override
    public void dumpDisplayTree() {
    }

    // ---- Finding, selection and text input

    @SuppressWarnings("deprecation")
    @Override
    public int findAll(String text) {
        return view.findAll(text);
    }

    @Override
    public void findNext(boolean forward) {
        view.findNext(forward);
    }

    @Override
    public void clearMatches() {
        view.clearMatches();
    }

    @Override
    public void enterSelectionMode(boolean requestTitle) {
        // The word under the last press is selected in the page.
        selectionMode = true;
        runScript("(function(){var r=document.caretRangeFromPoint(" + singlePressPoint.x + ","
                + singlePressPoint.y + ");if(r){r.expand('word');var s=window.getSelection();"
                + "s.removeAllRanges();s.addRange(r);}})()");
    }

    @Override
    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public int seletionStatus() {
        // Always 0 in this stub, whatever is selected.
        return 0;
    }

    /**
     * An empty body in this stub: the selection view is ignored and never told of a selection.
     */
    @Override
    public void setSelectListener(View selectionView) {
    }

    @Override
    public Point getSinglePressPoint() {
        return new Point(singlePressPoint);
    }

    /** The platform loads every image of a page itself. */
    @Override
    public void showImage(int x, int y) {
    }

    /** The platform does not report the focused field's text. */
    @Override
    public String getFocusCandidateText() {
        return "";
    }

    @Override
    public void pasteText(CharSequence text) {
        runScript("document.execCommand('insertText', false, " + quote(text.toString()) + ");");
    }

    @Override
    public void replaceAllInputText(String text) {
        runScript("(function(e){if(e&&'value' in e){e.value=" + quote(text)
                + ";e.dispatchEvent(new Event('input',{bubbles:true}));}})(document.activeElement);");
    }

    @Override
    public void clearTextEntry() {
        // Only the view's focus is dropped in this stub. The field's text is left as it is.
        view.clearFocus();
    }

    /**
     * An empty body in this stub.
     */
    @Override
    public void clearTextFieldLongPressStatus() {
    }

    /** The platform shows and answers <select> lists itself. */
    @Override
    public void replyListBox(int index) {
    }

    /**
     * An empty body in this stub: the choices are not passed on.
     */
    @Override
    public void replyMultiListBox(int count, boolean[] selected) {
    }

    /** The platform shows no finger-search bubble. */
    @Override
    public void onFingerSearchResult(String webViewHashCode, int cmdId, String text) {
    }

    // ---- Passwords: the platform keeps none, so the form just goes on.

    @Override
    public void sendRememberMsg(String url, String username, String password, Message resumeMsg) {
        resumeMsg.sendToTarget();
    }

    @Override
    public void sendResumeMsg(String url, String username, String password, Message resumeMsg) {
        resumeMsg.sendToTarget();
    }

    // ---- Media and plug-ins

    /** <video> plays inside the platform view: there is no proxy to the browser's player. */
    @Override
    public IH5VideoProxy getActiveVideoProxy() {
        return null;
    }

    @Override
    public ArrayList<H5VideoTime> getAllVideoTime() {
        return new ArrayList<H5VideoTime>();
    }

    @Override
    public void setAutoPlayNextVideo(String nextUrl, boolean autoPlay) {
        // nextUrl is ignored in this stub. Only the flag is kept, and nothing here reads it except
        // getAutoPlayFlag.
        autoPlayNextVideo = autoPlay;
    }

    @Override
    public boolean getAutoPlayFlag() {
        return autoPlayNextVideo;
    }

    /** Pauses every playing media element and marks it, so playAudio resumes only those. */
    @Override
    public void pauseAudio() {
        runScript("document.querySelectorAll('audio,video').forEach(function(m){"
                + "if(!m.paused){m.pause();m.setAttribute('data-x5-paused','1');}});");
    }

    @Override
    public void playAudio() {
        runScript("document.querySelectorAll('[data-x5-paused]').forEach(function(m){"
                + "m.removeAttribute('data-x5-paused');m.play();});");
    }

    /** True while a page's element (a video) is shown full screen. */
    @Override
    public boolean isPluginFullScreen() {
        return customViewCallback != null;
    }

    @Override
    public void exitPluginFullScreen() {
        IX5WebChromeClient.CustomViewCallback callback = customViewCallback;
        customViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
    }

    /** The platform has no deep-link handling to resume. */
    @Override
    public void deeplinkDownloadFinished(Object tag) {
    }

    // ---- Helpers

    private void runScript(String script) {
        view.evaluateJavascript(script, null);
    }

    private static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /**
     * The core calls both forms of onDownloadStart; a listener implements the one it needs. A
     * DownloadListenerExtension first hears the request method and referer.
     */
    private void startDownload(String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength) {
        DownloadListener listener = downloadListener;
        if (listener == null) {
            return;
        }
        String referer = view.getUrl();
        if (listener instanceof DownloadListenerExtension) {
            ((DownloadListenerExtension) listener).onDownloadListenerStart("GET", null, referer, userAgent);
        }
        listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
        // The request method is fixed to "GET" and postData to null in this stub, whatever the
        // page sent.
        listener.onDownloadStart(url, "GET", null, userAgent, contentDisposition, mimeType,
                contentLength, referer, CookieManager.getInstance().getCookie(url));
    }

    /**
     * Hands what lies under a long press to the chrome extension, which shows the menu. A picture
     * comes with its bitmap, as the renderer holds it: the platform hands none out, so it is read
     * again from its address on another thread, which the hit test waits for (at most a second).
     */
    private boolean reportHitTest() {
        IX5WebChromeClientExtension extension = chromeClientExtension;
        if (extension == null) {
            return false;
        }
        HitTestResult result = hitTestResult(view.getHitTestResult(), singlePressPoint);
        Object data = result.getData();
        final String pic = data instanceof HitTestResult.ImageData ? ((HitTestResult.ImageData) data).mPicUrl
                : data instanceof HitTestResult.ImageAnchorData ? ((HitTestResult.ImageAnchorData) data).mPicUrl : null;
        if (pic != null && (pic.startsWith("http:") || pic.startsWith("https:"))) {
            final String userAgent = view.getSettings().getUserAgentString();
            final String cookie = CookieManager.getInstance().getCookie(pic);
            java.util.concurrent.FutureTask<Bitmap> read = new java.util.concurrent.FutureTask<Bitmap>(
                    new java.util.concurrent.Callable<Bitmap>() {
                        @Override
                        public Bitmap call() {
                            return readPicture(pic, userAgent, cookie);
                        }
                    });
            new Thread(read, "HitTestPicture").start();
            Bitmap bitmap = null;
            try {
                bitmap = read.get(1, java.util.concurrent.TimeUnit.SECONDS);
            } catch (Exception e) {
                read.cancel(true);
            }
            if (data instanceof HitTestResult.ImageData) {
                ((HitTestResult.ImageData) data).mBmp = bitmap;
            } else {
                ((HitTestResult.ImageAnchorData) data).mBmp = bitmap;
            }
        }
        extension.onHitTestResultFinished(this, result);
        return true;
    }

    /** The picture at url, or null when it can't be read. */
    private static Bitmap readPicture(String url, String userAgent, String cookie) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            try (java.io.InputStream in = connection.getInputStream()) {
                return android.graphics.BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (java.io.IOException | RuntimeException e) {
            return null;
        }
    }

    private static boolean isWebScheme(String url) {
        String lower = url == null ? "" : url.toLowerCase();
        return lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("about:") || lower.startsWith("data:")
                || lower.startsWith("javascript:") || lower.startsWith("blob:");
    }

    /** Passes the platform's page callbacks on. */
    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (webViewClient != null && webViewClient.shouldOverrideUrlLoading(SystemX5WebView.this, url)) {
                return true;
            }
            // In this stub, the browser client is only asked about addresses whose scheme is not
            // one of the listed web schemes, and only when the page client did not take the load.
            if (qqBrowserClient != null && !isWebScheme(url)) {
                return qqBrowserClient.shouldOverrideUrlLoading(SystemX5WebView.this, url, request.hasGesture());
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView v, String url, Bitmap favicon) {
            receivedTitle = null;
            selectionMode = false;
            if (webViewClient != null) {
                // Every load is reported as a plain load, with loadType and backForwardLoadType
                // both 0, back/forward moves and reloads included, because the platform callback
                // carries neither.
                webViewClient.onPageStarted(SystemX5WebView.this, 0, 0, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView v, String url) {
            if (webViewClient != null) {
                // As with onPageStarted, both load types are always 0 in this stub.
                webViewClient.onPageFinished(SystemX5WebView.this, 0, 0, url);
            }
        }

        @Override
        public void onReceivedError(WebView v, WebResourceRequest request, WebResourceError error) {
            if (webViewClient != null && request.isForMainFrame()) {
                webViewClient.onReceivedError(SystemX5WebView.this, error.getErrorCode(),
                        String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedSslError(WebView v, final android.webkit.SslErrorHandler handler,
                final android.net.http.SslError error) {
            if (webViewClient == null) {
                handler.cancel();
                return;
            }
            webViewClient.onReceivedSslError(SystemX5WebView.this, wrap(handler), wrap(error));
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView v, final android.webkit.HttpAuthHandler handler,
                String host, String realm) {
            if (webViewClient == null) {
                handler.cancel();
                return;
            }
            webViewClient.onReceivedHttpAuthRequest(SystemX5WebView.this, new HttpAuthHandler() {
                @Override
                public void proceed(String username, String password) {
                    handler.proceed(username, password);
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }

                @Override
                public boolean useHttpAuthUsernamePassword() {
                    return handler.useHttpAuthUsernamePassword();
                }
            }, host, realm);
        }

        @Override
        public void onFormResubmission(WebView v, Message dontResend, Message resend) {
            if (webViewClient != null) {
                webViewClient.onFormResubmission(SystemX5WebView.this, dontResend, resend);
            } else {
                dontResend.sendToTarget();
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView v, String url, boolean isReload) {
            if (webViewClient != null) {
                webViewClient.doUpdateVisitedHistory(SystemX5WebView.this, url, isReload);
            }
            if (backForwardListClient != null && !isReload) {
                WebBackForwardList list = view.copyBackForwardList();
                int index = list.getCurrentIndex();
                if (index >= 0) {
                    HistoryItem item = new HistoryItem(list.getItemAtIndex(index), index);
                    if (index == list.getSize() - 1) {
                        backForwardListClient.onNewHistoryItem(item);
                    }
                    backForwardListClient.onIndexChanged(item, index);
                }
            }
        }

        @Override
        public void onLoadResource(WebView v, String url) {
            if (webViewClient != null) {
                webViewClient.onLoadResource(SystemX5WebView.this, url);
            }
        }

        /** Runs on a thread of the platform, not the main thread. */
        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(WebView v,
                WebResourceRequest request) {
            IX5WebViewClient client = webViewClient;
            if (client == null) {
                return null;
            }
            WebResourceResponse response = client.shouldInterceptRequest(SystemX5WebView.this,
                    request.getUrl().toString());
            if (response == null) {
                return null;
            }
            return new android.webkit.WebResourceResponse(response.getMimeType(),
                    response.getEncoding(), response.getData());
        }

        @Override
        public void onScaleChanged(WebView v, float oldScale, float newScale) {
            if (webViewClient != null) {
                webViewClient.onScaleChanged(SystemX5WebView.this, oldScale, newScale);
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView v, KeyEvent event) {
            return webViewClient != null
                    && webViewClient.shouldOverrideKeyEvent(SystemX5WebView.this, event);
        }

        @Override
        public void onUnhandledKeyEvent(WebView v, KeyEvent event) {
            if (webViewClient != null) {
                webViewClient.onUnhandledKeyEvent(SystemX5WebView.this, event);
            }
        }
    }

    /** Passes the platform's chrome callbacks on. */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView v, int newProgress) {
            if (chromeClient != null) {
                chromeClient.onProgressChanged(SystemX5WebView.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView v, String title) {
            receivedTitle = title;
            if (chromeClient != null) {
                chromeClient.onReceivedTitle(SystemX5WebView.this, title);
            }
        }

        @Override
        public void onReceivedIcon(WebView v, Bitmap icon) {
            if (chromeClient != null) {
                chromeClient.onReceivedIcon(SystemX5WebView.this, icon);
            }
        }

        @Override
        public boolean onJsAlert(WebView v, String url, String message, android.webkit.JsResult result) {
            return chromeClient != null
                    && chromeClient.onJsAlert(SystemX5WebView.this, url, message, wrap(result));
        }

        @Override
        public boolean onJsConfirm(WebView v, String url, String message, android.webkit.JsResult result) {
            return chromeClient != null
                    && chromeClient.onJsConfirm(SystemX5WebView.this, url, message, wrap(result));
        }

        @Override
        public boolean onJsBeforeUnload(WebView v, String url, String message, android.webkit.JsResult result) {
            return chromeClient != null
                    && chromeClient.onJsBeforeUnload(SystemX5WebView.this, url, message, wrap(result));
        }

        @Override
        public boolean onJsPrompt(WebView v, String url, String message, String defaultValue,
                final android.webkit.JsPromptResult result) {
            if (chromeClient == null) {
                return false;
            }
            return chromeClient.onJsPrompt(SystemX5WebView.this, url, message, defaultValue,
                    new JsPromptResult() {
                        @Override
                        public void confirm(String value) {
                            result.confirm(value);
                        }

                        @Override
                        public void cancel() {
                            result.cancel();
                        }

                        @Override
                        public void confirm() {
                            result.confirm();
                        }
                    });
        }

        @Override
        public boolean onConsoleMessage(final android.webkit.ConsoleMessage message) {
            return chromeClient != null && chromeClient.onConsoleMessage(new ConsoleMessage() {
                @Override
                public String message() {
                    return message.message();
                }

                @Override
                public String sourceId() {
                    return message.sourceId();
                }

                @Override
                public int lineNumber() {
                    return message.lineNumber();
                }
            });
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                final GeolocationPermissions.Callback callback) {
            if (chromeClient == null) {
                callback.invoke(origin, false, false);
                return;
            }
            chromeClient.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissionsCallback() {
                @Override
                public void invoke(String o, boolean allow, boolean retain) {
                    callback.invoke(o, allow, retain);
                }
            });
        }

        @Override
        public void onShowCustomView(View v, final WebChromeClient.CustomViewCallback callback) {
            customViewCallback = new IX5WebChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    callback.onCustomViewHidden();
                }
            };
            if (chromeClient != null) {
                chromeClient.onShowCustomView(v, customViewCallback);
            }
        }

        @Override
        public void onHideCustomView() {
            customViewCallback = null;
            if (chromeClient != null) {
                chromeClient.onHideCustomView();
            }
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (chromeClient != null) {
                chromeClient.onCloseWindow(SystemX5WebView.this);
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return chromeClient != null ? chromeClient.getDefaultVideoPoster() : null;
        }

        @Override
        public boolean onShowFileChooser(WebView v, ValueCallback<Uri[]> callback,
                FileChooserParams params) {
            if (chromeClientExtension == null) {
                return false;
            }
            String[] types = params.getAcceptTypes();
            // The accept types are joined with commas, and an empty string is passed when there
            // are none. Capture is passed as "*" or "", not as the media the page asked for.
            String acceptType = types == null ? "" : String.join(",", types);
            chromeClientExtension.openFileChooser(callback, acceptType,
                    params.isCaptureEnabled() ? "*" : "");
            return true;
        }

        private JsResult wrap(final android.webkit.JsResult result) {
            return new JsResult() {
                @Override
                public void cancel() {
                    result.cancel();
                }

                @Override
                public void confirm() {
                    result.confirm();
                }
            };
        }
    }

    /** An entry of the platform back/forward list; its id is its index. */
    private static class HistoryItem implements IX5WebHistoryItem {
        private final WebHistoryItem item;
        private final int index;

        HistoryItem(WebHistoryItem item, int index) {
            this.item = item;
            this.index = index;
        }

        @Override
        public int getId() {
            return index;
        }

        @Override
        public String getUrl() {
            return item.getUrl();
        }

        @Override
        public String getTitle() {
            return item.getTitle();
        }

        @Override
        public boolean canDrawBaseLayer() {
            // A fixed false in this stub, so a snapshot can never come from a history entry's
            // drawn layer.
            return false;
        }
    }

    /** The common settings, over the platform's. */
    private static class Settings implements IX5WebSettings {
        private final WebSettings settings;

        Settings(WebSettings settings) {
            this.settings = settings;
        }

        @Override
        public void setAppCachePath(String path) {
            settings.setAppCachePath(path);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setDatabasePath(String path) {
            settings.setDatabasePath(path);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setGeolocationDatabasePath(String path) {
            settings.setGeolocationDatabasePath(path);
        }

        @Override
        public void setLoadsImagesAutomatically(boolean flag) {
            settings.setLoadsImagesAutomatically(flag);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setSavePassword(boolean save) {
            settings.setSavePassword(save);
        }

        @Override
        public void setTextSize(TextSize size) {
            settings.setTextZoom(size.value);
        }

        @Override
        public void setUserAgent(String userAgent) {
            settings.setUserAgentString(userAgent);
        }
    }

    /**
     * The browser's own settings. Night mode and fit-to-screen go to the platform; the platform
     * has no prefetch switch, so the flag is only kept; nor a visited-link, WAP, underline or
     * zoom-memory switch, so those do nothing.
     */
    private static class SettingsExtension implements IX5WebSettingsExtension {
        private final WebSettings settings;
        private boolean fitScreen;
        private boolean preFetch;

        SettingsExtension(WebSettings settings) {
            this.settings = settings;
        }

        @Override
        public void setDayOrNight(boolean day) {
            settings.setAlgorithmicDarkeningAllowed(!day);
        }

        @Override
        public void setShouldTrackVisitedLinks(boolean track) {
        }

        @Override
        public void setPreFectch(boolean prefetch) {
            preFetch = prefetch;
        }

        @Override
        public void setFitScreen(boolean fit) {
            fitScreen = fit;
            settings.setLoadWithOverviewMode(fit);
            settings.setUseWideViewPort(fit);
        }

        @Override
        public boolean isFitScreen() {
            return fitScreen;
        }

        @Override
        public void setWapSitePreferred(boolean preferred) {
        }

        @Override
        public void setEnableUnderLine(boolean underline) {
        }

        @Override
        public void setRememberScaleValue(boolean remember) {
        }
    }

    /** The core's hit result for the platform's one (null gives an unknown hit), at the given point. */
    public static HitTestResult hitTestResult(WebView.HitTestResult hit, Point point) {
        int type = hit != null ? hit.getType() : HitTestResult.UNKNOWN_TYPE;
        String extra = hit != null ? hit.getExtra() : null;
        Object data = null;
        // Only image, image-link and link hits get data in this stub. The platform's
        // IMAGE_ANCHOR_TYPE and the phone, geo, email and edit-text hits carry only their extra
        // string.
        if (type == HitTestResult.IMAGE_TYPE) {
            HitTestResult.ImageData image = new HitTestResult.ImageData();
            image.mPicUrl = extra;
            data = image;
        } else if (type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            HitTestResult.ImageAnchorData image = new HitTestResult.ImageAnchorData();
            image.mPicUrl = extra;
            data = image;
        } else if (type == HitTestResult.SRC_ANCHOR_TYPE) {
            HitTestResult.AnchorData anchor = new HitTestResult.AnchorData();
            anchor.mAnchorUrl = extra;
            data = anchor;
        }
        // fromSinglePress is always false in this stub, even though the point is the last
        // touch-down.
        return new HitTestResult(type, extra, data, new Point(point), false);
    }

    /** The web core's SSL error handler over the platform's. */
    public static SslErrorHandler wrap(final android.webkit.SslErrorHandler handler) {
        return new SslErrorHandler() {
            @Override
            public void proceed() {
                handler.proceed();
            }

            @Override
            public void cancel() {
                handler.cancel();
            }
        };
    }

    /** The web core's SSL error over the platform's. */
    public static SslError wrap(final android.net.http.SslError error) {
        return new SslError() {
            @Override
            public SslCertificate getCertificate() {
                return error.getCertificate();
            }

            @Override
            public int getPrimaryError() {
                return error.getPrimaryError();
            }

            @Override
            public boolean hasError(int e) {
                return error.hasError(e);
            }

            @Override
            public String getUrl() {
                return error.getUrl();
            }
        };
    }
}
