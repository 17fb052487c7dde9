package com.tencent.common.plugin;

/**
 * Download and install events of one plugin, delivered through QBPluginProxy to the listeners
 * registered for the plugin's package name (list events go to every listener).
 */
public interface IPluginDownInstallCallback {
    void onGetPluginListSucc();

    void onGetPluginListFailed();

    void onPluginDownloadCreated(String pkgName, String url, int status);

    void onPluginDownloadStarted(String pkgName, String url, int totalSize, int progress, int flag);

    void onPluginDownloadProgress(String pkgName, String url, int totalSize, int progress, int flag);

    void onPluginDownloadSuccessed(String pkgName, String saveDir, String fileName, String url, int totalSize,
            int taskId, int flag);

    void onPluginDownloadFailed(String pkgName, String url, int flag, int errorCode);

    void onPluginInstallSuccessed(String pkgName, int type);

    void onPluginInstallFailed(String pkgName, int errorCode);

    void onPackageAdd(String pkgName, int type);

    void onPackageRemove(String pkgName, int type);
}
