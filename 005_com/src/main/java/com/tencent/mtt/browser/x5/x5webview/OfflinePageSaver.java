/*
 * Saves a page for offline reading by loading its URL into a hidden engine web view and writing it
 * to disk as an .mht file once loading finishes. loadAndSavePage creates the view, copies the
 * user's browser settings onto it and installs a client that records load errors in failedPages,
 * keyed by view. onPageFinished reads and clears that flag, then calls saveMhtFile. Messages to
 * uiHandler on the main looper report the outcome: what 1 shows a success toast and destroys the
 * helper view, and what 2 shows an error toast.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.notify.NotifyUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.x5.engine.X5CoreEngine;
import com.tencent.mtt.intl.R;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OfflinePageSaver
{

    /**
     * Keyed by the IX5WebViewBase passed to the client callbacks. An entry exists only between
     * onReceivedError and the next onPageFinished for that view.
     */
    static Map<Object, Boolean> failedPages = new HashMap<Object, Boolean>();
    /**
     * Holds the helper views that have not been destroyed yet.
     */
    static Set<Object> helperViews = new HashSet<Object>();
    static Handler uiHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    NotifyUtils.showOfflinePageToast();
                    // msg.obj is the view carried by the save message. The view is destroyed only
                    // if it was still in helperViews, so a view already removed on the error path
                    // is skipped.
                    if (helperViews.remove(msg.obj))
                        ((IX5WebView) msg.obj).destroy();
                    break;
                case 2:
                    ToastUtils.show(SkinUtils.getString2(R.string.notify_save_offlinepage_error), 3000);
                    break;

            }
        }
    };

    /**
     * Returns as soon as loading starts; saving happens later in onPageFinished.
     */
    public static void loadAndSavePage(final String url)
    {
        final IX5WebView x5WebView = X5CoreEngine.getInstance().getWizard().createWebview(BrowserEngineManager.getInstance().getContext());
        helperViews.add(x5WebView);
        final IX5WebSettings settings = x5WebView.getSettings();
        final IX5WebSettingsExtension extension = x5WebView.getSettingsExtension();
        // Each setting mirrors the user's current browser preference. For example, visited links
        // are not tracked in incognito mode, and password saving is off when the save-password
        // mode is 3.
        extension.setDayOrNight(!BrowserEngineManager.getInstance().getSettingsStore().isNightMode());
        extension.setShouldTrackVisitedLinks(!BrowserEngineManager.getInstance().getAppConfig().isIncognito());
        settings.setAppCachePath(BrowserEngineManager.getInstance().getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(BrowserEngineManager.getInstance().getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(BrowserEngineManager.getInstance().getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        settings.setLoadsImagesAutomatically(BrowserEngineManager.getInstance().getUiSettings().isImageLoadEnabled());
        settings.setSavePassword(BrowserEngineManager.getInstance().getPrefsStore().getSavePasswordMode() != 3);
        extension.setPreFectch(BrowserEngineManager.getInstance().getPrefsStore().isPreLoad());
        extension.setFitScreen(BrowserEngineManager.getInstance().getPrefsStore().isFitScreen());
        extension.setWapSitePreferred(BrowserEngineManager.getInstance().getPrefsStore().isWapSitePreferred());
        extension.setEnableUnderLine(BrowserEngineManager.getInstance().getPrefsStore().isUnderLineEnabled());

        x5WebView.setWebViewClient(new X5ProxyWebViewClient(X5CoreEngine.getInstance().getWizard())
        {
            @Override
            public void onPageFinished(IX5WebViewBase view, int loadType, int backForwardLoadType, String url)
            {
                super.onPageFinished(view, loadType, backForwardLoadType, url);
                boolean errorPage = false;
                // The failure flag is read and removed here, so a later load in the same view
                // starts clean. An error page is not saved: saveMhtFile(null, null) only posts the
                // error toast, and the view is destroyed at once.
                if (failedPages != null && failedPages.containsKey(view))
                {
                    errorPage = failedPages.get(view).booleanValue();
                    failedPages.remove(view);
                }

                if (!errorPage)
                    saveMhtFile(view.getTitle(), x5WebView);
                else
                {
                    saveMhtFile(null, null);
                    helperViews.remove(x5WebView);
                    x5WebView.destroy();
                }
            }

            @Override
            public void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);

                failedPages.put(view, true);
            }
        });

        x5WebView.loadUrl(url);

    }

    public static void saveMhtFile(String taskName, IX5WebView view)
    {
        if (view != null)
        {
            StatManager2.getInstance().reportUserBehavior("N397");

            if (taskName != null)
            {
                // Path separators in the title become '_', so "a/b" gives "a_b" and the title
                // makes a single file name. A null title stays null, and the name becomes
                // "null.mht".
                taskName = taskName.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
            }

            String fileName = "";
            String downloadFilePath = AppFileHelper.getDocumentDirPath();
            // Percent signs are removed from the candidate name. While the resulting file exists,
            // a counter suffix is tried instead, e.g. title(1).mht, then title(2).mht.
            fileName = FileUtils.renameFileIfExist(downloadFilePath, taskName + ".mht").replaceAll("%", "");
            File file = new File(fileName);
            int count = 1;

            while (file.exists())
            {
                String prefix = "(" + count++ + ")";
                fileName = FileUtils.renameFileIfExist(downloadFilePath, taskName + prefix + ".mht").replaceAll("%", "");
                file = new File(fileName);
            }

            // The view travels as msg.obj and the file name is stored in the message data. This
            // message is handed to savePageToDisk, and case 1 of handleMessage expects exactly
            // this shape.
            Message artMsg = uiHandler.obtainMessage(1, view);
            artMsg.getData().putString("fileName", fileName);
            view.savePageToDisk(downloadFilePath + File.separator + fileName, artMsg);
        }
        else
        {
            // With no view there is nothing to save, so only the error toast is posted.
            uiHandler.sendEmptyMessage(2);;
        }
    }
}
