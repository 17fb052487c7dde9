/*
 * Base listener that carries one plugin from download through installation to running its widget,
 * dismissing a progress dialog at each end state. The proxy it needs arrives through
 * onBindPluginSuccess, and the install, run and unregister calls are skipped until then.
 * Subclasses set widgetName, widgetType, eventTarget and progressDialog before the callbacks fire.
 * The list, progress, package and install-failure callbacks do nothing here.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.widget.Toast;
import com.tencent.common.plugin.IPluginDownInstallCallback;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.LoadingDialog;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.extension.PluginPojo;
import com.tencent.mtt.intl.R;

import java.io.File;

public abstract class PluginDownloadListener implements IPluginDownInstallCallback,
        QBPluginFactory.IBindPluginCallback {

    public BaseDialog loadingDialog = null;

    /**
     * Set by onBindPluginSuccess; each use below checks it for null first.
     */
    public QBPluginProxy pluginProxy = null;
    
    public int widgetType;
    
    public String widgetName;
    
    public PluginPojo.PluginEventTarget eventTarget;
    
    /**
     * Dismissed, if set, on download success, download failure and install success.
     */
    public LoadingDialog progressDialog;

    @Override
    public void onGetPluginListSucc() {
    }
    
    @Override
    public void onGetPluginListFailed() {
    }

    @Override
    public void onPluginDownloadCreated(String pkgName, String filePath, int versionCode) {
    }

    @Override
    public void onPluginDownloadStarted(String pkgName, String filePath, int versionCode,
            int totalSize, int downloadId) {
    }

    @Override
    public void onPluginDownloadProgress(String pkgName, String filePath, int versionCode,
            int progressSize, int totalSize) {
    }

    /**
     * Joins filePath and fullFilePath with the platform separator, so "/data/plugins" and "p.apk"
     * give "/data/plugins/p.apk". It asks the proxy to install that file, ignores any exception,
     * then removes the download task by downloadId. Unlike the failure and install-success paths,
     * it does not unregister the listener.
     */
    @Override
    public void onPluginDownloadSuccessed(String pkgName, String filePath, String fullFilePath,
            String md5, int versionCode, int downloadId, int downloadTaskId) {
        if (progressDialog != null) {
            progressDialog.updateDialogHeight();
            progressDialog.dismiss();
        }
        String fullPath = filePath + File.separatorChar + fullFilePath;
        try {
            if (null != pluginProxy)
                pluginProxy.installPlugin(pkgName, fullPath, 2);
        }
        catch (Exception e) {
        }


        BrowserEngineManager.getInstance().getDownloadManager().removeTask(downloadId);

    }

    /**
     * On failure the user sees a toast and the listener is unregistered for pkgName.
     */
    @Override
    public void onPluginDownloadFailed(String pkgName, String filePath, int versionCode, int downloadId) {
        if (progressDialog != null) {
            progressDialog.updateDialogHeight();
            progressDialog.dismiss();
        }
       
        ToastUtils.show(R.string.plugin_download_fail, Toast.LENGTH_SHORT);

        if (null != pluginProxy){
        	pluginProxy.removePluginListener(pkgName, this);
        }
    }

    @Override
    public void onPluginInstallSuccessed(String pkgName, int versionCode) {
        if (progressDialog != null) {
            progressDialog.updateDialogHeight();
            progressDialog.dismiss();
        }

        // eventTarget must be set. If it is null, the exception thrown inside this try is
        // swallowed and the listener is still removed below.
        try {
            if (pluginProxy != null)
            {
            	pluginProxy.runWidget(widgetName, widgetType, eventTarget.mTitle, eventTarget.mText);
            }
        }
        catch (Exception e) {
        }
        if (null != pluginProxy)
        	pluginProxy.removePluginListener(pkgName, this);
    }

    @Override
    public void onPluginInstallFailed(String pkgName, int versionCode) {
    }

    @Override
    public void onPackageAdd(String pkgName, int versionCode) {

    }

    @Override
    public void onPackageRemove(String pkgName, int versionCode) {

    }

    @Override
    public void onBindPluginSuccess(QBPluginProxy newPluginProxy) {
        pluginProxy = newPluginProxy;
    }

    @Override
    public void onBindPluignFailed() {
    }
}
