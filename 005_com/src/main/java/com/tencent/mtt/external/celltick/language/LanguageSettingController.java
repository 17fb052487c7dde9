/*
 * Drives the language settings window by pushing a LanguagePage and, on a result with code 1, a
 * LanguageListView onto the shared WindowController. Page creation goes through onResult: the
 * constructor calls it with code 0, and this controller is the listener of the pages it builds.
 * The constructor flags the window arguments, so the first page is built in a Runnable that runs
 * only when startBusiness is called. A page change notifies the page being left, and onDestroy
 * refreshes the current page if it is one of the two kinds built here.
 */
package com.tencent.mtt.external.celltick.language;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.base.functionwindow.WindowHost;
import com.tencent.mtt.base.functionwindow.WindowController;
import com.tencent.mtt.base.functionwindow.WindowPage;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.external.celltick.callback.OnDoneListener;
import com.tencent.mtt.external.celltick.callback.OnResultListener;
import com.tencent.mtt.intl.R;

public class LanguageSettingController implements WindowHost, WindowController.PageChangeListener,  OnResultListener
{
    WindowController window;
    Context context;
    LanguagePage page;

    private Runnable pendingStart = null;

    public LanguageSettingController(Context context, WindowController mainWindow)
    {
        this.context = context;
        this.window = mainWindow;
        this.window.setPageChangeListener(this);

        openLanguagePage();
    }

    /**
     * The "Language_setting_view" flag written into the window arguments makes onResult(0) defer
     * page creation to startBusiness.
     */
    private void openLanguagePage() {
        Bundle bundle = window.getArguments();
        bundle.putBoolean("Language_setting_view", true);

        onResult(0, bundle);
    }
    /**
     * The info is pushed before the view, the same order onResult uses for its pages.
     */
    private WindowPage.WindowInfo createPageInfo(String title, Bundle bundle, View mainView)
    {
        WindowPage.WindowInfo info = new WindowPage.WindowInfo();
        info.enabled = false;
        info.title = title;
        window.pushPageInfo(info);
        window.pushPage(mainView);
        return info;
    }


    private void applyWindowState(Bundle bundle) {
        window.forward(true, 0);
    }

    @Override
    public void onPageChanged(int oldpageIndex, WindowPage oldPage, int newPageIndex, WindowPage newPage) {
        // Only the page being left is told it is done, and only when its content view implements
        // OnDoneListener.
        if(oldPage != null && oldPage.getContentView() instanceof OnDoneListener)
        {
            ((OnDoneListener)oldPage.getContentView()).onComplete();
        }
    }

    @Override
    public void onResult(int resultAction , Bundle params)
    {
        switch(resultAction)
        {
            // The title info is pushed at once in both branches; only the page itself may be
            // deferred. The deferred branch also calls activate on the new page, which the
            // immediate branch does not.
            case 0:
            {
                WindowPage.WindowInfo info = new WindowPage.WindowInfo();
                info.enabled = false;
                info.title = ResourceUtils.getString(R.string.video_menu_item_speech);
                window.pushPageInfo(info);

                if(params != null && params.getBoolean("Language_setting_view"))
                {
                    // The page is created later, in startBusiness()
                    pendingStart = new Runnable() {
                        @Override
                        public void run() {

                            page = new LanguagePage(context, window);
                            page.setListener(LanguageSettingController.this);
                            window.pushPage(page);
                            page.activate();

                        }
                    };
                }
                else
                {
                    page = new LanguagePage(context, window);
                    page.setListener(this);
                    window.pushPage(page);
                }

                break;
            }

            case 1:
            {
                // params is handed to the new view unchanged, and the window is moved forward
                // after the page has been pushed.
                LanguageListView locationView = new LanguageListView(context, window, params);
                locationView.setListener(this);
                createPageInfo(ResourceUtils.getString(R.string.measure_text), null, locationView);
                applyWindowState(params);
                break;
            }
        }
    }

    @Override
    public void onRequestResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onReceiveInfo(Bundle bundle) {

    }

    @Override
    public void onStop(boolean isSwitch)
    {

    }

    @Override
    public void onStart(boolean isSwitch) {

    }

    /**
     * Runs the page creation that onResult(0) deferred. When no Runnable is pending, nothing
     * happens.
     */
    @Override
    public void startBusiness() {

        if (pendingStart != null){
            pendingStart.run();
        }
    }

    @Override
    public void onDestroy()
    {

        // Refreshes the current page if it is a LanguagePage or a LanguageListView; any other page
        // is left alone.
        if(window != null && window.getCurrentPage() instanceof LanguagePage)
        {
            ((LanguagePage)window.getCurrentPage()).refresh();
        }
        if(window != null && window.getCurrentPage() instanceof LanguageListView)
        {
            ((LanguageListView)window.getCurrentPage()).refresh();
        }
    }


    @Override
    public boolean enableMenu() {
        return false;
    }

    @Override
    public int getWindowId() {
        return 0;
    }

    @Override
    public boolean onBackPressed(int pageIndex) {
        return false;
    }



}
