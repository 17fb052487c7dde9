// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal.interfaces;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.video.export.H5VideoTime;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

import java.util.ArrayList;
import java.util.Map;

/** The whole web view as the browser drives it. Made by WebViewWizard.createWebview. */
public interface IX5WebView extends IX5WebViewBase, IX5WebViewExtension {

    /** Passes the core's deep-link statistics to the browser's stats. */
    interface DeeplinkStatusReporter {
        void statDebugEvent(String eventKey, Map<String, String> params);
    }

    /** Answers which of the asked apps are installed. */
    interface IsInstalledCallback {
        void callback(String result);

        /** Host of the page that asks. */
        String getHost();

        /** The asked apps as JSON, e.g. {"apps":["a","b"]}. */
        String getPackages();
    }

    /** Memory figures of this process. */
    class UtilitiesMem {
        /** Total proportional set size of this process, in kB. */
        public static long getTotalPss() {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            Debug.getMemoryInfo(info);
            return info.getTotalPss();
        }
    }

    // Loading and navigation
    void loadUrl(String url, Map<String, String> headers);

    void loadData(String data, String mimeType, String encoding);

    void postUrl(String url, byte[] postData);

    boolean canGoBackOrForward(int steps);

    void goBackOrForward(int steps);

    /** The entry steps away from the current one (negative is back), or null. */
    IX5WebHistoryItem getHistoryItem(int steps);

    void removeHistoryItem(int steps);

    /** True when a pre-read next page stands ahead of the list. */
    boolean isPreReadCanGoForward();

    /** Marks the next back or forward as started by the system back key. */
    void setBackFromSystem();

    void saveState(Bundle outState);

    void restoreState(Bundle inState);

    void reloadCustomMetaData();

    // Clients
    void setWebViewClient(IX5WebViewClient client);

    void setWebChromeClient(IX5WebChromeClient client);

    void setDownloadListener(DownloadListener listener);

    void setQQBrowserClient(IX5QQBrowserClient client);

    void setWebBackForwardListClient(IX5WebBackForwardListClient client);

    void setStatusReporter(DeeplinkStatusReporter reporter);

    IX5WebSettings getSettings();

    // Life cycle and memory
    void active();

    void deactive();

    void onPause();

    void onResume();

    /** Pauses the page's timers, media and animations while it is covered. */
    void onPauseActiveDomObject();

    void onResumeActiveDomObject();

    void pauseTimers();

    void resumeTimers();

    void destroy();

    void onAppExit();

    void freeMemory();

    void trimMemory(int level);

    void pruneMemoryCache();

    // View and scrolling
    int getContentWidth();

    int getContentHeight();

    float getScale();

    int getScrollX();

    int getScrollY();

    void scrollTo(int x, int y);

    void scrollBy(int dx, int dy);

    /** Scrolls by a page of the given height, or to the end when toEnd. */
    boolean pageUp(boolean toTop, int pageHeight);

    boolean pageDown(boolean toBottom, int pageHeight);

    void setBackgroundColor(int color);

    void invalidateContent();

    void cancelLongPress();

    /** A view kept above the page content (the title bar's blank), or none when view is null. */
    void setEmbTitleView(View view, ViewGroup.LayoutParams params);

    /** The title bar now floats over the page (true) or sits above it. */
    void onFloatAddressBarChanged(boolean floating);

    void updateFullScreenInfo(boolean fullScreen, int statusBarHeight, int width, int height);

    void setHorizontalScrollBarDrawable(Drawable drawable);

    void setVerticalScrollBarDrawable(Drawable drawable);

    /** The fast-scroll thumb, or none when null. */
    void setVerticalTrackDrawable(Drawable drawable);

    void setScrollBarDefaultDelayBeforeFade(int delay);

    /** Dims the page for eye comfort: level is the strength, 0-255. */
    void setEyeShieldMode(boolean on, int level);

    void onPageTransFormationSettingChanged(boolean fitScreen);

    /** False when the page fixes its own font size. */
    boolean isEnableSetFont();

    // Snapshots
    /** The visible page as a drawable; withTitle keeps the title bar's blank. */
    Drawable snapshot(int type, boolean withTitle);

    void snapshotVisible(Canvas canvas, boolean withScrollBar, boolean withSelection,
            boolean withTitle, boolean highQuality);

    void snapshotWholePage(Canvas canvas, boolean withScrollBar, boolean withTitle);

    /** Draws the pre-read next page; false when there is none. */
    boolean drawPreReadBaseLayer(Canvas canvas, boolean withTitle);

    /** Copies a drawable into a bitmap of the given format, filled with bkgColor first. */
    Drawable wrapDrawableWithNativeBitmap(Drawable drawable, int bkgColor, Bitmap.Config config);

    void savePageToDisk(String path, Message resultMsg);

    void dumpDisplayTree();

    // Finding, selection and text input
    int findAll(String text);

    void findNext(boolean forward);

    void clearMatches();

    void enterSelectionMode(boolean requestTitle);

    boolean isSelectionMode();

    /** 1 while a selection is being made. */
    int seletionStatus();

    /** The view that draws the selection handles. */
    void setSelectListener(View selectionView);

    Point getSinglePressPoint();

    void showImage(int x, int y);

    String getFocusCandidateText();

    void pasteText(CharSequence text);

    void replaceAllInputText(String text);

    void clearTextEntry();

    void clearTextFieldLongPressStatus();

    void replyListBox(int index);

    void replyMultiListBox(int count, boolean[] selected);

    /** The answer to fingerSearchRequest: text to show for the word of request cmdId. */
    void onFingerSearchResult(String webViewHashCode, int cmdId, String text);

    // Passwords
    void sendRememberMsg(String url, String username, String password, Message resumeMsg);

    void sendResumeMsg(String url, String username, String password, Message resumeMsg);

    // Media and plug-ins
    IH5VideoProxy getActiveVideoProxy();

    ArrayList<H5VideoTime> getAllVideoTime();

    void setAutoPlayNextVideo(String nextUrl, boolean autoPlay);

    boolean getAutoPlayFlag();

    void pauseAudio();

    void playAudio();

    boolean isPluginFullScreen();

    void exitPluginFullScreen();

    /** The download of a deep-linked app is done; tag is the one startDownload gave. */
    void deeplinkDownloadFinished(Object tag);
}
