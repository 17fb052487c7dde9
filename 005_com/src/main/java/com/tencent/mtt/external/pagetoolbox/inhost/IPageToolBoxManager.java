/*
 * Declares the page tool operations that a separately loaded module provides and that
 * PageToolBoxProxy forwards to once loaded. These are the translate, find-in-page and
 * eye-protection dialogs, translation tasks, offline page saving and sharing to WeChat.
 */
package com.tencent.mtt.external.pagetoolbox.inhost;

import android.content.Context;

import com.tencent.mtt.browser.module.IModuleImpl;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public interface IPageToolBoxManager extends IModuleImpl
{

    void showTranslateDialog();

    void dismissTranslateDialog();
    void showPageFindDialog();
    void dismissPageFindDialog();

    void showProtecteEyeDialog();
    void showProtecteEyeDialog(boolean isInNightMode);

    void startTranslateTask(Context context, String url);
    void startTranslateTask(Context context, String url, TranslateTaskListener listener);

    void saveOffLineWebPage(String url);
    void saveOffLineWebPage(String url, IX5WebView x5WebView);
    void collectToWeChat(String title, String url);


    /**
     * Receives the outcome code of a translation task.
     */
    interface TranslateTaskListener {
        void onTranslateResult(int errorCode);
    }
}
