/*
 * Routes page tool requests to the matching dialog, background task or helper, opening dialogs on
 * the activity that the function window manager reports as current. The translate and find-in-page
 * dialogs are kept in fields and reused by later show calls until the matching dismiss call clears
 * them, while the protect-eye dialog is built fresh on each call. Translation runs as a task on
 * the shared task executor. Saving and collecting pass straight to static helpers. One lazily
 * created instance holds this state.
 */
package com.tencent.mtt.external.pagetoolbox.manager;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.task.TaskExecutor;
import com.tencent.mtt.browser.share.WeChatCollector;
import com.tencent.mtt.browser.findinpage.FindInPageDialog;
import com.tencent.mtt.external.pagetoolbox.inhost.IPageToolBoxManager;
import com.tencent.mtt.browser.x5.x5webview.OfflinePageSaver;
import com.tencent.mtt.external.pagetoolbox.protecteye.ProtectEyeDialog;
import com.tencent.mtt.external.pagetoolbox.translate.TranslateDialog;
import com.tencent.mtt.external.pagetoolbox.translate.TranslateTask;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class PageToolBoxManager implements IPageToolBoxManager {

    /**
     * Null until a show call finds a current activity; reset to null on dismiss, so the next show
     * builds a new dialog on whatever activity is then current.
     */
    private TranslateDialog mTranslateDialog;
    
    private FindInPageDialog mPageFindDialog;
    
    private static PageToolBoxManager mInstance;
    
    public static PageToolBoxManager getInstance() {
        
        if(mInstance == null) {
            
            mInstance = new PageToolBoxManager();
        }
        
        return mInstance;
    }
    
    @Override
    public void showProtecteEyeDialog() {
        // Opens the dialog with eye mode switched off.
        showProtecteEyeDialog(false);
    }
    
    @Override
    public void showProtecteEyeDialog(boolean enableEyeMode) {
        QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if(activity != null) {
            final ProtectEyeDialog dlg = new ProtectEyeDialog(activity);
            dlg.openEyeMode = enableEyeMode;
            dlg.show();
        }   
    }
    
    @Override
    public void showTranslateDialog() {
        // When no activity is current, nothing is built and the null check below turns the call
        // into a no-op.
        if(mTranslateDialog == null) {
            QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if(activity != null) {
                mTranslateDialog = new TranslateDialog(activity);
            }
        }
        
        if(mTranslateDialog != null) {
            mTranslateDialog.show();
        }
    }
    
    @Override
    public void dismissTranslateDialog() {
        
        if(mTranslateDialog != null) {
            mTranslateDialog.dismiss();
            mTranslateDialog = null;
        }
    }
    
    @Override
    public void startTranslateTask(Context context, String text) {
        startTranslateTask(context,text,null);
    }

    @Override
    public void startTranslateTask(Context context, String text, TranslateTaskListener callBack) {
        // A null text becomes empty and other text is trimmed, so an input such as "   " ends up
        // empty and, like a null context, returns before any task is queued.
        if(text == null) {
            text = "";
        } else {
            text = text.trim();
        }
        
        if(context == null || TextUtils.isEmpty(text)) {
            return;
        }
        
        TranslateTask task = new TranslateTask(context, text, callBack);
        TaskExecutor.getInstance().execute(task);
    }

    @Override
    public void showPageFindDialog() {
        if(mPageFindDialog == null) {
            QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if(activity != null) {
                // showDialog sets up the shared dialog, which getInstance then returns for
                // caching; show below is called on it as well.
                FindInPageDialog.showDialog(activity);
                mPageFindDialog = FindInPageDialog.getInstance();
            }
        }
        
        if(mPageFindDialog != null) {
            mPageFindDialog.show();
        }
    }

    @Override
    public void dismissPageFindDialog() {
        if(mPageFindDialog != null) {
            mPageFindDialog.dismiss();
            // Clearing the field makes the next show call fetch the dialog again.
            mPageFindDialog = null;
        }
    }

    @Override
    public void saveOffLineWebPage(String title, IX5WebView webView) {
        
        OfflinePageSaver.saveMhtFile(title, webView);
    }

    @Override
    public void saveOffLineWebPage(String path) {
        OfflinePageSaver.loadAndSavePage(path);
    }
    
    @Override
    public void collectToWeChat(String title, String descContent) {
        WeChatCollector.collect(title,descContent);
    }

	@Override
	public String getVersion() {
		// Returns a fixed build identifier string.
		return "20161228_214149";
	}
    
}
