/*
 * Lazily loads the page tool module and forwards calls to it. Each instance method either calls
 * the cached manager directly or stores one pending ManagerLoadListener and starts an asynchronous
 * load. The load callback posts the manager to a main-thread handler, which caches it in a static
 * field and runs the pending action. The offline save methods first request a permission and then
 * take the same path, while the static dismiss methods never start a load.
 */
package com.tencent.mtt.external.pagetoolbox.inhost;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mtt.base.utils.permission.PermissionCallback;
import com.tencent.mtt.base.utils.permission.PermissionUtils;
import com.tencent.mtt.browser.module.ModuleLoadCallback;
import com.tencent.mtt.browser.module.ModuleProxy;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class PageToolBoxProxy extends ModuleProxy<IPageToolBoxManager>
{
    /**
     * Created on the first getInstance call. The static dismiss methods only check that it exists.
     */
    private static PageToolBoxProxy mInstance;
    /**
     * Static, so once loaded the manager is shared by every caller and later calls go straight to
     * it without another load.
     */
    private static IPageToolBoxManager mPageToolBoxManager;

    private static final String CLASS_PATH = "com.tencent.mtt.external.pagetoolbox.manager.PageToolBoxManager";

    /**
     * Holds one pending action. Each call made before the manager is loaded replaces it, so the
     * handler runs whichever request was stored last.
     */
    private ManagerLoadListener mDexLoadListener;

    private interface ManagerLoadListener
    {
        public void onManagerLoaded(IPageToolBoxManager manager);
    }

    /**
     * A message is acted on only when a pending listener exists and the payload is an
     * IPageToolBoxManager. The manager is therefore cached only while some action is waiting.
     */
    private Handler mDexLoadResultHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (mDexLoadListener != null)
            {
                if (msg.obj instanceof IPageToolBoxManager)
                {
                    mPageToolBoxManager = (IPageToolBoxManager) msg.obj;
                    mDexLoadListener.onManagerLoaded(mPageToolBoxManager);

                }
            }
        }
    };

    private PageToolBoxProxy()
    {
        // Passes the module jar name and implementation class to the base proxy, with one retry
        // and version checking enabled for loading.
        super("com.tencent.mtt.pagetoolbox.jar", CLASS_PATH);
        setRetryCount(1);
        setCheckVersionEnable(true);
    }

    /**
     * Synchronized so that concurrent first calls create only one proxy.
     */
    public synchronized static PageToolBoxProxy getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new PageToolBoxProxy();
        }
        return mInstance;
    }

    public void showTranslateDialog()
    {
        if (mPageToolBoxManager != null)
        {
            mPageToolBoxManager.showTranslateDialog();
        } else
        {
            mDexLoadListener = new ManagerLoadListener()
            {
                @Override
                public void onManagerLoaded(IPageToolBoxManager manager)
                {
                    manager.showTranslateDialog();
                }
            };
            loadDexAsync();
        }
    }

    /**
     * Does nothing until the manager has been loaded, and no load is started for a dismiss.
     */
    public static void dismissTranslateDialog()
    {
        if (mInstance != null && mPageToolBoxManager != null)
        {
            mPageToolBoxManager.dismissTranslateDialog();
        }
    }

    public void showPageFindDialog()
    {
        if (mPageToolBoxManager != null)
        {
            mPageToolBoxManager.showPageFindDialog();
        } else
        {
            mDexLoadListener = new ManagerLoadListener()
            {
                @Override
                public void onManagerLoaded(IPageToolBoxManager manager)
                {
                    manager.showPageFindDialog();
                }
            };
            loadDexAsync();
        }
    }

    public static void dismissPageFindDialog()
    {
        if (mInstance != null && mPageToolBoxManager != null)
        {
            mPageToolBoxManager.dismissPageFindDialog();
        }
    }

    public void showProtecteEyeDialog()
    {
        // Defaults the flag to false.
        showProtecteEyeDialog(false);
    }

    public void showProtecteEyeDialog(final boolean show)
    {
        if (mPageToolBoxManager != null)
        {
            mPageToolBoxManager.showProtecteEyeDialog(show);
        } else
        {
            mDexLoadListener = new ManagerLoadListener()
            {
                @Override
                public void onManagerLoaded(IPageToolBoxManager manager)
                {
                    manager.showProtecteEyeDialog(show);
                }
            };
            loadDexAsync();
        }
    }

    /**
     * Passes a null listener to the three-argument form.
     */
    public void startTranslateTask(Context context, String javaScriptUrl)
    {
        startTranslateTask(context, javaScriptUrl, null);
    }

    public void startTranslateTask(final Context context, final String url,
                                   final IPageToolBoxManager.TranslateTaskListener listener)
    {
        if (mPageToolBoxManager != null)
        {
            mPageToolBoxManager.startTranslateTask(context, url, listener);
        } else
        {
            mDexLoadListener = new ManagerLoadListener()
            {
                @Override
                public void onManagerLoaded(IPageToolBoxManager manager)
                {
                    manager.startTranslateTask(context, url, listener);
                }
            };
            loadDexAsync();
        }
    }

    /**
     * Permission code 512 is passed through unchanged. Any onResult callback leads to
     * doSaveOffLineWebPage, with the result flag not read, while onCancel does nothing.
     */
    public void saveOffLineWebPage(final String url)
    {
        PermissionUtils.requestPermission(PermissionCallback.create(512),
                new PermissionCallback.PermissionCheckListener()
                {
                    @Override
                    public void onResult(boolean result)
                    {
                        doSaveOffLineWebPage(url);
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                }, false);
    }


    /**
     * Same lazy path as the dialog methods: a direct call once loaded, otherwise a stored pending
     * action plus a load.
     */
    public void doSaveOffLineWebPage(final String url)
    {
        if (mPageToolBoxManager != null)
        {
            mPageToolBoxManager.saveOffLineWebPage(url);
        } else
        {
            mDexLoadListener = new ManagerLoadListener()
            {
                @Override
                public void onManagerLoaded(IPageToolBoxManager manager)
                {
                    manager.saveOffLineWebPage(url);
                }
            };
            loadDexAsync();
        }
    }

    public void saveOffLineWebPage(final String url, IX5WebView x5WebView)
    {
        PermissionUtils.requestPermission(PermissionCallback.create(512),
                new PermissionCallback.PermissionCheckListener()
                {
                    @Override
                    public void onResult(boolean result)
                    {
                        doSaveOffLineWebPage(url, x5WebView);
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                }, false);
    }


    /**
     * Same lazy path as the one-argument form, carrying the web view into the pending action.
     */
    public void doSaveOffLineWebPage(final String url, final IX5WebView x5WebView)
    {
        if (mPageToolBoxManager != null)
        {
            mPageToolBoxManager.saveOffLineWebPage(url, x5WebView);
        } else
        {
            mDexLoadListener = new ManagerLoadListener()
            {
                @Override
                public void onManagerLoaded(IPageToolBoxManager manager)
                {
                    manager.saveOffLineWebPage(url, x5WebView);
                }
            };
            loadDexAsync();
        }
    }

    /**
     * Loads through the getInstance singleton. The result is passed through mDexLoadResultHandler
     * so the pending action runs on the main looper. A failed load or a thrown exception is
     * ignored, and the pending action stays stored until the next call replaces it.
     */
    private void loadDexAsync()
    {
        try
        {
            getInstance().accessInterfaceAsync(new ModuleLoadCallback<IPageToolBoxManager>()
            {
                @Override
                public void onLoaded(IPageToolBoxManager obj)
                {
                    // Deliver the loaded manager on the main thread
                    Message msg = mDexLoadResultHandler.obtainMessage();
                    msg.obj = obj;
                    msg.sendToTarget();
                }

                @Override
                public void onFailed()
                {

                }
            });
        } catch (Exception e)
        {
        }
    }
}
